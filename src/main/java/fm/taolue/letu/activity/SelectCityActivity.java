/*
 * Lets the user pick a city from a province-to-cities map and returns it to the caller. initData
 * fills cityMap from a cached SelectCityData file, or from a network fetch when there is no cache
 * or the cache says it needs an update. The fetched text is parsed by changeData, which also
 * re-caches it. Typing in the search box filters the flat citys list and rebuilds the adapter.
 * Tapping a province opens a CityPopupWindow, while tapping a single city goes straight to
 * onSelectCity. onSelectCity stores the choice in the application and preferences, sets the result
 * and finishes.
 */
package fm.taolue.letu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import fm.taolue.letu.R;
import fm.taolue.letu.adapter.SelectCitysAdapter;
import fm.taolue.letu.factory.FileUtilsFactory;
import fm.taolue.letu.factory.PreferenceUtilsFactory;
import fm.taolue.letu.object.SelectCityData;
import fm.taolue.letu.util.MyRadioApplication;
import fm.taolue.letu.util.MyRadioHttpClient;
import fm.taolue.letu.widget.CityPopupWindow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.cylenor.sdk.network.WebUtil;

/**
 * 城市选择
 */
public class SelectCityActivity extends BaseActivity implements CityPopupWindow.OnSelectCityListener,
		View.OnClickListener {
	private ImageView backBt;
	private EditText searchView;
	private TextView curLocationView;
	private ListView cityList;
	/**
	 * Measured height of the back button, captured once after layout and handed to each
	 * CityPopupWindow.
	 */
	private int titleHeight;

	// 直辖市,广东,广西,河北,山西,辽宁,吉林,黑龙江,江苏,浙江,安徽,福建,江西,山东,河南,湖北,湖南,海南,四川,贵州,云南,西藏,
	// 陕西,甘肃,青海,宁夏,新疆
	private static final String CITYS = "北京;上海;天津;重庆;广东:广州,韶关,深圳,珠海,汕头,佛山,江门,湛江,茂名,肇庆,惠州,梅州,汕尾,河源,阳江,清远,东莞,中山,潮州,揭阳,云浮;广西:南宁,柳州,桂林,梧州,北海,防城港,钦州,贵港,玉林;河北:石家庄,唐山,秦皇岛,邯郸,邢台,保定,张家口,承德,沧州,廊坊,衡水;山西:太原,大同,阳泉,长治,晋城,朔州,晋中,运城,忻州,临汾,吕梁;辽宁:沈阳,大连,鞍山,抚顺,本溪,丹东,锦州,营口,阜新,辽阳,盘锦,铁岭,朝阳,葫芦岛;吉林:长春,吉林,四平,辽源,通化,白山,松原,白城;黑龙江:哈尔滨,齐齐哈尔,鸡西,鹤岗,双鸭山,大庆,伊春,佳木斯,七台河,牡丹江,黑河,绥化;江苏:南京,无锡,徐州,常州,苏州,南通,连云港,淮安,盐城,扬州,镇江,泰州,宿迁;浙江:杭州,宁波,温州,嘉兴,湖州,绍兴,金华,衢州,舟山,台州,丽水;安徽:合肥,芜湖,蚌埠,淮南,马鞍山,淮北,铜陵,安庆,黄山,滁州,阜阳,宿州,六安,亳州,池州,宣城;福建:福州,厦门,莆田,三明,泉州,漳州,南平,龙岩,宁德;江西:南昌,景德镇,萍乡,九江,新余,鹰潭,赣州,吉安,宜春,抚州,上饶;山东:济南,青岛,淄博,枣庄,东营,烟台,潍坊,济宁,泰安,威海,日照,莱芜,临沂,德州,聊城,滨州,菏泽;河南:郑州,开封,洛阳,平顶山,安阳,鹤壁,新乡,焦作,濮阳,许昌,漯河,三门峡,南阳,商丘,周口,信阳,驻马店;湖北:武汉,黄石,十堰,宜昌,襄阳,荆州,荆门,鄂州,孝感,黄冈,咸宁,随州;湖南:长沙,株洲,湘潭,衡阳,邵阳,岳阳,常德,张家界,益阳,郴州,永州,怀化,娄底;海南:海口,三亚,三沙,儋州;四川:成都,自贡,攀枝花,泸州,德阳,绵阳,广元,遂宁,内江,乐山,南充,眉山,宜宾,广安,达州,雅安,巴中,资阳;贵州:贵阳,六盘水,遵义,安顺,毕节,铜仁;云南:昆明,曲靖,玉溪,保山,昭通,丽江,普洱,临沧;西藏:拉萨,日喀则,昌都,林芝,山南;陕西:西安,铜川,宝鸡,咸阳,渭南,延安,汉中,榆林,安康,商洛;甘肃:兰州,嘉峪关,金昌,白银,天水,武威,张掖,平凉,酒泉,庆阳,定西,陇南;青海:西宁,海东;宁夏:银川,石嘴山,吴忠,固原,中卫;新疆:乌鲁木齐,克拉玛依,吐鲁番,哈密;香港;澳门";

	private SelectCitysAdapter adapter;
	/**
	 * Flat list of every selectable name, built alongside cityMap; the search box matches against
	 * it.
	 */
	private List<String> citys = new ArrayList<String>();
	/**
	 * LinkedHashMap keeps source order, so list positions follow key order. A null value marks a
	 * key that is itself a city, such as a municipality.
	 */
	private Map<String, List<String>> cityMap = new LinkedHashMap<String, List<String>>();

	private CityPopupWindow cityPopupWindow;
	// 选中的城市
	private String selectedCity;
	private String selectedProvince;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.select_city);
		// The starting intent may preset the current city and province, which initUI then shows in
		// curLocationView.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			selectedCity = bundle.getString("city");
			selectedProvince = bundle.getString("province");
		}
		initUI();
		initData();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restores the pair written by onSaveInstanceState, so a recreated activity keeps the last
		// choice.
		selectedCity = savedInstanceState.getString("city");
		selectedProvince = savedInstanceState.getString("province");
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putString("city", selectedCity);
		savedInstanceState.putString("province", selectedProvince);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initUI() {
		backBt = (ImageView) findViewById(R.id.backBt);
		backBt.setOnClickListener(this);
		// Before layout the measured height is 0, so it is read in a pre-draw callback. The
		// listener removes itself so it runs only once, and it returns true so drawing goes ahead.
		backBt.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				titleHeight = backBt.getMeasuredHeight();
				backBt.getViewTreeObserver().removeOnPreDrawListener(this);
				return true;
			}

		});

		searchView = (EditText) findViewById(R.id.searchView);
		curLocationView = (TextView) findViewById(R.id.curLocationView);
		curLocationView.setOnClickListener(this);
		cityList = (ListView) findViewById(R.id.cityList);

		curLocationView.setText(selectedCity);
		searchView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Reads the trimmed field text and keeps names that contain the key anywhere. For
				// example, the key 州 matches both 广州 and 杭州.
				String key = searchView.getText().toString().trim();
				if (!TextUtils.isEmpty(key)) {
					List<String> results = new ArrayList<String>();
					for (int i = 0; i < citys.size(); i++) {
						if (citys.get(i).indexOf(key) > -1) {
							results.add(citys.get(i));
						}
					}
					// Each match becomes a key with a null value, so tapping any search result
					// selects it directly rather than opening a popup.
					Map<String, List<String>> resultMap = new LinkedHashMap<String, List<String>>();
					for (String str : results) {
						resultMap.put(str, null);
					}
					initAdapter(resultMap);
				} else {
					// An empty or blank key restores the full province list.
					initAdapter(cityMap);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});
		searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning false leaves the default editor action handling in place.
				return false;
			}
		});
	}

	private void initData() {
		// A null result, meaning no cache, falls through to the network fetch.
		SelectCityData cityData = (SelectCityData) FileUtilsFactory.getFileUtilsInstance().readObjectFromFile(
				SelectCityData.CACHE_PATH);
		if (cityData != null) {
			cityMap = cityData.getCityMap();
			initAdapter(cityMap);
			// Flattens the cache into citys: a null-valued key adds the key itself, and otherwise
			// all of that province's cities are added.
			String[] keys = cityMap.keySet().toArray(new String[cityMap.size()]);
			for (int i = 0; i < keys.length; i++) {
				List<String> cityList = cityMap.get(keys[i]);
				if (cityList == null) {
					citys.add(keys[i]);
				} else {
					citys.addAll(cityList);
				}
			}
			// 查看是否需要更新数据
			if (!cityData.dataNeed2Update()) {
				// A cache that does not need an update skips the network entirely.
				return;
			}
		}
		if (!WebUtil.isConnected(this)) {
			// Without a connection the list keeps whatever the cache provided, which may be
			// nothing.
			showMsg("没有可用的网络连接");
		} else {
			//显示所有的城市
			MyRadioHttpClient.get("http://api.radio.example/utilsapi/getcitys", null, new AsyncHttpResponseHandler() {

				@Override
				public void onStart() {
					super.onStart();
					showLoading();
				}

				@Override
				public void onFinish() {
					super.onFinish();
					closeLoading();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					// The body is decoded with the platform default charset. An empty body skips
					// parsing, but the adapter is still rebuilt from the current cityMap.
					String cityStr = new String(responseBody);
					if (!TextUtils.isEmpty(cityStr)) {
						changeData(cityStr);
					}
					initAdapter(cityMap);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					// A failure only logs the body, so the list stays as it was.
					if (responseBody != null) {
						String response = new String(responseBody);
						Log.d("error", response);
					}
				}

			});
		}
	}

	/**
	 * A new adapter is created on every call. The click listener captures this map so that a
	 * position can be turned back into a key by key order.
	 */
	private void initAdapter(final Map<String, List<String>> map) {
		adapter = new SelectCitysAdapter(this, map);
		cityList.setAdapter(adapter);
		cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// For a province the item is its city list; for a direct city it is null.
				List<String> citys = (List<String>) adapter.getItem(position);
				if (citys != null) {
					cityPopupWindow = new CityPopupWindow(SelectCityActivity.this, citys, adapter.getProvince(position),
							SelectCityActivity.this, titleHeight);
					cityPopupWindow.showAtLocation(cityList, Gravity.RIGHT, 0, 500);
				} else {
					// For example, a search for 深 gives the map {深圳: null}; position 0 yields 深圳
					// with a null province.
					onSelectCity(map.keySet().toArray(new String[map.size()])[position], null);
				}

			}
		});
	}

	/**
	 * Expects entries like 广东:广州,韶关 separated by semicolons. That entry maps 广东 to [广州, 韶关], while
	 * a bare 北京 maps to null. An entry with more than one colon falls to the null branch under its
	 * first part. The merged map is then saved with an updated mark.
	 */
	private void changeData(String cityStr) {
		String[] cityArray = cityStr.split(";");
		for (int i = 0; i < cityArray.length; i++) {
			String provinceAllStr = cityArray[i];// 省份-城市名称
			String[] provinceArray = provinceAllStr.split(":");
			String provinceStr = provinceAllStr.split(":")[0];// 省份名称
			if (provinceArray.length == 2) {
				List<String> cityList = Arrays.asList(provinceAllStr.split(":")[1].split(","));
				cityMap.put(provinceStr, cityList);
				citys.addAll(cityList);
			} else {
				cityMap.put(provinceStr, null);
				citys.add(provinceStr);
			}
		}
		SelectCityData cityData = new SelectCityData();
		cityData.setCityMap(cityMap);
		cityData.setDataUpdated();
		FileUtilsFactory.getFileUtilsInstance().saveObject2File(cityData, SelectCityData.CACHE_PATH);
	}

	@Override
	public void onSelectCity(String city, String province) {
		this.selectedCity = city;
		if(province == null) {
			this.selectedProvince = city;
		} else {
			this.selectedProvince = province;
		}
		this.curLocationView.setText(city);
		// 全局保存当前城市
		MyRadioApplication.getInstance().setCity(city);
		MyRadioApplication.getInstance().setProvince(this.selectedProvince);
		PreferenceUtilsFactory.getPreferenceUtilsInstance(this).saveStr("city", city);
		PreferenceUtilsFactory.getPreferenceUtilsInstance(this).saveStr("province", this.selectedProvince);

		Intent intent = new Intent();
		intent.putExtra("city", this.selectedCity);
		setResult(RESULT_OK, intent);
		finishActivity();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBt:
			finishActivity();
			break;
		case R.id.curLocationView:
			// Tapping the current location confirms the city and province already held.
			onSelectCity(this.selectedCity, this.selectedProvince);
			break;
		default:
			break;
		}
	}

}
