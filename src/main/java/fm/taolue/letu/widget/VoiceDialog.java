/*
 * Shows a translucent voice status dialog at a given offset, with a line of text and a volume bar.
 * The status text may be set before or after showing, since it is stored and applied when the view
 * is built. setVolume needs showDialog to have run first, because the progress bar is created
 * there.
 */
package fm.taolue.letu.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import fm.taolue.letu.R;

/**
 * ClassName:VoiceDialog <br/>
 * Description: 语音状态提示框.<br/>
 */
public class VoiceDialog extends Dialog {
    private LayoutInflater inflater;
    private TextView statusView;
    private ProgressBar volumeProgressbar;
    private String status;
    private Window window = null;

    public VoiceDialog(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    public VoiceDialog(Context context, int theme) {
        super(context, theme);
        inflater = LayoutInflater.from(context);
    }

    /**
     * The text is stored even before the view exists, and showDialog applies it then.
     */
    public void setStatus(String status) {
        this.status = status;
        if (status != null && statusView != null) {
            statusView.setText(status);
        }
    }

    @SuppressLint("InflateParams")
    public void showDialog(int leftMargin, int topMargin) {
        // Each call inflates a new view, so the volume bar starts again at 0.
        View view = inflater.inflate(R.layout.voice_dialog, null);
        statusView = (TextView) view.findViewById(R.id.statusView);
        volumeProgressbar = (ProgressBar) view.findViewById(R.id.volume_progressbar);
        volumeProgressbar.setProgress(0);
        if (status != null) {
            statusView.setText(status);
        }
        setContentView(view);
        windowDeploy(leftMargin, topMargin);
        setCanceledOnTouchOutside(false);
        show();
    }

    public void setVolume(int volume) {
        volumeProgressbar.setProgress(volume);
    }

    public void windowDeploy(int leftMargin, int topMargin) {
        window = getWindow(); // 得到对话框
        window.setWindowAnimations(R.style.dialogWindowAnim); // 设置窗口弹出动画
        window.setBackgroundDrawableResource(R.color.vifrification); // 设置对话框背景
        WindowManager.LayoutParams wl = window.getAttributes();
        // 设置显示位置
        wl.x = leftMargin;
        wl.y = topMargin;
        // 设置透明度
        wl.alpha = 0.7f;
        window.setAttributes(wl);
    }
}
