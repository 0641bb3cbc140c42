/*
 * Binds Track items into list rows that show the name, an optional relative time and the duration.
 * The row whose id matches trackId is highlighted, and new rows slide in from the right as the
 * list scrolls down. The constructor and setTrackId both derive isSkip from trackId, so the value
 * -1 switches highlighting off. getView reuses recycled rows through ViewHolder, which stores
 * itself as the row's tag. lastPosition and animPosition are kept across calls to decide which
 * rows animate.
 */
package fm.taolue.letu.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fm.taolue.letu.R;
import fm.taolue.letu.object.Track;
import fm.taolue.letu.util.TimeHelper;

import java.util.List;

public class CategroyMainAdapter extends ListAdapter<Track> {
	/**
	 * True while trackId is -1; getView then skips all highlight styling.
	 */
	private boolean isSkip = false;
	private int trackId;
	private boolean isPlayAnimFlag;
	private int lastPosition;
	/**
	 * Rows at or below this position are not animated; it drops to zero the first time a higher
	 * position is bound, after which only lastPosition gates the animation.
	 */
	private int animPosition;

	public CategroyMainAdapter(Context context, List<Track> tracks,int trackId,boolean isPlayAnimFlag) {
		super(context);
		setList(tracks);
		this.trackId = trackId;
		if(trackId==-1){
			isSkip=true;
		}
		this.isPlayAnimFlag = isPlayAnimFlag;
	}

	public void setAnimPosition(int animPosition){
		this.animPosition = animPosition;
	}
	
	/**
	 * @param playTrackId
	 *            the playTrackId to set
	 */
	public void setTrackId(int playTrackId) {
		// Unlike the constructor, this also clears isSkip, so switching from -1 back to a real id
		// restores highlighting.
		this.trackId = playTrackId;
		if(playTrackId==-1){
			isSkip=true;
		}else{
			isSkip=false;
		}
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.category_main_list_item, null);
			new ViewHolder(convertView);
		}

		// The tag was set by the ViewHolder constructor, so this works for both fresh and recycled
		// rows.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		Track track = getItem(position);
		holder.nameView.setText(track.getName());
		// Only when the show time is non-empty is the update time formatted; otherwise the text is
		// cleared so a recycled row does not keep another track's time.
		if(!TextUtils.isEmpty(track.getShowTime())){
			holder.showTime.setText(TimeHelper.fromNowOrDate(track.getUpdateTime()));
		}else{
			holder.showTime.setText("");
		}
		holder.durationView.setText("时长: "+TimeHelper.secondsToString(track.getDuration()));
		// Both branches set flag, colour and background because a recycled row may carry the other
		// state; with isSkip none of them are touched.
		if(!isSkip){
			if (trackId == track.getId()) {
				holder.flagView.setVisibility(View.VISIBLE);
				holder.nameView.setTextColor(context.getResources()
						.getColor(R.color.main_color));
				holder.radioItemLayout
						.setBackgroundResource(R.color.track_list_item_selected);
			} else {
				holder.flagView.setVisibility(View.INVISIBLE);
				holder.nameView.setTextColor(context.getResources()
						.getColor(R.color.black));
				holder.radioItemLayout
						.setBackgroundResource(R.drawable.track_list_item_selector);
			}
		}
		
          // Example: with lastPosition 3 and animPosition 0, binding row 4 animates, while
          // scrolling back to row 2 does not, because 2 is not above lastPosition.
          if (position>lastPosition&&position>animPosition) {
              Animation animation = AnimationUtils.loadAnimation(context,
                      R.anim.listview_in_from_right);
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
		TextView durationView;
		View flagView;
		View lineView;
	

		public ViewHolder(View view) {
			radioItemLayout = (RelativeLayout) view
					.findViewById(R.id.radioItemLayout);
			nameView = (TextView) view.findViewById(R.id.nameView);
			showTime = (TextView) view.findViewById(R.id.showTimeView);
			durationView = (TextView) view.findViewById(R.id.durationView);
			lineView = view.findViewById(R.id.lineView);
			flagView = view.findViewById(R.id.flagView);
			view.setTag(this);
		}
	}
}
