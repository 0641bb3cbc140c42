/*
 * Shows a paged article list loaded from a URL given in the intent, and keeps a disk cache of the
 * first page. initData shows the cached list at once and calls getData only when the cached object
 * reports it needs updating. getData requests the current page, and displayData replaces the list
 * for page 1 or appends later pages. Pull-to-refresh resets page to 1, load-more increments it,
 * and a failed request rolls the increment back. showLoad, showFailure and showContent switch
 * between the loading, failure and list views so that only one is visible.
 */
package fm.taolue.letu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import fm.taolue.letu.R;
import fm.taolue.letu.adapter.ArticleListAdapter;
import fm.taolue.letu.carkeeper.ArticleListItem;
import fm.taolue.letu.carkeeper.ArticleListObject;
import fm.taolue.letu.factory.FileUtilsFactory;
import fm.taolue.letu.json.ArticleListFactory;
import fm.taolue.letu.util.Constant;
import fm.taolue.letu.util.MyRadioHttpClient;
import fm.taolue.letu.widget.FailureView;
import fm.taolue.letu.widget.LoadingView;
import fm.taolue.letu.widget.PullToRefreshListView;

import java.util.List;

import org.cylenor.sdk.network.WebUtil;

/**
 * 汽车信息文章列表
 */
public class ArticleList extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	public static final String TITLE = "title";
	public static final String URL = "url";

	private ImageView backBt;
	private TextView title;
	private PullToRefreshListView listView;
	private LoadingView loadingView;
	private FailureView failureView;

	/**
	 * The page number is 1-based and shared by onRefresh, onLoadMore, getData and the response
	 * handlers. It must keep the requested page until the response arrives.
	 */
	private int page = 1;
	private final int pageSize = 10;
	private String baseUrl;

	private List<ArticleListItem> articleListItems;
	private ArticleListAdapter articleListAdapter;
	/**
	 * Holds the cached first page and its update time. It is stored under ARTILE_CACHE_PATH plus
	 * baseUrl.hashCode(), so each list URL has its own file.
	 */
	private ArticleListObject articalData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.articlelist);
		initUI();
		initData();
	}

	private void initUI() {
		backBt = (ImageView) findViewById(R.id.backBt);
		title = (TextView) findViewById(R.id.title);
		listView = (PullToRefreshListView) findViewById(R.id.listview);
		loadingView = (LoadingView) findViewById(R.id.loading);
		failureView = (FailureView) findViewById(R.id.failure);

		backBt.setOnClickListener(this);
		failureView.setOnClickListener(this);
		
		listView.setPullRefreshEnable(true);
		// Load-more starts off, and displayData turns it on only after a full page arrives.
		listView.setPullLoadMoreEnable(false);
		listView.setOnItemClickListener(this);
		listView.setListViewListener(new PullToRefreshListView.ListViewListener() {

			@Override
			public void onRefresh() {
				page = 1;
				getData();
			}

			@Override
			public void onLoadMore() {
				// page is incremented before the request, and onFailure decrements it so that a
				// failed load-more asks for the same page next time.
				page++;
				getData();
			}

			@Override
			public void setUpdateTime() {
				if (articalData != null)
					listView.setRefreshTime(articalData.getLastUpdateTimeStr());
			}
		});
	}

	private void initData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			title.setText(bundle.getString(TITLE));
			baseUrl = bundle.getString(URL);
		}

		if (!TextUtils.isEmpty(baseUrl))
			articalData = (ArticleListObject) FileUtilsFactory
					.getFileUtilsInstance().readObjectFromFile(
							Constant.ARTILE_CACHE_PATH + baseUrl.hashCode());

		// An empty object replaces a missing cache, so later code can call articalData without
		// checking for null.
		if (articalData == null)
			articalData = new ArticleListObject();

		// Cached items are shown while page is still 1, so they become the adapter's list and
		// later pages are appended to it.
		if (articalData.getArticleListItems() != null)
			displayData(articalData.getArticleListItems());

		if (articalData.dataNeed2Update())
			getData();
	}

	// 获得数据
	private void getData() {
		// 如果没有网络，链接失败
		if (!WebUtil.isConnected(this)) {
			// 如果没有缓存数据
			if (articalData.getArticleListItems() == null)
				showFailure();
			else
				showMsg("没有可用的网络连接");
		} else {
			String url;
			// The paging parameters are joined with & when baseUrl already has a query, and with ?
			// otherwise. Example: list?cat=3 at page 2 becomes list?cat=3&page=2&pagesize=10.
			if(baseUrl.contains("?")){
				url = baseUrl + "&page=" + page + "&pagesize=" + pageSize;
			}else{
				url = baseUrl + "?page=" + page + "&pagesize=" + pageSize;
			}
			MyRadioHttpClient.get(url, null,
					new TextHttpResponseHandler() {
						@Override
						public void onStart() {
							super.onStart();
							// 没有缓存数据的时候，显示加载的loading条
							if (articalData.getArticleListItems() == null)
								showLoad();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString) {
							List<ArticleListItem> ret = ArticleListFactory
									.getList(responseString);
							// displayData puts the first page into articalData, so it runs
							// before the cache is written.
							displayData(ret);
							// Only page 1 is marked updated and written, so the saved file holds
							// the first page that was just fetched.
							if (page == 1) {
								articalData.setDataUpdated();
								FileUtilsFactory.getFileUtilsInstance()
								.saveObject2File(
										articalData,
										Constant.ARTILE_CACHE_PATH
												+ baseUrl.hashCode());
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							if (page > 1)
								page--;
							// The indicators are stopped here because displayData, which normally
							// stops them through showContent, is not reached on failure.
							listView.stopRefresh();
							listView.stopLoadMore();
							// While cached items are still on screen, a toast is enough. The full
							// failure view is kept for an empty screen.
							if (articalData.getArticleListItems() == null)
								showFailure();
							else
								showMsg("加载失败");
						}

						@Override
						public void onFinish() {
							super.onFinish();
						}
					});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBt:// 返回
			finishActivity();
			break;
		case R.id.failure:// 加载失败
			if (!WebUtil.isConnected(this))
				showMsg("没有可用的网络");
			else
				getData();
			break;
		default:
			break;
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ArticleListItem item = (ArticleListItem) parent.getAdapter()
				.getItem(position);

		Intent intent = new Intent(this, CarContentActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("id", item.getId());
		bundle.putString("last_update", item.getLastUpdate());
		intent.putExtras(bundle);
		startActivity(intent);
	}

	private void displayData(List<ArticleListItem> list) {
		// An empty or null page ends paging. If at least one full page is already shown, the user
		// is told there is no more and load-more is turned off. Example: 10 items are shown, page
		// 2 returns 0 items, and the toast appears.
		if (list == null || list.size() == 0) {
			showContent();
			if(articleListItems != null && articleListItems.size() >= pageSize){
				showMsg("没有更多了");
				listView.setPullLoadMoreEnable(false);	
			}
		} else {
			// 满一页时才允许加载更多
			listView.setPullLoadMoreEnable(list.size() == pageSize);
			// Page 1 replaces the list and the adapter and is handed to articalData for caching.
			// Later pages are added to the same list and only notify the adapter.
			if (page == 1) {
				articleListItems = list;
				articleListAdapter = new ArticleListAdapter(articleListItems);
				listView.setAdapter(articleListAdapter);
				articalData.setArticleListItems(articleListItems);
			} else {
				articleListItems.addAll(list);
				articleListAdapter.notifyDataSetChanged();
			}
			showContent();
		}
	}

	// 显示内容
	private void showContent() {
		// This also ends the pull and load-more indicators, because every successful or empty
		// response passes through here.
		listView.stopRefresh();
		listView.stopLoadMore();
		loadingView.setVisibility(View.GONE);
		loadingView.stopLoading();
		failureView.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
	}

	// 显示加载中
	private void showLoad() {
		loadingView.setVisibility(View.VISIBLE);
		loadingView.startLoading();
		failureView.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
	}

	// 显示加载失败
	private void showFailure() {
		loadingView.setVisibility(View.GONE);
		loadingView.stopLoading();
		failureView.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
	}
}
