/*
 * Base activity for screens with a floating play control that follows the player engine. On each
 * resume it puts one engine listener into the application's shared listener map, keyed by the
 * concrete subclass's simple name, and announces this with a "bind_listener" broadcast; onDestroy
 * removes that key. Each engine callback first updates the play widget's animation, when the
 * widget exists, and then calls a protected hook that subclasses override. Turn requests coming
 * back from the widget are routed to the turnToNowPlay overloads, which subclasses fill in.
 */
package fm.taolue.letu.activity;

import android.content.Intent;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.widget.RelativeLayout;

import fm.taolue.letu.media.PlayerEngineListener;
import fm.taolue.letu.object.CacheData;
import fm.taolue.letu.object.Category;
import fm.taolue.letu.object.PlayObject;
import fm.taolue.letu.util.MyRadioApplication;
import fm.taolue.letu.widget.AutoScaleTextView;
import fm.taolue.letu.widget.PlayWidget;
import fm.taolue.letu.widget.VisualizerView;

import java.util.List;

/**
 * 带播放控件的页面基类
 */
public class PlaybarFragmentActivity extends BaseDragBackFragmentActivity implements PlayWidget.TurnListener {

	private static final int TRACK_LIST_CODE = 1;
	private int curPlayPosition = -1;
	protected AutoScaleTextView radioNameView, radioNameView2;

	protected VisualizerView visualizerView;
	private PlayWidget playWidget;
	private List<CacheData> playList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on every resume so the list matches the application's current play list after
		// returning from another screen.
		playList = MyRadioApplication.getInstance().getMyPlayList();
		bindingListener();
		if (playWidget != null) {

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Uses the same simple-name key as bindingListener, so two live instances of one subclass
		// share a single entry and either one's destroy removes it.
		MyRadioApplication.getInstance().getPlayerEngineListeners().remove(this.getClass().getSimpleName());
	}

	protected void bindingListener() {
		// A later put under the same simple name replaces the earlier listener rather than adding
		// a second one.
		MyRadioApplication.getInstance().getPlayerEngineListeners().put(this.getClass().getSimpleName(), localEngineListener);

		Intent intent = new Intent();
		intent.setAction("bind_listener");
		sendBroadcast(intent);

	}

	protected void unBindListener() {
		Intent intent = new Intent();
		intent.setAction("unbind_listener");
		// The "name" extra carries the same simple-name key used when binding, so the receiver can
		// tell which entry to drop.
		intent.putExtra("name", this.getClass().getSimpleName());
		sendBroadcast(intent);
	}

	/**
	 * Creates the widget only on the first call; later calls do nothing, so the widget is added to
	 * the content view once per activity.
	 */
	public void openPlayMarker() {
		if (playWidget == null) {
			playWidget = new PlayWidget(this);
			playWidget.setTurnListener(PlaybarFragmentActivity.this);
			RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			addContentView(playWidget, mLayoutParams);
			// The image loader comes from the base activity and is set before detectPlay so the
			// widget can load images while refreshing its state.
			playWidget.setImageLoader(imageLoader);

			playWidget.detectPlay();
		}
	}

	/**
	 * Empty hooks called by the listener after any widget update; subclasses override them to
	 * react to engine events.
	 */
	protected void trackResumePlaying() {
	}

	protected void trackPlay(PlayObject track) {
	}

	protected void trackProgress(int currentSeconds, int trackDuration) {
	}

	protected void trackBuffering(int progress) {
	}

	protected void playerStop() {
	}

	protected void trackPause() {
	}

	protected void trackStreamError() {
	}

	/**
	 * Does nothing until openPlayMarker has created the widget.
	 */
	protected void playWidgetDetect() {
		if (playWidget != null) {
			playWidget.detectPlay();
		}
	}

	// 播放管理的监听事件
	private PlayerEngineListener localEngineListener = new PlayerEngineListener() {

		@Override
		public void onTrackResumePlaying() {
			if (playWidget != null) {
				// Play and resume pass (true, false), pause passes (false, false), and stop and
				// stream error pass (false, true) to controlAnima.
				playWidget.controlAnima(true, false);
			}
			PlaybarFragmentActivity.this.trackResumePlaying();
		}

		@Override
		public void onTrackPlay(PlayObject track) {
			if (playWidget != null) {
				playWidget.controlAnima(true, false);
				// On a new track the widget also re-reads the playback state, which resume does
				// not do.
				playWidget.detectPlay();
			}
			PlaybarFragmentActivity.this.trackPlay(track);
		}

		@Override
		public void onTrackProgress(int currentSeconds, int trackDuration) {
			PlaybarFragmentActivity.this.trackProgress(currentSeconds, trackDuration);
		}

		@Override
		public void onTrackBuffering(int progress) {
			PlaybarFragmentActivity.this.trackBuffering(progress);
		}

		@Override
		public void onPlayerStop() {
			if (playWidget != null) {
				playWidget.controlAnima(false, true);
			}
			PlaybarFragmentActivity.this.playerStop();
		}

		@Override
		public void onTrackPause() {
			if (playWidget != null) {
				playWidget.controlAnima(false, false);
			}
			PlaybarFragmentActivity.this.trackPause();
		}

		@Override
		public void onTrackStreamError() {
			if (playWidget != null) {
				playWidget.controlAnima(false, true);
			}

			PlaybarFragmentActivity.this.trackStreamError();
		}

	};

	/**
	 * Widget callbacks route to the turnToNowPlay overloads; the radio variant is left empty here.
	 */
	@Override
	public void onTurnListener() {
		turnToNowPlay();
	}

	@Override
	public void onTurnCategoryListener(Category category) {
		turnToNowPlay(category);
	}

	@Override
	public void onTurnRadioListener() {
	}

	
	protected void turnToNowPlay() {
		
	}
	
	protected void turnToNowPlay(Category cate) {
		
	}

	private Equalizer mEqualizer;
	private Visualizer mVisualizer;

}
