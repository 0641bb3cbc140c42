/*
 * Shows one ad image and acts on a tap according to the AdDomain given to setData. A "radio" ad
 * fetches its category by id over HTTP, builds a Category and its track list, finds the target
 * track's index and opens NewCategoryDetail. Other ads open either SignInActivity, when login is
 * required, or WebLink with the ad's link and share fields. setData must run before a tap, since
 * onClick reads adDomain.
 */
package fm.taolue.letu.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.Header;

import fm.taolue.letu.R;
import fm.taolue.letu.activity.NewCategoryDetail;
import fm.taolue.letu.activity.WebLink;
import fm.taolue.letu.json.TrackFactory;
import fm.taolue.letu.my.SignInActivity;
import fm.taolue.letu.object.AdDomain;
import fm.taolue.letu.object.Category;
import fm.taolue.letu.object.CategorysAllData;
import fm.taolue.letu.object.Track;
import fm.taolue.letu.stat.StatUtilsFactory;
import fm.taolue.letu.util.MyRadioApplication;
import fm.taolue.letu.util.MyRadioHttpClient;
import fm.taolue.letu.util.PublicFunction;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.cylenor.sdk.network.WebUtil;

public class HomeBannerView extends LinearLayout implements View.OnClickListener{
	private Context context;
	// view
	private ImageView homeBanner;
	private CategorysAllData allData;
	private Category category;
	private List<Track> trackList;
	// data
	private AdDomain adDomain;

	public HomeBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HomeBannerView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.home_banner, this);
		homeBanner = (ImageView) findViewById(R.id.homeBanner);
		homeBanner.setOnClickListener(this);
	}


	/**
	 * 设置数据
	 * @param adDomain
	 */
	public void setData(AdDomain adDomain, CategorysAllData allData) {
		// allData is kept only to be forwarded to NewCategoryDetail on a radio tap.
		this.adDomain = adDomain;
		this.allData = allData;
		ImageLoader.getInstance().displayImage(adDomain.getImgUrl(), homeBanner, MyRadioApplication.getInstance().getDisplayImageOptions());
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.homeBanner:
				// type值为radio时跳转节目，否则为外链
				if (adDomain.getType().equals("radio")) {
					FetchTargetTrack(adDomain.getCategoryId(), adDomain.getTrackId(), adDomain.getId());
				} else {
					// When login is required, only sign-in opens; the link is not opened
					// afterwards here.
					if (adDomain.isNeedLogin()) {
						// 跳转至登录
						context.startActivity(new Intent(context, SignInActivity.class));
					} else {
						Intent intent = new Intent(context, WebLink.class);
						intent.putExtra("link", adDomain.getTargetUrl());
						intent.putExtra("title", adDomain.getTitle());
						intent.putExtra("cover", adDomain.getShareThumb());
						intent.putExtra("content", adDomain.getDescription());
						intent.putExtra("web_native_title", true);
						context.startActivity(intent);
					}

				}
				break;
		}
	}


	/** 获取目标节目并跳转至分类详情
	 */
	private void FetchTargetTrack(String categoryId, final String trackId, final String adId) {
		// Without a connection no request is sent and only the no-network tip is shown.
		if (WebUtil.isConnected(context)) {
			String targetUrl = "?id=" + categoryId;
			MyRadioHttpClient.get("http://api.radio.example/radio/getById" + targetUrl, null, new AsyncHttpResponseHandler() {

				@Override
				public void onStart() {
					// called before request is started
					super.onStart();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
									  byte[] responseBody) {
					// called when response HTTP status is "200 OK"
					String response = new String(responseBody);
					// A fresh Category is built on each success. A JSON error is logged, and
					// fields set before it are kept. The track list is parsed from the same
					// response on its own, so it can succeed even when the header fields fail.
					category = new Category();
					// 获取当前分类详情
					try {
						JSONObject jsonObject = new JSONObject(response);
						category.setCoverUrl(jsonObject.getString("prothumb"));
						category.setTrackNum(Integer.parseInt(jsonObject.getString("radiosum")));
						category.setDescription(jsonObject.getString("prodesc"));
					} catch (JSONException e) {
						Log.d("error", e.toString());
					}
					// 获取该分类下节目
					trackList = TrackFactory.getTrackList(response);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
									  byte[] responseBody, Throwable error) {
					// Clearing the list sends onFinish, which AsyncHttpResponseHandler calls after
					// either outcome, down the no-network branch.
					trackList = null;
				}

				@Override
				public void onFinish() {
					super.onFinish();
					if (trackList != null && !trackList.isEmpty()) {
						// position ends at the index of the track whose id string equals trackId,
						// e.g. ids 11, 12, 13 with "12" give 1. When no id matches it ends at the
						// list size, 3 here.
						int position = 0;
						for (Track track : trackList) {
							if (String.valueOf(track.getId()).equals(trackId)) {
								break;
							}
							++ position;
						}
						// 统计广告点击
						StatUtilsFactory.getStatUtilsInstance(context).voiceClickState(adId);
						// The category's name and id are taken from the first track.
						category.setName(trackList.get(0).getCategoryName());
						category.setTrackList(trackList);
						category.setId(trackList.get(0).getCategoryId());
						Intent intent = new Intent(context, NewCategoryDetail.class);
						intent.putExtra("category", category);
						// The index is passed through the application object rather than the
						// Intent.
						MyRadioApplication.getInstance().setViewPosition(position);
						intent.putExtra("categorys", allData);
						intent.putExtra("comfromCode", 9);
						context.startActivity(intent);
					} else {
						// A failed request and an empty track list both end here with the
						// no-network tip.
						PublicFunction.noNetworkTip(context);
					}
				}
			});
		} else {
			PublicFunction.noNetworkTip(context);
		}

	}
}
