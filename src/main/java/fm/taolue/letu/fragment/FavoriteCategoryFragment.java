package fm.taolue.letu.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import fm.taolue.letu.R;
import fm.taolue.letu.listener.OnCategoryClickListener;
import fm.taolue.letu.object.CacheData;
import fm.taolue.letu.object.Category;
import fm.taolue.letu.object.Radio;
import fm.taolue.letu.util.MyRadioApplication;
import fm.taolue.letu.widget.AutoScaleTextView;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds one page of a paged grid of favourites, which may be categories or radios. Every grid cell
 * maps to a slot in the full list passed to each page.
 */
public class FavoriteCategoryFragment extends BaseFragment {

	/**
	 * itemCount is the number of cells on this page, worked out in onCreate. width is the side of
	 * each square tile in pixels.
	 */
	private int pagePosition, numPerPage, pageCount, itemCount, width;
	private List<CacheData> data;
	private HashMap<Integer, Category> categorysMap;
	private MyAdapter mAdapter;
	private OnCategoryClickListener listener;
	/**
	 * Set while binding a radio tile that has no cover. A tile bound later without setting it
	 * keeps the last value, and it starts at -1.
	 */
	int colorIndex = -1;

	public static FavoriteCategoryFragment newInstance(int position, List<CacheData> data, HashMap<Integer, Category> categorysMap, int numPerPage,
			int pageCount, int width) {
		FavoriteCategoryFragment f = new FavoriteCategoryFragment();
		Bundle args = new Bundle();
		args.putInt("position", position);
		args.putInt("numPerPage", numPerPage);
		args.putInt("pageCount", pageCount);
		args.putSerializable("data", (Serializable) data);
		args.putSerializable("categorysMap", categorysMap);
		args.putInt("width", width);
		f.setArguments(args);
		return f;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			pagePosition = getArguments().getInt("position");
			numPerPage = getArguments().getInt("numPerPage");
			pageCount = getArguments().getInt("pageCount");
			data = (List<CacheData>) getArguments().getSerializable("data");
			categorysMap = (HashMap<Integer, Category>) getArguments().getSerializable("categorysMap");
			width = getArguments().getInt("width");

			// Every page but the last is full; the last takes the remainder. Example: 10 items, 4
			// per page, 3 pages gives pages 0 and 1 four items each, and page 2 gets 10 - 8 = 2.
			if (pagePosition < pageCount - 1) {
				itemCount = numPerPage;
			} else {
				itemCount = data.size() - (numPerPage * pagePosition);
			}
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.favorite_category, container, false);

		// With no data the layout is returned without an adapter, so the grid stays empty.
		if (data != null && data.size() > 0) {
			GridView gridView = (GridView) v.findViewById(R.id.gridView);
			mAdapter = new MyAdapter(inflater);
			gridView.setAdapter(mAdapter);
			gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}

		return v;
	}


	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Optional. Without it, clicks fall back to the application's listener when they happen.
	 */
	public void setCategoryClickListener(OnCategoryClickListener l) {
		listener = l;
	}

	/**
	 * Kept in each row's tag so a recycled row skips the findViewById lookups.
	 */
	static class ViewHolder {
		TextView nameView;
		ImageView coverView;
		ProgressBar loading;
		LinearLayout textLayout;
		AutoScaleTextView radioName;
		AutoScaleTextView radioName2;
		ImageView newFlag;
	}

	public class MyAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public MyAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
		}

		@Override
		public int getCount() {
			return itemCount;
		}

		@Override
		public Object getItem(int position) {
			// Returns null because rows read data directly by their global index, not through
			// getItem.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.recommend_gridview_item, parent, false);
				holder.nameView = (TextView) convertView.findViewById(R.id.categoryName);
				holder.coverView = (ImageView) convertView.findViewById(R.id.coverView);
				holder.loading = (ProgressBar) convertView.findViewById(R.id.loading);
				holder.textLayout = (LinearLayout) convertView.findViewById(R.id.textBG);
				holder.radioName = (AutoScaleTextView) convertView.findViewById(R.id.radioName);
				holder.radioName2 = (AutoScaleTextView) convertView.findViewById(R.id.radioName2);
				holder.newFlag = (ImageView) convertView.findViewById(R.id.newFlag);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Makes every cover a width x width square.
			ViewGroup.LayoutParams params = holder.coverView.getLayoutParams();
			params.width = width;
			params.height = width;
			holder.coverView.setLayoutParams(params);

			// This displayImage call passes no listener, so the spinner stays hidden.
			holder.loading.setVisibility(View.GONE);

			// The global index is numPerPage * pagePosition + position; for example, page 2 with 4
			// per page and cell 1 gives index 9.
			final CacheData cacheData= data.get(numPerPage * pagePosition + position);
			holder.nameView.setText(cacheData.getName());

			String coverUrl = cacheData.getCoverUrl();

			if(cacheData instanceof Category){
				// If the map has no entry for this id, category is null and the
				// NullPointerException is caught and printed. newFlag then keeps whatever state
				// the recycled row had.
				Category category = categorysMap.get(((Category) cacheData).getId());
				try {
					// The flag shows when the map holds a higher count than the stored one; for
					// example, stored 0 against 12 in the map shows it.
					if(((Category) cacheData).getTrackNum() < category.getTrackNum()){
						holder.newFlag.setVisibility(View.VISIBLE);
					}else{
						holder.newFlag.setVisibility(View.INVISIBLE);
					}
				} catch (Exception e) {
					System.out.println(e.toString());
				}
			}

			if (!TextUtils.isEmpty(coverUrl)) {
				imageLoader.displayImage(coverUrl, holder.coverView, MyRadioApplication.getInstance().getDisplayImageOptions());
			} else {
				if(cacheData instanceof Category) {
					holder.radioName.setVisibility(View.GONE);
					holder.radioName2.setVisibility(View.GONE);
					holder.coverView.setImageResource(R.drawable.default_photo);
				}else{
					// Any CacheData that is not a Category is treated as a Radio. Its name must be
					// in the colour map, because a null Integer cannot be unboxed to int.
					colorIndex = MyRadioApplication.getInstance().getRadioColorMap().get(cacheData.getName());
					holder.coverView.setImageResource(R.drawable.radio_play_bg);
					holder.coverView.setBackgroundResource(MyRadioApplication.backGroundColors[colorIndex]);
					String name = ((Radio)cacheData).getChannel();
					if(name != null && !name.trim().isEmpty()) {
						// split the leading Latin letters from the rest of the channel name
						Pattern pattern = Pattern.compile("[a-zA-Z]*");
						Matcher matcher = pattern.matcher(name);
						if (matcher.find()) {
							String result = name.substring(matcher.group().length());
							holder.radioName.setText(matcher.group());
							holder.radioName.setVisibility(View.VISIBLE);
							holder.radioName2.setText(result);
							holder.radioName2.setVisibility(View.VISIBLE);
						} else {
							holder.radioName.setText(name);
							holder.radioName.setVisibility(View.VISIBLE);
							holder.radioName2.setVisibility(View.GONE);
						}
					}
					else {
						// A blank channel shows a placeholder text on a single line.
						holder.radioName2.setVisibility(View.GONE);
						holder.radioName.setText("0_0");
						holder.radioName.setVisibility(View.VISIBLE);
					}
				}
			}

			// the trailing "add" tile
			if(cacheData.getName().equals("添加")) {
				// Applied last, so it overrides any cover, image or radio text set above. It also
				// hides the text area and the new flag.
				holder.coverView.setBackgroundResource(R.drawable.addview_bg);
				holder.coverView.setImageResource(R.drawable.button_adjunction);
				holder.textLayout.setVisibility(View.INVISIBLE);
				holder.newFlag.setVisibility(View.INVISIBLE);
			}

			// Plays press, release and move fade animations. It returns false so the event still
			// reaches the click and long-click listeners.
			holder.coverView.setOnTouchListener(new View.OnTouchListener() {
				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					Animation animation;
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							animation =
									AnimationUtils.loadAnimation(getActivity(),
											R.anim.image_alpha_down);
							v.startAnimation(animation);
							break;
						case MotionEvent.ACTION_UP:
							animation =
									AnimationUtils.loadAnimation(getActivity(),
											R.anim.image_alpha_up);
							v.startAnimation(animation);
							break;
						case MotionEvent.ACTION_MOVE:
							animation =
									AnimationUtils.loadAnimation(getActivity(),
											R.anim.image_alpha_move);
							v.startAnimation(animation);
							break;
					}
					return false;
				}
			});

			// A per-tile copy, so the click reports the colour index from this binding and not
			// from a later one.
			final int ci = colorIndex;
			holder.coverView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The application's listener is fetched on the first click and kept in the
					// field; with neither listener set, the click does nothing.
					if (listener == null) {
						listener = MyRadioApplication.getInstance()
								.getOnCategoryClickListener();
					}
					if (listener != null) {
						int which = numPerPage * pagePosition + position;
						listener.onCategoryClick(which, ci);
					}
				}
			});

			holder.coverView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (listener == null) {
						listener = MyRadioApplication.getInstance()
								.getOnCategoryClickListener();
					}
					if (listener != null) {
						int which = numPerPage * pagePosition + position;
						listener.onCategoryLongClick(which);
					}
					// Returning true consumes the long press, so no normal click follows it.
					return true;
				}
			});
			return convertView;
		}
	}
}
