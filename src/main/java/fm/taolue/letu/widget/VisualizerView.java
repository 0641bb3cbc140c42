package fm.taolue.letu.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

/**
 * 频谱: draws the sound of the playing audio as a row of bars, one per low frequency band, each as
 * tall as that band is loud. It listens to the Visualizer it is given; with none it draws nothing.
 */
public class VisualizerView extends View {
	private static final int BAR_COUNT = 24;

	private byte[] fftBytes;
	private Paint barPaint = new Paint();

	private Visualizer.OnDataCaptureListener captureListener = new Visualizer.OnDataCaptureListener() {

		@Override
		public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
		}

		@Override
		public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
			fftBytes = fft;
			postInvalidate();
		}
	};

	public VisualizerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		barPaint.setAntiAlias(true);
		barPaint.setColor(0x99E8641B);
	}

	/**
	 * Listens to the visualizer's frequency data from now on; call before enabling it. null stops
	 * the drawing.
	 */
	public void setVisualizer(Visualizer visualizer) {
		fftBytes = null;
		if (visualizer != null) {
			visualizer.setDataCaptureListener(captureListener, Visualizer.getMaxCaptureRate() / 2, false, true);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		byte[] fft = fftBytes;
		if (fft == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		float barSpace = (float) getWidth() / BAR_COUNT;
		float barWidth = barSpace * 0.6f;
		int height = getHeight();
		// fft[0] and fft[1] are the real parts of the 0 Hz and the highest band; then come the
		// (real, imaginary) pairs of the bands between.
		for (int i = 0; i < BAR_COUNT; i++) {
			int k = 2 * (i + 1);
			if (k + 1 >= fft.length) {
				break;
			}
			float magnitude = (float) Math.hypot(fft[k], fft[k + 1]);
			float barHeight = Math.min(1f, magnitude / 128f) * height;
			float left = i * barSpace + (barSpace - barWidth) / 2;
			canvas.drawRect(left, height - barHeight, left + barWidth, height, barPaint);
		}
	}
}
