/*
 * Shows a list of insurance phone entries, taken from a file cache when it is fresh and fetched
 * over HTTP otherwise. init reads the cached InsurancePhoneCatch. getData downloads the list,
 * parses it with InsurancePhoneFactory, stores it in the cache object with a new update mark, and
 * rewrites the file. The failure view doubles as a retry button.
 */
package fm.taolue.letu.drivingmode;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import fm.taolue.letu.R;
import fm.taolue.letu.activity.BaseActivity;
import fm.taolue.letu.factory.FileUtilsFactory;
import fm.taolue.letu.util.Constant;
import fm.taolue.letu.util.MyRadioHttpClient;
import fm.taolue.letu.widget.FailureView;

import java.util.List;

import org.cylenor.sdk.network.WebUtil;

public class InsurancePhone  extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	private ImageView backBt;

	/**
	 * The cache directory plus the hashCode of a fixed string, so every run uses the same file.
	 */
	public static final String CATCH_PATH = Constant.DATA_CACHE_PATH + "InsurancePhoneCatch".hashCode();
	private ListView listView;
	private LinearLayout contentLayout;
	private InsurancePhoneCatch insurancePhoneCatch;
	private FailureView failureView;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.insurance_phone);
		init();
	}

	private void init() {
		contentLayout = (LinearLayout)findViewById(R.id.contentLayout);
		backBt = (ImageView) findViewById(R.id.backBt);
		listView = (ListView)findViewById(R.id.listView);
		failureView = (FailureView)findViewById(R.id.failure);
		backBt.setOnClickListener(this);
		failureView.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		insurancePhoneCatch = (InsurancePhoneCatch)(FileUtilsFactory.getFileUtilsInstance().readObjectFromFile(CATCH_PATH));
		// Fetches when there is no cache file, when the cached list is null, or when
		// dataNeed2Update reports the data as stale; otherwise it shows the cached list straight
		// away.
		if(insurancePhoneCatch==null || insurancePhoneCatch.getInsurancePhoneObjects() == null || insurancePhoneCatch.dataNeed2Update()){
			getData();
		} else {
			listView.setAdapter(new InsurancePhoneAdapter(InsurancePhone.this, insurancePhoneCatch.getInsurancePhoneObjects()));
			listView.setVisibility(View.VISIBLE);
		}
		failureView.setTextColor(Color.parseColor("#ffffff"));
	}
	
	
	/**
	 * When offline, shows the failure view and sends no request. Otherwise, hides both views and
	 * shows a loader until one of the callbacks closes it.
	 */
	private void getData() {
		if(!WebUtil.isConnected(InsurancePhone.this)){
			listView.setVisibility(View.GONE);
			failureView.setVisibility(View.VISIBLE);
			return;
		}
		listView.setVisibility(View.GONE);
		failureView.setVisibility(View.GONE);
		showLoading();
		MyRadioHttpClient.get("http://api.radio.example/carcertify/getCarInsurance", null, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Decodes the body with the platform default charset.
				String response = new String(responseBody);
				List<InsurancePhoneObject> insurancePhoneObjects = InsurancePhoneFactory.getInsurancePhoneObjects(response);
				// A stale cache object is reused, so only its list and update mark are replaced
				// before it is saved again.
				if(insurancePhoneCatch == null)
					insurancePhoneCatch= new InsurancePhoneCatch();
				insurancePhoneCatch.setInsurancePhoneObjects(insurancePhoneObjects);
				insurancePhoneCatch.setDataUpdated();
				FileUtilsFactory.getFileUtilsInstance().saveObject2File(insurancePhoneCatch, CATCH_PATH);
				listView.setAdapter(new InsurancePhoneAdapter(InsurancePhone.this, insurancePhoneObjects));
				listView.setVisibility(View.VISIBLE);
				closeLoading();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				closeLoading();
				failureView.setVisibility(View.VISIBLE);
			}
		});
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBt:
			finishActivity();
			break;
		case R.id.failure:
			// Retry shows a toast when offline instead of calling getData. getData would otherwise
			// show the failure view again.
			if(!WebUtil.isConnected(this)){
				showMsg("没有可用的网络连接");
				return;
			}
			getData();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		BackgroundUtil.getInstance().changeBg(contentLayout);
	}
}
