/*
 * Binds a list of tracks into the programme row layout, showing each track's name and show time,
 * and highlights the row whose id equals trackId. A trackId of -1 sets isSkip, and then getView
 * leaves every row's highlight state untouched. lastPosition and animPosition keep their values
 * across getView calls. A row slides in from the right only when its position is past both of
 * them.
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
import fm.taolue.letu.object.Track;

import java.util.List;

/**
 * 播放器Adapter
 */
public class TrackListAdapter extends ListAdapter<Track> {
	private int lastPosition;

	private int animPosition;

	private int trackId;

	/**
	 * True only when the adapter is constructed with trackId -1, and it never changes after that.
	 */
	private boolean isSkip = false;
	
	private boolean isPlayAnimFlag;

	public TrackListAdapter(Context context, List<Track> list, int trackId,boolean isPlayAnimFlag) {
		super(context);
		setList(list);
		this.trackId = trackId;
		if (trackId == -1) {
			isSkip = true;
		}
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
		// Every hyphen becomes a slash, so "10-20" shows as "10/20". getShowTime() must not return
		// null here.
		holder.showTime.setText(getItem(position).getShowTime().replace("-", "/"));

		// While isSkip is set, recycled rows keep whatever highlight they last had.
		if (!isSkip) {
			if (trackId == getItem(position).getId()) {
				holder.animView.setVisibility(View.VISIBLE);
				holder.flagView.setVisibility(View.VISIBLE);
				
				// Starting the frame animation needs animView's background to be an
				// AnimationDrawable, or else the cast throws.
				if(isPlayAnimFlag){
					AnimationDrawable animationDrawable = (AnimationDrawable)holder.animView.getBackground();
					animationDrawable.start();
				}
				
				holder.radioItemLayout.setBackgroundResource(R.color.track_list_item_selected);
			} else {
				holder.animView.setVisibility(View.GONE);
				holder.flagView.setVisibility(View.GONE);
				holder.animView.setVisibility(View.GONE);
				holder.radioItemLayout.setBackgroundResource(R.drawable.track_list_item_selector);
			}
		}
		// Example: after setAnimPosition(4), rows 0 to 4 bind without animation. Row 5 is past
		// both fields, so it slides in and animPosition drops to 0.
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

		public ViewHolder(View view) {
			radioItemLayout = (RelativeLayout) view.findViewById(R.id.radioItemLayout);
			nameView = (TextView) view.findViewById(R.id.nameView);
			showTime = (TextView) view.findViewById(R.id.showTimeView);
			lineView = (View) view.findViewById(R.id.lineView);
			lineView.getBackground().setAlpha(100);
			animView = (ImageView) view.findViewById(R.id.animView);
			flagView = (View) view.findViewById(R.id.flagView);
			view.setTag(this);
		}

	}
}
