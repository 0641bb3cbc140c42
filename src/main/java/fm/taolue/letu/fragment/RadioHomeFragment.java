/*
 * Shows a paged, load-more list of radio stations fetched from a server URL given as an argument,
 * and marks the user's saved stations by passing a second list to RadioAdapter. onCreateView
 * registers a receiver and wires the list view, then initData loads the saved list from a file
 * cache and requests page 1. Later pages come through onLoadMore, getData and getDataFromServer,
 * and every response ends in displayData, which sets currentPage and either rebuilds or extends
 * the adapter. A non-empty first page is also written to a file cache keyed by the type's hash,
 * and getData reads that cache back for page 1 only. The loadingData flag is set in a request's
 * onStart and cleared in its onFinish, and it blocks overlapping requests.
 */
package fm.taolue.letu.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import fm.taolue.letu.R;
import fm.taolue.letu.activity.RadioDetail;
import fm.taolue.letu.adapter.RadioAdapter;
import fm.taolue.letu.factory.FileUtilsFactory;
import fm.taolue.letu.json.RadioFactory;
import fm.taolue.letu.object.CacheData;
import fm.taolue.letu.object.Radio;
import fm.taolue.letu.object.RadioRegionData;
import fm.taolue.letu.object.RadioTypeData;
import fm.taolue.letu.object.RadiosData;
import fm.taolue.letu.util.Constant;
import fm.taolue.letu.util.MyRadioApplication;
import fm.taolue.letu.util.MyRadioHttpClient;
import fm.taolue.letu.util.PublicFunction;
import fm.taolue.letu.widget.LoadingView;
import fm.taolue.letu.widget.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cylenor.sdk.network.WebUtil;

public class RadioHomeFragment extends BaseFragment implements RadioAdapter.OnRadioClickListener,
        AdapterView.OnItemClickListener, PullToRefreshListView.ListViewListener {
    private View rootView;
    private PullToRefreshListView radioListView;
    private LoadingView loadingView;
    /**
     * Rows currently shown. A non-empty page 1 replaces this list and later pages append to it.
     * The whole list is handed to the detail screen when a row is tapped.
     */
    private List<Radio> radioList;
    /**
     * Radio entries filtered out of myFmList. This list is passed to every adapter built here, and
     * onRadioClick adds to it.
     */
    private List<Radio> myRadioList = new ArrayList<>();
    /**
     * Mixed cache entries from the saved-stations file. Only the Radio entries are copied into
     * myRadioList, but the whole list is what gets saved back.
     */
    private List<CacheData> myFmList;
    private RadioAdapter radioAdapter;
    /**
     * Default category until the arguments override it. Its hashCode forms part of the cache file
     * path.
     */
    private String type = "中央";
    /**
     * Last page that displayed non-empty data; onLoadMore asks for currentPage + 1.
     */
    private int currentPage = 1;
    private String action;
    /**
     * True from a request's onStart to its onFinish; getDataFromServer refuses new requests while
     * it is set.
     */
    private boolean loadingData = false;
    private RadioTypeData typeData;
    private RadioRegionData regionData;

    /**
     * Maps row index to color index. allocateColor rebuilds it after every displayed page, and it
     * is sent to RadioDetail.
     */
    private Map<Integer, Integer> colorMap = new HashMap<>();

    /**
     * On the update_myfm broadcast, reloads saved stations from the application object and
     * rebuilds the adapter so the row marks match the new list. The receiver is active from
     * onCreateView to onDestroyView.
     */
    private BroadcastReceiver broadcastReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("update_myfm".equals(action)) {
                myFmList = MyRadioApplication.getInstance().getMyFmList();
                // Cleared before refilling so the same station is not listed twice.
                myRadioList.clear();
                for (CacheData i : myFmList) {
                    if (i instanceof Radio) {
                        myRadioList.add((Radio) i);
                    }
                }
                radioAdapter = new RadioAdapter(getContext(), radioList, myRadioList, imageLoader);
                radioAdapter.setOnRadioClickListener(RadioHomeFragment.this);
                radioListView.setAdapter(radioAdapter);
            }
        }
    };

    /**
     * Packs the request URL and the category into the argument bundle that initData reads back.
     */
    public static RadioHomeFragment newInstance(String action, String type) {
        Bundle args = new Bundle();
        args.putString("action", action);
        args.putString("type", type);
        RadioHomeFragment fragment = new RadioHomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.radio_home_fragment, container, false);
        // The receiver is registered first, and initUI must run before initData because any
        // response ends in displayData, which uses the list view.
        regReceiver();
        initUI();
        initData();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with regReceiver in onCreateView, so each created view registers once and
        // unregisters once.
        getContext().unregisterReceiver(broadcastReceiver);
    }

    private void regReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("update_myfm");
        getContext().registerReceiver(broadcastReceiver, filter);
    }

    private void initUI() {
        loadingView = (LoadingView) rootView.findViewById(R.id.loadingView);
        radioListView = (PullToRefreshListView) rootView.findViewById(R.id.radioListView);
        radioListView.setPullRefreshEnable(false);
        // Load-more is turned on once the first page is shown (displayData).
        radioListView.setPullLoadMoreEnable(false);
        radioListView.setOnItemClickListener(this);
        radioListView.setListViewListener(this);
    }

    private void initData() {
        // The cast assumes the file holds a List of CacheData, and the loop below needs it to be
        // non-null.
        myFmList = (List<CacheData>) FileUtilsFactory.getFileUtilsInstance().readObjectFromFile(Constant.MYFM_CACHE_PATH);
        for (CacheData i : myFmList) {
            if (i instanceof Radio) {
                myRadioList.add((Radio) i);
            }
        }
        if (getArguments() != null) {
            action = getArguments().getString("action");
            type = getArguments().getString("type");
        }
        // Page 1 here goes straight to the server without checking the cache file that getData
        // would read.
        getDataFromServer(action, currentPage, type);
        typeData = (RadioTypeData) FileUtilsFactory.getFileUtilsInstance().readObjectFromFile(RadioTypeData.CACHE_PATH);
        regionData = (RadioRegionData) FileUtilsFactory.getFileUtilsInstance().readObjectFromFile(RadioRegionData.CACHE_PATH);
    }

    /**
     * Serves page 1 from the cache file when that file exists and does not need an update;
     * otherwise it asks the server. Any other page always goes to the server. The cache path uses
     * the type field, not a parameter.
     */
    private void getData(String action, int page) {
        RadiosData data = (RadiosData) FileUtilsFactory.getFileUtilsInstance().readObjectFromFile(Constant.RADIO_CACHE_PATH + type.hashCode());
        if (data != null && page == 1) {
            List<Radio> radioList = data.getList();
            if (data.dataNeed2Update()) {
                getDataFromServer(action, page, type);
            } else {
                displayData(radioList, currentPage);
            }
        } else {
            getDataFromServer(action, page, type);
        }

    }

    /**
     * For a non-empty list, page 1 installs a new adapter and enables load-more, while later pages
     * append to radioList. A null or empty list disables load-more and shows a failure message for
     * page 1 or a no-more-data message otherwise. currentPage only advances on non-empty data.
     */
    private void displayData(List<Radio> list, int page) {
        if (list != null && list.size() > 0) {
            currentPage = page;
            if (page == 1) {
                radioList = list;
                radioAdapter = new RadioAdapter(getContext(), radioList, myRadioList, imageLoader);
                radioAdapter.setOnRadioClickListener(this);
                radioListView.setAdapter(radioAdapter);
                radioListView.setPullLoadMoreEnable(true);
            } else {
                radioList.addAll(list);
                radioAdapter.notifyDataSetChanged();
            }

            // A short page means there is nothing more to load
            if (list.size() < 20) {
                radioListView.setPullLoadMoreEnable(false);
            }

            allocateColor();
        } else {
            radioListView.setPullLoadMoreEnable(false);
            if (page == 1) {
                showMsg("加载失败");
            } else {
                showMsg("无更多数据");
            }
        }
    }

    /**
     * Gives each row a color index. A station name already in the application's color map keeps
     * its stored index; otherwise the index comes from the row position modulo MAX_COLOR_NUM. If
     * that constant were 5, rows 0 and 5 would get the same slot.
     */
    private void allocateColor() {
        for (int i = 0; i < radioList.size(); i++) {
            int colorIndex;
            if (MyRadioApplication.getInstance().getRadioColorMap().containsKey(radioList.get(i).getName())) {
                colorIndex = (Integer) MyRadioApplication.getInstance().getRadioColorMap().get(radioList.get(i).getName());
            } else {
                colorIndex = MyRadioApplication.getInstance().getColorIndex(i % MyRadioApplication.MAX_COLOR_NUM);
            }
            // Keys are row positions, so the map must be rebuilt whenever radioList changes order
            // or length.
            colorMap.put(i, colorIndex);
        }
    }

    /**
     * Appends the page number as a query parameter: &page= when the URL already has a '?', else
     * ?page=. So list.php becomes list.php?page=2. When offline, only a toast is shown and no
     * callback runs.
     */
    private void getDataFromServer(String url, final int page, final String type) {
        if (loadingData) {
            showMsg("数据加载中，请稍候");
            return;
        }
        String str = "";
        if (url.contains("?")) {
            str = url + "&page=" + page;
        } else {
            str = url + "?page=" + page;
        }
        if (WebUtil.isConnected(getContext())) {
            MyRadioHttpClient.get(str, null, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    loadingData = true;
                    if (page == 1) {
                        showLoading();
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // Decodes the response bytes with the platform default charset.
                    String response = new String(responseBody);
                    List<Radio> list = RadioFactory.getRadioList(response);
                    displayData(list, page);
                    // Only a non-empty first page is cached. setDataUpdated stamps it so that
                    // getData's dataNeed2Update check sees a fresh mark.
                    if (list != null && list.size() > 0 && page == 1) {
                        RadiosData data = new RadiosData();
                        data.setList(list);
                        data.setDataUpdated();
                        FileUtilsFactory.getFileUtilsInstance().saveObject2File(data, Constant.RADIO_CACHE_PATH + type.hashCode());
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    showMsg("加载失败");
                }

                @Override
                public void onFinish() {
                    loadingData = false;
                    if (page == 1) {
                        closeLoading();
                    } else {
                        radioListView.stopLoadMore();
                    }
                }
            });
        } else {
            showMsg("没有可用的网络连接，请稍后再试");
        }
    }

    @Override
    public void onRadioClick(int position, int colorIndex) {
        // The list view's header occupies adapter position 0
        Radio radio = (Radio) radioListView.getAdapter().getItem(position + 1);
        // Inserts before the last entry, so whatever entry is last stays at the end.
        myFmList.add(myFmList.size() - 1, radio);
        myRadioList.add(radio);
        FileUtilsFactory.getFileUtilsInstance().saveObject2File(myFmList, Constant.MYFM_CACHE_PATH);
        MyRadioApplication.getInstance().getRadioColorMap().put(radio.getName(), colorIndex);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getContext(), RadioDetail.class);
        intent.putExtra("radio", (Serializable) radioList);
        MyRadioApplication.getInstance().setViewPosition(position - 1);
        intent.putExtra("comfromCode", 6);
        intent.putExtra("colorMap", (Serializable) colorMap);
        startActivity(intent);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // When offline, the load-more footer is stopped here because no request will run to finish
        // it.
        if (!WebUtil.isConnected(getContext())) {
            PublicFunction.noNetworkTip(getContext());
            radioListView.stopLoadMore();
        } else
            getData(action, currentPage + 1);
    }

    @Override
    public void setUpdateTime() {

    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.startLoading();
    }

    private void closeLoading() {
        loadingView.setVisibility(View.GONE);
        loadingView.stopLoading();
    }

    private void showMsg(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
