/*
 * A playback bar view that inflates its layout, reflects the player state kept in
 * MyRadioApplication, and controls PlayerService by sending it play, pause or resume intents. The
 * host screen calls initController first: it picks which of the two seek bars is active
 * (dragSeekBar) and fills in the current item. Player callbacks such as trackPlay, trackProgress,
 * trackBuffering, trackPause and playerStop then update the button icon, the active seek bar and
 * the status label. Taps on the bar open a detail screen or a host callback, and dragging the
 * active seek bar seeks the current player. A Visualizer and an Equalizer are attached to the
 * player's audio session to feed the VisualizerView.
 */
package fm.taolue.letu.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.ImageLoader;

import fm.taolue.letu.R;
import fm.taolue.letu.activity.NewCategoryDetail;
import fm.taolue.letu.activity.RadioDetail;
import fm.taolue.letu.media.PlayerObject;
import fm.taolue.letu.media.PlayerStatus;
import fm.taolue.letu.object.CacheData;
import fm.taolue.letu.object.Category;
import fm.taolue.letu.object.PlayObject;
import fm.taolue.letu.object.Radio;
import fm.taolue.letu.object.RadioProgram;
import fm.taolue.letu.object.Track;
import fm.taolue.letu.service.PlayerService;
import fm.taolue.letu.util.MyRadioApplication;
import fm.taolue.letu.util.PublicFunction;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cylenor.sdk.network.WebUtil;

/**
 * Acts as its own seek bar listener; initController registers it on whichever seek bar is active.
 */
public class Playbar extends RelativeLayout implements SeekBar.OnSeekBarChangeListener {
	protected TextView trackName, categoryName, radioLive;
	protected SeekBar seekBar, seekBar2;
	protected ImageView playbarPlay, playbarList, playingCoverView;
	protected AutoScaleTextView radioNameView, radioNameView2;
	protected RelativeLayout playBarLayout;
	protected VisualizerView visualizerView;
	private ImageLoader imageLoader;
	private List<CacheData> playList;
	private PlaybarClick playbarClick;
	public static final int TRACK_LIST_CODE = 1;
	/**
	 * Item chosen by play(), or the current radio program found by updatePlayBar; play compares
	 * its id with the playing track id to choose the action.
	 */
	private PlayObject curPlayObject;
	private PlaybarLayoutClick playbarLayoutClick;
	private Context context;
	/**
	 * Replaced on each captureAudio call and null when there is no player or creating the effect
	 * throws, so trackPlay and pause check for null before disabling it.
	 */
	private Visualizer mVisualizer;
	private Equalizer mEqualizer;

	/**
	 * The layout is inflated before initUI because initUI looks its children up by id;
	 * captureAudio then tries to attach to any player that already exists.
	 */
	public Playbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		LayoutInflater.from(context).inflate(R.layout.play_bar, this, true);
		initUI();
		captureAudio();
	}

	/**
	 * Shows the pause icon, so the next tap pauses, and shows the status label again for the
	 * current list type.
	 */
	public void trackResumePlaying() {
		if (playbarPlay != null) {
			playbarPlay.setImageResource(R.drawable.playbar_pause_bt_selector);
		}
		hideLiveView(true);
	}

	/**
	 * Resets only the seek bar chosen by initController, since the other one is hidden. The old
	 * Visualizer is disabled and a new one is built, because the new item may come with a
	 * different player or audio session.
	 */
	public void trackPlay(PlayObject track) {
		if (playbarPlay != null) {
			playbarPlay.setImageResource(R.drawable.playbar_pause_bt_selector);
		}
		if (dragSeekBar) {
			if (seekBar2 != null) {
				seekBar2.setProgress(0);
				seekBar2.setSecondaryProgress(0);
			}
		} else {
			if (seekBar != null) {
				seekBar.setProgress(0);
				seekBar.setSecondaryProgress(0);
			}
		}
		if (mVisualizer != null) {
			mVisualizer.setEnabled(false);
		}
		captureAudio();
		updatePlayBar(track, true);
	}

	/**
	 * Playing position read on a play-button tap; -1 means there is no position, and the tap
	 * handler then does nothing.
	 */
	private int curPlayPosition = -1;
	/**
	 * Set to false while the user drags a seek bar, so progress callbacks do not move the thumb
	 * under the finger; onStartTrackingTouch clears it and onStopTrackingTouch restores it.
	 */
	private boolean enableChangeSeekBar = true;
	/**
	 * Seek target in the player's duration units, computed in onProgressChanged and used in
	 * onStopTrackingTouch.
	 */
	private int seekbarProgress = 0;

	/**
	 * Maps elapsed time onto the seek bar's scale: with max 100, 30 of 120 seconds gives
	 * 100*30/120 = 25. Multiplying before dividing keeps integer precision, and a zero duration is
	 * skipped to avoid division by zero. Updates are also skipped while the user drags.
	 */
	public void trackProgress(int currentSeconds, int trackDuration) {
		if (enableChangeSeekBar && trackDuration != 0) {
			if (dragSeekBar) {
				if (seekBar2 != null) {
					seekBar2.setProgress(seekBar2.getMax() * currentSeconds / trackDuration);
				}
			} else {
				if (seekBar != null) {
					seekBar.setProgress(seekBar.getMax() * currentSeconds / trackDuration);
				}
			}
		}
	}

	/**
	 * The value is applied as it is, so callers must pass it on the seek bar's own scale. It is
	 * also stored in the application, so updatePlayBar can restore it later.
	 */
	public void trackBuffering(int progress) {
		if (dragSeekBar) {
			if (seekBar2 != null) {
				seekBar2.setSecondaryProgress(progress);
			}
		} else {
			if (seekBar != null) {
				seekBar.setSecondaryProgress(progress);
			}
		}
		MyRadioApplication.getInstance().setBufferingProgress(progress);
	}

	/**
	 * Shows the play icon, clears both progress values on the active seek bar and hides the status
	 * label.
	 */
	public void playerStop() {
		if (playbarPlay != null) {
			playbarPlay.setImageResource(R.drawable.playbar_bt_selector);
		}
		if (dragSeekBar) {
			if (seekBar2 != null) {
				seekBar2.setProgress(0);
				seekBar2.setSecondaryProgress(0);
			}
		} else {
			if (seekBar != null) {
				seekBar.setProgress(0);
				seekBar.setSecondaryProgress(0);
			}
		}
		hideLiveView(false);
	}

	/**
	 * Unlike playerStop, this keeps the seek bar position.
	 */
	public void trackPause() {
		if (playbarPlay != null) {
			playbarPlay.setImageResource(R.drawable.playbar_bt_selector);
		}
		hideLiveView(false);
	}

	/**
	 * Gives the same visual reset as playerStop.
	 */
	public void trackStreamError() {
		if (playbarPlay != null) {
			playbarPlay.setImageResource(R.drawable.playbar_bt_selector);
		}
		if (dragSeekBar) {
			if (seekBar2 != null) {
				seekBar2.setSecondaryProgress(0);
				seekBar2.setProgress(0);
			}
		} else {
			if (seekBar != null) {
				seekBar.setSecondaryProgress(0);
				seekBar.setProgress(0);
			}
		}
		hideLiveView(false);
	}

	public void setImageLoader(ImageLoader imageLoader) {
		this.imageLoader = imageLoader;
	}

	public void setPlaybarClick(PlaybarClick playbarClick) {
		this.playbarClick = playbarClick;
	}

	public void setPlaybarLayoutClick(PlaybarLayoutClick playbarLayoutClick) {
		this.playbarLayoutClick = playbarLayoutClick;
	}

	/**
	 * 修改播放bar名字
	 * 
	 * @param titleName
	 * @param secondName
	 */
	public void setPlaybarName(String titleName, String secondName) {
		trackName.setText(titleName);
		categoryName.setText(secondName);
	}

	/**
	 * Must run after inflation: it looks up the child views and wires the three click handlers.
	 */
	private void initUI() {
		playBarLayout = (RelativeLayout) findViewById(R.id.playParLayout);
		playingCoverView = (ImageView) findViewById(R.id.playingCoverView);
		categoryName = (TextView) findViewById(R.id.B);
		trackName = (TextView) findViewById(R.id.A);
		radioLive = (TextView) findViewById(R.id.radioLive);
		playbarPlay = (ImageView) findViewById(R.id.playbarPlay);
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		seekBar2 = (SeekBar) findViewById(R.id.seekBar2);
		playbarList = (ImageView) findViewById(R.id.playbarList);
		visualizerView = (VisualizerView) findViewById(R.id.visualizerView);

		radioNameView = (AutoScaleTextView) findViewById(R.id.radioNameView);
		radioNameView2 = (AutoScaleTextView) findViewById(R.id.radioNameView2);

		// With no host callback, the tap opens a detail screen chosen by the type of the first
		// item in the application's play list. A Track list opens NewCategoryDetail with a
		// Category built from the list and the playing position. Any other list opens RadioDetail
		// with the saved radio list and the playing radio color stored under key 0. A null list
		// does nothing.
		playBarLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (playbarLayoutClick != null) {
					playbarLayoutClick.onPlaybarLayoutClick();
				} else {
					List<? extends PlayObject> playList = MyRadioApplication.getInstance().getPlayList();
					if (null != playList) {
						PlayObject object = playList.get(0);
						if (object instanceof Track) {
							int position = MyRadioApplication.getInstance().getPlayingPosition();
							Category category = new Category();
							category.setName(playList.get(0).getCategoryName());
							category.setTrackList((List<Track>) playList);
							Intent intent = new Intent(context, NewCategoryDetail.class);
							intent.putExtra("category", category);
							MyRadioApplication.getInstance().setViewPosition(position);
							intent.putExtra("comfromCode", 7);
							startActivity(intent);
						} else {
							MyRadioApplication.getInstance().setViewPosition(0);
							List<CacheData> radioList = MyRadioApplication.getInstance().getMyPlayList();
							Intent intent = new Intent(context, RadioDetail.class);
							intent.putExtra("radio", (Serializable) radioList);
							Map<Integer, Integer> map = new HashMap<Integer, Integer>();
							map.put(0, MyRadioApplication.getInstance().getPlayingRadioColor());
							intent.putExtra("colorMap", (Serializable) map);
							intent.putExtra("comfromCode", 7);
							startActivity(intent);
						}
					}
				}

			}
		});

		// While the application reports playing, a PAUSING status sends resume and any other
		// status sends pause. Otherwise the last playing position is replayed through play(). A
		// null saved list only shows a toast. The playList field is refreshed on every tap.
		playbarPlay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				playList = MyRadioApplication.getInstance().getMyPlayList();
				if (playList == null) {
					Toast.makeText(context, "没有播放列表，请添加！", Toast.LENGTH_SHORT).show();
				} else {
					if (MyRadioApplication.getInstance().isPlaying()) {
						final PlayerStatus status = MyRadioApplication.getInstance().getPlayerStatus();
						if (status == PlayerStatus.PAUSING) {
							startPlayerService("resume");
						} else {
							startPlayerService("pause");
						}
					} else {
						curPlayPosition = MyRadioApplication.getInstance().getPlayingPosition();
						if (curPlayPosition != -1 && playList != null) {
							play(curPlayPosition);
						}
					}
				}
			}
		});

		// Hands the host the playList field as last set by initController, a play tap or
		// updatePlayBar; playbarClick must be set before the first tap.
		playbarList.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				playbarClick.OnPlaybarClick(playList);
			}
		});
	}

	/**
	 * True makes seekBar2 the active bar and false makes seekBar active; every progress update
	 * reads it so that only the visible bar changes.
	 */
	private boolean dragSeekBar = false;

	/**
	 * Call after construction. A playing track is shown as playing. Otherwise the item at the
	 * playing position in the play list is shown as not playing. With neither, the bar is hidden
	 * (GONE when needGone, otherwise INVISIBLE, which keeps its space) and its views are reset.
	 */
	public void initController(boolean needGone, boolean dragSeekBar) {
		this.dragSeekBar = dragSeekBar;
		if (dragSeekBar) {
			seekBar.setVisibility(View.GONE);
			seekBar2.setVisibility(View.VISIBLE);
			this.seekBar2.setOnSeekBarChangeListener(this);
		} else {
			seekBar.setVisibility(View.VISIBLE);
			seekBar2.setVisibility(View.GONE);
			this.seekBar.setOnSeekBarChangeListener(this);
		}
		playList = MyRadioApplication.getInstance().getMyPlayList();
		PlayObject playingTrack = MyRadioApplication.getInstance().getPlayingTrack();
		// This local list of PlayObjects shadows the playList field, which holds CacheData and is
		// refreshed just above.
		List<PlayObject> playList = MyRadioApplication.getInstance().getPlayList();
		this.setVisibility(View.VISIBLE);
		if (null != playingTrack) {
			updatePlayBar(playingTrack, true);
		} else if (null != playList) {
			int position = MyRadioApplication.getInstance().getPlayingPosition();
			updatePlayBar(playList.get(position), false);
		} else {
			if (needGone) {
				this.setVisibility(View.GONE);
			} else {
				this.setVisibility(View.INVISIBLE);
			}
			radioLive.setVisibility(View.GONE);
			radioNameView.setVisibility(View.GONE);
			radioNameView2.setVisibility(View.GONE);
			categoryName.setText("");
			trackName.setText("");
			playingCoverView.setImageResource(R.drawable.default_photo);
			playbarPlay.setImageResource(R.drawable.playbar_bt_selector);
			seekBar.setSecondaryProgress(0);
		}

	}

	/**
	 * Builds a Visualizer and an Equalizer on the current player's audio session, and hands the
	 * Visualizer to visualizerView before enabling it. If creating the effects throws a
	 * RuntimeException, the view gets null and has nothing to draw from.
	 */
	public void captureAudio() {
		PlayerObject player = MyRadioApplication.getInstance().getCurrentPlayer();
		if (null != player) {
			try {
				mVisualizer = new Visualizer(player.getAudioSessionId());
				mEqualizer = new Equalizer(0, player.getAudioSessionId());
				mEqualizer.setEnabled(true);
				visualizerView.setVisualizer(mVisualizer);
				mVisualizer.setEnabled(true);
				visualizerView.postInvalidate();
			} catch (RuntimeException e) {
				visualizerView.setVisualizer(null);
				mVisualizer = null;
			}
		} else {
			visualizerView.setVisualizer(null);
			mVisualizer = null;
		}
	}

	/**
	 * Fills the bar for one item. For a RadioProgram, the first saved play-list entry is cast to
	 * Radio; its program list gives the current program name through
	 * PublicFunction.getRadioProgram. Without a cover URL, the channel name is drawn over the
	 * background color picked by the playing radio color index. Other items show their own name
	 * and the playing label. isPlaying then sets the button icon and the buffering progress.
	 */
	private void updatePlayBar(PlayObject playObject, boolean isPlaying) {
		categoryName.setText(playObject.getCategoryName());
		if (playObject instanceof RadioProgram) {
			radioLive.setText(" 直播中 ");
			radioLive.setVisibility(View.VISIBLE);
			// Loads the saved list when the field is still empty, because the Radio casts below
			// read its first entry.
			if (playList == null) {
				playList = MyRadioApplication.getInstance().getMyPlayList();
			}
			List<RadioProgram> programList = ((Radio) playList.get(0)).getRadioProgramList();
			if (null != programList) {
				curPlayObject = PublicFunction.getRadioProgram(programList);
				trackName.setText(curPlayObject.getPlayObjectName());
			} else {
				trackName.setText("未知");
			}

			if (playObject.getCoverUrl() != null) {
				imageLoader.displayImage(playObject.getCoverUrl(), this.playingCoverView, MyRadioApplication
						.getInstance().getDisplayImageOptions(), null);
			} else {
				this.playingCoverView.setImageResource(R.drawable.radio_play_bg);
				int colorIndex = MyRadioApplication.getInstance().getPlayingRadioColor();
				playingCoverView.setBackgroundResource(MyRadioApplication.getInstance().backGroundColors[colorIndex]);
				String name = ((Radio) playList.get(0)).getChannel();
				if (name == null || name.trim().isEmpty()) {
					radioNameView.setText("0_0");
					radioNameView.setVisibility(View.VISIBLE);
					radioNameView2.setVisibility(View.GONE);
				} else {

					// Takes the leading run of ASCII letters. For "FM97" the match is "FM" and the
					// rest, "97", goes to the second view. For "97FM" the pattern matches an empty
					// string at index 0, so the first view gets blank text and the whole name goes
					// to the second view.
					Pattern pattern = Pattern.compile("[a-zA-Z]*");
					Matcher matcher = pattern.matcher(name);
					if (matcher.find()) {
						String result = name.substring(matcher.group().length());
						radioNameView.setText(matcher.group());
						radioNameView.setVisibility(View.VISIBLE);
						radioNameView2.setText(result);
						radioNameView2.setVisibility(View.VISIBLE);
					} else {
						radioNameView.setText(name);
						radioNameView.setVisibility(View.VISIBLE);
						radioNameView2.setVisibility(View.GONE);
					}
				}
			}
		} else {
			trackName.setText(playObject.getPlayObjectName());
			radioLive.setText(" 播放中 ");
			radioLive.setVisibility(View.VISIBLE);
			radioNameView.setVisibility(View.GONE);
			radioNameView2.setVisibility(View.GONE);
			if (playObject.getCoverUrl() != null) {
				imageLoader.displayImage(playObject.getCoverUrl(), this.playingCoverView, MyRadioApplication
						.getInstance().getDisplayImageOptions(), null);
			} else {
				this.playingCoverView.setImageResource(R.drawable.default_photo);
			}
		}

		// Even when playing, a PAUSING status shows the play icon and hides the label; the
		// buffered amount saved by trackBuffering is restored.
		if (isPlaying) {
			final PlayerStatus status = MyRadioApplication.getInstance().getPlayerStatus();
			if (status == PlayerStatus.PAUSING) {
				playbarPlay.setImageResource(R.drawable.playbar_bt_selector);
				hideLiveView(false);
			} else {
				playbarPlay.setImageResource(R.drawable.playbar_pause_bt_selector);
			}
			seekBar.setSecondaryProgress(MyRadioApplication.getInstance().getBufferingProgress());
		} else {
			playbarPlay.setImageResource(R.drawable.playbar_bt_selector);
			seekBar.setSecondaryProgress(0);
			hideLiveView(false);
		}
	}

	/**
	 * True shows the label and false hides it. The text depends on whether the first play-list
	 * item is a RadioProgram (live text) or a Track (playing text). A null list or another item
	 * type leaves the label as it is.
	 */
	private void hideLiveView(boolean isOnline) {
		List<? extends PlayObject> playList = MyRadioApplication.getInstance().getPlayList();
		if (null != playList && playList.get(0) instanceof RadioProgram) {
			if (isOnline) {
				radioLive.setText(" 直播中 ");
				radioLive.setVisibility(View.VISIBLE);
			} else {
				radioLive.setVisibility(View.GONE);
			}
		}
		if (null != playList && playList.get(0) instanceof Track) {
			if (isOnline) {
				radioLive.setText(" 播放中 ");
				radioLive.setVisibility(View.VISIBLE);
			} else {
				radioLive.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Picks the item from the first saved play-list entry. A Category gives its track at position.
	 * A Radio gives its first program; with no program list, it gives a RadioProgram built from
	 * the radio's id, name, live URL and cover.
	 */
	public void play(int position) {
		MyRadioApplication.getInstance().setViewPosition(position);

		if (playList.get(0) instanceof Category) {
			curPlayObject = ((Category) playList.get(0)).getTrackList().get(position);
		} else {
			List<RadioProgram> programList = ((Radio) playList.get(0)).getRadioProgramList();
			if (null != programList) {
				curPlayObject = programList.get(0);
			} else {
				Radio radio = (Radio) playList.get(0);
				curPlayObject = new RadioProgram(radio.getId(), radio.getName(), radio.getLiveUrl(), radio
						.getCoverUrl());
			}
		}

		String action = null;
		// An IDLE player or a different id means play. The same id means pause, or resume when the
		// status is PAUSING.
		final PlayerStatus status = MyRadioApplication.getInstance().getPlayerStatus();
		if (status == PlayerStatus.IDLE) {
			action = "play";
		} else {
			final int playingTrackId = MyRadioApplication.getInstance().getPlayingTrackId();
			if (curPlayObject.getId() != playingTrackId) {
				action = "play";
			} else if (status != PlayerStatus.PAUSING) {
				action = "pause";
			} else {
				action = "resume";
			}
		}

		// Offline, pause and resume are still sent to the service; only play is refused, with a
		// toast.
		if (WebUtil.isConnected(context)) {
			if (action.equals("play")) {
				// Records the new item's id as the playing category id and sends a StatService
				// event labelled with the category name, a dash and the track name.
				MyRadioApplication.getInstance().setPlayingCategoryId(curPlayObject.getId());
				String categoryName = curPlayObject.getCategoryName();
				String trackName = curPlayObject.getPlayObjectName();
				// 提交百度播放点击统计
				StatService.onEvent(context, "playingNormally", categoryName + "-" + trackName);
			}
			startPlayerService(action);
			// The bar is redrawn as playing right away, before the service reports back.
			updatePlayBar(curPlayObject, true);
		} else {
			if (!action.equals("play")) {
				startPlayerService(action);
			} else {
				Toast.makeText(context, "没有可用的网络连接，请稍后再试", Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * setEnabled can throw IllegalStateException when the effect cannot change state; the
	 * exception is logged and ignored.
	 */
	public void pause() {
		if (mVisualizer != null) {
			try {
				mVisualizer.setEnabled(false);
			} catch (IllegalStateException e) {
				Log.d("playbar", e.toString());
			}
		}
	}

	/**
	 * The context must be an Activity; the start is followed by a slide-in transition.
	 */
	private void startActivity(Intent intent) {
		((Activity) context).startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.base_slide_remain);
	}

	/**
	 * The command travels to PlayerService as the intent action string.
	 */
	private void startPlayerService(String action) {
		Intent intent = new Intent(context, PlayerService.class);
		intent.setAction(action);
		context.startService(intent);
	}

	public interface PlaybarClick {
		public void OnPlaybarClick(List<CacheData> playList);
	}

	public interface PlaybarLayoutClick {
		public void onPlaybarLayoutClick();
	}

	/**
	 * Only user drags during playback are turned into player units. For example, a duration of
	 * 200000 and a max of 100 with progress 25 give 200000*25/100 = 50000.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser && MyRadioApplication.getInstance().isPlaying()) {
			seekbarProgress = MyRadioApplication.getInstance().getCurrentPlayer().getDurations() * progress
					/ seekBar.getMax();
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		enableChangeSeekBar = false;
	}

	/**
	 * Seeks only if playback is still on when the finger lifts, using the last target from
	 * onProgressChanged, then lets progress updates move the bar again.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (MyRadioApplication.getInstance().isPlaying()) {
			MyRadioApplication.getInstance().getCurrentPlayer().seekTo(seekbarProgress);
		}
		enableChangeSeekBar = true;
	}
}
