/*
 * Contract for an audio engine that plays a URL, stops, reports whether it is playing and notifies
 * one listener.
 */
package fm.taolue.letu.voicemedia;

public interface PlayerEngine {
	//开始播放
	abstract void play(String url);
	//停止播放
	abstract void stop();
	//是否播放
	abstract boolean isPlaying();
	//设置一个监听器
	abstract void setListener(PlayerEngineListener listener);
}
