/*
 * Renders each blocked user as a list row showing their avatar, nickname and the time they were
 * blocked. Each row has a control that passes the user's id back to the owning BlackListActivity,
 * which lifts the block. Rows are recycled: a ViewHolder is built once per inflated row and stored
 * as the row's tag, and every bind reads it back from there.
 */
package fm.taolue.letu.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import fm.taolue.letu.R;
import fm.taolue.letu.activity.BlackListActivity;
import fm.taolue.letu.object.BlackListObject;
import fm.taolue.letu.util.MyRadioApplication;
import fm.taolue.letu.util.PublicFunction;

import java.util.List;

public class BlackListAdapter extends BaseAdapter {
	private BlackListActivity blackListActivity;
	private List<BlackListObject> blackListObjectList;

	public BlackListAdapter(BlackListActivity mContext,
			List<BlackListObject> blackList) {
		blackListActivity = mContext;
		blackListObjectList = blackList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows.
		return blackListObjectList == null ? 0 : blackListObjectList.size();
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
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.black_list_item, null);
			// The holder constructor stores itself as the view's tag, so the new object does not
			// need to be kept here.
			new ViewHolder(convertView);
		}

		final BlackListObject blackListObject = blackListObjectList
				.get(position);
		ViewHolder holder = (ViewHolder) convertView.getTag();
		ImageLoader.getInstance().displayImage(blackListObject.getProfile(),
				holder.userAvatar,
				MyRadioApplication.getInstance().getDisplayImageOptions3());
		holder.name.setText(blackListObject.getNickname());
		// The block time is formatted by PublicFunction.getDateToString and shown after a fixed
		// label.
		holder.time.setText("拉黑时间: "
				+ PublicFunction.getDateToString(blackListObject.getBlacktime()));
		// A new listener is set on every bind. Without this, a recycled row would act on the user
		// it was first bound to instead of the one it now shows.
		holder.relieve.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				blackListActivity.relieveBlack(blackListObject.getUserid());
			}
		});
		return convertView;
	}

	static class ViewHolder {
		ImageView userAvatar;
		TextView name;
		TextView time;
		TextView relieve;

		public ViewHolder(View view) {
			userAvatar = (ImageView) view.findViewById(R.id.userAvatar);
			name = (TextView) view.findViewById(R.id.name);
			time = (TextView) view.findViewById(R.id.time);
			relieve = (TextView) view.findViewById(R.id.relieve);
			view.setTag(this);
		}
	}

}
