/*
 * Backs a grid of nearby-place categories, each cell showing an icon from `poiImgs` and a label
 * from `poiKeys` at the same index. Taps go straight to the supplied `OnItemClick` callback with
 * the cell's position.
 */
package fm.taolue.letu.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import fm.taolue.letu.R;

public class PoiGridAdapter extends BaseAdapter{
	
	private int[] poiImgs;
	private String[] poiKeys;
	private OnItemClick onItemClick;
	
	/**
	 * `poiImgs` must be at least as long as `poiKeys`, since the cell count comes from `poiKeys`
	 * and both arrays are indexed by the same position.
	 */
	public PoiGridAdapter(int[] poiImgs, String[] poiKeys, OnItemClick onItemClick){
		this.poiImgs = poiImgs;
		this.poiKeys = poiKeys;
		this.onItemClick = onItemClick;
	}

	@Override
	public int getCount() {
		// A null key array yields an empty grid instead of a failed count.
		return poiKeys == null ? 0 : poiKeys.length;
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(final int i, View convertView, ViewGroup viewGroup) {
		
		if(convertView == null){
			// The parent's context is used for inflating, so the adapter needs no context of its
			// own.
			convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.arround_poi_item,null);
			// The holder tags itself onto the new view, which `getTag` reads back below.
			new ViewHolder(convertView);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.img.setImageResource(poiImgs[i]);
		holder.tv.setText(poiKeys[i]);
		
		// The listener is replaced on each bind, so a recycled cell reports its current index.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				onItemClick.OnClick(i);
			}
		});
		
		return convertView;
	}
	
	/**
	 * Receives the index of the tapped cell, which the caller maps back to its own arrays.
	 */
	public interface OnItemClick{
		void OnClick(int i);
	}
	
	static class ViewHolder{
		ImageView img;
		TextView tv;
		
		ViewHolder(View v){
			img = (ImageView)v.findViewById(R.id.poiImg);
			tv = (TextView)v.findViewById(R.id.poiKey);
			v.setTag(this);
		}

	}

}
