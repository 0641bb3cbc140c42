/*
 * Animates a TextView counting from a start number to an end number in whole steps at a steady
 * rate, and tells an optional listener when the count arrives. Callers set the start, then the
 * end, which builds the animator, then call start at once or after a delay. These calls share the
 * animator field, so start works only after setEndNumber has run.
 */
package fm.taolue.letu.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * 数字浮动效果控件
 *
 */
public class RiseNumberTextView extends TextView {

    private Context context;
    private DecimalFormat decimalFormat;
    private float startNumber;//开始数字
    private float endNumber;//结束数字
    private long duration = 1000L;//总时长
    private ValueAnimator valueAnimator;//动画对象
    private OnRiseListener onRiseListener;

    public RiseNumberTextView(Context context) {
        super(context);
        init(context);
    }

    public RiseNumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
    }

    public void setEndNumber(float endNumber) {// 终点数字
        this.endNumber = endNumber;
        // Duration is 20 ms per unit of distance: from 0 to 50 gives (50 - 0) * 20 = 1000 ms. It
        // reads startNumber at this point, so setStartNumber must be called before this method.
        duration = (long) ((endNumber - startNumber) * 20);
        // Both ends are cast to int, so an end of 2.9 animates to 2 and fractions never show.
        valueAnimator = ValueAnimator.ofInt((int) startNumber, (int) endNumber);//设置初始值和结束值
        valueAnimator.setInterpolator(new LinearInterpolator());//设置动效执行为 线性 即匀速增加
        valueAnimator.setDuration(duration);//设置动画时长
        //增加动效监听器
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                setText(valueAnimator.getAnimatedValue().toString());
                // Only the final update reports a fraction of 1.0, so the listener fires once per
                // run, after the last number is set.
                if (valueAnimator.getAnimatedFraction() >= 1.0f) {
                    if (onRiseListener != null) {
                        onRiseListener.onComplete();
                    }
                }
            }
        });
    }

    public void setStartNumber(float startNumber) {// 起始数字
        this.startNumber = startNumber;
    }


    public void start() {//动画开始启动方法
        valueAnimator.start();
    }

    public void start(long delay) {//动画开始启动方法
        // The Handler binds to the calling thread's looper, so this overload must be called on a
        // thread that has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                valueAnimator.start();
            }
        }, delay);
    }

    @Override
    protected void onFinishInflate() {//完成xml创建后执行
        super.onFinishInflate();
        decimalFormat = new DecimalFormat("##0.00");
    }

    public ValueAnimator getValueAnimator() {
        return valueAnimator;
    }

    public long getDuration() {
        return duration;
    }

    public void setOnRiseListener(OnRiseListener onRiseListener) {
        this.onRiseListener = onRiseListener;
    }

    public interface OnRiseListener {

        void onComplete();
    }


}
