package fm.taolue.letu.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.util.EncodingUtils;

import fm.taolue.letu.R;
import fm.taolue.letu.carkeeper.CarContentObject;
import fm.taolue.letu.factory.FileUtilsFactory;
import fm.taolue.letu.factory.ShareUtilsFactory;
import fm.taolue.letu.object.CarContentFactory;
import fm.taolue.letu.object.ShareMsg;
import fm.taolue.letu.util.Constant;
import fm.taolue.letu.util.MyRadioHttpClient;
import fm.taolue.letu.widget.FailureView;
import fm.taolue.letu.widget.LoadingView;
import fm.taolue.letu.widget.SharePopupWindow;

import java.io.IOException;
import java.io.InputStream;

import org.cylenor.sdk.network.WebUtil;

/**
 * Screen that shows one article in a WebView, taking it from a file cache or from the network, and
 * shares it either from the toolbar popup or from links inside the page.
 */
public class CarContentActivity extends BaseActivity implements
        View.OnClickListener, SharePopupWindow.ShareListener {
    /**
     * Intent extra keys. ID is read as an int and LAST_UPDATE as a string, and the two together
     * form the cache key, so a new last-update value points at a different cache file instead of
     * reusing the old one.
     */
    public static final String ID = "id";
    public static final String LAST_UPDATE = "last_update";

    private ImageView img_Back;
    private ImageView img_Share;
    private WebView webView;
    private LoadingView loadingView;
    private FailureView failureView;

    private SharePopupWindow sharePopupWindow;

    /**
     * Built in initData from the id. Both the first request and every retry from the failure view
     * use it, so initData must run before requestData.
     */
    private String url;
    private int id;
    private String lastUpdate;

    /**
     * Null until an article arrives from the cache or the server. The share button checks it
     * first, and the share message builders read it directly, so they are only reached after it is
     * set.
     */
    private CarContentObject carContentObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_content);
        // Order matters: initData may call displayData straight away, which needs the WebView that
        // initWebView looks up, so initWebView has to come first.
        initView();
        initWebView();
        initData();
    }

    @SuppressLint("JavascriptInterface")
    private void initView() {
        img_Share = (ImageView) findViewById(R.id.img_Share_Car_Content);
        img_Back = (ImageView) findViewById(R.id.img_Back_Car_Content);
        loadingView = (LoadingView) findViewById(R.id.loading);
        failureView = (FailureView) findViewById(R.id.failure);
        img_Share.setOnClickListener(this);
        img_Back.setOnClickListener(this);
        failureView.setOnClickListener(this);
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        id = bundle.getInt(ID);
        lastUpdate = bundle.getString(LAST_UPDATE);

        url = String.format("http://api.radio-app.example/carsteward/getarticledetail?id=%s", id);

        // The key is the cache path plus the hashCode of the id joined to lastUpdate as a string.
        // For example, id 12 and lastUpdate "x" hash the string "12x", and a null lastUpdate gives
        // "12null".
        carContentObject = (CarContentObject) FileUtilsFactory
                .getFileUtilsInstance().readObjectFromFile(
                        Constant.ARTILE_CACHE_PATH
                                + (id + lastUpdate).hashCode());
        // A cache hit skips the network completely, so a saved article opens even when there is no
        // connection.
        if (carContentObject != null) {
            displayData(carContentObject);// 加载数据
        } else {
            requestData();// 请求数据
        }
    }

    private void initWebView() {
        webView = (WebView) findViewById(R.id.webView_Car_Content);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());
        // JavaScript must stay on, because the page's share links call JsObject through the name
        // "article".
        webView.getSettings().setJavaScriptEnabled(true);
        // 添加一个对象, 让JS可以访问该对象的方法, 参数名可以随便定, 对应JS可以直接调用的对象
        webView.addJavascriptInterface(new JsObject(), "article");
        // 开启 Application Cache 功能
        webView.getSettings().setAppCacheEnabled(true);
        String appCacheDir = this.getApplicationContext()
                .getDir("cache", Context.MODE_PRIVATE).getPath();
        webView.getSettings().setAppCachePath(appCacheDir);
        // 设置缓存模式
        webView.getSettings();
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // 设置缓存的大小
        webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 10);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.img_Back_Car_Content:
            finishActivity();
            break;
        case R.id.img_Share_Car_Content:
            // Sharing needs a loaded article. Until one arrives the user sees the no-network
            // message, because the only way to get here without data is a failed or skipped load.
            if (carContentObject == null) {
                showMsg("没有可用的网络连接");
                return;
            } else {
                displayShare();
            }
            break;
        case R.id.failure:
            // A retry is only attempted when connected. Otherwise the failure view stays and a
            // toast explains why.
            if (!WebUtil.isConnected(this)) {
                showMsg("没有可用的网络连接");
            } else {
                requestData();
            }
            break;
        default:
            break;
        }
    }

    public void requestData() {
        // With no connection, no request is made and the failure view is shown, whose click leads
        // back here through onClick.
        if (!WebUtil.isConnected(this)) {
            showFailure();

        } else {
            showLoad();
            MyRadioHttpClient.get(url, null, new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                    // 开始执行前
                    super.onStart();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers,
                        byte[] responseBody) {
                    // The body is turned into a String with the platform default charset before
                    // parsing.
                    carContentObject = CarContentFactory
                            .getCarConent(new String(responseBody));
                    // A reply without an article (one the server no longer has) shows the
                    // failure page.
                    if (carContentObject == null) {
                        showFailure();
                        return;
                    }
                    // Saved under the same key that initData reads, so the next open with the same
                    // id and lastUpdate loads from file without a request.
                    FileUtilsFactory
                            .getFileUtilsInstance()
                            .saveObject2File(
                                    carContentObject,
                                    Constant.ARTILE_CACHE_PATH
                                            + (id + lastUpdate).hashCode());
                    displayData(carContentObject);// 加载数据

                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                        byte[] responseBody, Throwable error) {
                    showFailure();
                }

                @Override
                public void onFinish() {
                    // 完成后调用，失败，成功
                    super.onFinish();
                }

            });
        }
    }

    /**
     * Reads the whole asset into a buffer sized by available(), using a single read call, and
     * decodes it as UTF-8. Returns null when the asset can't be opened or read.
     */
    private String getArticleTemplateHtml(String fileName) {
        InputStream in;
        String res = null;
        try {
            in = getResources().getAssets().open(fileName);
            int length = in.available();
            byte[] buffer = new byte[length];
            in.read(buffer);
            res = EncodingUtils.getString(buffer, "utf-8");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    private void displayShare() {
        // The popup is created on first use and then reused. It is shown at the bottom centre of
        // parentLayout.
        if (sharePopupWindow == null) {
            sharePopupWindow = new SharePopupWindow(this, this, true);
        }
        sharePopupWindow.showAtLocation(
                (View) findViewById(R.id.parentLayout),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public void onShareToWeibo() {
        // Each share callback builds its message from the current article and then closes the
        // popup. This is shared by the popup buttons and by JsObject.
        ShareUtilsFactory.getShareUtilsInstance(this).shareToWeibo(
                buildWeiboShareMsg());
        dismissShare();
    }

    @Override
    public void onShareToWechat() {
        ShareUtilsFactory.getShareUtilsInstance(this).shareToWechat(
                buildWeixinShareMsg());
        dismissShare();
    }

    @Override
    public void onShareToWechatMoments() {
        ShareUtilsFactory.getShareUtilsInstance(this).shareToWechatMoments(
                buildWechatMomentsShareMsg());
        dismissShare();
    }

    /** The page's own share links call in without the popup ever shown. */
    private void dismissShare() {
        if (sharePopupWindow != null) {
            sharePopupWindow.dismiss();
        }
    }

    private ShareMsg buildWeiboShareMsg() {
        ShareMsg shareMsg = new ShareMsg();
        // Text is the title, a space, then the share link. TextUtils.isEmpty is true for both null
        // and "", so either case falls back to the fixed logo image.
        String shareText = carContentObject.getTitle() + " "
                + carContentObject.getShareLink();
        shareMsg.setContent(shareText);
        if (!TextUtils.isEmpty(carContentObject.getPhoto())) {
            shareMsg.setImageUrl(carContentObject.getPhoto());
        } else {
            shareMsg.setImageUrl("http://radio-app.example/images/startlogo2.png");
        }
        return shareMsg;
    }

    private ShareMsg buildWeixinShareMsg() {
        ShareMsg shareMsg = new ShareMsg();
        // Title, description and link go into separate fields here, unlike the single text line
        // built for the other share.
        shareMsg.setTitle(carContentObject.getTitle());
        shareMsg.setContent(carContentObject.getDesc());
        shareMsg.setSiteUrl(carContentObject.getShareLink());
        if (!TextUtils.isEmpty(carContentObject.getPhoto())) {
            shareMsg.setImageUrl(carContentObject.getPhoto());
        } else {
            shareMsg.setImageUrl("http://radio-app.example/images/startlogo2.png");
        }
        return shareMsg;
    }

    private ShareMsg buildWechatMomentsShareMsg() {
        ShareMsg shareMsg = new ShareMsg();
        // The app name is used as the body text, while the article title and link fill the title
        // and site URL.
        shareMsg.setContent(getString(R.string.app_name));
        shareMsg.setTitle(carContentObject.getTitle());
        shareMsg.setSiteUrl(carContentObject.getShareLink());
        if (!TextUtils.isEmpty(carContentObject.getPhoto())) {
            shareMsg.setImageUrl(carContentObject.getPhoto());
        } else {
            shareMsg.setImageUrl("http://radio-app.example/images/startlogo2.png");
        }
        return shareMsg;
    }

    // 加载html文本
    private String baseUrl = "file:///android_asset/article.html";

    private void displayData(CarContentObject carContentObject) {
        String article = getArticleTemplateHtml("article.html");
        // Only the content goes in raw as HTML. Title, author, time and link are HTML-escaped, so
        // a title "A & B" becomes "A &amp; B". String.replace swaps every occurrence of each
        // placeholder, not just the first.
        article = article.replace("{content}", carContentObject.getContent())
                .replace("{title}", TextUtils.htmlEncode(carContentObject.getTitle()))
                .replace("{author}", TextUtils.htmlEncode(carContentObject.getAuthor()))
                .replace("{newsTime}", TextUtils.htmlEncode(carContentObject.getAddTime()))
                .replace("{shareLink}", TextUtils.htmlEncode(carContentObject.getShareLink()));
        // The last argument is the history URL, passed here as an empty string.
        webView.loadDataWithBaseURL(baseUrl, article, "text/html",
                "utf-8", "");
        showContent();
    }

    class JsObject {
        /**
         * Callable from page script as article.shareArticle. Only shareClient picks the target:
         * "weibo" and "WechatMoments" go to their own handlers, and any other value goes to the
         * chat share.
         */
        @JavascriptInterface
        public void shareArticle(final String shareClient, String link) {
            // The page calls in on its own thread; the share runs on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (shareClient.equals("weibo")) {
                        onShareToWeibo();
                    } else if (shareClient.equals("WechatMoments")) {
                        onShareToWechatMoments();
                    } else {
                        onShareToWechat();
                    }
                }
            });
        }
    }

    /**
     * The three show methods keep exactly one of loading, failure and content visible. The two
     * that hide the loading view also stop its animation.
     */
    private void showContent() {
        loadingView.setVisibility(View.GONE);
        loadingView.stopLoading();
        failureView.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
    }

    /**
     * Called before each request, so a retry from the failure view swaps the failure page for the
     * spinner.
     */
    private void showLoad() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.startLoading();
        failureView.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
    }

    /**
     * Used for no connection, a request error and a reply that has no article.
     */
    private void showFailure() {
        loadingView.setVisibility(View.GONE);
        loadingView.stopLoading();
        failureView.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
    }
}
