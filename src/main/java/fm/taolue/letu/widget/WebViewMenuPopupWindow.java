package fm.taolue.letu.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import fm.taolue.letu.R;

/**
 * 网页菜单: the web page's menu, sliding up from the bottom: open the page in the browser, copy
 * its link, or cancel. A tap outside the menu closes it; the listener closes it after a choice.
 */
public class WebViewMenuPopupWindow extends android.widget.PopupWindow implements View.OnClickListener {
	private View menuView;
	private LinearLayout mainLayout;
	private WebViewMenuListener menuListener;

	public interface WebViewMenuListener {
		void openInBrowser();

		void copyLink();
	}

	@SuppressLint("InflateParams")
	public WebViewMenuPopupWindow(Context context, WebViewMenuListener menuListener) {
		super();
		this.menuListener = menuListener;
		menuView = LayoutInflater.from(context).inflate(R.layout.webview_menu_window, null);
		mainLayout = (LinearLayout) menuView.findViewById(R.id.mainLayout);
		menuView.findViewById(R.id.openInBrowserBt).setOnClickListener(this);
		menuView.findViewById(R.id.copyLinkBt).setOnClickListener(this);
		menuView.findViewById(R.id.cancelBt).setOnClickListener(this);

		setContentView(menuView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setAnimationStyle(R.style.AnimBottom);
		setBackgroundDrawable(new ColorDrawable(0x7f000000));

		menuView.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP && event.getY() < mainLayout.getTop()) {
					dismiss();
				}
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.openInBrowserBt:
			menuListener.openInBrowser();
			break;
		case R.id.copyLinkBt:
			menuListener.copyLink();
			break;
		case R.id.cancelBt:
			dismiss();
			break;
		default:
			break;
		}
	}
}
