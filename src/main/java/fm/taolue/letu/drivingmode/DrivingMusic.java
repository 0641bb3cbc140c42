/*
 * Driving-mode music screen: it shows five category cards, loads the category list from a file
 * cache and then refreshes it from the server, and on a card tap fetches that category's tracks
 * and starts playback by sending actions to PlayerService. Playback state is shared through the
 * MyRadioApplication singleton. Its driving-playing flag, view list and view position let a
 * re-created screen restore the current track and buttons. Player events arrive through
 * localEngineListener, which is registered under the class's simple name on resume and
 * unregistered by broadcast on pause. selectedPosition indexes trackList and drives the previous
 * and next buttons.
 */
package fm.taolue.letu.drivingmode;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import cz.msebera.android.httpclient.Header;

import fm.taolue.letu.R;
import fm.taolue.letu.activity.BaseActivity;
import fm.taolue.letu.factory.FileUtilsFactory;
import fm.taolue.letu.json.TrackFactory;
import fm.taolue.letu.media.PlayerEngineListener;
import fm.taolue.letu.media.PlayerObject;
import fm.taolue.letu.media.PlayerStatus;
import fm.taolue.letu.object.PlayObject;
import fm.taolue.letu.object.Track;
import fm.taolue.letu.service.PlayerService;
import fm.taolue.letu.util.MyRadioApplication;
import fm.taolue.letu.util.MyRadioHttpClient;
import fm.taolue.letu.util.TimeHelper;
import fm.taolue.letu.widget.MyImageButton;

import java.util.List;

import org.cylenor.sdk.network.WebUtil;

public class DrivingMusic extends BaseActivity implements
		android.view.View.OnClickListener {
	// 主内容布局
	private LinearLayout contentLayout;
	private ImageView backBt;
	private TextView curTimeView;
	private LinearLayout curRecomLayout;
	private LinearLayout routineLayout1;
	private LinearLayout routineLayout2;
	private LinearLayout routineLayout3;
	private LinearLayout routineLayout4;
	private ImageView curRecomIcon;
	private ImageView routineIcon1;
	private ImageView routineIcon2;
	private ImageView routineIcon3;
	private ImageView routineIcon4;
	private TextView curRecomName;
	private TextView curRecomTime;
	private TextView routineName1;
	private TextView routineName2;
	private TextView routineName3;
	private TextView routineName4;

	// 播放列表
	private LinearLayout trackInfoLayout;
	private TextView trackInfoName;
	private MyImageButton preBt;
	private MyImageButton playControlBtn;
	private MyImageButton nextBt;

	/**
	 * Categories shown on the cards: index 0 is the featured card with a time, and indexes 1 to 4
	 * are the routine cards.
	 */
	private List<DrivingMusicType> typeList;
	/**
	 * Tracks of the chosen category, also published to the application as its view list.
	 */
	private List<? extends PlayObject> trackList;
	private DrivingMusicTypeData typeCacheData;

	/**
	 * Static, so the highlighted card survives re-creation of the activity; -1 means no card is
	 * selected. getData resets it unless driving playback is flagged.
	 */
	private static int cardPosition = -1; // 当前选中的卡片位置

	/**
	 * True from the start to the finish of the category request; getPlayListFromServer refuses to
	 * fetch tracks while it is set.
	 */
	private boolean isLoading = false; // 标识是否正在获取分类列表数据
	private int selectedPosition = 0; // 选择的音频Position
	/**
	 * Id of the category whose tracks were last requested; tapping that same card again is
	 * ignored.
	 */
	private String curPlaylistId; // 当前的List id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.driving_music);
		// initUI must run before getData, because getData may write into the views right away.
		initUI();
		getData();
	}

	/**
	 * 初始化UI
	 */
	private void initUI() {
		contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		backBt = (ImageView) findViewById(R.id.backBt);
		backBt.setOnClickListener(this);

		curRecomIcon = (ImageView) findViewById(R.id.curRecomIcon);
		routineIcon1 = (ImageView) findViewById(R.id.routineIcon1);
		routineIcon2 = (ImageView) findViewById(R.id.routineIcon2);
		routineIcon3 = (ImageView) findViewById(R.id.routineIcon3);
		routineIcon4 = (ImageView) findViewById(R.id.routineIcon4);

		curRecomName = (TextView) findViewById(R.id.curRecomName);
		curRecomTime = (TextView) findViewById(R.id.curRecomTime);

		routineName1 = (TextView) findViewById(R.id.routineName1);
		routineName2 = (TextView) findViewById(R.id.routineName2);
		routineName3 = (TextView) findViewById(R.id.routineName3);
		routineName4 = (TextView) findViewById(R.id.routineName4);

		curRecomLayout = (LinearLayout) findViewById(R.id.curRecomLayout);
		routineLayout1 = (LinearLayout) findViewById(R.id.routineLayout1);
		routineLayout2 = (LinearLayout) findViewById(R.id.routineLayout2);
		routineLayout3 = (LinearLayout) findViewById(R.id.routineLayout3);
		routineLayout4 = (LinearLayout) findViewById(R.id.routineLayout4);

		curRecomLayout.setOnClickListener(this);
		routineLayout1.setOnClickListener(this);
		routineLayout2.setOnClickListener(this);
		routineLayout3.setOnClickListener(this);
		routineLayout4.setOnClickListener(this);

		trackInfoLayout = (LinearLayout) findViewById(R.id.trackInfoLayout);
		trackInfoName = (TextView) findViewById(R.id.trackInfoName);
		curTimeView = (TextView) findViewById(R.id.curTimeView);
		playControlBtn = (MyImageButton) findViewById(R.id.playControlBtn);
		preBt = (MyImageButton) findViewById(R.id.preBt);
		nextBt = (MyImageButton) findViewById(R.id.nextBt);
		playControlBtn.setOnClickListener(this);
		preBt.setOnClickListener(this);
		nextBt.setOnClickListener(this);
	}

	/**
	 * 初始化缓存的数据
	 */
	private void getData() {
		typeCacheData = (DrivingMusicTypeData) FileUtilsFactory
				.getFileUtilsInstance().readObjectFromFile(
						DrivingMusicTypeData.CACHE_PATH);
		// If driving playback is ongoing, the selected track is restored from application state.
		// Otherwise the cached categories are shown, and with no cache only a loading indicator
		// appears.
		if (MyRadioApplication.getInstance().isDrivingPlaying()) {
			selectedPosition = MyRadioApplication.getInstance()
					.getViewPosition();
			initDisplay();
		} else if (typeCacheData != null && typeCacheData.getList() != null) {
			typeList = typeCacheData.getList();
			displayData();
		} else {
			showLoading();
		}
		if (!MyRadioApplication.getInstance().isDrivingPlaying()) {
			cardPosition = -1;
		}
		// The server refresh runs in every branch, so cached data is replaced once a non-empty
		// response arrives.
		getDataFromServer();
	}

	private void initDisplay() {
		// Restores only when cached categories exist and the cached list's size exceeds
		// selectedPosition. Otherwise the screen stays empty until the server response arrives.
		if (typeCacheData != null && typeCacheData.getList() != null
				&& typeCacheData.getList().size() - 1 >= selectedPosition) {
			typeList = typeCacheData.getList();
			displayData();
			// The track list comes from the application's view list and is indexed by the restored
			// selectedPosition.
			trackList = MyRadioApplication.getInstance().getViewList();
			trackInfoName
					.setText(trackList.get(selectedPosition).getPlayObjectName());
			PlayerObject player = MyRadioApplication.getInstance()
					.getCurrentPlayer();
			if (playControlBtn != null && player != null) {
				// PAUSING shows the play icon; any other status shows the pause icon.
				if (player.getPlayerStatus() == PlayerStatus.PAUSING)
					playControlBtn.setImageResource(R.drawable.button_play1);
				else
					playControlBtn.setImageResource(R.drawable.button_pause1);

			}
			checkPreNext();
		}
	}

	/**
	 * 显示数据
	 */
	private void displayData() {
		// Expects at least five categories; a shorter list throws IndexOutOfBoundsException at the
		// first missing index. Images load through the shared options with a placeholder icon.
		curRecomName.setText(typeList.get(0).getTitle());
		curRecomTime.setText(typeList.get(0).getTime());
		routineName1.setText(typeList.get(1).getTitle());
		routineName2.setText(typeList.get(2).getTitle());
		routineName3.setText(typeList.get(3).getTitle());
		routineName4.setText(typeList.get(4).getTitle());
		ImageLoader.getInstance().displayImage(typeList.get(0).getThumb(),
				curRecomIcon, options);
		ImageLoader.getInstance().displayImage(typeList.get(1).getThumb(),
				routineIcon1, options);
		ImageLoader.getInstance().displayImage(typeList.get(2).getThumb(),
				routineIcon2, options);
		ImageLoader.getInstance().displayImage(typeList.get(3).getThumb(),
				routineIcon3, options);
		ImageLoader.getInstance().displayImage(typeList.get(4).getThumb(),
				routineIcon4, options);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The listener is registered on every resume and unregistered on pause, so player events
		// reach only the visible screen.
		bindingListener();
		BackgroundUtil.getInstance().changeBg(contentLayout);
		// Re-applies the static cardPosition so the card highlight survives re-creation.
		setCardStatus(cardPosition);
	}

	@Override
	protected void onPause() {
		super.onPause();
		unBindListener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBt:
			this.finishActivity();
			break;

		case R.id.playControlBtn:
			onTrackPlayBtClick(selectedPosition);
			break;
		case R.id.preBt:
			preTrack();
			break;
		case R.id.nextBt:
			nextTrack();
			break;
		case R.id.curRecomLayout:
			// Because && binds tighter than ||, this skips when no categories are loaded or when
			// this card's category is the one already loaded. Otherwise it records the id and
			// fetches the tracks, passing the card index for the highlight.
			if (typeList == null || curPlaylistId != null
					&& curPlaylistId.equals(typeList.get(0).getId()))
				break;
			curPlaylistId = typeList.get(0).getId();
			getPlayListFromServer(curPlaylistId, 0);
			break;
		case R.id.routineLayout1:
			if (typeList == null || curPlaylistId != null
					&& curPlaylistId.equals(typeList.get(1).getId()))
				break;
			curPlaylistId = typeList.get(1).getId();
			getPlayListFromServer(curPlaylistId, 1);
			break;
		case R.id.routineLayout2:
			if (typeList == null || curPlaylistId != null
					&& curPlaylistId.equals(typeList.get(2).getId()))
				break;
			curPlaylistId = typeList.get(2).getId();
			getPlayListFromServer(curPlaylistId, 2);
			break;
		case R.id.routineLayout3:
			if (typeList == null || curPlaylistId != null
					&& curPlaylistId.equals(typeList.get(3).getId()))
				break;
			curPlaylistId = typeList.get(3).getId();
			getPlayListFromServer(curPlaylistId, 3);
			break;
		case R.id.routineLayout4:
			if (typeList == null || curPlaylistId != null
					&& curPlaylistId.equals(typeList.get(4).getId()))
				break;
			curPlaylistId = typeList.get(4).getId();
			getPlayListFromServer(curPlaylistId, 4);
			break;
		default:
			break;
		}
	}

	/**
	 * 从服务器获取数据
	 */
	private void getDataFromServer() {
		// Without a connection only a message is shown, and any cached display stays as it is.
		if (WebUtil.isConnected(this)) {
			String url = "http://api.radio.example/radio/getPlayList";
			MyRadioHttpClient.get(url, null, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
					isLoading = true;
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					// The body is decoded with the platform default charset.
					String response = new String(responseBody);
					List<DrivingMusicType> list = DrivingMusicTypeFactory
							.getMusicTypeList(response);
					// A null or empty result keeps the current list and cache. A non-empty result
					// replaces the display and is saved to CACHE_PATH for the next launch.
					if (list != null && list.size() > 0) {
						typeList = list;
						displayData();
						typeCacheData = new DrivingMusicTypeData();
						typeCacheData.setList(typeList);
						FileUtilsFactory.getFileUtilsInstance()
								.saveObject2File(typeCacheData,
										DrivingMusicTypeData.CACHE_PATH);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {

				}

				@Override
				public void onFinish() {
					super.onFinish();
					// onFinish runs after both success and failure, so the flag is cleared and the
					// loading indicator closed either way.
					isLoading = false;
					closeLoading();
				}

			});
		} else {
			showMsg("没有可用的网络连接");
		}
	}

	/**
	 * 根据分类id获取对应的播放列表
	 * 
	 * @param id
	 */
	private void getPlayListFromServer(String id, final int position) {
		// The driving flag and the card highlight are set before the isLoading and connection
		// checks, so they change even when no request is sent.
		MyRadioApplication.getInstance().setDrivingPlaying(true);
		setCardStatus(position);
		if (isLoading) {
			showMsg("正在获取数据，请稍后...");
		} else if (id != null) {
			// When offline it returns silently, with no message.
			if (!WebUtil.isConnected(this))
				return;
			String url = "http://api.radio.example/radio/getAudioList?id=" + id;
			MyRadioHttpClient.get(url, null, new AsyncHttpResponseHandler() {

				@Override
				public void onStart() {

					super.onStart();
					showLoading();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					String response = new String(responseBody);
					List<? extends PlayObject> list = TrackFactory
							.getTrackList(response);
					// A non-empty list replaces the tracks, resets to the first track, publishes
					// the list to the application and plays track 0. Example: tapping card 2
					// fetches the id of typeList.get(2), and onTrackPlayBtClick(0) sees a track id
					// that differs from the playing one, so it sends "play".
					if (list != null && list.size() > 0) {
						trackList = list;
						selectedPosition = 0;
						MyRadioApplication.getInstance().setViewList((List) list);
						displayData();
						onTrackPlayBtClick(selectedPosition);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {

				}

				@Override
				public void onFinish() {
					super.onFinish();
					closeLoading();
				}

			});
		}
	}

	private void preTrack() {
		if (!WebUtil.isConnected(this)) {
			showMsg("没有可用的网络连接");
			return;
		}
		// At the first track nothing happens.
		if (selectedPosition != 0) {
			// Leaving the last track re-enables next. The position is decremented before
			// changeTrack so that the new name is shown and stored.
			if (selectedPosition == trackList.size() - 1) {
				nextBt.setImageResource(R.drawable.button_next);
				nextBt.setDisable(false);
			}
			selectedPosition -= 1;
			changeTrack();
			if (selectedPosition == 0) {
				preBt.setImageResource(R.drawable.button_on_disable);
				preBt.setDisable(true);
			}
			onTrackPlayBtClick(selectedPosition);

		}
	}

	private void nextTrack() {
		if (!WebUtil.isConnected(this)) {
			showMsg("没有可用的网络连接");
			return;
		}
		// Example: with 3 tracks, position 1 moves to 2, which equals size - 1, so next is
		// disabled.
		if (trackList != null && selectedPosition != trackList.size() - 1) {
			if (selectedPosition == 0) {
				preBt.setImageResource(R.drawable.button_on);
				preBt.setDisable(false);
			}
			selectedPosition += 1;
			changeTrack();

			if (selectedPosition == trackList.size() - 1) {
				nextBt.setImageResource(R.drawable.button_next_disable);
				nextBt.setDisable(true);
			}
			onTrackPlayBtClick(selectedPosition);
		}
	}

	private void changeTrack() {
		// Storing the position in the application lets a re-created screen restore it through
		// getViewPosition.
		MyRadioApplication.getInstance().setViewPosition(selectedPosition);
		trackInfoName.setText(trackList.get(selectedPosition)
				.getPlayObjectName());
	}

	/**
	 * 播放或暂停 列表中选定的音频文件
	 * 
	 * @param position
	 */
	public void onTrackPlayBtClick(int position) {
		// Decision: IDLE gives "play"; a target track whose id differs from the playing id gives
		// "play"; the same track gives "pause" unless it is paused, in which case it gives
		// "resume".
		String action = "";
		PlayerStatus status = MyRadioApplication.getInstance()
				.getPlayerStatus();
		if (status == PlayerStatus.IDLE) {
			action = "play";
		} else {
			// 获取当前播放音频的id，和目标音频的id进行比较
			int playingTrackId = MyRadioApplication.getInstance()
					.getPlayingTrackId();
			// Ids are compared as ints with !=.
			if (trackList == null || trackList.size() == 0
					|| trackList.get(position).getId() != playingTrackId)
				action = "play";
			else {
				if (status != PlayerStatus.PAUSING) {
					action = "pause";
				} else {
					action = "resume";
				}
			}
		}
		if (WebUtil.isConnected(this)) {
			// With no tracks loaded, it falls back to fetching the featured card's tracks, and
			// that fetch itself ends by calling this method again.
			if (trackList == null || trackList.size() == 0) {
				if (typeList == null)
					return;
				curPlaylistId = typeList.get(0).getId();
				getPlayListFromServer(curPlaylistId, 0);
				return;
			}
			// Only "play" hands the whole trackList to the application as its play list and
			// records the category id and a statistics event. The casts require the entries to be
			// Track.
			if (action.equals("play")) {
				MyRadioApplication.getInstance().setPlayList((List) trackList,
						"play_category");
				MyRadioApplication
						.getInstance()
						.setPlayingCategoryId(
								((Track) trackList.get(position))
										.getCategoryId());
				String categoryName = trackList.get(position)
						.getCategoryName();
				String trackName = ((Track) trackList.get(position)).getName();
				StatService.onEvent(this, "playingNormally", categoryName + "-"
						+ trackName);
			}
			// The listener is re-registered before the service is started so that the first events
			// are received.
			bindingListener();
			startPlayerService(action);
		} else {
			// When offline, pause and resume are still sent because they don't go through the
			// network check; play is refused with a message.
			if (!action.equals("play"))
				startPlayerService(action);
			else
				showMsg("没有可用的网络连接，请稍后再试");
		}
	}

	private void startPlayerService(String action) {
		// The action string travels to PlayerService as the intent action.
		Intent intent = new Intent(DrivingMusic.this, PlayerService.class);
		intent.setAction(action);
		startService(intent);
	}

	/**
	 * 检查上一个/下一个按钮的可用性
	 */
	private void checkPreNext() {
		// Recomputes both buttons from selectedPosition; with a one-track list both are disabled.
		// Requires trackList to be non-null.
		if (selectedPosition != 0) {
			preBt.setImageResource(R.drawable.button_on);
			preBt.setDisable(false);
		} else {
			preBt.setImageResource(R.drawable.button_on_disable);
			preBt.setDisable(true);
		}
		if (selectedPosition == trackList.size() - 1) {
			nextBt.setImageResource(R.drawable.button_next_disable);
			nextBt.setDisable(true);
		} else {
			nextBt.setImageResource(R.drawable.button_next);
			nextBt.setDisable(false);
		}
	}

	/**
	 * 绑定Listener
	 */
	protected void bindingListener() {
		// Keying the map by simple class name means that re-registration replaces the earlier
		// entry instead of adding another. The "bind_listener" broadcast announces the
		// registration.
		MyRadioApplication
				.getInstance()
				.getPlayerEngineListeners()
				.put(this.getClass().getSimpleName(), localEngineListener);
		Intent intent = new Intent();
		intent.setAction("bind_listener");
		sendBroadcast(intent);
	}

	/**
	 * 解绑Listener
	 */
	protected void unBindListener() {
		// Only broadcasts the name in the "name" extra; this method does not remove the map entry.
		Intent intent = new Intent();
		intent.setAction("unbind_listener");
		intent.putExtra("name", this.getClass().getSimpleName());
		sendBroadcast(intent);
	}

	/**
	 * 播放器事件监听
	 */
	private PlayerEngineListener localEngineListener = new PlayerEngineListener() {

		@Override
		public void onTrackResumePlaying() {
			if (playControlBtn != null)
				playControlBtn.setImageResource(R.drawable.button_pause);
		}

		@Override
		public void onTrackPlay(PlayObject track) {
			if (playControlBtn != null)
				playControlBtn.setImageResource(R.drawable.button_pause1);

			if (curTimeView != null) {
				curTimeView.setText("时间："
						+ TimeHelper.secondsToString(track.getDuration()));
			}
			if (trackInfoName != null)
				trackInfoName.setText(track.getPlayObjectName());

			// Keeps the application's view position and the button states in step with the track
			// that actually started.
			MyRadioApplication.getInstance().setViewPosition(selectedPosition);
			if (trackList != null)
				checkPreNext();
		}

		@Override
		public void onTrackBuffering(int progress) {

		}

		@Override
		public void onTrackStreamError() {
			if (playControlBtn != null) {
				playControlBtn.setImageResource(R.drawable.button_play1);
			}
		}

		@Override
		public void onTrackPause() {
			if (playControlBtn != null)
				playControlBtn.setImageResource(R.drawable.button_play1);
		}

		@Override
		public void onTrackProgress(int currentSeconds, int trackDuration) {
			// Shows the remaining time. Example: a duration of 240 and a current second of 65
			// display 175 seconds.
			if (curTimeView != null)
				curTimeView.setText("时间："
						+ TimeHelper.secondsToString(trackDuration
								- currentSeconds));
		}

		@Override
		public void onPlayerStop() {
			// Clearing the driving flag means the next getData won't try to restore a track.
			MyRadioApplication.getInstance().setDrivingPlaying(false);
			if (playControlBtn != null) {
				playControlBtn.setImageResource(R.drawable.button_play1);
			}
		}

	};
	/**
	 * The placeholder icon is used while loading, for an empty URI and on failure, and images are
	 * cached in memory and on disk. Field initializers run before onCreate, so the options are
	 * ready for displayData.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.resetViewBeforeLoading(true)
			.showImageOnLoading(R.drawable.icon_radio)
			.showImageForEmptyUri(R.drawable.icon_radio)
			.showImageOnFail(R.drawable.icon_radio).cacheInMemory(true)
			.cacheOnDisk(true).considerExifParams(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

	/**
	 * 设置卡片状态
	 * 
	 * @param position
	 */
	private void setCardStatus(int position) {
		// Clears all five cards and then selects one; -1 or any value outside 0 to 4 leaves none
		// selected. The value is kept in the static cardPosition.
		cardPosition = position;
		curRecomLayout.setSelected(false);
		routineLayout1.setSelected(false);
		routineLayout2.setSelected(false);
		routineLayout3.setSelected(false);
		routineLayout4.setSelected(false);
		if (position != -1) {
			switch (position) {
			case 0:
				curRecomLayout.setSelected(true);
				break;
			case 1:
				routineLayout1.setSelected(true);
				break;
			case 2:
				routineLayout2.setSelected(true);
				break;
			case 3:
				routineLayout3.setSelected(true);
				break;
			case 4:
				routineLayout4.setSelected(true);
				break;

			default:
				break;
			}
		}
	}
}
