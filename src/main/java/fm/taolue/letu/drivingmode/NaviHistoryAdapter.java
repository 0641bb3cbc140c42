/*
 * Shows up to four saved navigation destinations in a list, each row with the destination name and
 * a star that marks it as collected. The caller passes the list in through setData before the view
 * asks for rows. getCount caps the row count at four, so getView only reads positions 0 to 3.
 * Tapping a star flips the flag on the shared list entry, then writes the whole list to
 * NaviHistory.CATCH_PATH through a new NaviHistoryCatch, including rows not shown.
 */
package fm.taolue.letu.drivingmode;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import fm.taolue.letu.R;
import fm.taolue.letu.factory.FileUtilsFactory;

import java.util.List;

public class NaviHistoryAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference: star taps change its entries in place, and this same list is what gets
	 * saved to file.
	 */
	private List<NaviHistoryObject> historyObjects;
	
	public NaviHistoryAdapter(Context context){
		this.context = context;
	}
	
	public void setData(List<NaviHistoryObject> historyObjects){
		this.historyObjects = historyObjects;
	}
	
	@Override
	public int getCount() {
		// For example, a list of 7 gives 4 rows, a list of 2 gives 2, and null gives 0.
		int count = 0;
		if(historyObjects == null){
			count = 0;
		} else{
			if(historyObjects.size() < 4){
				count = historyObjects.size();
			}else{
				count = 4;
			}
		}
		
		return count;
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
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.navi_history_item, null);
			// the holder attaches itself to the view as its tag
			new ViewHolder(convertView);
		}
		
		// The position is always below getCount, so it is at most 3 and within the list.
		final NaviHistoryObject naviHistoryObject = historyObjects.get(position);
		final ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.tv.setText(naviHistoryObject.getName());
		if(naviHistoryObject.isCollect()){
			holder.collectIV.setImageResource(R.drawable.icon_star_hover);
		}else{
			holder.collectIV.setImageResource(R.drawable.icon_star);
		}
		
		holder.collectIV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The flag is flipped before saving, so both the saved file and the star drawn
				// below show the new state.
				naviHistoryObject.setCollect(!naviHistoryObject.isCollect());
				NaviHistoryCatch naviHistoryCatch = new NaviHistoryCatch();
				naviHistoryCatch.setNaviHistoryObjects(historyObjects);
				FileUtilsFactory.getFileUtilsInstance().saveObject2File(naviHistoryCatch, NaviHistory.CATCH_PATH);
				
				if(naviHistoryObject.isCollect()){
					holder.collectIV.setImageResource(R.drawable.icon_star_hover);
				}else{
					holder.collectIV.setImageResource(R.drawable.icon_star);
				}
			}
		});
		
		return convertView;
	}
	
	static class ViewHolder{
		TextView tv;
		ImageView collectIV;
		
		public ViewHolder(View v){
			tv = (TextView)v.findViewById(R.id.tv);
			collectIV = (ImageView)v.findViewById(R.id.collectIV);
			v.setTag(this);
		}
	}

}
