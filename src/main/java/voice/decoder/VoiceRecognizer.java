package voice.decoder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;

/**
 * 录音并提取声纹：start 后在独立线程中以 8000 Hz 单声道 16 位 PCM 录音，每 512 个采样（64 ms）
 * 为一帧，记录该帧在 4 个频段中最强的频点，作为粗略的声音特征。
 */
public class VoiceRecognizer {
	private static final String TAG = "VoiceRecognizer";

	public static final int SAMPLE_RATE = 8000;
	private static final int CHANNEL = AudioFormat.CHANNEL_IN_MONO;
	private static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;
	/** 每帧采样数，须为 2 的幂 */
	private static final int FRAME_SIZE = 512;
	/** 频段边界（FFT 频点序号，每点 15.625 Hz）：250-500、500-1000、1000-2000、2000-3500 Hz */
	private static final int[] BANDS = { 16, 32, 64, 128, 224 };
	/** 每帧特征字节数，每个频段一个 */
	private static final int PEAKS_PER_FRAME = BANDS.length - 1;
	/** 调用方取的最长声纹（秒）：录满即自行结束录音，释放麦克风 */
	private static final int MAX_SECONDS = 15;

	private VoiceRecognizerListener listener;
	private Recording recording;

	public void setListener(VoiceRecognizerListener listener) {
		this.listener = listener;
	}

	/**
	 * 开始录音。已在录音时先停止上次录音并丢弃其数据，重新开始计时。
	 */
	public synchronized void start() {
		if (recording != null) {
			recording.finish();
		}
		recording = new Recording();
		recording.start();
	}

	/**
	 * 停止录音；已录的数据保留，getVoicePattern 仍可使用。
	 */
	public synchronized void stop() {
		if (recording != null) {
			recording.running = false;
		}
	}

	/**
	 * 取录音开始后前 seconds 秒的声纹；录得不足时取已录的全部。
	 */
	public VoicePattern getVoicePattern(int seconds) {
		Recording current;
		synchronized (this) {
			current = recording;
		}
		byte[] peaks = new byte[0];
		if (current != null) {
			int frames = seconds * SAMPLE_RATE / FRAME_SIZE;
			peaks = current.getPeaks(frames * PEAKS_PER_FRAME);
		}
		return new VoicePattern(Base64.encodeToString(peaks, Base64.NO_WRAP));
	}

	/**
	 * 一次录音：自己的线程、AudioRecord 和特征数据，旧录音的线程不会写入新录音。
	 */
	private class Recording extends Thread {
		volatile boolean running = true;
		private final ByteArrayOutputStream peaks = new ByteArrayOutputStream();

		Recording() {
			super("VoiceRecognizer");
		}

		synchronized byte[] getPeaks(int length) {
			byte[] all = peaks.toByteArray();
			if (all.length <= length) {
				return all;
			}
			byte[] part = new byte[length];
			System.arraycopy(all, 0, part, 0, length);
			return part;
		}

		/** 停止并等待录音线程释放麦克风，以便新的录音能打开它 */
		void finish() {
			running = false;
			try {
				join(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}

		@Override
		public void run() {
			int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL, ENCODING);
			if (bufferSize < FRAME_SIZE * 2 * 4) {
				bufferSize = FRAME_SIZE * 2 * 4;
			}
			AudioRecord audioRecord;
			try {
				audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, CHANNEL, ENCODING, bufferSize);
			} catch (RuntimeException e) {
				Log.e(TAG, "cannot create AudioRecord", e);
				return;
			}
			try {
				if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
					Log.e(TAG, "AudioRecord not initialized");
					return;
				}
				audioRecord.startRecording();
				short[] frame = new short[FRAME_SIZE];
				int filled = 0;
				while (running) {
					int read = audioRecord.read(frame, filled, FRAME_SIZE - filled);
					if (read < 0) {
						Log.e(TAG, "AudioRecord read error " + read);
						break;
					}
					filled += read;
					if (filled == FRAME_SIZE) {
						filled = 0;
						byte[] framePeaks = framePeaks(frame);
						if (!running) {
							break;
						}
						synchronized (this) {
							peaks.write(framePeaks, 0, framePeaks.length);
						}
						VoiceRecognizerListener l = listener;
						if (l != null) {
							l.onPatternPeak(Base64.encodeToString(framePeaks, Base64.NO_WRAP));
						}
						if (peaks.size() >= MAX_SECONDS * SAMPLE_RATE / FRAME_SIZE * PEAKS_PER_FRAME) {
							break;
						}
					}
				}
				audioRecord.stop();
			} catch (RuntimeException e) {
				Log.e(TAG, "recording failed", e);
			} finally {
				audioRecord.release();
			}
		}
	}

	/**
	 * 一帧的特征：对加 Hann 窗的采样做 FFT，每个频段取幅度最大的频点序号（0-255）。
	 */
	static byte[] framePeaks(short[] frame) {
		int n = frame.length;
		double[] re = new double[n];
		double[] im = new double[n];
		for (int i = 0; i < n; i++) {
			double window = 0.5 - 0.5 * Math.cos(2 * Math.PI * i / (n - 1));
			re[i] = frame[i] * window;
		}
		fft(re, im);
		byte[] result = new byte[PEAKS_PER_FRAME];
		for (int b = 0; b < PEAKS_PER_FRAME; b++) {
			int best = BANDS[b];
			double bestPower = -1;
			for (int k = BANDS[b]; k < BANDS[b + 1]; k++) {
				double power = re[k] * re[k] + im[k] * im[k];
				if (power > bestPower) {
					bestPower = power;
					best = k;
				}
			}
			result[b] = (byte) best;
		}
		return result;
	}

	/** 原地基 2 FFT，长度须为 2 的幂 */
	private static void fft(double[] re, double[] im) {
		int n = re.length;
		for (int i = 1, j = 0; i < n; i++) {
			int bit = n >> 1;
			for (; (j & bit) != 0; bit >>= 1) {
				j ^= bit;
			}
			j ^= bit;
			if (i < j) {
				double t = re[i];
				re[i] = re[j];
				re[j] = t;
				t = im[i];
				im[i] = im[j];
				im[j] = t;
			}
		}
		for (int len = 2; len <= n; len <<= 1) {
			double angle = -2 * Math.PI / len;
			double wRe = Math.cos(angle);
			double wIm = Math.sin(angle);
			for (int i = 0; i < n; i += len) {
				double curRe = 1;
				double curIm = 0;
				for (int j = 0; j < len / 2; j++) {
					int a = i + j;
					int b = i + j + len / 2;
					double vRe = re[b] * curRe - im[b] * curIm;
					double vIm = re[b] * curIm + im[b] * curRe;
					re[b] = re[a] - vRe;
					im[b] = im[a] - vIm;
					re[a] += vRe;
					im[a] += vIm;
					double nextRe = curRe * wRe - curIm * wIm;
					curIm = curRe * wIm + curIm * wRe;
					curRe = nextRe;
				}
			}
		}
	}
}
