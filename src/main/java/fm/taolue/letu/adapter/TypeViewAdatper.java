/*
 * Shows each map's "type" value as one row of a list, coloring the text and background by
 * position, and records in an application-wide table which color index each type was given. The
 * list is passed to setList in the constructor, and each row is read back through getItem when it
 * is drawn.
 */
package fm.taolue.letu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fm.taolue.letu.R;
import fm.taolue.letu.util.MyRadioApplication;

import java.util.List;
import java.util.Map;

public class TypeViewAdatper extends ListAdapter<Map<String,Object>>{
	
	public TypeViewAdatper(Context context, List<Map<String, Object>> list) {
		super(context);
		setList(list);
	}

	static class ViewHolder {
		TextView typeTV;

		public ViewHolder(View view) {
			typeTV = (TextView) view.findViewById(R.id.radio_type);
			view.setTag(this);
		}

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (null == convertView) {
			convertView = View.inflate(context, R.layout.radio_type_item, null);
			holder = new ViewHolder(convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each map must hold a non-null value under "type", since toString is called on it
		// directly.
		holder.typeTV.setText(((Map<String, Object>) getItem(position)).get("type").toString());
		// The color index is the position modulo MAX_COLOR_NUM, so colors repeat in cycles; with 5
		// colors, position 7 uses index 2.
		holder.typeTV.setTextColor(context.getResources().getColor(MyRadioApplication.getInstance().backGroundColors[position%MyRadioApplication.getInstance().MAX_COLOR_NUM]));
		holder.typeTV.setBackgroundResource(MyRadioApplication.getInstance().backColors[position%MyRadioApplication.getInstance().MAX_COLOR_NUM]);
		//保存分类和背景图片索引对照表
		Map<String, Integer> categorysTypeColorMap = MyRadioApplication.getInstance().getCategorysTypeColorMap();
		// An entry is written only when a row is drawn, and a type seen at two positions keeps the
		// index of whichever row was drawn last.
		categorysTypeColorMap.put(((Map<String, Object>) getItem(position)).get("type").toString(), position%MyRadioApplication.getInstance().MAX_COLOR_NUM);
		
		return convertView;
	}

}
