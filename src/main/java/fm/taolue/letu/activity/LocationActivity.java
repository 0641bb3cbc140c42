/*
 * Lets the user pick a nearby place by running an AMap POI search around the latitude and
 * longitude passed in the intent. The results appear in a pull-to-refresh list, and the tapped
 * place's title is returned to the caller. doSearchQuery starts page 0; onPoiSearched either
 * installs the first page or appends later pages, and onLoadMore requests the next page until the
 * result's page count runs out. The query, the search object and the last result are kept in
 * fields so load-more can reuse them.
 */
package fm.taolue.letu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import fm.taolue.letu.R;
import fm.taolue.letu.nearby.PoiAdapter;
import fm.taolue.letu.util.MyRadioApplication;
import fm.taolue.letu.widget.PullToRefreshListView;

import java.util.List;

public class LocationActivity extends BaseActivity implements
	android.widget.AdapterView.OnItemClickListener,View.OnClickListener, PoiSearch.OnPoiSearchListener, PullToRefreshListView.ListViewListener{
	
	private PullToRefreshListView locationListView;
	private ImageView img_location_back;
	private double latitude;
	private double longitude;
	private LatLonPoint lp;
	/**
	 * Zero-based page index of the latest request; doSearchQuery resets it to 0, which makes
	 * onPoiSearched replace rather than append.
	 */
	private int currentPage = 0;
	private PoiSearch poiSearch;
	private PoiSearch.Query query;
	private PoiResult poiResult;
	private List<PoiItem> poiItems;
	/**
	 * Backing list of the adapter: the first page's list itself, then extended in place by later
	 * pages.
	 */
	private List<PoiItem> poiData;
	private PoiAdapter poiAdapter;
	/**
	 * Pipe-separated POI category names used as the type filter; the keyword is left empty, so
	 * only these categories and the city limit the search.
	 */
	private static final String QUERY_TYPE = "汽车服务|汽车销售|餐饮服务|购物服务|生活服务|医疗保健服务|住宿服务|风景名胜|"
			+ "商务住宅|政府机构及社会团体|科教文化服务|公司企业|道路附属设施|地名地址信息";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_location);
		
		Bundle bundle = getIntent().getExtras();
		// Expects the caller to supply extras; with no bundle this line throws.
		latitude = bundle.getDouble("latitude");
		longitude = bundle.getDouble("longitude");
		initView();
		doSearchQuery();
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putDouble("latitude", latitude);
		savedInstanceState.putDouble("longitude", longitude);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		latitude = savedInstanceState.getDouble("latitude");
		longitude = savedInstanceState.getDouble("longitude");
		super.onRestoreInstanceState(savedInstanceState);
	}

	private void initView() {
		locationListView = (PullToRefreshListView) findViewById(R.id.lv_location);
		locationListView.setOnItemClickListener(this);
		locationListView.setPullRefreshEnable(false);
		locationListView.setPullLoadMoreEnable(true);
		locationListView.setOnItemClickListener(this);
		locationListView.setListViewListener(this);
		img_location_back = (ImageView) findViewById(R.id.img_location_back);
		img_location_back.setOnClickListener(this);
	}
	protected void doSearchQuery() {
		showLoading();
		lp = new LatLonPoint(latitude, longitude);
		currentPage = 0;
		query = new PoiSearch.Query("", QUERY_TYPE, MyRadioApplication.getInstance()
				.getCity());
		query.setPageSize(10);
		query.setPageNum(currentPage);

		if (lp != null) {
			poiSearch = new PoiSearch(this, query);
			poiSearch.setOnPoiSearchListener(this);
			// Limits results to a 2000-metre radius around the given point.
			poiSearch.setBound(new PoiSearch.SearchBound(lp, 2000, true));
			poiSearch.searchPOIAsyn();
		}
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_location_back:
			 finishActivity();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		// the list's first row is its pull-to-refresh header
		intent.putExtra("location", poiData.get(position-1).getTitle());
		// The caller receives RESULT_CODE with the chosen title in the "location" extra.
		setResult(RESULT_CODE, intent);
		finishActivity();
	}
	
	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		closeLoading();
		// Only code 1000 with a non-null result and a non-empty page changes the list; anything
		// else leaves it as is, though the loading indicator is closed either way.
		if (rCode == 1000) {
			if (result != null && result.getQuery() != null) {
				poiResult = result;
				poiItems = poiResult.getPois();
				if (poiItems != null && poiItems.size() > 0) {
					 if (currentPage == 0) {
						 poiData = poiItems;
	                     poiAdapter = new PoiAdapter(this, poiData);
	                     locationListView.setAdapter(poiAdapter);
	                     locationListView.setPullLoadMoreEnable(true);
	                 } else {
	                     poiData .addAll(poiItems);
	                     poiAdapter.notifyDataSetChanged();
	                 }
				} 
			}
		}
	}
	@Override
	public void onPoiItemSearched(PoiItem poiItem, int rCode) {
		
	}
	
	public static final int RESULT_CODE = 1;

	

	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		// Does nothing until a first search has succeeded and stored poiResult.
		if (query != null && poiSearch != null && poiResult != null) {
            // getPageCount() counts pages from 1 while currentPage starts at 0. With 3 pages and
            // currentPage 1, 2 > 1 requests page 2; at page 2 the test fails and load-more is
            // switched off.
            if (poiResult.getPageCount() -1 > currentPage) {
                currentPage++;
                query.setPageNum(currentPage);
                poiSearch.searchPOIAsyn();
            } else {
            	locationListView.setPullLoadMoreEnable(false);
                showMsg("没有更多数据了");
            }
        }
	}
	
	@Override
    public void setUpdateTime() {
    }
}
