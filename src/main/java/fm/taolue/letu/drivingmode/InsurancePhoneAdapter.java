/*
 * Feeds a ListView with insurance phone entries: each row shows a name, a number and a thumbnail
 * loaded through Universal Image Loader. Tapping the row's phone icon opens the dialer with that
 * number. getView inflates insurance_phone_item only for rows that are not being reused, and keeps
 * their child views in a ViewHolder stored as the row's tag.
 */
package fm.taolue.letu.drivingmode;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import fm.taolue.letu.R;
import fm.taolue.letu.util.MyRadioApplication;

import java.util.List;

public class InsurancePhoneAdapter extends BaseAdapter{
	private List<InsurancePhoneObject> insurancePhoneObjects;
	private Context context;


	public InsurancePhoneAdapter(Context context,List<InsurancePhoneObject> insurancePhoneObjects) {
		this.context = context;
		this.insurancePhoneObjects = insurancePhoneObjects;
	}
	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be created before its data exists.
		return insurancePhoneObjects==null?0:insurancePhoneObjects.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.insurance_phone_item, null);
			holder = new ViewHolder(convertView);
		} else {
			// The cast holds because the ViewHolder constructor sets itself as the tag of each row
			// it wraps.
			holder = (ViewHolder) convertView.getTag();
		}
		final InsurancePhoneObject insurancePhoneObject = insurancePhoneObjects.get(position);
		holder.nameTv.setText(insurancePhoneObject.getName());
		holder.phoneTv.setText(insurancePhoneObject.getMobile());
		ImageLoader.getInstance().displayImage(insurancePhoneObject.getThumb(), holder.icon, MyRadioApplication.getInstance().getDisplayImageOptions());
		
		// The listener is replaced on every bind, so a reused row dials the entry it now shows,
		// not the one it showed before.
		holder.phoneImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + insurancePhoneObject.getMobile()));
				// The flag lets the intent start from any Context, not only an Activity;
				// ACTION_DIAL fills in the number and leaves placing the call to the user.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		ImageView icon;
		ImageView phoneImg;
		TextView nameTv;
		TextView phoneTv;
		public ViewHolder(View v) {
			icon = (ImageView) v.findViewById(R.id.icon);
			phoneImg = (ImageView)v.findViewById(R.id.phoneImg);
			nameTv = (TextView) v.findViewById(R.id.nameTv);
			phoneTv = (TextView) v.findViewById(R.id.phoneTv);
			// Storing the holder as the tag is what lets getView skip the findViewById lookups for
			// reused rows.
			v.setTag(this);
		}
	}
}
