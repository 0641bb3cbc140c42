/*
 * Shows the list of radio stations, filling each row with the station name, the program airing
 * now, a cover image or colored placeholder, and an add button. Rows whose radio is already in
 * `myList` show the button as added. Other rows report taps through `OnRadioClickListener` with
 * the position and the placeholder color index. Placeholder colors come from the application's
 * per-name color map or a position-based fallback, and each one used is recorded in `colorMap` by
 * position for callers of `getColorMap`.
 */
package fm.taolue.letu.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import fm.taolue.letu.R;
import fm.taolue.letu.object.Radio;
import fm.taolue.letu.object.RadioProgram;
import fm.taolue.letu.util.MyRadioApplication;
import fm.taolue.letu.util.PublicFunction;
import fm.taolue.letu.widget.StatusButton;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RadioAdapter extends ListAdapter<Radio> {
	
	private List<Radio> myList;
	private ImageLoader imageLoader;
	private OnRadioClickListener listener;
	/**
	 * Holds the color index chosen for the row most recently bound without a cover, and is shared
	 * across `getView` calls.
	 */
	private int colorIndex = -1;
	/**
	 * Maps row position to the placeholder color index used for it; only rows without a cover URL
	 * are added.
	 */
	private Map<Integer, Integer> colorMap = new HashMap<Integer, Integer>();
	
	public RadioAdapter(Context context, List<Radio> list, List<Radio> myList, ImageLoader imageLoader){
		super(context);
		this.setList(list);
		this.myList = myList;
		this.imageLoader = imageLoader;
	}
	
	public void setOnRadioClickListener(OnRadioClickListener listener){
		this.listener = listener;
	}
	
	/**
	 * Returns the live map rather than a copy, so callers see later entries as rows are bound.
	 */
	public Map<Integer, Integer> getColorMap(){
		return colorMap;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = View.inflate(context, R.layout.radios_item, null);
			new ViewHolder(convertView);
		}
		final ViewHolder holder = (ViewHolder) convertView.getTag();
		
		holder.radioName.setText(getItem(position).getName());
		List<RadioProgram> list = getItem(position).getRadioProgramList();
		// A null program list shows a placeholder message, while an empty time match clears both
		// text fields.
		if(list != null){
			// A result of -1 means no program in the list matches the current time.
			int curPosition = PublicFunction.getRadioProgramByTime(list);
			if(curPosition != -1){
				holder.radioProgramName.setText(list.get(curPosition).getName());
				holder.radioProgramTime.setText("直播时间：" + list.get(curPosition).getStartTime() + "-" +
						list.get(curPosition).getEndTime());
			}else{
				holder.radioProgramName.setText("");
				holder.radioProgramTime.setText("");
			}
		}else{
			holder.radioProgramName.setText("暂无节目信息");
			holder.radioProgramTime.setText("");
		}
		
		String coverUrl = getItem(position).getPhotoUrl();
		// A cover URL hides both name overlays and loads the image; otherwise a colored background
		// with the channel text stands in for it.
		if(!TextUtils.isEmpty(coverUrl)){
			holder.radioNameView.setVisibility(View.GONE);
			holder.radioNameView2.setVisibility(View.GONE);
			imageLoader.displayImage(coverUrl, holder.coverView, MyRadioApplication.getInstance().getDisplayImageOptions());
		}else{
			holder.coverView.setImageResource(R.drawable.radio_play_bg);
			// A color already stored for this station name keeps its color stable; otherwise the
			// position is wrapped into the color range, for example position 13 with
			// `MAX_COLOR_NUM` 10 asks for slot 3.
			if(MyRadioApplication.getInstance().getRadioColorMap().containsKey(getItem(position).getName())){
				colorIndex = MyRadioApplication.getInstance().getRadioColorMap().get(getItem(position).getName());
			}else{
				colorIndex = MyRadioApplication.getInstance().getColorIndex(position % MyRadioApplication.MAX_COLOR_NUM);
			}
			holder.coverView.setBackgroundResource(MyRadioApplication.getInstance().backGroundColors[colorIndex]);
			// Records the color by row position so other screens can reuse it for this entry.
			colorMap.put(position, colorIndex);
			String name = getItem(position).getChannel();
			if(name != null && !name.trim().isEmpty()){
				// The pattern can match an empty string, so the first `find` always matches at
				// index 0 and the group is the leading run of ASCII letters.
				Pattern pattern = Pattern.compile("[a-z[A-Z]]*"); // 正则表达式，一组英文字母
				Matcher matcher = pattern.matcher(name); // 操作的字符串
				if(matcher.find()){
					// Because the match starts at 0, cutting by its length leaves the rest, for
					// example "FM103.9" splits into "FM" and "103.9".
					String result = name.substring(matcher.group().length());
					holder.radioNameView.setText(matcher.group());
					holder.radioNameView.setVisibility(View.VISIBLE);
					holder.radioNameView2.setText(result);
					holder.radioNameView2.setVisibility(View.VISIBLE);
				}else{
					holder.radioNameView.setText(name);
					holder.radioNameView.setVisibility(View.VISIBLE);
					holder.radioNameView2.setVisibility(View.GONE);
				}
					
			}else{
				holder.radioNameView.setText("0_0");
				holder.radioNameView.setVisibility(View.VISIBLE);
				holder.radioNameView2.setVisibility(View.GONE);
			}
		}
			
		// Membership in `myList` decides whether the add button starts as already added or as
		// clickable.
		if(myList.contains(getItem(position)))
			holder.addBt.setStatus(true);
		else{
			// Copied to a final local so the click reports the color as it stood when this row was
			// bound, not the field's later value.
			final int ci = colorIndex;
			holder.addBt.setStatus(false);
			holder.addBt.setDisable(false);
			holder.addBt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// After notifying the listener, the button is marked added and disabled so the
					// same row cannot be added twice from this view.
					listener.onRadioClick(position, ci);
					holder.addBt.setStatus(true);
					holder.addBt.setDisable(true);
				}
			});
		}
		
		return convertView;
	}
	
	/**
	 * Caches the row's child views and attaches itself as the view's tag for reuse on recycled
	 * rows.
	 */
	static class ViewHolder{

		ImageView coverView;
		TextView radioName;
		TextView radioProgramName;
		TextView radioProgramTime;
		StatusButton addBt;
		TextView radioNameView;
		TextView radioNameView2;
		
		public ViewHolder(View view){
			coverView = (ImageView)view.findViewById(R.id.radioCoverView);
			radioName = (TextView)view.findViewById(R.id.radioName);
			radioProgramName = (TextView)view.findViewById(R.id.radioProgramName);
			radioProgramTime = (TextView)view.findViewById(R.id.radioProgramTime);
			addBt = (StatusButton)view.findViewById(R.id.addBt);
			radioNameView = (TextView)view.findViewById(R.id.nameView);
			radioNameView2 = (TextView)view.findViewById(R.id.nameView2);
			view.setTag(this);
		}
	}
	
	/**
	 * Receives the tapped row's position and the color index recorded for it when it was bound.
	 */
	public interface OnRadioClickListener{
		
		public void onRadioClick(int position, int colorIndex);
	}

}
