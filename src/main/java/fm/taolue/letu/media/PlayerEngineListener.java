/*
 * Events the engine sends to the UI: play, pause, resume and stop, progress and duration in
 * seconds, buffering percent, and stream errors.
 */
package fm.taolue.letu.media;

import fm.taolue.letu.object.PlayObject;

public interface PlayerEngineListener {
	//播放器停止..
	void onPlayerStop();
	//播放暂停...
	void onTrackPause();
	//开始播放...控制UI..
	void onTrackPlay(PlayObject trackInfo);
	//播放进度条，
	void onTrackProgress(int progress, int pDuration);
	//再次播放..
	void onTrackResumePlaying();
	//缓冲进度条控制..
	void onTrackBuffering(int buffedPosition);
	//错误回调..
	void onTrackStreamError();
}
