/*
 * Displays a paged ad carousel as wide as the screen and half as tall, moving to the next page
 * every 4 seconds and showing the current ad's title and a page indicator. setData installs the
 * list and a fresh pager adapter. A self-reposting runnable on the main handler advances the page;
 * attach, detach and setData each remove it before posting, so only one copy is queued. Tapping an
 * ad either fetches a category and its tracks over HTTP and opens a detail screen at the matching
 * track, or opens sign-in or a web page. The adapter, the runnable and page selection all read the
 * shared adList field.
 */
package fm.taolue.letu.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

import org.json.JSONException;
import org.json.JSONObject;
import org.cylenor.sdk.device.Device;
import org.cylenor.sdk.network.WebUtil;

public class SlidesView extends RelativeLayout implements ViewPager.OnPageChangeListener {
    private Context context;
    private List<AdDomain> adList;
    private ViewPager viewPager;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private TextView titleView;
    private PositionBar positionBar;
    private LinearLayout.LayoutParams params;
    private LinearLayout infoLayout;
    private RelativeLayout.LayoutParams viewPagerParams;
    private Category category;
    private Handler handler = new Handler();
    private List<Track> trackList;
    /**
     * Index the auto-advance runnable last moved to; only the runnable and setData change it.
     */
    private int position;
    private Runnable viewPagerRunnable = new Runnable() {

        @Override
        public void run() {
            // Wraps to the first page after the last: with 3 ads, index 2 becomes 0.
            int next = position + 1;
            if (next >= adList.size()) {
                next = 0;
            }
            position = next;
            viewPager.setCurrentItem(position);
            // Reposts itself, so the cycle runs until the callback is removed.
            handler.postDelayed(viewPagerRunnable, 4000);
        }

    };
    private CategorysAllData allData;

    public SlidesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.slides, this, true);
        int screenWidth = Device.getDisplayWidth(context);
        Device.getDisplayHeight(context);
        // Half the screen width, so a 1080 px wide screen gives 540 px tall ads.
        int adHeight = screenWidth >> 1;

        params = new LinearLayout.LayoutParams(screenWidth, adHeight);
        viewPagerParams = new RelativeLayout.LayoutParams(screenWidth, adHeight);

        initUI();
    }

    private void initUI() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setLayoutParams(viewPagerParams);
        viewPager.setOnPageChangeListener(this);
        titleView = (TextView) findViewById(R.id.titleView);
        positionBar = (PositionBar) findViewById(R.id.positionBar);
        positionBar.setPadding(0);
        infoLayout = (LinearLayout) findViewById(R.id.infoLayout);
        // Alpha 150 of 255 makes the title bar's background partly transparent.
        infoLayout.getBackground().setAlpha(150);
    }

    public void setCategoryAllData(CategorysAllData allData) {
        this.allData = allData;
    }


    /**
     * Returns null when there are no ads, so callers must check the result.
     */
    public ViewPager getViewPager() {
        if (adList != null && adList.size() > 0)
            return viewPager;
        else
            return null;
    }

    public void setData(List<AdDomain> adList) {
        this.adList = adList;
        // Stops the running cycle before the list changes, so the runnable does not step from an
        // old index into the new list.
        handler.removeCallbacks(viewPagerRunnable);

        if (adList != null && adList.size() > 0) {
            setVisibility(VISIBLE);
            titleView.setText(adList.get(0).getTitle());
            int size = adList.size();
            // The indicator is shown only for more than one ad; a single ad also gets no
            // auto-advance below.
            if (size > 1) {
                positionBar.setVisibility(VISIBLE);
                positionBar.setPageCount(size);
            }
            position = 0;
            // A new adapter makes the pager rebuild every page from the new list.
            viewPager.setAdapter(new MyPagerAdapter());
            if (adList.size() > 1) {
                handler.removeCallbacks(viewPagerRunnable);
                handler.postDelayed(viewPagerRunnable, 4000);
            }
        } else {
            setVisibility(GONE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        handler.removeCallbacks(viewPagerRunnable);
        // Restarts auto-advance on reattach when there is more than one ad. Detaching removes the
        // callback, so no page change is queued for a view that is off screen.
        if (adList != null && adList.size() > 1) {
            handler.postDelayed(viewPagerRunnable, 4000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(viewPagerRunnable);
        super.onDetachedFromWindow();
    }

    private void onItemClick(final int position) {
        final AdDomain ad = adList.get(position);
        // Radio ads open their track list. Any other ad opens sign-in when login is required,
        // otherwise a web page when a target URL is set, and does nothing without one.
        if (ad.getType().equals("radio")) {
            FetchTargetTrack(ad.getCategoryId(), ad.getTrackId(), ad.getId());
        } else {
            if (ad.isNeedLogin()) {
                context.startActivity(new Intent(context, SignInActivity.class));
            } else if (!TextUtils.isEmpty(ad.getTargetUrl())) {
                Intent intent = new Intent(context, WebLink.class);
                intent.putExtra("link", ad.getTargetUrl());
                intent.putExtra("title", ad.getTitle());
                intent.putExtra("cover", ad.getShareThumb());
                intent.putExtra("content", ad.getDescription());
                intent.putExtra("web_native_title", true);
                context.startActivity(intent);
            }
        }
    }

    private void FetchTargetTrack(String categoryId, final String trackId, final String id) {
        if (WebUtil.isConnected(context)) {
            // Only the category id is sent. trackId later picks the start position, and id is
            // passed to the stats call.
            String params = "?id=" + categoryId;
            String url = "http://api.radio.example/radio/getById" + params;
            MyRadioHttpClient.get(url, null, new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    String json = new String(bytes);
                    // Each response builds a new Category in the field that onFinish reads. A
                    // parse error leaves it holding only the fields set before the error.
                    category = new Category();
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        category.setCoverUrl(jsonObject.getString("prothumb"));
                        category.setTrackNum(Integer.parseInt(jsonObject.getString("radiosum")));
                        category.setDescription(jsonObject.getString("prodesc"));
                    } catch (JSONException e) {
                        Log.d("error", e.toString());
                    }
                    // The track list is parsed from the same body, whether or not the try block
                    // above succeeded.
                    trackList = TrackFactory.getTrackList(json);
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    // A null list makes onFinish show the no-network tip.
                    trackList = null;
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // onFinish runs after both success and failure, so the choice between opening
                    // the detail screen and showing the error tip is made here from trackList.
                    if (trackList != null) {
                        int position = 0;
                        // Counts the tracks before the first one whose id matches trackId. With no
                        // match, the count ends equal to the list size.
                        for (Track track : trackList) {
                            if (String.valueOf(track.getId()).equals(trackId)) {
                                break;
                            }
                            position++;
                        }
                        StatUtilsFactory.getStatUtilsInstance(context).voiceClickState(id);
                        // Category name and id are copied from the first track, not from the
                        // response fields parsed above.
                        category.setName(trackList.get(0).getCategoryName());
                        category.setTrackList(trackList);
                        category.setId(trackList.get(0).getCategoryId());
                        Intent intent = new Intent(context, NewCategoryDetail.class);
                        intent.putExtra("category", category);
                        // The start position is handed over through the application object rather
                        // than the intent.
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

    class MyPagerAdapter extends PagerAdapter {

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page object is its own view, so an identity check matches them.
            return arg0 == arg1;
        }

        @Override
        public int getCount() {
            // Zero pages while no list is set.
            return adList != null ? adList.size() : 0;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.slides_item, container, false);
            ImageView photo = (ImageView) view.findViewById(R.id.photo);
            // Uses the shared screen-width by half-width params, so every image fills the pager's
            // size.
            photo.setLayoutParams(params);
            // Ads with an empty image URL skip image loading.
            if (!TextUtils.isEmpty(adList.get(position).getImgUrl())) {
                imageLoader.displayImage(adList.get(position).getImgUrl(), photo,
                        MyRadioApplication.getInstance().getDisplayImageOptions());
            }
            container.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            photo.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The captured position is the adapter position, which equals the adList
                    // index.
                    onItemClick(position);
                }

            });
            return view;
        }

    }

    @Override
    public void onPageScrollStateChanged(int pos) {
    }

    @Override
    public void onPageScrolled(int pos, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int pos) {
        // An empty title hides the info bar with INVISIBLE, which keeps its space so the layout
        // does not shift.
        positionBar.setCurrentPage(pos);
        if (!TextUtils.isEmpty(adList.get(pos).getTitle())) {
            titleView.setText(adList.get(pos).getTitle());
            infoLayout.setVisibility(View.VISIBLE);
        } else {
            infoLayout.setVisibility(View.INVISIBLE);
        }
    }
}
