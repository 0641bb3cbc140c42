/*
 * Searches places by keyword with the AMap POI search and starts car navigation to the place the
 * user picks. A keyword can come in the launching intent under KEY_WORD, which starts a search at
 * once, or be typed and sent with the keyboard's search action. Both routes go through poiSearch,
 * which starts an asynchronous query whose result arrives in onPoiSearched. The query field is
 * shared by these two steps, so only the latest query's result fills the list. Picking a row saves
 * the place to the navigation history file, then passes its coordinates to NaviUtil.
 */
package fm.taolue.letu.drivingmode;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import fm.taolue.letu.R;
import fm.taolue.letu.factory.FileUtilsFactory;
import fm.taolue.letu.util.MyRadioApplication;

import java.util.List;

import org.cylenor.sdk.network.WebUtil;

public class NaviSearch extends CarDriveBaseActivity implements
		View.OnClickListener, PoiSearch.OnPoiSearchListener, AdapterView.OnItemClickListener {
	/**
	 * Intent extra key for a keyword to search on launch; a missing or empty value shows the
	 * search bar instead.
	 */
	public static final String KEY_WORD = "key_word";
	
	private EditText searchEt;
	private LinearLayout searchBar;
	private TextView cancelBt;
	private ImageView backBt;
	private ImageView backBt1;
	private ListView listView;
	private LinearLayout emptyLayout;
	private TextView emptyTv;
	private LinearLayout naviLayout;
	private LinearLayout contentLayout;
	private RelativeLayout resultBar;
	
	/**
	 * The last query sent; onPoiSearched checks incoming results against it, and it is set to null
	 * for an empty keyword so that a pending result is dropped.
	 */
	private PoiSearch.Query query;
	private PoiSearch poiSearch;
	private PoiResult poiResult; // poi返回的结果
	/**
	 * 搜索结果
	 */
	private List<PoiItem> poiItems;
	/**
	 * 缓存对象
	 */
	private NaviHistoryCatch naviHistoryCatch;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.navi_search);

		init();
	}

	/**
	 * 每次回来都会调用，不论有没有开启导航
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		// Recomputed on each resume: while navigating, the navi bar shows and the result bar's
		// back button is hidden; otherwise the reverse.
		if (NaviUtil.getInstance().isNavi()) {
			naviLayout.setVisibility(View.VISIBLE);
			if(resultBar.getVisibility() == View.VISIBLE){
				backBt.setVisibility(View.INVISIBLE);
			}
		} else {
			naviLayout.setVisibility(View.GONE);
			if(resultBar.getVisibility() == View.VISIBLE){
				backBt.setVisibility(View.VISIBLE);
			}
		}
		
		// 更改背景
		BackgroundUtil.getInstance().changeBg(contentLayout);
	}

	private void init() {
		contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		naviLayout = (LinearLayout) findViewById(R.id.naviBarLayout);
		naviBar = (NaviBar) findViewById(R.id.naviBar);

		resultBar = (RelativeLayout) findViewById(R.id.resultBar);
		searchBar = (LinearLayout) findViewById(R.id.searchBar);
		searchEt = (EditText) findViewById(R.id.searchEt);
		cancelBt = (TextView) findViewById(R.id.cancelBt);
		backBt = (ImageView) findViewById(R.id.backBt);
		backBt1 = (ImageView) findViewById(R.id.backBt1);

		emptyLayout = (LinearLayout) findViewById(R.id.emptyLayout);
		emptyTv = (TextView) findViewById(R.id.emptyTv);
		listView = (ListView) findViewById(R.id.listView);
		backBt = (ImageView) findViewById(R.id.backBt);
		cancelBt = (TextView) findViewById(R.id.cancelBt);

		backBt.setOnClickListener(this);
		backBt1.setOnClickListener(this);
		cancelBt.setOnClickListener(this);
		listView.setOnItemClickListener(this);

		// 判断是搜索上一级页面传入的关键词还是显示搜索栏
		Bundle bundle = getIntent().getExtras();
		// A bundle without the key, or with an empty keyword, falls through to the typed-search
		// layout.
		if (bundle != null && bundle.containsKey(KEY_WORD)
				&& !TextUtils.isEmpty(bundle.getString(KEY_WORD))) {
			resultBar.setVisibility(View.VISIBLE);
			searchBar.setVisibility(View.GONE);
			showLoading("正在搜索...");
			poiSearch(bundle.getString(KEY_WORD));
		} else {
			resultBar.setVisibility(View.GONE);
			searchBar.setVisibility(View.VISIBLE);
		}
		
		// The list stays hidden until onPoiSearched has items to show.
		listView.setVisibility(View.GONE);
		searchEt.setOnEditorActionListener(new MyOnEditorActionListener());
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			searchEt.setFocusable(true);
			searchEt.setFocusableInTouchMode(true);
			searchEt.requestLayout();

			final InputMethodManager inputManager = (InputMethodManager) searchEt.getContext()
	                .getSystemService(Context.INPUT_METHOD_SERVICE);
			
			// The keyboard request is posted 500 ms later on a new Handler, and this repeats each
			// time the window regains focus.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					inputManager.showSoftInput(searchEt, 0);
				}
			}, 500);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBt:
		case R.id.backBt1:
			finishActivity();
			break;
		case R.id.cancelBt:
			finishActivity();
			break;
		default:
			break;
		}
	}
	
	private void showEmpty(){
		listView.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.VISIBLE);
		emptyTv.setText("暂无搜索结果\n换一个关键词试试吧~");
	}
	
	protected void poiSearch(String searchString) {
		// With no network, loading is closed and no query is built.
		if(!WebUtil.isConnected(this)){
			this.closeLoading();
			this.showMsg("没有可用的网络连接");
			return;
		}
		
		// An empty keyword clears query and shows the empty message without calling the search
		// service.
		if(TextUtils.isEmpty(searchString)){
			this.closeLoading();
			query = null;
			listView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
			emptyTv.setText("暂无搜索结果\n换一个关键词试试吧~");
			return;
		}
        
		int currentPage = 0;
        // 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
        query = new PoiSearch.Query(searchString, "", MyRadioApplication.getInstance().getCity());
        // Only the first page of up to 20 items is requested, and the search area is the
        // application's current city.
        query.setPageSize(20);// 设置每页最多返回多少条poiitem
        query.setPageNum(currentPage);// 设置查第一页
 
        poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }
 
	@Override
	public void onPoiSearched(PoiResult result, int rcode) {
		// Any rcode other than 1000, a null result, or a result with no query shows the empty
		// message.
		if (rcode == 1000) {
            if (result != null && result.getQuery() != null) {// 搜索poi的结果
                // A result whose query differs from the latest one is ignored and the list keeps
                // what it shows now; loading is still closed below.
                if (result.getQuery().equals(query)) {// 是否是同一条
                	poiResult = result;
                	
                	poiItems = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始
                	List<SuggestionCity> suggestionCities = poiResult
                            .getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会返回含有搜索关键字的城市信息
                    // Both the no-items case and the suggested-cities case end in the empty
                    // message.
                    if (poiItems != null && poiItems.size() > 0) {
                    	listView.setAdapter(new SearchAdapter(this, poiItems));
                    	listView.setVisibility(View.VISIBLE);
                    	emptyLayout.setVisibility(View.GONE);
                    } else if (suggestionCities != null
                            && suggestionCities.size() > 0) {
                    	showEmpty();
                    } else {
                    	showEmpty();
                    }
                }
            }else{
            	showEmpty();
            }
        } else {
        	showEmpty();
        }
		
		// Runs on every path, including ignored results.
		this.closeLoading();
	}

	@Override
	public void onPoiItemSearched(PoiItem poiItem, int i) {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only warns; the history write and the navigation below still run.
		if(!WebUtil.isConnected(this)){
			this.showMsg("没有可用的网络连接");
		}
		
		// poiItems is the list the current adapter was built from, so the tapped position indexes
		// it directly.
		PoiItem poiItem = poiItems.get(position);
		// The history is read from file again on each tap, so stars set elsewhere are kept; a null
		// read starts a new cache.
		naviHistoryCatch = (NaviHistoryCatch)FileUtilsFactory.getFileUtilsInstance().readObjectFromFile(NaviHistory.CATCH_PATH);
		if(naviHistoryCatch == null){
			naviHistoryCatch = new NaviHistoryCatch();
		}
		
		NaviHistoryObject naviHistoryObject = new NaviHistoryObject();
		naviHistoryObject.setName(poiItem.getTitle());
		naviHistoryObject.setLatitude(poiItem.getLatLonPoint().getLatitude());
		naviHistoryObject.setLongitude(poiItem.getLatLonPoint().getLongitude());
		// addItem drops any entry with the same coordinates and puts this one at the front, then
		// the whole cache is written back.
		naviHistoryCatch.addItem(naviHistoryObject);
		FileUtilsFactory.getFileUtilsInstance().saveObject2File(naviHistoryCatch, NaviHistory.CATCH_PATH);
		
		NaviLatLng endLatLng = new NaviLatLng(poiItem.getLatLonPoint().getLatitude(), poiItem.getLatLonPoint().getLongitude());
		
		NaviUtil.getInstance().goNaviActivity(this, endLatLng, ToNaviEnum.CAR_DRIVE_MODE);
	}

	private class MyTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			poiSearch(s.toString());
		}
	}
	
	private class MyOnEditorActionListener implements TextView.OnEditorActionListener{

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Only the search action starts a query, but every action returns true, so the editor
			// treats all of them as handled.
			if(actionId == EditorInfo.IME_ACTION_SEARCH){
    			showLoading("正在搜索...");
    			poiSearch(searchEt.getText().toString());
    		}
			
			return true;
		}
	}
}
