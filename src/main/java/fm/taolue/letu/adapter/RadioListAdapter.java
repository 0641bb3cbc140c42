/*
 * Binds a list of radio programmes into rows that show each programme's name and its start–end
 * time, and marks the row at livePosition as live. Each row's views are held by a ViewHolder that
 * stores itself as the row's tag, so getView inflates a row only when Android hands it no recycled
 * view. lastPosition and animPosition keep their values across getView calls and decide which
 * newly bound rows slide in from the right. setAnimPosition holds that effect off for rows up to a
 * given position.
 */
package fm.taolue.letu.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fm.taolue.letu.R;
import fm.taolue.letu.object.RadioProgram;

import java.util.List;

/**
 * 广播节目单列表Adapter
 */
public class RadioListAdapter extends ListAdapter<RadioProgram> {
	
	/**
	 * Position bound by the previous getView call; a row animates only when it lies below this,
	 * that is, while the list scrolls downwards.
	 */
	private int lastPosition;
	
	/**
	 * Rows at or above this position bind without animation. For example, with 5, rows 0 to 5 stay
	 * still, row 6 slides in, and this field drops to 0.
	 */
	private int animPosition;
	
	private int livePosition;
	
	private boolean isPlayAnimFlag;
	
	public RadioListAdapter(Context context, List<RadioProgram> list, int livePosition, boolean isPlayAnimFlag) {
		super(context);
		setList(list);
		this.livePosition = livePosition;
		this.isPlayAnimFlag = isPlayAnimFlag;
	}
	
	public void setAnimPosition(int position) {
		animPosition = position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.radioprogram_list_item, null);
			new ViewHolder(convertView);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.nameView.setText(getItem(position).getName());
		holder.showTime.setText(getItem(position).getStartTime() + " - "+getItem(position).getEndTime());
		
		// A recycled row may still carry live styling, so each branch sets every visibility and
		// the background explicitly.
		if (livePosition == position) {
			holder.animView.setVisibility(View.VISIBLE);
			holder.flagView.setVisibility(View.VISIBLE);
			holder.liveView.setVisibility(View.GONE);
			// The cast needs animView's background to be an AnimationDrawable; liveView becomes
			// visible only while this flag is set.
			if(isPlayAnimFlag){
				AnimationDrawable animationDrawable = (AnimationDrawable)holder.animView.getBackground();
				animationDrawable.start();
				holder.liveView.setVisibility(View.VISIBLE);
			}
			holder.radioItemLayout.setBackgroundResource(R.color.track_list_item_selected);
		} else {
			holder.animView.setVisibility(View.GONE);
			holder.flagView.setVisibility(View.GONE);
			holder.liveView.setVisibility(View.GONE);
			holder.animView.setVisibility(View.GONE);
			holder.radioItemLayout.setBackgroundResource(R.drawable.track_list_item_selector);
		}
		
		if (position > lastPosition && position > animPosition) {
			Animation animation = AnimationUtils.loadAnimation(context, R.anim.listview_in_from_right);
			convertView.startAnimation(animation);
		}
		lastPosition = position;
		if (position > animPosition) {
			animPosition = 0;
		}
		
		return convertView;
	}

	static class ViewHolder {
		RelativeLayout radioItemLayout;
		TextView nameView;
		TextView showTime;
		View lineView;
		ImageView animView;
		View flagView;
		TextView liveView;

		public ViewHolder(View view) {
			radioItemLayout = (RelativeLayout) view.findViewById(R.id.radioItemLayout);
			nameView = (TextView) view.findViewById(R.id.nameView);
			showTime = (TextView) view.findViewById(R.id.showTimeView);
			lineView = (View) view.findViewById(R.id.lineView);
			// An alpha of 100 out of 255 makes the divider roughly 40% opaque.
			lineView.getBackground().setAlpha(100);
			animView = (ImageView) view.findViewById(R.id.animView);
			flagView = (View) view.findViewById(R.id.flagView);
			liveView = (TextView) view.findViewById(R.id.liveView);
			view.setTag(this);
		}

	}

}
