/*
 * Shows categories read from the on-disk `CategorysAllData` cache as a horizontal strip of tabs
 * above a `ViewPager` holding one `ClassifiedCategorysFragment` per category key. `getData` turns
 * the cached map's keys into `data_list` and finds the start position from the `SELECTED_TYPE`
 * extra. `displayData` then binds both the grid and the pager to that list. Grid clicks move the
 * pager, and page changes move the grid highlight, so the two stay in step. `getDataFromServer`
 * can refresh the cache from the network and re-run `displayData`.
 */
package fm.taolue.letu.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import fm.taolue.letu.R;
import fm.taolue.letu.adapter.NavSimpleAdapter;
import fm.taolue.letu.factory.FileUtilsFactory;
import fm.taolue.letu.fragment.ClassifiedCategorysFragment;
import fm.taolue.letu.json.CategoryFactory;
import fm.taolue.letu.object.Category;
import fm.taolue.letu.object.CategorysAllData;
import fm.taolue.letu.object.PlayObject;
import fm.taolue.letu.util.MyRadioApplication;
import fm.taolue.letu.util.MyRadioHttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cylenor.sdk.device.Device;
import org.cylenor.sdk.network.WebUtil;

public class ClassifiedCategorys extends BaseDragBackFragmentActivity implements View.OnClickListener {
	/**
	 * Intent extra whose string value is the category key to open first.
	 */
	public final static String SELECTED_TYPE = "selected_type";

	private ImageView backBt;
	private View paddingView;
	private TextView title;
	private TextView emptyView;

	private HorizontalScrollView radioRegionScroll;
	private GridView typeGrid;
	private NavSimpleAdapter regionAdapter;

	private ViewPager viewPager;

	private Map<String, List<Category>> categoryMap;
	private List<Map<String, Object>> data_list;
	private String selectedType;

	private String type;
	private int selectedPos = 0;
	/**
	 * Each tab is one fifth of the screen width, and the grid is made `count × ColumnWidth` wide.
	 * For example, a 1080 px display gives 216 px tabs, and 8 categories give a 1728 px grid that
	 * scrolls inside the horizontal scroll view.
	 */
	private static int COLUMN_NUM = 5;
	private int ColumnWidth;
	private int gridWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.classified_categorys);
		initUI();
		getData();
		displayData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		PlayObject po = MyRadioApplication.getInstance().getPlayingTrack();
		List<PlayObject> list = MyRadioApplication.getInstance().getPlayList();
		// `paddingView` is hidden only when there is neither a playing track nor a play list;
		// either one alone shows it.
		if (po == null && list == null) {
			paddingView.setVisibility(View.GONE);
		} else {
			paddingView.setVisibility(View.VISIBLE);
		}
	}

	private void initUI() {
		gridWidth = Device.getDisplayWidth(this);
		ColumnWidth = gridWidth / COLUMN_NUM;
		backBt = (ImageView) findViewById(R.id.backBt);
		backBt.setOnClickListener(this);
		title = (TextView) findViewById(R.id.title);
		emptyView = (TextView) findViewById(R.id.emptyView);
		paddingView = findViewById(R.id.paddingView);
		radioRegionScroll = (HorizontalScrollView) findViewById(R.id.radioRegionScroll);
		typeGrid = (GridView) findViewById(R.id.typeGrid);
		typeGrid.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
	}

	private void getData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			type = bundle.getString("type");
			selectedType = (String) bundle.get(SELECTED_TYPE);
		}

		CategorysAllData data = (CategorysAllData) FileUtilsFactory.getFileUtilsInstance()
				.readObjectFromFile(CategorysAllData.CACHE_PATH);

		if (data != null) {
			categoryMap = data.getList();

			List<String> temp = new ArrayList<String>();
			if (categoryMap != null) {

				// Keys are taken in the map's iteration order. Index i in `temp`, `data_list` and
				// the pager all refer to the same category, which `getItem` and the grid rely on.
				for (Map.Entry<String, List<Category>> entry : categoryMap.entrySet()) {
					temp.add(entry.getKey());
				}

				data_list = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < temp.size(); i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("type", temp.get(i));
					data_list.add(map);
				}
			}

			if (!TextUtils.isEmpty(selectedType)) {
				// `selectedPos` is the key's index in that order; with no selected type it stays
				// 0.
				selectedPos = temp.indexOf(selectedType);
			}
		}
	}

	/**
	 * Runs only when a network connection is reported. The loading indicator opens in `onStart`
	 * and closes in `onFinish`, which follows success or failure. Only a non-empty parsed map is
	 * saved to the cache, marked as updated and made current; a failure or empty reply leaves the
	 * existing data alone.
	 */
	private void getDataFromServer() {
		if (WebUtil.isConnected(ClassifiedCategorys.this)) {
			MyRadioHttpClient.get("http://api.radioapp.example/programa/getList", null, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
					showLoading();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					String s = new String(responseBody);
					Map<String, List<Category>> list = CategoryFactory.getCategoryList(s);

					if (list != null && list.size() > 0) {
						CategorysAllData data = new CategorysAllData(list);
						data.setDataUpdated();
						FileUtilsFactory.getFileUtilsInstance()
								.saveObject2File(data, CategorysAllData.CACHE_PATH);

						categoryMap = list;
						displayData();
					}
				};

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						Throwable error) {
				};

				@Override
				public void onFinish() {
					super.onFinish();
					closeLoading();
				};
			});
		}
	}

	private void displayData() {
		String[] from = { "type" };
		int[] to = { R.id.radio_type };
		regionAdapter = new NavSimpleAdapter(this, data_list,
				R.layout.category_nav_item, from, to, R.color.main_color);
		typeGrid.setAdapter(regionAdapter);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(regionAdapter.getCount()
				* ColumnWidth,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		typeGrid.setLayoutParams(params);
		typeGrid.setColumnWidth(ColumnWidth);
		typeGrid.setStretchMode(GridView.STRETCH_SPACING);
		// Setting the column count to the item count puts every tab on a single row.
		int count = regionAdapter.getCount();
		typeGrid.setNumColumns(count);

		typeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A click only moves the pager; the highlight is updated afterwards by
				// `onPageSelected` when the page actually changes.
				viewPager.setCurrentItem(position);
				if (categoryMap == null) {
					emptyView.setVisibility(View.VISIBLE);
				}
			}
		});

		// The same start position drives both the tab highlight and the pager's first page.
		regionAdapter.setSelectedPosition(selectedPos);
		viewPager.setAdapter(new FragmentAdapter(getSupportFragmentManager()));
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
		viewPager.setCurrentItem(selectedPos);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.backBt:
				finishActivity();
				break;
			default:
				break;
		}
	}

	/**
	 * The state pager adapter creates fragments on demand and can drop off-screen ones. `getItem`
	 * therefore looks up its category list afresh each time.
	 */
	private class FragmentAdapter extends FragmentStatePagerAdapter {

		public FragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// The row's "type" value is the key into `categoryMap`, giving the track list for that
			// page.
			ClassifiedCategorysFragment fragment = ClassifiedCategorysFragment
					.newInstance(categoryMap.get(data_list.get(position).get("type")));
			return fragment;
		}

		@Override
		public int getCount() {
			return data_list.size();
		}

	}

	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			if (regionAdapter != null) {
				regionAdapter.setSelectedPosition(position);
				regionAdapter.notifyDataSetChanged();
			}
		}

	}

}
