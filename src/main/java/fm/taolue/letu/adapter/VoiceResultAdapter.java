/*
 * Shows voice search results as an expandable list with up to two groups: featured categories and
 * live radios, both taken from a LetuVoiceData. With two groups, group 0 holds the categories and
 * group 1 the radios. With one group, it holds the categories if there are any, otherwise the
 * radios. Group titles are stored in typeNameMap as a side effect of getGroup, which getGroupView
 * calls before building each header. Child rows switch between a category layout and a radio
 * layout. Each row's add button is checked against the My FM list and reports taps to the
 * registered listener.
 */
package fm.taolue.letu.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import fm.taolue.letu.R;
import fm.taolue.letu.object.CacheData;
import fm.taolue.letu.object.Category;
import fm.taolue.letu.object.LetuVoiceData;
import fm.taolue.letu.object.Radio;
import fm.taolue.letu.object.RadioProgram;
import fm.taolue.letu.util.MyRadioApplication;
import fm.taolue.letu.util.PublicFunction;
import fm.taolue.letu.widget.StatusButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 语音播放器搜索结果的Adapter
 * 
 */
public class VoiceResultAdapter extends BaseExpandableListAdapter {
	/**
	 * Items already added to My FM; contains on this list decides whether a row's add button
	 * starts out disabled.
	 */
	private List<CacheData> myFmList;
	/**
	 * 结果数据
	 */
	private LetuVoiceData data;
	/**
	 * 上下文
	 */
	private Context context;
	/**
	 * 图片加载器
	 */
	private ImageLoader imageLoader;
	/**
	 * 按钮点击回调
	 */
	private OnMyFmClickListener listener;
	/**
	 * 分组数据
	 */
	private List<String> typeNameList=new ArrayList<String>();
	/**
	 * Group position to its title with a leading bar mark; only getGroup fills it.
	 */
	private Map<Integer,String> typeNameMap=new HashMap<Integer,String>();
	/**
	 * 搜索结果里面电台的背景图片对照表
	 */
	private Map<Integer, Integer> colorMap = new HashMap<Integer, Integer>();

	/**
	 * 
	 * @param context
	 *            上下文
	 * @param data
	 *            数据
	 * @param myFmList
	 *            已经添加在我的FM中的数据
	 * @param imageLoader
	 *            图片加载器
	 */
	public VoiceResultAdapter(Context context, LetuVoiceData data,
			List<CacheData> myFmList, ImageLoader imageLoader) {
		this.context = context;
		this.data = data;
		this.myFmList = myFmList;
		this.imageLoader = imageLoader;
	}

	public void setOnMyFmClickListener(OnMyFmClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Returns the adapter's own map, so the caller sees entries added by later bindings.
	 */
	public Map<Integer, Integer> getColorMap() {
		return colorMap;
	}

	@Override
	public int getGroupCount() {
		return data.getGroupCount();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Follows the same layout rules as getGroup. With two groups, position 0 counts the
		// categories, position 1 counts the radios, and any other position counts 0. With one
		// group, it counts the categories when that list is non-empty, otherwise the radios.
		return (getGroupCount()==2)?
				(groupPosition==0?data.getCategoryList().size():(groupPosition==1?data.getRadioList().size():0))
				:(data.getCategoryList()!=null && data.getCategoryList().size()>0?data.getCategoryList().size():data.getRadioList().size());
	}

	/**
	 * Returns the list behind a group and also records the group's title in typeNameMap.
	 */
	@Override
	public Object getGroup(int groupPosition) {
		// 同时记录分组标题
		if (getGroupCount()==2) {
			if (groupPosition==0) {
				typeNameMap.put(groupPosition, "▎精选节目");
				return data.getCategoryList();
			} else if (groupPosition==1) {
				typeNameMap.put(groupPosition, "▎直播电台");
				return data.getRadioList();
			}
			// With two groups, a position other than 0 or 1 has no list and records no title.
			return null;
		} else if (data.getCategoryList()!=null && data.getCategoryList().size()>0) {
			typeNameMap.put(groupPosition, "▎精选节目");
			return data.getCategoryList();
		} else {
			typeNameMap.put(groupPosition, "▎直播电台");
			return data.getRadioList();
		}
	}

	@Override
	public CacheData getChild(int groupPosition, int childPosition) {
		// The group's list is raw, so each element is cast to CacheData; categories and radios
		// both pass through here.
		return (CacheData) ((List)getGroup(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, so they change whenever the data changes.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		LinearLayout radioGroup;
		// An empty group gets a fully transparent blank layout, so no header appears for it;
		// convertView is never reused, and a new layout is built on every call.
		if (getChildrenCount(groupPosition) == 0) {
			radioGroup = new LinearLayout(context);
			radioGroup.setBackgroundColor(0xFFFFFFFF);
			radioGroup.getBackground().setAlpha(0);
		} else {
			// 填充分组标题
			getGroup(groupPosition);
			radioGroup = new LinearLayout(context);
			radioGroup.setOrientation(LinearLayout.HORIZONTAL);
			radioGroup.setBackgroundColor(0x1F000000);
			TextView head = new TextView(context);
			head.setPadding(10, 10, 0, 10);
			head.setTextColor(context.getResources().getColor(R.color.main_color));
			// The first character, the bar mark, is drawn in the main color, and the rest is drawn
			// in grey; "▎直播电台" splits into "▎" and "直播电台".
			head.setText(typeNameMap.get(groupPosition).substring(0, 1));
			head.setTextSize(16);

			TextView tv = new TextView(context);
			tv.setPadding(0, 10, 10, 10);
			tv.setTextColor(0xFF888888);
			tv.setTextSize(16);
			tv.setText(typeNameMap.get(groupPosition).substring(1));
			
			radioGroup.addView(head);
			radioGroup.addView(tv);

			// Assumes the parent is an ExpandableListView; expanding the group each time its
			// header is drawn keeps every non-empty group open.
			ExpandableListView mExpandableListView = (ExpandableListView) parent;
			mExpandableListView.expandGroup(groupPosition);

		}

		return radioGroup;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if(null==convertView){
			convertView=View.inflate(context,R.layout.voice_result_item,null);
			holder=new ViewHolder(convertView);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}

		// Rows are reused across both groups, so each branch sets the visibility of all three
		// layouts itself.
		CacheData cacheData = getChild(groupPosition, childPosition);
		if (cacheData instanceof Category) { // 精选节目
			holder.radioNameLayout.setVisibility(View.GONE);
			holder.categoryLayout.setVisibility(View.VISIBLE);
			holder.radioLayout.setVisibility(View.GONE);
			final Category category = (Category) cacheData;
			holder.nameView.setText(category.getName());
			holder.descView.setText(category.getDescription());
			String coverUrl = category.getCoverUrl();
			if (!TextUtils.isEmpty(coverUrl)) { // 加载封面
				imageLoader.displayImage(coverUrl,holder.coverView, MyRadioApplication.getInstance().getDisplayImageOptions());
			}
			// An item already in My FM shows a selected, disabled button; otherwise the button
			// starts unselected and enabled.
			if (myFmList.contains(category)) { // 已经添加过了
				holder.addBt.setStatus(true);
				holder.addBt.setDisable(true);
			} else {
				holder.addBt.setStatus(false);
				holder.addBt.setDisable(false);
				// A new listener is set on every bind, so a reused row never reports the item it
				// showed before. setOnMyFmClickListener must be called before any tap, because the
				// click calls listener without a null check.
				holder.addBt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						listener.onMyFmClick(category);
						// After notifying the listener, the button is marked added at once,
						// without waiting for the list to be rebound.
						holder.addBt.setStatus(true);
						holder.addBt.setDisable(true);
					}
				});
			}
			
		}else if(cacheData instanceof Radio){
			holder.radioNameLayout.setVisibility(View.VISIBLE);
			holder.categoryLayout.setVisibility(View.GONE);
			holder.radioLayout.setVisibility(View.VISIBLE);
			final Radio radio = (Radio) cacheData;

			bindingRadioInfo(radio, holder, childPosition);

		}
		
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	static class ViewHolder {
		TextView nameView;// 电台／精选节目名字
		ImageView coverView;// 电台／精选节目封面
		TextView descView;// 精选节目描述
		StatusButton addBt;// 添加／我的FM收听按钮

		LinearLayout categoryLayout;// 精选节目布局
		LinearLayout radioLayout;// 电台布局
		TextView radioName;// 电台名
		TextView radioProgramName;// 当前节目名称
		TextView radioProgramTime;// 当前节目时间
		LinearLayout radioNameLayout;// 电台名字
		TextView radioNameView;// 电台名[AM640]
		TextView radioNameView2;// 电台名[AM640]
		



		public ViewHolder(View view) {
			nameView = (TextView) view.findViewById(R.id.nameView);
			coverView = (ImageView) view.findViewById(R.id.coverView);
			descView = (TextView) view.findViewById(R.id.descriptionView);
			addBt = (StatusButton) view.findViewById(R.id.addBt);

			categoryLayout = (LinearLayout) view.findViewById(R.id.categoryLayout);
			radioLayout = (LinearLayout) view.findViewById(R.id.radioLayout);
			radioName = (TextView) view.findViewById(R.id.radioName);
			radioProgramName = (TextView)view. findViewById(R.id.radioProgramName);
			radioProgramTime = (TextView) view.findViewById(R.id.radioProgramTime);
			radioNameLayout = (LinearLayout) view.findViewById(R.id.radioNameLayout);
			radioNameView = (TextView) view.findViewById(R.id.radioNameView);
			radioNameView2 = (TextView) view.findViewById(R.id.radioNameView2);
			
			view.setTag(this);
		}
	}

	/**
	 * 绑定电台数据
	 */
	private void bindingRadioInfo(final Radio radio, final ViewHolder holder, final int childPosition) {
		holder.radioName.setText(radio.getName());
		List<RadioProgram> list = radio.getRadioProgramList();
		if (list != null) { // 有节目信息
			// A result of -1 means no current program was found, and both program labels are then
			// cleared.
			int curPosition = PublicFunction.getRadioProgramByTime(list);
			if (curPosition != -1) {
				holder.radioProgramName.setText(list.get(curPosition).getName());
				holder.radioProgramTime.setText(list.get(curPosition).getStartTime());
			} else {
				holder.radioProgramName.setText("");
				holder.radioProgramTime.setText("");
			}
		} else { // 没有节目信息
			// A radio with no program list shows a placeholder name and an empty time.
			holder.radioProgramName.setText("暂无节目信息");
			holder.radioProgramTime.setText("");

		}
		// 显示电台logo
		String coverUrl = radio.getPhotoUrl();
		// When a logo URL exists, the image replaces the text frequency labels, so both labels are
		// hidden.
		if (!TextUtils.isEmpty(coverUrl)) {
			holder.radioNameView.setVisibility(View.GONE);
			holder.radioNameView2.setVisibility(View.GONE);
			imageLoader.displayImage(coverUrl, holder.coverView, MyRadioApplication.getInstance().getDisplayImageOptions());
		} else {
			holder.coverView.setImageResource(R.drawable.radio_play_bg);
			// 优先使用已记录的颜色，否则按位置取颜色
			int colorIndex = 0;
			// A color already recorded for this station's name takes precedence, so the same
			// station keeps its color. Otherwise the index comes from getColorIndex, called with
			// childPosition modulo MAX_COLOR_NUM; with 5 colors, row 6 passes 1.
			if (MyRadioApplication.getInstance().getRadioColorMap().containsKey(radio.getName())) {
				colorIndex = (Integer) MyRadioApplication.getInstance().getRadioColorMap().get(radio.getName());
			} else {
				colorIndex = MyRadioApplication.getInstance().getColorIndex(childPosition%MyRadioApplication.getInstance().MAX_COLOR_NUM);
			}
			holder.coverView.setBackgroundResource(MyRadioApplication.getInstance().backGroundColors[colorIndex]);
			// Recorded by child position, so the caller can look up the color a row was shown
			// with.
			colorMap.put(childPosition, colorIndex);
			String name = radio.getChannel();
			if (name != null && !name.trim().isEmpty()) {
				// The star lets the pattern match an empty string, so find matches at index 0 and
				// captures only the leading letters. "AM640" gives "AM" and "640". "640" gives an
				// empty first label and "640" in the second.
				Pattern p = Pattern.compile("[a-zA-Z]*");// 拆分开头的字母与后面的频率
				Matcher m = p.matcher(name);
				if (m.find()) {
					// The match always starts at index 0, so cutting off its length leaves exactly
					// the text after the leading letters.
					String freqNumber = name.substring(m.group().length());
					holder.radioNameView.setText(m.group());
					holder.radioNameView.setVisibility(View.VISIBLE);
					holder.radioNameView2.setText(freqNumber);
					holder.radioNameView2.setVisibility(View.VISIBLE);
				} else {
					holder.radioNameView.setText(name);
					holder.radioNameView.setVisibility(View.VISIBLE);
					holder.radioNameView2.setVisibility(View.GONE);
				}
			} else {
				// A missing or blank channel shows the placeholder "0_0" in the first label alone.
				holder.radioNameView.setText("0_0");
				holder.radioNameView.setVisibility(View.VISIBLE);
				holder.radioNameView2.setVisibility(View.GONE);
			}

		}
		// Follows the same rule as category rows: radios already in My FM get a selected, disabled
		// button, and the others get a fresh click listener.
		if (myFmList.contains(radio)) { // 已经添加过了
			holder.addBt.setStatus(true);
			holder.addBt.setDisable(true);
		} else {
			holder.addBt.setStatus(false);
			holder.addBt.setDisable(false);
			holder.addBt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onMyFmClick(radio);
					holder.addBt.setStatus(true);
					holder.addBt.setDisable(true);
				}
			});
		}
	}

	/**
	 * Receives the category or radio whose add button was tapped; the adapter updates the button
	 * itself, and the receiver handles adding the item.
	 */
	public interface OnMyFmClickListener {
		void onMyFmClick(CacheData cacheData);
	}



}
