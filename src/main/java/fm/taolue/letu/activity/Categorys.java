/*
 * Shows every category grouped by type, with a single-row grid of type names acting as tabs over a
 * ViewPager that holds one fragment per type. getData reads the cached category set and the MyFM
 * list, and builds one map per type key for the tab grid. displayData wires the grid so a tab tap
 * moves the pager, while page changes highlight the matching tab. Each page's fragment gets that
 * type's categories with the MyFM entries removed. A receiver reloads MyFM from the application
 * object and drops any category another screen added.
 */
package fm.taolue.letu.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import fm.taolue.letu.R;
import fm.taolue.letu.adapter.CategorysAdapter;
import fm.taolue.letu.adapter.NavSimpleAdapter;
import fm.taolue.letu.factory.FileUtilsFactory;
import fm.taolue.letu.fragment.CategorysFragment;
import fm.taolue.letu.json.CategoryFactory;
import fm.taolue.letu.object.CacheData;
import fm.taolue.letu.object.Category;
import fm.taolue.letu.object.CategorysAllData;
import fm.taolue.letu.util.Constant;
import fm.taolue.letu.util.MyRadioApplication;
import fm.taolue.letu.util.MyRadioHttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cylenor.sdk.device.Device;
import org.cylenor.sdk.network.WebUtil;

public class Categorys extends BaseDragBackFragmentActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Number of tab columns that fit across the screen; each column is the display width divided
     * by this value.
     */
    private static int COLUMN_NUM = 5;

    private ImageView backBt;

    private Map<String, List<Category>> categoryMap;

    /**
     * One map per type with the key "type", which fills the radio_type text of each tab.
     */
    private List<Map<String, Object>> data_list;

    private CategorysAllData allData;

    private List<CacheData> myFmList;

    /**
     * Categories of the page the pager adapter built most recently. addMyFavorite and onItemClick
     * read it by position.
     */
    private List<Category> categoryList;

    private ViewPager viewPager;

    private CategorysAdapter categorysAdapter;

    private List<String> typeList = new ArrayList<String>();

    private TextView emptyView;

    private NavSimpleAdapter regionAdapter;

    private int ColumnWidth;

    private GridView typeGrid;

    private int gridWidth;

    /**
     * Highlighted tab index, reapplied each time displayData rebuilds the grid.
     */
    private int selectedIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.categorys);
        // initUI must run first because getData sets the pager adapter, and displayData needs the
        // data_list that getData builds.
        initUI();
        getData();
        displayData();
        regReceiver();
    }

    private void regReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("update_myfm_from_category");
        filter.addAction("update_myfm");
        filter.addAction("add2Favorite");
        registerReceiver(broadcastReceiver, filter);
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
    protected void onDestroy() {
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    private void initUI() {
        gridWidth = Device.getDisplayWidth(this);
        // For example, a 1080 px wide display gives 216 px per column.
        ColumnWidth = gridWidth / COLUMN_NUM;
        backBt = (ImageView) findViewById(R.id.backBt);
        backBt.setOnClickListener(this);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        emptyView = (TextView) findViewById(R.id.emptyView);
        typeGrid = (GridView) findViewById(R.id.typeGrid);
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    private void getData() {
        allData = (CategorysAllData) FileUtilsFactory.getFileUtilsInstance().readObjectFromFile(
                CategorysAllData.CACHE_PATH);
        myFmList = (List<CacheData>) FileUtilsFactory.getFileUtilsInstance().readObjectFromFile(
                Constant.MYFM_CACHE_PATH);
        if (allData != null) {
            categoryMap = allData.getList();
            // Tab order follows the iteration order of the map's entrySet.
            for (Map.Entry<String, List<Category>> entry : categoryMap.entrySet()) {
                typeList.add(entry.getKey());
            }
            data_list = new ArrayList<Map<String, Object>>();
            for (int i = 0; i < typeList.size(); i++) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("type", typeList.get(i));
                data_list.add(map);
            }
        }
        viewPager.setAdapter(new FragmentAdapter(getSupportFragmentManager()));
    }

    private void getDataFromServer() {
        if (!WebUtil.isConnected(this)) {
            return;
        } else {
            // Fetches the full category set, caches it stamped as updated, replaces categoryMap
            // and redraws. A null or empty result leaves the current data in place.
            MyRadioHttpClient.get("http://api.radio.example/programa/getList", null, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    showLoading();
                };

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String response = new String(responseBody);
                    Map<String, List<Category>> list = CategoryFactory.getCategoryList(response);
                    if (list != null && list.size() > 0) {
                        CategorysAllData allData = new CategorysAllData(list);
                        allData.setDataUpdated();
                        FileUtilsFactory.getFileUtilsInstance()
                                .saveObject2File(allData, CategorysAllData.CACHE_PATH);
                        categoryMap = list;
                        displayData();
                    }
                };

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    closeLoading();
                };
            });
        }
    }

    private void displayData() {
        categoryList = new ArrayList<Category>();

        String[] from = { "type" };
        int[] to = { R.id.radio_type };
        regionAdapter = new NavSimpleAdapter(this, data_list, R.layout.category_nav_item, from, to,
                R.color.main_color);
        typeGrid.setAdapter(regionAdapter);

        // The grid width is the tab count times the column width, and numColumns equals the count,
        // so every tab sits in one row; 8 tabs at 216 px give 1728 px.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(regionAdapter.getCount() * ColumnWidth,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        typeGrid.setLayoutParams(params);
        typeGrid.setColumnWidth(ColumnWidth);
        typeGrid.setStretchMode(GridView.STRETCH_SPACING);
        int count = regionAdapter.getCount();
        typeGrid.setNumColumns(count);
        typeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedIndex = position;                
                viewPager.setCurrentItem(selectedIndex);
            }

        });
        // Restores the highlight on the rebuilt adapter.
        regionAdapter.setSelectedPosition(selectedIndex);
    }

    private class FragmentAdapter extends FragmentStatePagerAdapter {

        public FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // removeAll runs on the list held inside categoryMap, so categories already in MyFM
            // are removed from the stored group itself, not only from this page.
            if (categoryMap != null) {
                categoryList = categoryMap.get(data_list.get(position).get("type"));
                categoryList.removeAll(myFmList);
            } else {
                categoryList.clear();
            }
            CategorysFragment categorysFragment = CategorysFragment.newInstance(categoryList, myFmList);
            return categorysFragment;
        }

        @Override
        public int getCount() {            
            // There is one page per type tab.
            return data_list.size();
        }

    }

    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {            
            // Keeps the tab highlight in step with swipes.
            regionAdapter.setSelectedPosition(position);
            regionAdapter.notifyDataSetChanged();
        }

    }

    private void addMyFavorite(int position) {
        // Moves the category into MyFM just before the trailing placeholder, with its track count
        // reset to 0, and removes it from this page and from every group.
        Category category = categoryList.get(position);
        category.setTrackNum(0);
        myFmList.add(myFmList.size() - 1, category); // 添加
        categoryList.remove(category);
        for (Map.Entry<String, List<Category>> entry : categoryMap.entrySet()) {
            entry.getValue().remove(category);
        }

        categorysAdapter.setDeleteFlag(true);
        categorysAdapter.notifyDataSetChanged();
        setDeleteDone();

        boolean noMoreCanAdd = false;
        // When the page runs out of categories, the placeholder at the end of MyFM is dropped and
        // the empty view is shown; receivers get this as noMoreCanAdd.
        if (categoryList.size() == 0) { // 已全部添加
            myFmList.remove(myFmList.size() - 1); // 去除添加的Category
            noMoreCanAdd = true;
            emptyView.setVisibility(View.VISIBLE);
        }
        FileUtilsFactory.getFileUtilsInstance().saveObject2File(myFmList, Constant.MYFM_CACHE_PATH);
        Intent intent = new Intent();
        intent.setAction("add2Favorite");
        intent.putExtra("category", category);
        intent.putExtra("noMoreCanAdd", noMoreCanAdd);
        sendBroadcast(intent);
    }

    private void setDeleteDone() {
        // Clears the adapter's delete flag 500 ms later on the looper of the calling thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                categorysAdapter.setDeleteFlag(false);
            }
        }, 500);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBt:
                finishActivity();
                break;

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Resets the shared view position, then passes the same "category" and "categorys" extras
        // that CategoryMain reads.
        MyRadioApplication.getInstance().setViewPosition(0);

        Intent intent = new Intent(this, CategoryMain.class);
        intent.putExtra("category", categoryList.get(position));
        intent.putExtra("categorys", allData);
        startActivity(intent);
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Both MyFM actions reload the list from the application object and rebuild the tab
            // grid.
            if ("update_myfm_from_category".equals(action)) {
                myFmList = MyRadioApplication.getInstance().getMyFmList();
                displayData();
            } else if ("update_myfm".equals(action)) {
                myFmList = MyRadioApplication.getInstance().getMyFmList();
                displayData();
            } else if (action.equals("add2Favorite")) {
                Category category = (Category) intent.getSerializableExtra("category");
                // A category favorited elsewhere is removed from every group; the match relies on
                // Category equality, because the extra is a deserialized copy.
                for (Map.Entry<String, List<Category>> entry : categoryMap.entrySet()) {
                    entry.getValue().remove(category);
                }
            }
        }
    };

}
