/*
 * Shows a popup listing the city strings of one province and reports the chosen row to an
 * OnSelectCityListener. The constructor does all the work: it inflates the layout, binds the list
 * to a CityAdatper, sizes the window and installs two handlers. A tap on a row passes that city
 * and the stored province to the listener, then dismisses the popup. A touch released outside the
 * list's bounds dismisses it without calling the listener.
 */
package fm.taolue.letu.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import fm.taolue.letu.R;
import fm.taolue.letu.adapter.ListAdapter;
import fm.taolue.letu.util.PublicFunction;

import io.vov.vitamio.utils.Log;

import java.util.List;

import org.cylenor.sdk.device.Device;

public class CityPopupWindow extends PopupWindow implements View.OnClickListener{
	private List<String> citys;
	private ListView cityList;
	private CityAdatper adapter;
	private OnSelectCityListener onSelectCity;
	private String province;
	private View contentView;
	private int titleHeight;

	@SuppressLint("InflateParams")
	public CityPopupWindow(final Context context, List<String> endCityList, String province, OnSelectCityListener onSelectCity, int titleHeight) {
		super(context);
		this.citys = endCityList;
		this.province = province;
		this.onSelectCity = onSelectCity;
		this.titleHeight = titleHeight;
		int h = Device.getDisplayHeight(context);
		int w = Device.getDisplayWidth(context);
		int offset = PublicFunction.getStatusBarHeight(context);
		Log.d("statusHeight", offset);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.city_popwindow, null);
		cityList = (ListView) contentView.findViewById(R.id.cityList);
		adapter = new CityAdatper(context, endCityList);
		cityList.setAdapter(adapter);
		cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The province is fixed at construction, so every row reports the same province
				// next to its own city.
				CityPopupWindow.this.onSelectCity.onSelectCity(citys.get(position), CityPopupWindow.this.province);
				CityPopupWindow.this.dismiss();	
			}
		});
		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		// Height leaves out the caller's title height and the status bar height, e.g. 1920 - 150 -
		// 75 = 1695 pixels.
		setHeight(h - titleHeight - offset);
		setFocusable(true);
		ViewGroup.LayoutParams lp = cityList.getLayoutParams();
		// The list takes two thirds of the display width (1080 gives 720); the rest of the
		// full-width content view is where a released touch dismisses the popup.
		lp.width = (w * 2 / 3);
		lp.height = ViewGroup.LayoutParams.FILL_PARENT;
		cityList.setLayoutParams(lp);
		setAnimationStyle(R.style.AnimRight);
		ColorDrawable dw = new ColorDrawable(0x4d000000);
		this.setBackgroundDrawable(dw);
		// 点击列表区域以外时关闭弹窗
		contentView.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility") @Override
			public boolean onTouch(View v, MotionEvent event) {
				// Bounds are read at touch time in contentView's coordinates, the same frame as
				// event.getX/getY for a listener on contentView.
				int top = contentView.findViewById(R.id.cityList).getTop();
				int bottom = contentView.findViewById(R.id.cityList).getBottom();
				int left = contentView.findViewById(R.id.cityList).getLeft();
				int right = contentView.findViewById(R.id.cityList).getRight();
				int y = (int) event.getY();
				int x = (int) event.getX();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// With left 0 and right 720, a release at x = 900 dismisses; x = 720 counts as
					// inside because the comparisons are strict.
					if (y < top || y > bottom || x < left || x > right) {
						CityPopupWindow.this.dismiss(); 
					}
				}
				// Every event is consumed, so the content view keeps receiving the gesture through
				// to ACTION_UP.
				return true;  
			}
		});
	}

	/**
	 * The holder stores itself as the row view's tag, which getView reads back for both new and
	 * recycled rows.
	 */
	static class ViewHolder {
		TextView provinceView;
		public ViewHolder(View view) {
			provinceView = (TextView) view.findViewById(R.id.provinceView);
			view.setTag(this);
		}
	}

	public interface OnSelectCityListener {
		public void onSelectCity(String city, String province);
	}

	/**
	 * No view ids are handled, so a click here has no effect.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			default:
				break;
		}
	}

	private class CityAdatper extends ListAdapter<String> {

		public CityAdatper(Context context, List<String> citys) {
			super(context);
			setList(citys);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A row is inflated and given a holder only when there is no recycled view; a recycled
			// row already carries its holder as a tag.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.city_item, null);
				new ViewHolder(convertView);
			} 
			viewHolder = (ViewHolder) convertView.getTag();
			viewHolder.provinceView.setText((CharSequence) getItem(position));
			return convertView;
		}
	}
}
