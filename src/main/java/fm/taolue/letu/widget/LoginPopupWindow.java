/*
 * A full-screen popup offering Weibo and Weixin login choices plus a cancel button. The
 * constructor inflates the layout, hides the Weixin choice when PublicFunction.checkAppAvailable
 * reports that the checked package is missing, and routes each choice to the
 * LoginPopupWindowListener. That listener can be replaced later through setLoginListener. Cancel,
 * or a touch released outside mainLayout, dismisses the popup; choosing a login option does not
 * dismiss it by itself.
 */
package fm.taolue.letu.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import fm.taolue.letu.R;
import fm.taolue.letu.util.PublicFunction;

public class LoginPopupWindow extends PopupWindow implements View.OnClickListener {
	
	public interface LoginPopupWindowListener {
		public static final int WEIXIN_LOGIN = 2;
		public static final int WEIBO_LOGIN = 1;
		public void onWeiboLogin();
		public void onWeixinLogin();
	}

	private LoginPopupWindowListener loginListener;

	private View contentView;
	private LinearLayout weiboLayout;
	private LinearLayout weixinLayout;
	private TextView cancelView;
	
	@SuppressLint("InflateParams")
	public LoginPopupWindow(Context context, LoginPopupWindowListener listener) {
		super(context);		
		loginListener = listener;
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		contentView = inflater.inflate(R.layout.login_popupwindow, null);
		weiboLayout = (LinearLayout) contentView.findViewById(R.id.weiboLayout);
		weixinLayout = (LinearLayout) contentView.findViewById(R.id.weixinLayout);
		cancelView = (TextView) contentView.findViewById(R.id.cancelView);
		
		cancelView.setOnClickListener(this);
		
		// The Weixin choice is only hidden here, never shown again, so the check applies once per
		// popup instance.
		boolean hasWechat = PublicFunction.checkAppAvailable(context, "com.tencent.mm");
		if(!hasWechat) {
			weixinLayout.setVisibility(View.GONE);
		}
		
		weiboLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The null check lets the popup be built without a listener and given one later
				// through setLoginListener; until then, taps do nothing.
				if(loginListener!=null) {
					loginListener.onWeiboLogin();
				}
			}
		});
		
		weixinLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(loginListener!=null) {
					loginListener.onWeixinLogin();
				}
			}
		});

		setContentView(contentView); 
        
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
	    
	    this.setFocusable(true);
	    // AnimBottom is used as the popup's show and hide animation style.
	    this.setAnimationStyle(R.style.AnimBottom);
	    ColorDrawable dw = new ColorDrawable(0xb0000000);
	    this.setBackgroundDrawable(dw);
	    
	    // Every touch on the content view is consumed. A release outside mainLayout's bounds
	    // dismisses the popup, the same way as cancel.
	    contentView.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int height = contentView.findViewById(R.id.mainLayout).getTop();
				int bottom = contentView.findViewById(R.id.mainLayout).getBottom();
				int left = contentView.findViewById(R.id.mainLayout).getLeft();
				int right = contentView.findViewById(R.id.mainLayout).getRight();
				int y = (int) event.getY();
				int x = (int) event.getX();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height || y > bottom || x < left || x > right) {
						dismiss();
					}
				}
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only cancelView is registered with this listener; the two login choices use their own
		// anonymous listeners.
		switch(v.getId()) {
			case R.id.cancelView:
				dismiss();
				break;
		}
	}

	public void setLoginListener(LoginPopupWindowListener listener) {
		this.loginListener = listener;
	}
}
