/*
 * Shows a full-screen share popup with three buttons that forward taps to a ShareListener, one
 * method per target. A touch released outside the panel view dismisses the popup. The panel is
 * kept in a field so the touch listener reads its bounds without a fresh lookup. The isPlayer flag
 * only decides whether the bottom slide animation is used.
 */
package fm.taolue.letu.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import fm.taolue.letu.R;

/**
 * ClassName:SharePopupWindow <br/>
 * Description: 分享窗口.<br/>
 */
public class SharePopupWindow extends PopupWindow implements View.OnClickListener {
    private MyImageButton weixinBt;
    private MyImageButton momentsBt;
    private MyImageButton weiboBt;
    private View mShareView;
    private LinearLayout mainLayout;
    private ShareListener shareListener;

    @SuppressLint("InflateParams")
    public SharePopupWindow(Context context, ShareListener shareListener, boolean isPlayer) {
        super();
        this.shareListener = shareListener;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mShareView = inflater.inflate(R.layout.share_window, null);

        mainLayout = (LinearLayout) mShareView.findViewById(R.id.mainLayout);
        weiboBt = (MyImageButton) mShareView.findViewById(R.id.weiboBt);
        weixinBt = (MyImageButton) mShareView.findViewById(R.id.weixinBt);
        momentsBt = (MyImageButton) mShareView.findViewById(R.id.momentsBt);

        weiboBt.setOnClickListener(this);
        weixinBt.setOnClickListener(this);
        momentsBt.setOnClickListener(this);

        setContentView(mShareView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        if (isPlayer) {
            this.setAnimationStyle(R.style.AnimBottom);
        }

        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0x7f000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);

        // 添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mShareView.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {

                // These are mainLayout's edges in its parent. Only ACTION_UP is tested, so a press
                // that begins inside and ends outside still dismisses.
                int height = mainLayout.getTop();
                int y = (int) event.getY();
                int bottom = mainLayout.getBottom();
                int left = mainLayout.getLeft();
                int x = (int) event.getX();
                int right = mainLayout.getRight();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height || y > bottom || x < left || x > right) {
                        dismiss();
                    }
                }
                // All touches are consumed, so content under the popup never receives them.
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // No branch dismisses, so the popup stays open after a share unless the listener closes
        // it.
        switch (v.getId()) {
            case R.id.weiboBt:// 分享到新浪微博
                shareListener.onShareToWeibo();
                break;
            case R.id.weixinBt:// 分享到微信好友
                shareListener.onShareToWechat();
                break;
            case R.id.momentsBt:// 分享到微信朋友圈
                shareListener.onShareToWechatMoments();
                break;

        }
    }

    public interface ShareListener {
        /**
         * 分享到微信好友
         */
        void onShareToWechat();

        /**
         * 分享到微信朋友圈
         */
        void onShareToWechatMoments();

        /**
         * 分享到微博
         */
        void onShareToWeibo();

    }
}
