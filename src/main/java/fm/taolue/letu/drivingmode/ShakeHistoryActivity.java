/*
 * Shows one web page, named in the intent extras, in a WebView with JavaScript enabled. onCreate
 * sets up the views first, then reads the extras so the title view already exists, then loads the
 * link. onResume reapplies the shared driving-mode background, and onDestroy releases the WebView.
 */
package fm.taolue.letu.drivingmode;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fm.taolue.letu.R;
import fm.taolue.letu.activity.BaseActivity;

import org.cylenor.sdk.network.WebUtil;

/**
 * Driving-mode web page for the shake screen: the user's shake history, or the page shown when
 * nothing was recognised. Extras: "link" the page to open, "title" the optional title.
 */
public class ShakeHistoryActivity extends BaseActivity implements View.OnClickListener {

	public static final String LINK_KEY = "link";
	public static final String TITLE_KEY = "title";

	private LinearLayout mainLayout;
	private ImageView backBt;
	private TextView titleView;
	private WebView webView;

	private String link;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shake_history);
		initUI();
		// Must follow initUI, because it writes into titleView.
		getBundleData();
		loadUrl();
	}

	@Override
	protected void onResume() {
		super.onResume();
		BackgroundUtil.getInstance().changeBg(mainLayout);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the WebView's native resources once the screen is gone.
		webView.destroy();
	}

	private void initUI() {
		mainLayout = (LinearLayout) findViewById(R.id.main);
		backBt = (ImageView) findViewById(R.id.backBt);
		titleView = (TextView) findViewById(R.id.titleView);
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// Links open inside this page rather than in a browser.
		webView.setWebViewClient(new WebViewClient());
		backBt.setOnClickListener(this);
	}

	private void getBundleData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			link = bundle.getString(LINK_KEY);
			String title = bundle.getString(TITLE_KEY);
			// An empty or missing title leaves the layout's default text in place.
			if (!TextUtils.isEmpty(title)) {
				titleView.setText(title);
			}
		}
	}

	private void loadUrl() {
		// Without a link nothing loads, and the page stays blank.
		if (TextUtils.isEmpty(link)) {
			return;
		}
		if (!WebUtil.isConnected(this)) {
			// When offline, only a message is shown; the page is not loaded again later.
			showMsg("没有可用的网络连接");
		} else {
			webView.loadUrl(link);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the page history first and leaves the screen only from the first page.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.backBt:
				// The on-screen back button closes the screen at once, unlike the hardware back
				// key, which walks the page history first.
				finishActivity();
				break;
			default:
				break;
		}
	}
}
