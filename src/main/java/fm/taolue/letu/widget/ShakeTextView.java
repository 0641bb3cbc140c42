/*
 * Draws a bright band that sweeps across the text while running, by giving the paint a horizontal
 * gradient whose local matrix shifts with elapsed time. start and onDraw keep a 50 ms redraw loop
 * going through a posted runnable. The runnable field also marks that one redraw is already
 * pending. stop cancels the pending redraw and draws once more without the shader. The gradient
 * and matrix are rebuilt only when the measured width changes.
 */
package fm.taolue.letu.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.TextView;

public class ShakeTextView extends TextView {
    private Runnable runnable;
    private boolean running;
    private Matrix matrix;
    private LinearGradient linearGradient;
    private long timestamp;

    private int width;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        initMatrix();
    }

    public final void start() {
        running = true;
        // Posting only when nothing is pending keeps repeated start calls from stacking redraw
        // loops.
        if (runnable == null) {
            timestamp = System.nanoTime();
            postDelay();
        }
    }

    private void postDelay() {
        runnable = new WorkRuannable();
        postDelayed(runnable, 50);
    }

    public final void stop() {
        running = false;
        if (runnable != null) {
            removeCallbacks(runnable);
            runnable = null;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        getPaint().setShader(running ? linearGradient : null);
        if (running) {
            // The shift is the position within the current second times twice the width: with
            // width 300 and 250 ms elapsed, 250000000 * 600 / 1000000000 = 150 px. The gradient
            // begins at -width, so the band crosses from left of the text to past its right edge
            // once a second.
            matrix.setTranslate(((int) (((System.nanoTime() - timestamp) % 1000000000L) * (width << 1) / 1000000000L)), 0.0F);
            linearGradient.setLocalMatrix(matrix);
            // The runnable clears the field before invalidating, so while running each frame
            // schedules the next.
            if (runnable == null) {
                postDelay();
            }
        }
        super.onDraw(canvas);
    }

    public ShakeTextView(Context context) {
        super(context);
        init();
    }

    public ShakeTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public ShakeTextView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        init();
    }

    private void init() {
        width = 0;
        running = false;
        runnable = null;
        // The listener removes itself, so it builds the gradient only once, just before the first
        // draw, when a measured width exists.
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                getViewTreeObserver().removeOnPreDrawListener(this);
                initMatrix();
                return true;
            }
        });
    }

    private void initMatrix() {
        if (width != getMeasuredWidth()) {
            width = getMeasuredWidth();
            linearGradient = new LinearGradient(-width, 0.0F, 0.0F, 0.0F, new int[]{872415231, -1, 872415231},
                    new float[]{0.0F, 0.5F, 1.0F}, Shader.TileMode.CLAMP);
            matrix = new Matrix();
        }
    }

    class WorkRuannable implements Runnable {
        @Override
        public final void run() {
            invalidate();
            runnable = null;
        }
    }

}
