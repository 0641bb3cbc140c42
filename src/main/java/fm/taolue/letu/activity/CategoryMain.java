/*
 * Shows one category's tracks under a header with its cover, name, description and track count,
 * and lets the user add or remove the category in the saved MyFM list. On creation it takes the
 * category and the full category set from the launching intent, or from saved state when present.
 * It then fills the list from the category's own tracks, from a per-category cache file, or from
 * paged server requests, and writes the first page back to that cache. displayData builds the
 * adapter for the first page and appends the pages that pull-to-load-more fetches. A track tap
 * stores the list and position in the application object, and onResume later re-marks the playing
 * track.
 */
package fm.taolue.letu.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import fm.taolue.letu.R;
import fm.taolue.letu.adapter.CategroyMainAdapter;
import fm.taolue.letu.factory.FileUtilsFactory;
import fm.taolue.letu.json.TrackFactory;
import fm.taolue.letu.object.CacheData;
import fm.taolue.letu.object.Category;
import fm.taolue.letu.object.CategoryMainCatch;
import fm.taolue.letu.object.CategorysAllData;
import fm.taolue.letu.object.PlayObject;
import fm.taolue.letu.object.Track;
import fm.taolue.letu.util.Constant;
import fm.taolue.letu.util.MyRadioApplication;
import fm.taolue.letu.util.MyRadioHttpClient;
import fm.taolue.letu.util.PublicFunction;
import fm.taolue.letu.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.cylenor.sdk.network.WebUtil;

public class CategoryMain extends BaseActivity implements View.OnClickListener,
        PullToRefreshListView.ListViewListener, AdapterView.OnItemClickListener {

    /**
     * Broadcast action sent after the MyFM toggle; the new membership travels in the "isMyFm"
     * extra.
     */
    public static final String UPDATE_MYFM = "update_myfm";

    /**
     * Result code returned to the caller when this screen was opened from the detail screen and a
     * track is tapped.
     */
    public static final int REFRESH_TRACK_LIST = 1; // 刷新查看更多节目单

    /**
     * Key used for isFromDetail in the intent extras and in the saved-state bundle.
     */
    public static final String COMFROM_DETAIL = "comfrom_detail";

    private Category category;

    private CategorysAllData allData;

    /**
     * Total number of categories across every group in allData. addToMyFm compares it with the
     * number of Category entries in myFmList to decide whether the trailing "添加" placeholder
     * belongs in the list.
     */
    private int allCategoryNum; // 所有专辑个数

    /**
     * Page number of the last page displayed; onLoadMore requests page + 1.
     */
    private int page = 1;

    private ImageView backBt;

    private TextView categoryName;

    private TextView categoryDesc;

    private Button myFmBt;

    private TextView totalView;

    private ImageView cover;

    /**
     * Whether category is in myFmList; the MyFM button's selected state mirrors it.
     */
    private boolean isMyFm;

    private List<CacheData> myFmList;

    private PullToRefreshListView listView;

    /**
     * Tracks backing the adapter. It stays null until displayData first assigns it, and later
     * pages are appended to it.
     */
    private ArrayList<Track> trackList;

    private boolean isFromDetail; // 是否来自详情页面的点击

    /**
     * Cache file for the current category's first page, built in getData from the hash of
     * "cache_categorymain" plus the category id. Because it is static, it holds the path for the
     * last category opened.
     */
    public static String CACHE_CATEGORYMAIN;

    private CategroyMainAdapter adapter;

    private boolean isPlayAnimFlag = false;

    /**
     * Index of the playing track inside trackList, or -1 when it is not there.
     */
    private int playPosition = -1;

    /**
     * Id of the playing track, which the adapter uses to mark that row.
     */
    private int playPos = -1;

    /**
     * Set by a track tap so that onResume refreshes the playing marker when the user comes back.
     */
    private boolean playSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category_main);
        initUI();
        regReceiver();

        // Intent extras are read first; a non-null saved-state bundle then overrides all three
        // values.
        getBundleData();
        if (savedInstanceState != null) {
            category = (Category) savedInstanceState.getSerializable("category");
            allData = (CategorysAllData) savedInstanceState.getSerializable("categorys");
            isFromDetail = savedInstanceState.getBoolean(COMFROM_DETAIL);
        }
        // getData must run after initUI because it touches myFmBt and the list view.
        getData();
    }

    private void initUI() {
        backBt = (ImageView) findViewById(R.id.backBt);
        categoryName = (TextView) findViewById(R.id.categoryName);
        categoryDesc = (TextView) findViewById(R.id.categoryDesc);
        myFmBt = (Button) findViewById(R.id.myFmBt);
        totalView = (TextView) findViewById(R.id.totalView);
        listView = (PullToRefreshListView) findViewById(R.id.listView);
        cover = (ImageView) findViewById(R.id.cover);

        listView.setPullRefreshEnable(false);
        listView.setPullLoadMoreEnable(true);

        listView.setListViewListener(this);
        listView.setOnItemClickListener(this);

        backBt.setOnClickListener(this);
        myFmBt.setOnClickListener(this);
    }

    private void getBundleData() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            category = (Category) bundle.getSerializable("category");
            allData = (CategorysAllData) bundle.getSerializable("categorys");
            isFromDetail = bundle.getBoolean(COMFROM_DETAIL);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Saves the same three values the intent supplies, so a recreated activity can rebuild
        // without the intent.
        savedInstanceState.putSerializable("category", category);
        savedInstanceState.putSerializable("categorys", allData);
        savedInstanceState.putBoolean(COMFROM_DETAIL, isFromDetail);
        super.onSaveInstanceState(savedInstanceState);
    };

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // isFromDetail is not restored here; onCreate has already read it from the same bundle.
        category = (Category) savedInstanceState.getSerializable("category");
        allData = (CategorysAllData) savedInstanceState.getSerializable("categorys");
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Listens for MyFM changes made on other screens; onDestroy unregisters it.
     */
    private void regReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("update_myfm_from_category");
        registerReceiver(broadcastReceiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs only after a track tap, so trackList and adapter already exist. indexOf relies on
        // Track equality and gives -1 when the playing track is no longer in the list.
        if (playSelected) {
            PlayObject playObject = MyRadioApplication.getInstance().getPlayingTrack();
            if (playObject instanceof Track) {
                Track track = (Track) playObject;
                if (track != null) {
                    playPos = track.getId();
                    playPosition = trackList.indexOf(track);
                    adapter.setTrackId(playPos);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }

    /**
     * Picks the track source in order: the category's own list, then the cache file, then the
     * server's page 1. A stale cache is still shown while a fresh page 1 is requested to replace
     * it.
     */
    private void getData() {
        if (category != null) {
            CACHE_CATEGORYMAIN = Constant.DATA_CACHE_PATH
                    + ("cache_categorymain" + category.getId()).hashCode();
            if (allData == null) {
                allData = (CategorysAllData) FileUtilsFactory.getFileUtilsInstance()
                        .readObjectFromFile(CategorysAllData.CACHE_PATH);
            }

            getMyFmData();
            isPlayAnimFlag = MyRadioApplication.getInstance().isStartAnimaWave();
            // This local list shadows the field, so the field stays null until displayData assigns
            // it and takes its first-display branch.
            ArrayList<Track> trackList = (ArrayList<Track>) category.getTrackList();
            if (trackList == null) {
                CategoryMainCatch categoryMainCatch = (CategoryMainCatch) FileUtilsFactory.getFileUtilsInstance()
                        .readObjectFromFile(CACHE_CATEGORYMAIN);
                if (categoryMainCatch != null) {
                    trackList = categoryMainCatch.getTrackList();
                    category.setTrackList(trackList);
                    // Cached tracks are displayed below regardless; when this request returns,
                    // page 1 is shown again with the fresh data.
                    if (categoryMainCatch.dataNeed2Update()) {
                        getDataFromServer(1);
                    }
                }
            }
            if (trackList == null) {
                getDataFromServer(1);
            } else {
                displayData(trackList, 1);
            }
        }
    }

    private void getMyFmData() {
        // Membership is decided by contains, so it depends on how Category compares equal against
        // the CacheData entries.
        myFmList = (List<CacheData>) FileUtilsFactory.getFileUtilsInstance().readObjectFromFile(Constant.MYFM_CACHE_PATH);
        if (myFmList.contains(category)) {
            isMyFm = true;
        }
        myFmBt.setSelected(isMyFm);

        getCategoryNum();
    }

    /**
     * 节目单列表 默认加载20条, 需要分页
     */
    private void getDataFromServer(final int page) {
        // The page number is appended as "&page=N", so the category's api url must already carry a
        // query string; for example, page 3 adds "&page=3".
        if (!WebUtil.isConnected(this)) {
            listView.stopLoadMore();
            showMsg("没有网络");
        } else {
            if (category == null || TextUtils.isEmpty(category.getApiUrl())) {
                return;
            } else {
                StringBuilder url = new StringBuilder();
                url.append(category.getApiUrl()).append("&page=").append(page);

                MyRadioHttpClient.get(url.toString(), null, new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // The full-screen loader appears only while nothing is shown yet; later
                        // pages use the list footer.
                        if (page == 1 && trackList == null) {
                            showLoading();
                        }
                    };

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        String response = new String(responseBody);
                        if (response != null && response.length() > 0) {
                            ArrayList<Track> list = (ArrayList<Track>) TrackFactory.getTrackList(response);
                            // Only page 1 is cached, stamped as updated, so the cache file never
                            // holds appended pages.
                            if (page == 1) {
                                category.setTrackList(list);
                                CategoryMainCatch categoryMainCatch = new CategoryMainCatch();
                                categoryMainCatch.setTrackList(list);
                                categoryMainCatch.setDataUpdated();
                                FileUtilsFactory.getFileUtilsInstance().saveObject2File(categoryMainCatch,
                                        CACHE_CATEGORYMAIN);
                            }
                            displayData(list, page);
                        } else {
                            // An empty body on page 1 counts as a load failure; on a later page it
                            // means there is nothing more, so load-more is switched off.
                            if (page == 1) { // 第一页加载失败
                                showMsg("加载失败");
                            } else { // 分页加载失败
                                listView.setPullLoadMoreEnable(false);
                                showMsg("无更多数据");
                            }
                        }
                    };

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        if (page == 1) {
                            closeLoading();
                        } else {
                            listView.stopLoadMore();
                        }
                    };
                });
            }
        }
    }

    /**
     * An empty or null list disables load-more and shows a message. Otherwise page 1, or the first
     * display, rebuilds the header and adapter, and any later page is appended.
     */
    private void displayData(ArrayList<Track> list, int page) {
        if (list == null || list.size() <= 0) {// 没有数据
            listView.setPullLoadMoreEnable(false);
            if (page == 1) {
                showMsg("加载失败");
            } else {
                showMsg("无更多数据");
            }
        } else {
            this.page = page;
            if (this.trackList == null || page == 1) { // 初始化
                categoryName.setText(category.getName());
                categoryDesc.setText(category.getDescription());
                totalView.setText("共" + category.getTrackNum() + "个节目");
                imageLoader.displayImage(category.getCoverUrl(), cover, MyRadioApplication.getInstance()
                        .getDisplayImageOptions());

                this.trackList = list;
                PlayObject playObject = MyRadioApplication.getInstance().getPlayingTrack();
                Track track = null;
                if (playObject instanceof Track) {
                    track = (Track) playObject;
                }
                // The first display keeps at most 20 tracks. With 25 tracks, trackList becomes a
                // copy of the first 20.
                if (list.size() > 20) {
                    trackList = new ArrayList<Track>(list.subList(0, 20));
                }
                if (track != null) {
                    playPos = track.getId();
                    playPosition = trackList.indexOf(track);
                }

                adapter = new CategroyMainAdapter(CategoryMain.this, trackList, playPos, isPlayAnimFlag);
                listView.setAdapter(adapter);
                listView.setPullLoadMoreEnable(true);
                // The list scrolls only when the playing index is between 3 and 21. For index 10
                // the selection is 8, which puts the playing track third from the top.
                if (playPosition != -1 && playPosition > 2 && playPosition < 22) {
                    listView.setSelection(playPosition - 2);
                }
            } else { // 添加
                // The animation position is the last index before the append; with 20 existing
                // tracks it is 19.
                adapter.setAnimPosition(trackList.size() - 1);
                trackList.addAll(list);
                adapter.notifyDataSetChanged();
            }
            // A page with fewer than 20 tracks is treated as the last; for example, 13 tracks on
            // page 3 stops further loads. A category with no api url cannot page at all.
            if (list.size() < 20) {
                listView.setPullLoadMoreEnable(false);
            } else if (category != null && TextUtils.isEmpty(category.getApiUrl())) {
                listView.setPullLoadMoreEnable(false);
            }
        }
    }

    /**
     * Stores the list inside the category itself, stamped as updated, at the category's own cache
     * path. Null or empty lists are ignored.
     */
    private void saveData(List<Track> list) { // 保存到本地
        if (list != null && list.size() > 0) {
            category.setTrackList(list);
            category.setDataUpdated();
            FileUtilsFactory.getFileUtilsInstance().saveObject2File(category, category.getCachePath());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBt:
                finishActivity();
                break;

            case R.id.myFmBt:
                addToMyFm();
                break;

            default:
                break;
        }
    }

    /**
     * Counts every category in every group of allData, which must be non-null here.
     */
    private void getCategoryNum() {
        allCategoryNum = 0;
        Map<String, List<Category>> categoryAllList = allData.getList();
        for (Map.Entry<String, List<Category>> entry : categoryAllList.entrySet()) {
            List<Category> list = entry.getValue();

            for (Category category : list) {
                allCategoryNum++;
            }
        }
    }

    /**
     * 添加到MyFM页面
     */
    private void addToMyFm() {
        // The count includes the "添加" placeholder, because it is also a Category. For example,
        // with 5 categories in total, 4 added plus the placeholder gives a count of 5.
        int count = 0;
        for (CacheData data : myFmList) {
            if (data instanceof Category) {
                count++;
            }
        }
        if (isMyFm) {
            isMyFm = false;
            myFmList.remove(category);
            // When the count equals the total, every category is in the list and no placeholder is
            // present, so removing one puts the placeholder back at the end.
            if (count == allCategoryNum) { // 已经包含全部可添加的专辑
                myFmList.add(new Category("添加", null, null));
            }
            showMsg("已取消");
        } else {
            isMyFm = true;
            // Inserts before the last element, which is the placeholder, so the list must not be
            // empty. If the count already equals the total, the newly added category completes the
            // set and the placeholder at the end is dropped.
            myFmList.add(myFmList.size() - 1, category);
            if (count == allCategoryNum) {
                myFmList.remove(myFmList.size() - 1);
            }
            showMsg("已添加至MyFM");
        }
        // The new list goes to the application object and to disk, then is broadcast so other
        // screens can refresh.
        MyRadioApplication.getInstance().setMyFmList(myFmList);
        FileUtilsFactory.getFileUtilsInstance().saveObject2File(myFmList, Constant.MYFM_CACHE_PATH);

        Intent intent = new Intent();
        intent.putExtra("isMyFm", isMyFm);
        intent.setAction(UPDATE_MYFM);
        sendBroadcast(intent);

        myFmBt.setSelected(isMyFm);
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("update_myfm_from_category".equals(action)) {
                // Takes the list from the application object rather than the file, so it sees
                // changes made on other screens.
                myFmList = MyRadioApplication.getInstance().getMyFmList();
                isMyFm = myFmList.contains(category);
                myFmBt.setSelected(isMyFm);
            }
        }
    };

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        // Requests the page after the last one displayed; without a connection it stops the footer
        // spinner.
        if (!WebUtil.isConnected(this)) {
            PublicFunction.noNetworkTip(this);
            listView.stopLoadMore();
        } else {
            getDataFromServer(page + 1);
        }
    }

    @Override
    public void setUpdateTime() {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int end = position - 1 + 20;
        if (end > trackList.size()) {
            end = trackList.size();
        }
        // The whole track list is copied into the application object, together with position - 1
        // as the view position.
        ArrayList<? extends PlayObject> list = new ArrayList<Track>(trackList.subList(0, trackList.size()));
        MyRadioApplication.getInstance().setViewList((List) list);
        MyRadioApplication.getInstance().setViewPosition(position - 1);
        // When opened from a category list, it opens the detail screen with code 10, the category
        // and the full set. When opened from the detail screen, it returns REFRESH_TRACK_LIST and
        // closes.
        if (!isFromDetail) {
            Intent intent = new Intent(this, NewCategoryDetail.class);
            intent.putExtra("comfromCode", 10);
            intent.putExtra("category", category);
            intent.putExtra("categorys", allData);
            startActivity(intent);
        } else {
            setResult(REFRESH_TRACK_LIST);
            finish();
        }

        playSelected = true;
    }

}
