/*
 * Lets the user pick a car brand and then a model, and returns both to the caller. onCreate builds
 * the views, then initData either shows brands from a CarBrandCatch cached on disk or, when there
 * is none or it needs updating, getData downloads the list, builds the side-bar letters, saves the
 * cache and displays it. Tapping a brand starts CarModel for a result. When CarModel returns a
 * non-empty model, the brand name kept in brandStr and the model become this activity's result and
 * it finishes. brandDatas and carBrandCatch are shared by every step and must both be set before
 * displayData runs.
 */
package fm.taolue.letu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import fm.taolue.letu.R;
import fm.taolue.letu.adapter.CarBrandAdapter;
import fm.taolue.letu.factory.FileUtilsFactory;
import fm.taolue.letu.object.CarBrandCatch;
import fm.taolue.letu.object.CarBrandFactory;
import fm.taolue.letu.object.CarBrandObject;
import fm.taolue.letu.util.Constant;
import fm.taolue.letu.util.MyRadioHttpClient;
import fm.taolue.letu.widget.FailureView;
import fm.taolue.letu.widget.SideBar;

import java.util.ArrayList;
import java.util.List;

import org.cylenor.sdk.network.WebUtil;

public class CarBrand extends BaseActivity implements View.OnClickListener {

    /**
     * Request code used when starting CarModel; onActivityResult acts only on this code.
     */
    public static final int CAR_MODEL_REQUEST = 20;
    /**
     * Passed to setResult as the result code, not as a request code, so the caller receives 21
     * when a model was chosen.
     */
    public static final int CAR_BRAND_REQUEST = 21;
    public static final String VALUE_CAR_MODEL = "value_car_model";
    public static final String VALUE_CAR_BRAND = "value_car_brand";
    /**
     * Cache file path is the data cache directory followed by the hash code of a fixed string, so
     * every run reads and writes the same file.
     */
    public static final String CATCH_CARBRAND = Constant.DATA_CACHE_PATH
            + "catch_carbrand".hashCode();

    private LinearLayout contentLayout;
    private SideBar sideBar;
    private ListView brandList;
    private FailureView failureView;

    private ImageView backBt;
    private CarBrandAdapter carBrandAdapter;
    private List<CarBrandObject> brandDatas;
    /**
     * Name of the brand last tapped; onActivityResult reads it back to pair with the returned
     * model.
     */
    private String brandStr;
    
    /**
     * Holds the brand list, its index letters and the update state; setSideBarWords reads its
     * words, so it must be non-null before displayData.
     */
    private CarBrandCatch carBrandCatch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_brand);
        initUI();
        initData();
    }
    
    private void initUI(){
        backBt = (ImageView) findViewById(R.id.backBt);
        contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
        sideBar = (SideBar) findViewById(R.id.sideBar);
        brandList = (ListView) findViewById(R.id.brand_list);
        failureView = (FailureView) findViewById(R.id.failure);

        backBt.setOnClickListener(this);
        failureView.setOnClickListener(this);

        // Moves the list to the first brand whose first letter matches the touched letter,
        // ignoring case; touching "b" selects the first entry with letter "B". If no brand
        // matches, the list stays where it is.
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                if (brandDatas == null || brandDatas.size() <= 0) {
                    return;
                } else {
                    for(int i=0;i<brandDatas.size();i++){
                        if(brandDatas.get(i).getFirstletter().toUpperCase().equals(s.toUpperCase())){
                            brandList.setSelection(i); 
                            return;
                        }
                    }
                }
            }
        });

        brandList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stored now because the result from CarModel carries only the model.
                brandStr = brandDatas.get(position).getName();
                Intent intent = new Intent(CarBrand.this, CarModel.class);
                // CarModel receives only the brand id; the name stays in this activity.
                intent.putExtra(CarModel.BRAND_ID, brandDatas.get(position).getId());
                startActivityForResult(intent, CAR_MODEL_REQUEST);
            }
        });
    }
    
    private void initData(){
        // A missing or unreadable file gives null, which sends the flow to getData.
        carBrandCatch = (CarBrandCatch)FileUtilsFactory.getFileUtilsInstance().readObjectFromFile(CATCH_CARBRAND);
        // Cached data is used only when it is present and dataNeed2Update reports false; otherwise
        // a fresh download replaces it.
        if(carBrandCatch != null && !carBrandCatch.dataNeed2Update()){
            brandDatas = carBrandCatch.getBrandDatas();
            displayData();
        }else{
            getData();
        }
    }
    

    /**
     * Side-bar letters come from carBrandCatch, not from brandDatas, so both must be set; a new
     * adapter is built on each call.
     */
    private void displayData() {
        setSideBarWords();
        carBrandAdapter = new CarBrandAdapter(brandDatas);
        brandList.setAdapter(carBrandAdapter);
        showContent();
    }

    private void getData() {
        // Without a connection the failure view is shown and no request is made; tapping that view
        // retries through onClick.
        if (!WebUtil.isConnected(CarBrand.this)) {
            showFailure();
        } else {
            // Both content and failure views are hidden so that only the loading indicator shows
            // during the request.
            contentLayout.setVisibility(View.GONE);
            failureView.setVisibility(View.GONE);
            showLoading();
            MyRadioHttpClient.get("http://api.radio-app.example/carcertify/getCarList", null, new AsyncHttpResponseHandler(){
                @Override
                public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
                    brandDatas = CarBrandFactory.getCarBrandList(new String(responseBody));
                    
                    //如果carBrandCatch为null，则是第一次获取
                    if(carBrandCatch == null){
                        carBrandCatch = new CarBrandCatch();
                    }
                    // Collects each distinct first letter in the order it first appears in the
                    // response; brands with letters A, A, B, A, C give [A, B, C].
                    final List<String> wordList = new ArrayList<String>();
                    for (CarBrandObject emi : brandDatas) {
                        final String word = emi.getFirstletter();
                        if (!wordList.contains(word)) {
                            wordList.add(word);
                        }
                    }
                    String[] words = wordList.toArray(new String[wordList.size()]);
                    carBrandCatch.setBrandDatas(brandDatas);
                    carBrandCatch.setWords(words);
                    // Marks the cache as fresh, so the next initData uses it instead of
                    // downloading.
                    carBrandCatch.setDataUpdated();
                    // Saved before display, so the next time the screen opens it reads from disk.
                    FileUtilsFactory.getFileUtilsInstance().saveObject2File(carBrandCatch, CATCH_CARBRAND);
                    displayData();
                    closeLoading();
                }
                
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                        Throwable error) {
                    // On failure any existing cache file is left unchanged.
                    closeLoading();
                    showFailure();
                }
                
            });
        }
    }

    private void showContent() {
        contentLayout.setVisibility(View.VISIBLE);
        failureView.setVisibility(View.GONE);
    }
    
    private void showFailure(){
        contentLayout.setVisibility(View.GONE);
        failureView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // The failure view also works as a retry button; with no network it shows a message and
        // keeps the current views.
        switch (v.getId()) {
        case R.id.backBt:
            finishActivity();
            break;
        case R.id.failure:
            if (!WebUtil.isConnected(this)) {
                showMsg("没有可用的网络连接");
            } else {
                getData();
            }
            break;
        default:
            break;
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a non-empty model string ends this screen; leaving CarModel without a choice keeps
        // the user on the brand list.
        switch (requestCode) {
        case CAR_MODEL_REQUEST:// 二级页面返回
            if (null != data) {
                String modelStr = data.getStringExtra(VALUE_CAR_MODEL);
                if (!TextUtils.isEmpty(modelStr)) {
                    Intent intent = new Intent();
                    intent.putExtra(VALUE_CAR_MODEL, modelStr);
                    intent.putExtra(VALUE_CAR_BRAND, brandStr);
                    setResult(CAR_BRAND_REQUEST, intent);
                    CarBrand.this.finish();
                }
            }
            break;
        default:
            break;
        }
    }
    
    private void setSideBarWords(){
        sideBar.setWords(carBrandCatch.getWords());
        sideBar.invalidate();
    }
}
