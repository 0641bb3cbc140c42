/*
 * startRecord creates the folder and sets up a MediaRecorder for AMR-NB microphone audio with the
 * 60-second and 1 MB limits. It starts the recorder, then posts volumeUpdater every 100 ms on the
 * main-thread handler. A recording ends in one of three ways: stopRecord from the caller, onInfo
 * when a limit is hit, or onError. Each ends through release, which clears the recording flag and
 * cancels the volume updates before stopping the recorder. Every entry point checks the recording
 * flag first, so a late callback after a stop does nothing, while filePath stays set so deleteFile
 * can still remove the file.
 */
package fm.taolue.letu.util;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import fm.taolue.letu.factory.FileUtilsFactory;

import java.io.File;
import java.io.IOException;

/**
 * 录音: records voice from the microphone into an AMR file under savePath, named by the user id
 * and the start time, and reports its progress to an OnRecordListener. Start and stop it on the
 * main thread; the listener is called there too.
 */
public class MediaRecorderUtil implements MediaRecorder.OnInfoListener, MediaRecorder.OnErrorListener {
	// 最长录音时间 60秒
	public static final int MAX_DURATION = 60 * 1000;
	// 录音文件最大 1M
	public static final long MAX_FILE_SIZE = 1024 * 1024;
	// 音量刷新间隔
	private static final int VOLUME_INTERVAL = 100;
	// getMaxAmplitude's largest value
	private static final int MAX_AMPLITUDE = 32767;

	public interface OnRecordListener {
		void onStartRecord();

		/**
		 * The loudness since the last update, 0-100.
		 */
		void onUpdateVolume(int volume);

		/**
		 * The recording reached MAX_DURATION and was stopped and thrown away.
		 */
		void onRecordTimeout();

		/**
		 * The recording reached MAX_FILE_SIZE and was stopped and thrown away.
		 */
		void onMaxFileSizeReached();

		void onError();

		void onFailCreateDirectory();

		/**
		 * A kept recording: its length in milliseconds and its file.
		 */
		void onStopRecord(long recordingTime, String savePath);
	}

	private String savePath;
	private String userId;
	private OnRecordListener onRecordListener;
	private MediaRecorder mediaRecorder;
	private String filePath;
	private long startTime;
	private boolean recording;
	private Handler handler = new Handler(Looper.getMainLooper());

	private Runnable volumeUpdater = new Runnable() {
		@Override
		public void run() {
			if (recording && mediaRecorder != null) {
				int volume;
				try {
					// Multiplying before dividing keeps integer precision; for example, a peak of
					// 16384 gives 16384 * 100 / 32767 = 50. A recorder in the wrong state can
					// throw here, and that tick then reports silence.
					volume = mediaRecorder.getMaxAmplitude() * 100 / MAX_AMPLITUDE;
				} catch (RuntimeException e) {
					volume = 0;
				}
				if (onRecordListener != null) {
					onRecordListener.onUpdateVolume(Math.min(100, Math.max(0, volume)));
				}
				// The updater reposts itself only while recording is true, so clearing the flag or
				// removing the callback in release ends the loop.
				handler.postDelayed(this, VOLUME_INTERVAL);
			}
		}
	};

	/**
	 * @param savePath
	 *            the folder for the recordings, ending with "/"
	 * @param userId
	 *            starts each file's name
	 */
	public MediaRecorderUtil(String savePath, String userId) {
		this.savePath = savePath;
		this.userId = userId;
	}

	public void setOnRecordListener(OnRecordListener onRecordListener) {
		this.onRecordListener = onRecordListener;
	}

	public boolean isRecording() {
		return recording;
	}

	/**
	 * Starts a new recording; does nothing while one is running.
	 */
	public void startRecord() {
		if (recording) {
			return;
		}
		// If the folder cannot be made, startRecord returns before any recorder exists, so there
		// is nothing to free.
		if (!FileUtilsFactory.getFileUtilsInstance().mkdirs(savePath, true)) {
			if (onRecordListener != null) {
				onRecordListener.onFailCreateDirectory();
			}
			return;
		}
		// The file name is userId, an underscore, the start time in milliseconds, then .amr; for
		// example, user 42 gives "42_" followed by that number and ".amr" inside savePath.
		filePath = new File(savePath, userId + "_" + System.currentTimeMillis() + ".amr").getAbsolutePath();
		mediaRecorder = new MediaRecorder();
		try {
			// MediaRecorder requires this order: source, format, encoder and output file, then
			// prepare before start. A call out of order throws IllegalStateException, which the
			// RuntimeException branch catches.
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mediaRecorder.setOutputFile(filePath);
			mediaRecorder.setMaxDuration(MAX_DURATION);
			mediaRecorder.setMaxFileSize(MAX_FILE_SIZE);
			mediaRecorder.setOnInfoListener(this);
			mediaRecorder.setOnErrorListener(this);
			mediaRecorder.prepare();
			mediaRecorder.start();
		} catch (IOException e) {
			e.printStackTrace();
			fail();
			return;
		} catch (RuntimeException e) {
			// no microphone, or no permission to use it
			e.printStackTrace();
			fail();
			return;
		}
		// startTime and recording are set only after start succeeds, so a failed start leaves the
		// object idle and startRecord can be called again.
		startTime = SystemClock.elapsedRealtime();
		recording = true;
		if (onRecordListener != null) {
			onRecordListener.onStartRecord();
		}
		handler.postDelayed(volumeUpdater, VOLUME_INTERVAL);
	}

	/**
	 * Stops the running recording; with save the listener gets its length and file, without it
	 * the file is deleted. Does nothing when no recording is running.
	 */
	public void stopRecord(boolean save) {
		if (!recording) {
			return;
		}
		// The length uses elapsedRealtime, so wall-clock changes do not affect it, and it is taken
		// before release so the time spent stopping is not counted.
		long recordingTime = SystemClock.elapsedRealtime() - startTime;
		if (!release()) {
			// stop right after start has no data: the file is unusable
			deleteFile();
			if (onRecordListener != null) {
				onRecordListener.onError();
			}
			return;
		}
		if (save) {
			if (onRecordListener != null) {
				onRecordListener.onStopRecord(recordingTime, filePath);
			}
		} else {
			deleteFile();
		}
	}

	@Override
	public void onInfo(MediaRecorder mr, int what, int extra) {
		if (!recording) {
			return;
		}
		// Reaching a limit ends the recording as a failure: the file is deleted and the listener
		// gets only the matching event, never onStopRecord.
		if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
			release();
			deleteFile();
			if (onRecordListener != null) {
				onRecordListener.onRecordTimeout();
			}
		} else if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
			release();
			deleteFile();
			if (onRecordListener != null) {
				onRecordListener.onMaxFileSizeReached();
			}
		}
	}

	@Override
	public void onError(MediaRecorder mr, int what, int extra) {
		if (!recording) {
			return;
		}
		// release runs first so the volume loop is cancelled and stop is attempted; fail then
		// finds mediaRecorder null and only deletes the file and reports onError.
		release();
		fail();
	}

	/**
	 * Stops and frees the recorder; false when stopping failed.
	 */
	private boolean release() {
		// The flag and the posted updater are cleared before stop, so an exception from stop
		// cannot leave the volume loop running.
		recording = false;
		handler.removeCallbacks(volumeUpdater);
		boolean stopped = true;
		if (mediaRecorder != null) {
			try {
				mediaRecorder.stop();
			} catch (RuntimeException e) {
				stopped = false;
			}
			// release is called whether or not stop succeeded, and the field is set to null so
			// later calls skip the recorder.
			mediaRecorder.release();
			mediaRecorder = null;
		}
		return stopped;
	}

	/**
	 * Used when start failed or an error was reported: frees the recorder without calling stop,
	 * then deletes whatever file was begun.
	 */
	private void fail() {
		recording = false;
		if (mediaRecorder != null) {
			mediaRecorder.release();
			mediaRecorder = null;
		}
		deleteFile();
		if (onRecordListener != null) {
			onRecordListener.onError();
		}
	}

	private void deleteFile() {
		if (filePath != null) {
			new File(filePath).delete();
		}
	}
}
