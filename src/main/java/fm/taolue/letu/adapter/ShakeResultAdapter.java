/*
 * Binds shake results, which are radio activities, into rows with a rounded logo, the radio name
 * and a join button. A row whose activity name is non-null shows that name and an enabled join
 * button. Other rows hide the name and show a disabled, grey button. needHideButton is fixed at
 * construction and hides the button on every row. Otherwise a click reports the row's position,
 * radio id and radio name to the OnActivityClickListener.
 */
package fm.taolue.letu.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.github.siyamed.shapeimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import fm.taolue.letu.R;
import fm.taolue.letu.util.MyRadioApplication;
import fm.taolue.letu.voicematcher.RadioActivity;

import java.util.List;

/**
 * 摇一摇结果列表Adapter
 */
public class ShakeResultAdapter extends ListAdapter<RadioActivity> {
	
	private List<RadioActivity> data;
	
	private OnActivityClickListener onActivityClickListener;
	
	private ImageLoader imageLoader; //图片加载器
	private boolean needHideButton;
	
	public ShakeResultAdapter(Context context, List<RadioActivity> list, ImageLoader imageLoader, boolean needHideButton) {
		super(context);
		setList(list);
		this.data = list;
		this.imageLoader = imageLoader;
		this.needHideButton = needHideButton;
	}
	
	/**
	 * Set this before any join button can be clicked while buttons are shown, because onClick
	 * calls the listener directly.
	 */
	public void setOnActivityClickListener(OnActivityClickListener listener) {
		this.onActivityClickListener = listener;
	}
	
	/**
	 * 参与事件
	 */
	public interface OnActivityClickListener {
		public void onJoinClick(int position, int radioId, String radioName);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.shake_result_item, null);
			new ViewHolder(convertView);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();

		String coverUrl = getItem(position).getLogo();
		// An empty or null logo URL starts no load, so the recycled image view keeps its previous
		// picture.
		if(!TextUtils.isEmpty(coverUrl)){
			imageLoader.displayImage(coverUrl, holder.coverView, MyRadioApplication.getInstance().getDisplayImageOptions());
		}
		holder.radioName.setText(getItem(position).getRadioName());
		if (getItem(position).getActivityName() != null) {
			// 当前节目有线上活动，显示活动名称和参与互动按钮
			holder.radioProgramName.setVisibility(View.VISIBLE);
			holder.radioProgramName.setText(getItem(position).getActivityName());
			// Enabled state, background and text are all reset here because a recycled row may
			// come from the disabled branch.
			holder.joinBtn.setEnabled(true);
			holder.joinBtn.setBackgroundResource(R.drawable.join_activity_bg);
			holder.joinBtn.setText("参与互动");
		} else {
			// 当前节目没有线上活动
			holder.radioProgramName.setVisibility(View.GONE);
			holder.joinBtn.setEnabled(false);
			holder.joinBtn.setBackgroundResource(R.drawable.join_activity_disable_bg);
			holder.joinBtn.setTextColor(context.getResources().getColor(R.color.gray_color));
			holder.joinBtn.setText("暂无互动");
		}

		if (needHideButton) {
			// INVISIBLE keeps the button's space in the row, and no click listener is attached in
			// this case.
			holder.joinBtn.setVisibility(View.INVISIBLE);
		} else {
			holder.joinBtn.setVisibility(View.VISIBLE);
			// A new listener on each bind captures the final position, so the callback reads the
			// item this row currently shows.
			holder.joinBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
						onActivityClickListener.onJoinClick(position, getItem(position).getId(), getItem(position).getRadioName());
				}
			});
		}

		return convertView;
	}

	static class ViewHolder {
		RoundedImageView coverView;
		TextView radioName;
		TextView radioProgramName;
		Button joinBtn;
		TextView radioNameView;
		TextView radioNameView2;

		/**
		 * The constructor stores the holder as the row tag, so getView can fetch it from recycled
		 * views.
		 */
		public ViewHolder(View view) {
			coverView = (RoundedImageView) view.findViewById(R.id.radioCoverView);
			radioName = (TextView) view.findViewById(R.id.radioName);
			radioProgramName = (TextView) view.findViewById(R.id.radioProgramName);
			joinBtn = (Button) view.findViewById(R.id.joinBtn);
			radioNameView = (TextView) view.findViewById(R.id.nameView);
			radioNameView2 = (TextView) view.findViewById(R.id.nameView2);
			view.setTag(this);
		}
	}

}
