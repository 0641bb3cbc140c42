/*
 * Lays out two, three or four ad tiles in fixed arrangements and turns a tap on a tile into
 * navigation. setData hides every tile and then shows and fills the ones that fit the ad count,
 * with bindData setting the title and image and attaching a click handler. A tap on a "radio" ad
 * fetches the category's track list over HTTP and opens the category detail screen at the chosen
 * track. Any other ad opens its target URL in the web screen, or the sign-in screen when the ad
 * needs a login. setImageLoader must be called before setData, and the response callbacks share
 * the trackList field with the code that reads it in onFinish.
 */
package fm.taolue.letu.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

import org.cylenor.sdk.device.Device;
import org.cylenor.sdk.network.WebUtil;

public class AdPanelView extends LinearLayout {
    /**
     * panelLeft and panelRight are the full-height tiles; left1, left2, right1 and right2 are
     * half-height tiles stacked in each column.
     */
    private LinearLayout panelLeft, panelRight, left1, left2, right1, right2;
    private View splitLeft, splitRight;
    /**
     * One sixth of the display width, e.g. 1080 px wide gives 180.
     */
    private int coverWidth;
    private ImageLoader imageLoader;
    private List<AdDomain> ads;
    /**
     * Holds the result of the latest track fetch; onSuccess and onFailure write it and onFinish
     * reads it.
     */
    private List<Track> trackList;
    /**
     * Kept only so it can be passed on to the category detail screen.
     */
    private CategorysAllData allData;
    private ImageView left1Thumb, left2Thumb, right1Thumb, right2Thumb;
    private Context context;

    public AdPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.ad_panel_view, this, true);
        coverWidth = Device.getDisplayWidth(context) / 6;
        initUI();
    }

    private void initUI() {
        panelLeft = (LinearLayout) findViewById(R.id.panelLeft);
        panelRight = (LinearLayout) findViewById(R.id.panelRight);
        left1 = (LinearLayout) findViewById(R.id.left1);
        left2 = (LinearLayout) findViewById(R.id.left2);
        right1 = (LinearLayout) findViewById(R.id.right1);
        right2 = (LinearLayout) findViewById(R.id.right2);

        splitLeft = findViewById(R.id.splitLeft);
        splitRight = findViewById(R.id.splitRight);

        left1Thumb = (ImageView) findViewById(R.id.left1Thumb);
        left2Thumb = (ImageView) findViewById(R.id.left2Thumb);
        right1Thumb = (ImageView) findViewById(R.id.right1Thumb);
        right2Thumb = (ImageView) findViewById(R.id.right2Thumb);
    }

    /**
     * Must be called before setData, because bindData uses the loader without a null check.
     */
    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    /**
     * data must not be null; a count other than 2, 3 or 4 leaves every tile hidden.
     */
    public void setData(List<AdDomain> data, CategorysAllData allData) {
        this.ads = data;

        this.allData = allData;
        // Everything is hidden first so a reused view shows only the tiles for the new count.
        panelLeft.setVisibility(View.GONE);
        panelRight.setVisibility(View.GONE);
        left1.setVisibility(View.GONE);
        left2.setVisibility(View.GONE);
        right1.setVisibility(View.GONE);
        right2.setVisibility(View.GONE);

        // Example: with 3 ads, ads[0] fills the big left panel and ads[1] and ads[2] go into
        // right1 and right2 with the right divider shown.
        switch (ads.size()) {
            case 2:
                panelLeft.setVisibility(View.VISIBLE);
                panelRight.setVisibility(View.VISIBLE);
                bindData(ads.get(0), (TextView) panelLeft.findViewById(R.id.panelLeftTitle), (ImageView) panelLeft.findViewById(R.id.panelLeftThumb), panelLeft);
                bindData(ads.get(1), (TextView) panelRight.findViewById(R.id.panelRightTitle), (ImageView) panelRight.findViewById(R.id.panelRightThumb), panelRight);
                break;
            case 3:
                panelLeft.setVisibility(View.VISIBLE);
                right1.setVisibility(View.VISIBLE);
                right2.setVisibility(View.VISIBLE);
                splitRight.setVisibility(View.VISIBLE);
                bindData(ads.get(0), (TextView) panelLeft.findViewById(R.id.panelLeftTitle), (ImageView) panelLeft.findViewById(R.id.panelLeftThumb), panelLeft);
                bindData(ads.get(1), (TextView) right1.findViewById(R.id.right1Title), (ImageView) right1.findViewById(R.id.right1Thumb), right1);
                bindData(ads.get(2), (TextView) right2.findViewById(R.id.right2Title), (ImageView) right2.findViewById(R.id.right2Thumb), right2);
                break;
            case 4:
                left1.setVisibility(View.VISIBLE);
                left2.setVisibility(View.VISIBLE);
                right1.setVisibility(View.VISIBLE);
                right2.setVisibility(View.VISIBLE);
                splitLeft.setVisibility(View.VISIBLE);
                splitRight.setVisibility(View.VISIBLE);
                bindData(ads.get(0), (TextView) left1.findViewById(R.id.left1Title), (ImageView) left1.findViewById(R.id.left1Thumb), left1);
                bindData(ads.get(1), (TextView) left2.findViewById(R.id.left2Title), (ImageView) left2.findViewById(R.id.left2Thumb), left2);
                bindData(ads.get(2), (TextView) right1.findViewById(R.id.right1Title), (ImageView) right1.findViewById(R.id.right1Thumb), right1);
                bindData(ads.get(3), (TextView) right2.findViewById(R.id.right2Title), (ImageView) right2.findViewById(R.id.right2Thumb), right2);
                break;
        }

    }

    /**
     * The listener captures adDomain, so each tile acts on its own ad.
     */
    private void bindData(final AdDomain adDomain, TextView titleView, ImageView thumbView, LinearLayout panel) {
        titleView.setText(adDomain.getTitle());
        imageLoader.displayImage(adDomain.getImgUrl(), thumbView, MyRadioApplication.getInstance().getDisplayImageOptions());
        panel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // getType() must not be null. A non-radio ad with an empty target URL ignores the
                // tap.
                if (adDomain.getType().equals("radio")) {
                    FetchTargetTrack(adDomain.getCategoryId(), adDomain.getTrackId(), adDomain.getId());
                } else {
                    if (TextUtils.isEmpty(adDomain.getTargetUrl())) {
                        return;
                    }
                    jump2Web(adDomain);
                }
            }
        });
    }

    /**
     * Takes the category id, the id of the track to open and the ad id for the click statistic.
     * When offline it only shows the no-network tip and sends no request.
     */
    private void FetchTargetTrack(String id, final String trackId, final String adId) {
        if (WebUtil.isConnected(context)) {
            String target = "?id=" + id;
            // The category id goes in as the id query parameter; the handler then runs onStart,
            // then onSuccess or onFailure, then onFinish.
            MyRadioHttpClient.get("http://api.radio-app.example/radio/getById" + target, null, new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // The body is decoded with the platform's default charset.
                    String response = new String(responseBody);
                    trackList = TrackFactory.getTrackList(response);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // Clearing the list makes onFinish treat a failed request like being offline.
                    trackList = null;
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    if (trackList != null) {
                        // position becomes the index of the track whose id, as a string, equals
                        // trackId, e.g. ids 7, 9, 12 with trackId "9" give 1; with no match it
                        // ends at the list size.
                        int position = 0;
                        for (Track track : trackList) {
                            if (String.valueOf(track.getId()).equals(trackId)) {
                                break;
                            }
                            position++;
                        }
                        // The ad click is counted only once a track list has arrived.
                        StatUtilsFactory.getStatUtilsInstance(context).voiceClickState(adId);
                        Category category = new Category();
                        // The category takes its name from the first track in the list.
                        category.setName(trackList.get(0).getCategoryName());
                        category.setTrackList(trackList);
                        Intent intent = new Intent(context, NewCategoryDetail.class);
                        intent.putExtra("category", category);
                        // The start position goes through the application object rather than the
                        // intent.
                        MyRadioApplication.getInstance().setViewPosition(position);
                        intent.putExtra("categorys", allData);
                        intent.putExtra("comfromCode", 9);
                        context.startActivity(intent);
                    } else {
                        PublicFunction.noNetworkTip(context);
                    }
                }
            });
        } else {
            PublicFunction.noNetworkTip(context);
        }
    }

    /**
     * An ad that needs a login opens the sign-in screen instead, and the target page is not opened
     * afterwards here.
     */
    private void jump2Web(AdDomain adDomain) {
        if (adDomain.isNeedLogin()) {
            context.startActivity(new Intent(context, SignInActivity.class));
        } else {
            Intent intent = new Intent(context, WebLink.class);
            // The web screen gets the link, title, share image and description, plus a flag to use
            // its own title bar.
            intent.putExtra("link", adDomain.getTargetUrl());
            intent.putExtra("title", adDomain.getTitle());
            intent.putExtra("cover", adDomain.getShareThumb());
            intent.putExtra("content", adDomain.getDescription());
            intent.putExtra("web_native_title", true);
            context.startActivity(intent);
        }
    }

}
