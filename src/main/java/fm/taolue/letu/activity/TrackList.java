/*
 * Shows one category's tracks in a list that loads further pages when pulled up. It first displays
 * the tracks cached inside the Category, which comes from the intent or saved state. When the
 * category has a last-update time and says it needs updating, page 1 is fetched again from its API
 * URL. A fresh page 1 replaces the list and is written back to the category's cache file, while
 * later pages are appended. Tapping a track gives the application singleton a window of the list
 * plus a start index, returns REFRESH_TRACK_LIST and closes the screen.
 */
package fm.taolue.letu.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import fm.taolue.letu.R;
import fm.taolue.letu.adapter.TrackListAdapter;
import fm.taolue.letu.factory.FileUtilsFactory;
import fm.taolue.letu.json.TrackFactory;
import fm.taolue.letu.object.Category;
import fm.taolue.letu.object.PlayObject;
import fm.taolue.letu.object.Track;
import fm.taolue.letu.util.MyRadioApplication;
import fm.taolue.letu.util.MyRadioHttpClient;
import fm.taolue.letu.util.PublicFunction;
import fm.taolue.letu.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.cylenor.sdk.network.WebUtil;

public class TrackList extends BaseActivity implements View.OnClickListener, PullToRefreshListView.ListViewListener,
        AdapterView.OnItemClickListener {
    /**
     * Result code set when a track is picked, before finishing.
     */
    public static final int REFRESH_TRACK_LIST = 1;
    private PullToRefreshListView listView;
    private ArrayList<Track> trackList;
    private TrackListAdapter adapter;
    private Category category;
    /**
     * Last page that displayed at least one track; load-more asks for page + 1.
     */
    private int page = 1;
    private ImageView backBt;
    private boolean isPlayAnimFlag = false;
    /**
     * Index of the playing track in trackList, or -1; used to scroll near it.
     */
    private int playPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.track_list);
        initUI();
        getBundleData();
        // Saved state is read after the intent, so a restored category replaces the intent's one.
        if (savedInstanceState != null) {
            category = (Category) savedInstanceState.getSerializable("category");
        }
        getData();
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
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putSerializable("category", category);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        category = (Category) savedInstanceState.getSerializable("category");
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void initUI() {
        backBt = (ImageView) this.findViewById(R.id.backBt);
        backBt.setOnClickListener(this);
        listView = (PullToRefreshListView) this.findViewById(R.id.listView);
        // Only pull-up paging is used; onRefresh and setUpdateTime are empty.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadMoreEnable(true);
        listView.setListViewListener(this);
        listView.setOnItemClickListener(this);
    }

    private void getBundleData() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            category = (Category) bundle.getSerializable("category");
        }
    }

    private void getData() {
        if (category != null) {
            isPlayAnimFlag = MyRadioApplication.getInstance().isStartAnimaWave();
            ArrayList<Track> trackList = (ArrayList<Track>) category.getTrackList();
            // Cached tracks are shown at once as page 1. An empty cache shows the load-failed
            // toast.
            displayData(trackList, 1);
            // A last-update time of 0 skips the server check altogether, so such a category shows
            // only its cached list here.
            if (category.getLastUpdateTime() != 0) {
                boolean updateFlag = category.dataNeed2Update();
                if (updateFlag) {
                    getDataFromServer(1);
                }
            }
        }
    }

    private void getDataFromServer(final int page) {
        if (!WebUtil.isConnected(this)) {
            listView.stopLoadMore();
            showMsg("没有网络");
            return;
        }
        // The page number is appended as "&page=N", so the API URL must already carry a query
        // string, e.g. "...?id=5" becomes "...?id=5&page=2".
        if (category != null && !TextUtils.isEmpty(category.getApiUrl())) {
            String url = category.getApiUrl() + "&page=" + page;
            MyRadioHttpClient.get(url, null, new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                    super.onStart();
                    // Only the first page uses the full-screen overlay; later pages use the list's
                    // load-more footer, which onFinish stops.
                    if (page == 1) {
                        showLoading();
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String response = new String(responseBody);
                    if (response != null && response.length() > 0) {
                        final ArrayList<Track> list = (ArrayList<Track>) TrackFactory.getTrackList(response);
                        if (page == 1) {
                            // Only page 1 is persisted; appended pages live only in memory.
                            saveData(list);
                        }
                        displayData(list, page);
                    } else {
                        if (page == 1) {
                            showMsg("加载失败");
                        } else {
                            // An empty body on a later page means the end was reached, so paging
                            // is turned off.
                            listView.setPullLoadMoreEnable(false);
                            showMsg("无更多数据");
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // onFinish runs after both success and failure, so the overlay or footer is
                    // always cleared.
                    if (page == 1) {
                        closeLoading();
                    } else {
                        listView.stopLoadMore();
                    }
                }
            });
        }
    }

    /**
     * 显示数据
     *
     * @param list
     * @param page 页码,=1时为第一页
     */
    private void displayData(ArrayList<Track> list, int page) {
        if (list != null && list.size() > 0) {
            // page advances only when the list is non-empty, so a failed page can be requested
            // again.
            this.page = page;
            if (this.trackList == null || page == 1) {
                this.trackList = list;
                PlayObject playObject = MyRadioApplication.getInstance().getPlayingTrack();
                Track playingTrack = null;
                if (playObject instanceof Track) {
                    playingTrack = (Track) playObject;
                }
                int playId = -1;
                if (playingTrack != null) {
                    playId = playingTrack.getId();
                    // indexOf depends on Track's equals to find the playing track in the new list.
                    playPosition = trackList.indexOf(playingTrack);
                }

                adapter = new TrackListAdapter(this, list, playId, isPlayAnimFlag);
                listView.setAdapter(adapter);
                listView.setPullLoadMoreEnable(true);
                // Scrolls so two rows show above the playing track, e.g. playing index 7 selects
                // row 5. Indexes 0–2 are already visible, so no scroll is done.
                if (playPosition != -1 && playPosition > 2) {
                    listView.setSelection(playPosition - 2);
                }
            } else {
                // Marks the last old row before appending, e.g. 20 existing tracks gives anim
                // position 19.
                adapter.setAnimPosition(this.trackList.size() - 1);
                this.trackList.addAll(list);
                adapter.notifyDataSetChanged();
            }
            // Pages hold 20 tracks, so a shorter page is taken as the last one.
            if (list.size() < 20) {// 无更多数据,小于每页显示个数,停止加载更多
                listView.setPullLoadMoreEnable(false);
            } else if (category != null && TextUtils.isEmpty(category.getApiUrl())) {// 当前没有下一页地址
                listView.setPullLoadMoreEnable(false);
            }
        } else {
            listView.setPullLoadMoreEnable(false);
            if (page == 1) {
                showMsg("加载失败");
            } else {
                showMsg("无更多数据");
            }
        }
    }

    private void saveData(List<Track> trackList) {
        if (trackList != null && trackList.size() > 0) {
            // The whole category is saved, with the new list and its update mark. An empty list
            // skips saving, so the cache is not overwritten with nothing.
            category.setTrackList(trackList);
            category.setDataUpdated();
            FileUtilsFactory.getFileUtilsInstance().saveObject2File(category, category.getCachePath());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBt:
                this.finishActivity();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        if (!WebUtil.isConnected(this)) {
            PublicFunction.noNetworkTip(this);
            listView.stopLoadMore();
            return;
        }
        getDataFromServer(this.page + 1);
    }

    @Override
    public void setUpdateTime() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position - 1 is the tapped track's index in trackList. The window runs from there for at
        // most 20 tracks, capped at the list size.
        int end = (position - 1) + 20;
        if (end > trackList.size()) end = trackList.size();
        // True only for more than 20 tracks. For 50 tracks, tapping index 30 hands over indexes
        // 30–49 with start 0, and tapping index 45 hands over only 45–49.
        if (trackList.size() >= 20 && trackList.size() != 20) {// 列表较大时,从选中项起截取最多20项
            ArrayList<? extends PlayObject> list = new ArrayList<Track>(trackList.subList(position - 1, end));
            MyRadioApplication.getInstance().setViewList((List) list);
            MyRadioApplication.getInstance().setViewPosition(0);
        } else {
            // With 20 or fewer tracks, end always reaches the list size, so the whole list is
            // handed over and playback starts at the tapped index. For example, 15 tracks with
            // index 5 tapped gives all 15 and start 5.
            ArrayList<? extends PlayObject> list = new ArrayList<Track>(trackList.subList(0, end));
            MyRadioApplication.getInstance().setViewList((List) list);
            MyRadioApplication.getInstance().setViewPosition(position - 1);
        }
        this.setResult(REFRESH_TRACK_LIST);
        TrackList.this.finish();
    }
}
