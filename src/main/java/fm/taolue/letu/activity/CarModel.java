/*
 * Lists the car models of one brand, whose id comes from the BRAND_ID intent extra, by fetching
 * them over the network. Tapping a model returns its name under "value_car_model" with result code
 * 20 and finishes the screen. When offline, or when the request fails, the failure view is shown;
 * tapping it retries if a connection is available.
 */
package fm.taolue.letu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import fm.taolue.letu.R;
import fm.taolue.letu.adapter.CarModelAdapter;
import fm.taolue.letu.object.CarModelFactory;
import fm.taolue.letu.object.CarModelObject;
import fm.taolue.letu.util.MyRadioHttpClient;
import fm.taolue.letu.widget.FailureView;

import java.util.List;

import org.cylenor.sdk.network.WebUtil;

public class CarModel extends BaseActivity implements View.OnClickListener {
	/**
	 * Intent extra key that callers use to pass the brand id.
	 */
	public static String BRAND_ID="brand_id";
	private ImageView backBt;
	private ListView modelList;
	private FailureView failureView;
	private String brandId;
	private List<CarModelObject> carModelObjects;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_model);
		// init must run first: getData uses the views and the brandId that init reads.
		init();
		getData();
	}
	private void init(){
		backBt = (ImageView) findViewById(R.id.backBt);
		modelList = (ListView) findViewById(R.id.model_list);
		failureView = (FailureView) findViewById(R.id.failure);
		backBt.setOnClickListener(this);
		failureView.setOnClickListener(this);
		// The position indexes carModelObjects, the same list that was handed to the adapter.
		modelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("value_car_model", carModelObjects.get(position).getName());
				setResult(20, intent);
				finishActivity();
			}
		});
		brandId=getIntent().getStringExtra(BRAND_ID);
	}
	
	private void getData(){
		if(!WebUtil.isConnected(this)){
			showFailure();
		}else {
			showLoading();
			// Both views stay hidden while the request runs; success shows the list and failure
			// shows the failure view.
			modelList.setVisibility(View.GONE);
			failureView.setVisibility(View.GONE);
			// brandId is appended directly to the query string.
			MyRadioHttpClient.get("http://api.app.example/carcertify/getCarModel?id="+brandId, null, new AsyncHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					// Each success replaces the list and builds a new adapter, so a retry does not
					// add duplicate rows.
					carModelObjects = CarModelFactory.getCarModelList(new String(responseBody));
					modelList.setAdapter(new CarModelAdapter(carModelObjects));
					showContent();
					closeLoading();
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					closeLoading();
					showFailure();
				}
			});
		}
	}
	
	private void showContent(){
		modelList.setVisibility(View.VISIBLE);
		failureView.setVisibility(View.GONE);
	}
	
	private void showFailure(){
		modelList.setVisibility(View.GONE);
		failureView.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBt:
			finishActivity();
			break;
		// When offline, only a message is shown and the failure view stays up.
		case R.id.failure:
			if(!WebUtil.isConnected(this)){
				showMsg("没有可用的网络连接");
			}else {
				getData();
			}
			break;
		default:
			break;
		}
	}

}
