/*
 * Shows a swipeable pager of track covers for one category, or for the play list, collection,
 * history or search results, and drives playback of the chosen track by sending action intents to
 * PlayerService. onCreate reads the launch extras, loads the praise, collection and "my FM" state
 * and builds the views, and only then does getData pick where the track list comes from based on
 * comfromCode, falling back to a file cache and a server request. displayData and onPageSelected
 * keep selectedPosition, the global view position in MyRadioApplication and the bottom-bar status
 * in step, while onTrackPlayBtClick decides between play, pause and resume. Playback progress
 * arrives both through the base-class hooks and through a PlayerEngineListener bound only while
 * the current page is the playing track. Collect, praise and my-FM toggles update in-memory id
 * lists, local storage, the notification and broadcasts.
 */
package fm.taolue.letu.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import cz.msebera.android.httpclient.Header;

import fm.taolue.letu.R;
import fm.taolue.letu.broadcast.NetworkReceiver;
import fm.taolue.letu.comment.Source;
import fm.taolue.letu.dao.factory.CollectionDAOFactory;
import fm.taolue.letu.dao.factory.PraiseDAOFactory;
import fm.taolue.letu.factory.FileUtilsFactory;
import fm.taolue.letu.factory.ShareUtilsFactory;
import fm.taolue.letu.json.PraiseResultFactory;
import fm.taolue.letu.json.TrackFactory;
import fm.taolue.letu.listener.TrackPlayListener;
import fm.taolue.letu.media.PlayerEngineListener;
import fm.taolue.letu.media.PlayerObject;
import fm.taolue.letu.media.PlayerStatus;
import fm.taolue.letu.object.CacheData;
import fm.taolue.letu.object.Category;
import fm.taolue.letu.object.CategorysAllData;
import fm.taolue.letu.object.PlayObject;
import fm.taolue.letu.object.Radio;
import fm.taolue.letu.object.RadioProgram;
import fm.taolue.letu.object.Result;
import fm.taolue.letu.object.ShareMsg;
import fm.taolue.letu.object.Track;
import fm.taolue.letu.service.PlayerService;
import fm.taolue.letu.util.Constant;
import fm.taolue.letu.util.ImageBlurUtils;
import fm.taolue.letu.util.MyRadioApplication;
import fm.taolue.letu.util.MyRadioHttpClient;
import fm.taolue.letu.util.NetUtils;
import fm.taolue.letu.util.PublicFunction;
import fm.taolue.letu.util.TimeHelper;
import fm.taolue.letu.widget.CommentView;
import fm.taolue.letu.widget.MyImageButton;
import fm.taolue.letu.widget.MyJazzyViewPager;
import fm.taolue.letu.widget.PlayBottomBar;
import fm.taolue.letu.widget.Playbar;
import fm.taolue.letu.widget.SharePopupWindow;
import fm.taolue.letu.widget.StatusButton;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cylenor.sdk.device.Device;
import org.cylenor.sdk.network.WebUtil;

/**
 * 节目播放界面
 */
public class NewCategoryDetail extends PlaybarFragmentActivity implements View.OnClickListener,
        ViewPager.OnPageChangeListener, TrackPlayListener, SeekBar.OnSeekBarChangeListener,
        NetworkReceiver.NetworkChangeListener, SharePopupWindow.ShareListener,
        Playbar.PlaybarLayoutClick, PlayBottomBar.PlayBottomClickListener {
    // 传递过来的category
    private Category category;

    // 广播的action
    public static final String UPDATE_VISUALIZER = "update_visualizer";

    /**
     * Broadcast by addToMyFm after the my-FM list has been changed and written to its cache file,
     * so screens that show that list can reload it.
     */
    public static final String UPDATE_MYFM = "update_myfm_from_category";
    /**
     * Action this screen's receiver listens for; the extras under UPDATE_COLLECT_ACTION ("add", or
     * any other value meaning remove) and UPDATE_COLLECT_TRACK_ID say what changed.
     */
    public static final String UPDATE_COLLECT = "update_collect";
    public static final String UPDATE_COLLECT_ACTION = "update_collect_action";
    public static final String UPDATE_COLLECT_TRACK_ID = "update_collect_track_id";

    // 正在播放的电台是否为直播状态
    private boolean isPlayRadio = false;

    // 当前所处的位置
    private int selectedPosition = 0;

    // from where
    public static final int COMFROM_CATEGORY = 1; // 频道列表 进入
    /**
     * Entering from the collection turns off the collect, praise and my-FM buttons in initUI, and
     * setCollectStatus then always shows the track as collected.
     */
    public static final int COMFROM_COLLECTION = 2; // 我的收藏 进入
    public static final int COMFROM_PLAYINGLIST = 3; // 正在播放 进入
    public static final int COMFROM_HISTORYLIST = 4; // 我的播放历史 进入
    public static final int COMFROM_SEARCH = 5; // 搜索页面 进入
    public static final int COMFROM_HOME = 6; // 首页上的列表 进入
    public static final int COMFROM_PLAYBAR = 7; // 从playbar而来
    /**
     * With this code the track at the stored view position starts playing as soon as the cached or
     * server list is shown.
     */
    public static final int COMFROM_CATEGORY_RECOMMEND = 11; // 频道推荐页面进入

    // 第一次是否从playbar进入节目详情
    private boolean fromPlaybar = false;

    // 是否由用户点击播放
    private boolean isClickPlay = false;

    // 播放列表对应的播放来源
    private List<CacheData> myPlayList;

    /**
     * Whole category tree, taken from the launch extras or saved state, or else read lazily from
     * the CategorysAllData cache file in getData; getCategoryFromAllData searches it and counts
     * its categories.
     */
    private CategorysAllData allData;

    private RelativeLayout playLayout;

    private ImageButton playButton;

    private CommentView commentView;

    private TextView trackNameView;
    private TextView hostView;
    /**
     * Cover size computed once in initUI; MyAdapter hands this one instance to the cover, shadow,
     * info and control views of every page, so a change to it affects all pages built afterwards.
     */
    private FrameLayout.LayoutParams params;

    private MyImageButton shareBt;
    private StatusButton collectBt;
    /**
     * Ids of collected tracks, filtered by the current category for most entry codes; kept in step
     * with collect clicks and with UPDATE_COLLECT broadcasts from elsewhere.
     */
    private List<Integer> collectionList;

    private StatusButton praiseBt;
    /**
     * Ids of praised tracks, loaded from the local praise store and changed only after the server
     * confirms a praise or cancel.
     */
    private List<Integer> praiseList;

    private StatusButton myFmBt;

    private TextView categoryView;
    private MyJazzyViewPager viewPager;

    private PagerAdapter adapter;

    /**
     * List the pager shows, with selectedPosition as the index of the visible page; replaced as a
     * whole by getData, the server response, onActivityResult and turnToNowPlay, each followed by
     * displayData.
     */
    private List<? extends PlayObject> trackList;

    private String avatarUrl;
    /**
     * Cover bitmap downloaded on a worker thread in changeBackground and blurred on the UI thread
     * by handler.
     */
    private Bitmap initAvatarBp;
    private LinearLayout mainContainer;

    // 播放相关
    private SeekBar seekBar;

    private ImageView playingCoverView;

    private TextView curTimeView;
    private TextView timeView;

    private LinearLayout seekBarLayout;
    private PlayBottomBar playBottomBar;

    private ImageView listBt;
    private ImageView backBt;

    /**
     * Set to false in onCreate before initUI reads it, which selects the taller 360/400 cover
     * aspect instead of 320/400.
     */
    private boolean showActivity;
    /**
     * My-FM entries read from MYFM_CACHE_PATH; addToMyFm may keep an extra Category named "添加" at
     * its tail, which counts as a Category in its loops.
     */
    private List<CacheData> myFmList;

    // 总分类的数量
    private int allCategoryNum;

    /**
     * Program schedule of the live radio at the head of myPlayList, loaded in onResume when the
     * play list holds radio programs.
     */
    private List<? extends PlayObject> radioProgramList;

    /**
     * Program treated as on air now; both progress handlers replace it with the next program once
     * the clock text reaches its end time.
     */
    private PlayObject curPlayObject;

    /**
     * Whether the category of the current page is in the my-FM list; recomputed per page only for
     * mixed-category entry codes.
     */
    private boolean isMyFm;

    private MyImageButton preBt;
    /**
     * Shared play/pause button below the pager; its image shows play while stopped, paused or
     * after a stream error, and pause while playing.
     */
    private MyImageButton playControlBtn;
    private MyImageButton nextBt;

    // 是否允许更新seekbar
    private boolean enableChangeSeekBar = true;

    // 获取seekbar的进度
    private int seekbarProgress = 0;

    /**
     * Defaults to COMFROM_HOME, but getBundleData overwrites it from the extras, where
     * Bundle.getInt yields 0 if the key is absent.
     */
    private int comfromCode = COMFROM_HOME;

    /**
     * Root frame whose background becomes the blurred, darkened cover of the current page.
     */
    private FrameLayout mainLayout;

    // 分享的popupwidow
    private SharePopupWindow shareWin;

    // 设置均衡器
    private Equalizer mEqualizer;

    private Visualizer mVisualizer;

    // 语音搜索
    private static final int VOICE_SEARCH_CODE = 2;
    /**
     * Request code for the track list screen; onActivityResult also expects the same value as the
     * result code.
     */
    private static final int TRACK_LIST_CODE = 1;

    /**
     * Entry from the category main screen: the track at the stored view position is played right
     * after the list is shown.
     */
    public static final int COMFROM_CATEGORY_MAIN = 10;
    public static final int COMFROM_HOME_CATEGORY = 8;

    /**
     * Entry from a banner: the category's own track list is shown and the track at the stored view
     * position is played at once.
     */
    public static final int COMFROM_BANNER = 9;

    // 广播监听
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        // Keeps collection and my-FM state in step with changes made by other screens or the
        // notification.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(UPDATE_COLLECT)) {
                String command = intent.getStringExtra(UPDATE_COLLECT_ACTION);
                int trackId = intent.getIntExtra(UPDATE_COLLECT_TRACK_ID, 0);
                if ("add".equals(command)) {
                    collectionList.add(trackId);
                    playBottomBar.setCollectStatus(true);
                } else {
                    // Casting to Integer calls List.remove(Object), so the track id value is
                    // removed rather than the element at index trackId.
                    collectionList.remove((Integer) trackId);
                    playBottomBar.setCollectStatus(false);
                }
            }

            // Only the bottom-bar icon is refreshed here; the local variable shadows the isMyFm
            // field, which keeps its old value until a page change or addToMyFm.
            if (action.equals("update_myfm")) {
                boolean isMyFm = intent.getBooleanExtra("isMyFm", false);
                playBottomBar.setMyFmStatus(isMyFm);
            }
            if (action.equals(UPDATE_VISUALIZER)) {
            }
        }
    };

    // 播放引擎监听
    private PlayerEngineListener localEngineListener = new PlayerEngineListener() {
        @Override
        public void onTrackStreamError() {
        }

        @Override
        public void onTrackResumePlaying() {
        }

        // Same display logic as trackProgress, reached through the engine listener registered by
        // bindListener.
        @Override
        public void onTrackProgress(int currentSeconds, int trackDuration) {
            // Skips updates while the user drags the seek bar, so the thumb is not pulled back
            // under the finger; the flag is cleared in onStartTrackingTouch and set again in
            // onStopTrackingTouch.
            if (enableChangeSeekBar) {
                if (seekBar != null && trackDuration != 0) {
                    // Multiplies before dividing so integer math keeps precision: with max 100, 30
                    // s into a 120 s track gives 100 * 30 / 120 = 25, whereas dividing first would
                    // give 0.
                    seekBar.setProgress(seekBar.getMax() * currentSeconds / trackDuration);
                }
                if (curTimeView != null) {
                    // For live radio the labels show the current clock and the program end time
                    // rather than offsets within a stream.
                    if (isPlayRadio) {
                        if (curPlayObject != null) {
                            curTimeView.setText(TimeHelper.getNowTimeString());
                            timeView.setText(((RadioProgram) curPlayObject).getEndTime());
                            // When the clock text equals the program's end time, the program now
                            // on air is looked up again, its end time and host are shown, and the
                            // player service is told to refresh its notification.
                            if (curTimeView.getText().equals(
                                    ((RadioProgram) curPlayObject).getEndTime())) {
                                curPlayObject = PublicFunction
                                        .getRadioProgram((List<RadioProgram>) radioProgramList);
                                timeView.setText(((RadioProgram) curPlayObject).getEndTime());
                                if (((RadioProgram) curPlayObject).getHost() != null) {
                                    hostView.setVisibility(View.VISIBLE);
                                    hostView.setText(((RadioProgram) curPlayObject).getHost());
                                } else {
                                    hostView.setVisibility(View.INVISIBLE);
                                }
                                startPlayerService("update_notification");
                            }
                        } else {
                            // No program is known, so both labels fall back to zero time.
                            curTimeView.setText("00:00");
                            timeView.setText("00:00");
                        }
                    } else {
                        curTimeView.setText(TimeHelper.secondsToString(currentSeconds));
                        if (timeView != null) {
                            timeView.setText(TimeHelper.secondsToString(trackDuration));
                        }
                    }
                }
            }
        }

        @Override
        public void onTrackPlay(PlayObject track) {
            // Playback start only rechecks the play widgets here; the pager and button updates
            // happen in trackPlay.
            playWidgetDetect();
        }

        @Override
        public void onTrackPause() {
        }

        @Override
        public void onTrackBuffering(int progress) {
            if (seekBar != null) {
                // Secondary progress shows how far the stream has buffered; the value is also
                // stored in the application singleton.
                seekBar.setSecondaryProgress(progress);
            }
            MyRadioApplication.getInstance().setBufferingProgress(progress);
        }

        @Override
        public void onPlayerStop() {
        }
    };

    // 处理更改模糊效果
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        // The message content is ignored; any message means initAvatarBp has been loaded on the
        // worker thread and can be applied.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Blurs the cover with radius 2 and sets it as the page background, then darkens it
            // with half-transparent black (alpha 0x80) so white text stays readable.
            Bitmap blurBp = ImageBlurUtils.fastblur(initAvatarBp, 2);
            mainLayout.setBackground(new BitmapDrawable(getResources(), blurBp));
            mainLayout.getBackground().setColorFilter(Color.parseColor("#80000000"),
                    PorterDuff.Mode.DARKEN);
        };
    };

    /**
     * Base-class hook for a stopped player; the shared button goes back to the play image.
     */
    @Override
    protected void playerStop() {
        if (playControlBtn != null) {
            playControlBtn.setImageResource(R.drawable.button_play1);
        }
    }

    @Override
    protected void trackBuffering(int progress) {
        if (seekBar != null) {
            seekBar.setSecondaryProgress(progress);
        }
        MyRadioApplication.getInstance().setBufferingProgress(progress);
    }

    @Override
    protected void trackPause() {
        if (playControlBtn != null) {
            playControlBtn.setImageResource(R.drawable.button_play1);
        }
    }

    @Override
    protected void trackPlay(PlayObject track) {
        // Shows the controls and the pause image, and resets the elapsed time until the first
        // progress tick arrives.
        playWidgetDetect();
        playLayout.setVisibility(View.VISIBLE);
        if (playControlBtn != null) {
            playControlBtn.setImageResource(R.drawable.button_pause1);
        }
        if (curTimeView != null) {
            curTimeView.setText("00:00");
        }

        // 同步viewPager到正在播放的位置
        if (viewPager != null) {
            // If playback moved to another track, for example after the previous track ended, the
            // pager scrolls with animation to the playing position.
            int curPos = MyRadioApplication.getInstance().getPlayingPosition();
            if (curPos != selectedPosition) {
                selectedPosition = curPos;
                viewPager.setCurrentItem(selectedPosition, true);
            }
        }

        // Previous and next are enabled by position: with 5 tracks, position 0 disables previous
        // and position 4 disables next, while 1 to 3 enable both.
        if (selectedPosition != 0) {
            preBt.setImageResource(R.drawable.button_upper);
            preBt.setDisable(false);
        } else {
            preBt.setImageResource(R.drawable.button_disable_upper);
            preBt.setDisable(true);
        }

        if (selectedPosition == trackList.size() - 1) {
            nextBt.setImageResource(R.drawable.button_disable_under);
            nextBt.setDisable(true);
        } else {
            nextBt.setImageResource(R.drawable.button_under);
            nextBt.setDisable(false);
        }

        // Radio programs switch the progress labels to live mode; the name and times come from
        // curPlayObject once onResume has loaded the schedule.
        if (track instanceof RadioProgram) {
            isPlayRadio = true;
            if (radioProgramList != null) {
                trackNameView.setText(((RadioProgram) curPlayObject).getName());
                if (curTimeView != null) {
                    curTimeView.setText(((RadioProgram) curPlayObject).getStartTime());
                }
                if (timeView != null) {
                    timeView.setText(((RadioProgram) curPlayObject).getEndTime());
                }
            }
        } else {
            isPlayRadio = false;
        }
    }

    @Override
    protected void trackProgress(int currentSeconds, int trackDuration) {
        // Unlike the engine listener's callback, this hook does not check enableChangeSeekBar
        // before moving the bar.
        if (seekBar != null && trackDuration != 0) {
            seekBar.setProgress(seekBar.getMax() * currentSeconds / trackDuration);
        }
        if (curTimeView != null) {
            if (isPlayRadio) {
                if (curPlayObject != null) {
                    curTimeView.setText(TimeHelper.getNowTimeString());
                    timeView.setText(((RadioProgram) curPlayObject).getEndTime());
                    // Same end-of-program check as the engine listener: once the clock reaches the
                    // end time, the current program is looked up again and the notification
                    // refreshed.
                    if (curTimeView.getText().equals(((RadioProgram) curPlayObject).getEndTime())) {
                        curPlayObject = PublicFunction
                                .getRadioProgram((List<RadioProgram>) radioProgramList);
                        timeView.setText(((RadioProgram) curPlayObject).getEndTime());
                        if (((RadioProgram) curPlayObject).getHost() != null) {
                            hostView.setVisibility(View.VISIBLE);
                            hostView.setText(((RadioProgram) curPlayObject).getHost());
                        } else {
                            hostView.setVisibility(View.INVISIBLE);
                        }
                        startPlayerService("update_notification");
                    }
                } else {
                    curTimeView.setText("00:00");
                    timeView.setText("00:00");
                }
            } else {
                curTimeView.setText(TimeHelper.secondsToString(currentSeconds));
                if (timeView != null) {
                    timeView.setText(TimeHelper.secondsToString(trackDuration));
                }
            }
        }
    }

    /**
     * Resuming restores the pause image on the shared button.
     */
    @Override
    protected void trackResumePlaying() {
        if (playControlBtn != null) {
            playControlBtn.setImageResource(R.drawable.button_pause1);
        }
    }

    /**
     * A stream error leaves playback stopped, so the shared button shows play again.
     */
    @Override
    protected void trackStreamError() {
        if (playControlBtn != null) {
            playControlBtn.setImageResource(R.drawable.button_play1);
        }
    }

    private void hideLiveView(boolean show) {
        MyRadioApplication.getInstance().getPlayList();
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The steps below must run in this order: getBundleData and saved state decide comfromCode
        // and category, the data loaders depend on them, and initUI must create the views before
        // getData calls displayData.
        super.onCreate(savedInstanceState);
        // Makes the hardware volume keys change the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Registers for network change callbacks; onDestroy removes this entry again.
        NetworkReceiver.handlerList.add(this);
        setContentView(R.layout.category_detail_new);

        ShareSDK.initSDK(this);

        regReceiver();
        getBundleData();
        // Saved state takes precedence over the intent extras, so a recreated activity rebuilds
        // the same list source.
        if (savedInstanceState != null) {
            comfromCode = savedInstanceState.getInt("comfromCode");
            category = (Category) savedInstanceState.getSerializable("category");
            allData = (CategorysAllData) savedInstanceState.getSerializable("categorys");
        }

        // Must be set before initUI, which reads it to choose the cover aspect.
        showActivity = false;
        getPraiseData();
        getCollectionData();
        // For mixed-category entry codes this checks the category of the track at
        // selectedPosition, which is still 0 at this point.
        getMyFmData();
        initUI();
        getData();

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Stores the three values that decide where getData takes its list from.
        savedInstanceState.putInt("comfromCode", comfromCode);
        savedInstanceState.putSerializable("category", category);
        savedInstanceState.putSerializable("categorys", allData);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate, which has already read the same values from the bundle, so this
        // only repeats them.
        comfromCode = savedInstanceState.getInt("comfromCode");
        category = (Category) savedInstanceState.getSerializable("category");
        allData = (CategorysAllData) savedInstanceState.getSerializable("categorys");
        super.onRestoreInstanceState(savedInstanceState);
    }

    // 获取列表页面或搜索的结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the list screen: the chosen list and position come through the
        // application singleton, and history mode makes the page title follow each track's own
        // category name.
        if (requestCode == TRACK_LIST_CODE && resultCode == TRACK_LIST_CODE) {// 从列表页面返回
            this.trackList = MyRadioApplication.getInstance().getViewList();
            selectedPosition = MyRadioApplication.getInstance().getViewPosition();
            comfromCode = COMFROM_HISTORYLIST;
            displayData();
            // Plays the chosen track right away; with the history entry code it returns early if
            // that track is already playing.
            onTrackPlayBtClick(selectedPosition);
        } else if (requestCode == VOICE_SEARCH_CODE && resultCode == 1) { // 语音搜索进入
            trackList = MyRadioApplication.getInstance().getViewList();
            comfromCode = COMFROM_SEARCH;
            int categoryId = MyRadioApplication.getInstance().getPlayingCategoryId();
            category = MyRadioApplication.getInstance().getCategory(categoryId);
            categoryView.setText("搜索结果");
            getPraiseData();
            getCollectionData();
            displayData();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);

        // 判断播放页面是否是直播
        List<PlayObject> playList = MyRadioApplication.getInstance().getPlayList();
        // The type of the first play-list entry decides whether the screen is in live radio mode.
        if (playList != null && playList.size() > 0) {
            if (playList.get(0) instanceof RadioProgram) {
                isPlayRadio = true;
            } else {
                isPlayRadio = false;
            }
        }

        // 获取播放的电台对象
        if (myPlayList != null && isPlayRadio) {
            // In live mode the first entry of myPlayList is cast to Radio to get its program
            // schedule.
            radioProgramList = ((Radio) myPlayList.get(0)).getRadioProgramList();
        }
        if (radioProgramList != null) {
            // Picks the program on air now, which trackPlay and the progress handlers then
            // display.
            curPlayObject = PublicFunction.getRadioProgram((List<RadioProgram>) radioProgramList);
        }
    }

    /**
     * 改变拖动条
     */
    private void changePlayDrag() {
        // Adapts the seek bar to the playing item: live radio hides the thumb, since seeking has
        // no meaning there, and lifts the bar by 18 dp; on-demand tracks show the drag icon and
        // lift it by 28 dp.
        PlayObject playingTrack = MyRadioApplication.getInstance().getPlayingTrack();
        if (playingTrack instanceof RadioProgram) {
            isPlayRadio = true;
            Drawable transparentDrawable = new ColorDrawable(Color.TRANSPARENT);
            seekBar.setThumb(transparentDrawable);
            int marginTop = PublicFunction.dip2px(this, 18);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) seekBarLayout
                    .getLayoutParams();
            params.setMargins(0, -marginTop, 0, 0);
            seekBarLayout.setLayoutParams(params);
        } else {
            isPlayRadio = false;
            seekBar.setThumb(getResources().getDrawable(R.drawable.icon_drag));
            int marginTop = PublicFunction.dip2px(this, 28);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) seekBarLayout
                    .getLayoutParams();
            params.setMargins(0, -marginTop, 0, 0);
            seekBarLayout.setLayoutParams(params);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Everything registered in onCreate is released here so that no broadcast or callback
        // reaches the destroyed screen.
        super.onDestroy();
        ShareSDK.stopSDK(this);
        unregisterReceiver(broadcastReceiver);
        // Clears the engine listener so the application singleton no longer calls back into this
        // activity.
        MyRadioApplication.getInstance().setPlayerEngineListener(null);
        NetworkReceiver.handlerList.remove(this);
        // Lets the comment view release whatever it holds.
        commentView.destroy();
    }

    /**
     * 绑定播放引擎监听
     */
    private void bindListener() {
        // Registers this screen's engine listener with the application, then broadcasts
        // "bind_listener" to tell the player side.
        MyRadioApplication.getInstance().setPlayerEngineListener(localEngineListener);
        Intent intent = new Intent();
        intent.setAction("bind_listener");
        sendBroadcast(intent);
    }

    /**
     * 获取传递过来的数据
     */
    private void getBundleData() {
        // Reads category, comfromCode and the category tree from the launch extras; with no extras
        // the field defaults stay.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            category = (Category) bundle.getSerializable("category");
            comfromCode = bundle.getInt("comfromCode");
            allData = (CategorysAllData) bundle.getSerializable("categorys");
        }
    }

    /**
     * 对应category的赞列表
     */
    private void getPraiseData() {
        // Category-based entry codes filter praised ids by the category id, or -1 without a
        // category; home, playbar and banner lists mix categories, so they use the one-argument
        // query instead.
        if (comfromCode != COMFROM_HOME && comfromCode != COMFROM_PLAYBAR
                && comfromCode != COMFROM_BANNER) {
            int categoryId = -1;
            if (category != null) {
                categoryId = category.getId();
            }
            praiseList = PraiseDAOFactory.getPraiseDAOInstance(this).list(categoryId, 0);
        } else {
            praiseList = PraiseDAOFactory.getPraiseDAOInstance(this).list(0);
        }

    }

    /**
     * 获取收藏列表
     */
    private void getCollectionData() {
        // Same split as getPraiseData, except that mixed lists pass -1 as the category id.
        if (comfromCode != COMFROM_HOME && comfromCode != COMFROM_PLAYBAR
                && comfromCode != COMFROM_BANNER) {
            int categoryId = -1;
            if (category != null) {
                categoryId = category.getId();
            }
            collectionList = CollectionDAOFactory.getCollectionDAOInstance(this).list(categoryId, 0);
        } else {
            collectionList = CollectionDAOFactory.getCollectionDAOInstance(this).list(-1, 0);
        }
    }

    // 获取myFmList
    private void getMyFmData() {
        // The cast assumes the cache file holds a list of CacheData.
        myFmList = (List<CacheData>) FileUtilsFactory.getFileUtilsInstance()
                .readObjectFromFile(Constant.MYFM_CACHE_PATH);
        if (comfromCode != COMFROM_HOME && comfromCode != COMFROM_PLAYBAR
                && comfromCode != COMFROM_BANNER && comfromCode != COMFROM_COLLECTION) {
            // Matching relies on Category equality against the entries stored in the my-FM cache.
            if (myFmList.contains(category)) {
                isMyFm = true;
            }
        } else {
            // Mixed lists check the category of the track at selectedPosition; this method only
            // ever sets isMyFm to true and never clears it.
            if (isMyFmTrack(category.getTrackList().get(selectedPosition).getCategoryId())) {
                isMyFm = true;
            }
        }

    }

    // 判断是否在我的fm中
    private boolean isMyFmTrack(int categoryId) {
        // Linear search over my-FM entries; entries that are not Category instances are skipped.
        boolean flag = false;
        for (CacheData data : myFmList) {
            if (data instanceof Category && ((Category) data).getId() == categoryId) {
                flag = true;
                break;
            }
        }

        return flag;
    }

    /**
     * 判断是否被赞
     *
     * @param trackId
     * @return
     */
    private boolean isPraise(int trackId) {
        // Linear search; the Integer from the list is unboxed for the comparison, so equal ids
        // match even when the boxed objects differ.
        if (praiseList == null || praiseList.size() == 0) {
            return false;
        }
        boolean result = false;
        int size = praiseList.size();
        for (int i = 0; i < size; i++) {
            if (trackId == praiseList.get(i)) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * 判断是否被收藏
     *
     * @param trackId
     * @return
     */
    private boolean isCollected(int trackId) {
        // Same linear search as isPraise, over the collected track ids.
        if (collectionList == null || collectionList.size() == 0) {
            return false;
        }
        boolean result = false;
        int size = collectionList.size();
        for (int i = 0; i < size; i++) {
            if (trackId == collectionList.get(i)) {
                result = true;
                break;
            }
        }

        return result;
    }

    // 赞按钮点击成功后操作
    private void praiseBtClickSuccess(int categoryId, int trackId, String action) {
        // Runs after the server confirms: updates the in-memory list and the local store, changes
        // the praise count of the current page's track, and saves the list without touching my FM.
        if ("add".equals(action)) {
            praiseList.add(trackId);
            PraiseDAOFactory.getPraiseDAOInstance(NewCategoryDetail.this).add(categoryId, trackId,
                    0);
            // The bottom bar is only changed if the user is still on the track the request was
            // sent for.
            if (trackId == trackList.get(selectedPosition).getId()) {
                playBottomBar.setPraiseStatus(true);
            }
            ((Track) trackList.get(selectedPosition)).addPraise();
        } else {
            praiseList.remove((Integer) trackId);
            PraiseDAOFactory.getPraiseDAOInstance(NewCategoryDetail.this).delete(categoryId,
                    trackId, 0);
            if (trackId == trackList.get(selectedPosition).getId()) {
                playBottomBar.setPraiseStatus(false);
            }
            ((Track) trackList.get(selectedPosition)).cancelPraise();
        }
        saveData(trackList, false);
    }

    // 赞按钮点击 出现异常
    private void praiseException(int trackId, String action) {
        // Restores the praise icon to its state before the click, but only while the current page
        // is still the track the request was for.
        showMsg("操作失败");

        if (trackId == trackList.get(selectedPosition).getId()) {
            if ("add".equals(action)) {
                playBottomBar.setPraiseStatus(false);
            } else {
                playBottomBar.setPraiseStatus(true);
            }
        }
    }

    // 收藏按钮点击成功后操作
    private void collectionBtClickSuccess(int categoryId, Track track, String action) {
        // Collecting is decided and stored locally, with no server call: memory list, local store,
        // bottom bar and the track's own flag are updated together.
        if ("add".equals(action)) {
            collectionList.add(track.getId());
            CollectionDAOFactory.getCollectionDAOInstance(NewCategoryDetail.this).add(track, 0);
            playBottomBar.setCollectStatus(true);
            ((Track) trackList.get(selectedPosition)).setCollected(true);
            // The notification's collect button is only updated when the changed track is the one
            // playing.
            if (MyRadioApplication.getInstance().isPlaying()
                    && MyRadioApplication.getInstance().getPlayingTrackId() == track.getId()) {
                // 通知播放服务 使notification收藏按钮勾选
                startPlayerService("update_collect_status", true);
            }
        } else {
            collectionList.remove((Integer) track.getId());
            CollectionDAOFactory.getCollectionDAOInstance(NewCategoryDetail.this).delete(
                    categoryId, track.getId(), 0);
            playBottomBar.setCollectStatus(false);
            ((Track) trackList.get(selectedPosition)).setCollected(false);
            if (MyRadioApplication.getInstance().isPlaying()
                    && MyRadioApplication.getInstance().getPlayingTrackId() == track.getId()) {
                // 通知播放服务 使notification收藏按钮不勾选
                startPlayerService("update_collect_status", false);
            }
        }

    }

    /**
     * 初始化UI
     */
    private void initUI() {
        // Finds every view and wires the click listeners; the collect, praise and my-FM buttons
        // get listeners only outside collection mode.
        commentView = (CommentView) findViewById(R.id.commentView);
        commentView.setSource(Source.TRACK_COMMENT);
        categoryView = (TextView) findViewById(R.id.categoryView);

        seekBar = (SeekBar) findViewById(R.id.seekBar);
        trackNameView = (TextView) findViewById(R.id.trackInfoName);
        hostView = (TextView) findViewById(R.id.trackInfoHost);
        listBt = (ImageView) findViewById(R.id.listBt);
        backBt = (ImageView) findViewById(R.id.backBt);
        curTimeView = (TextView) findViewById(R.id.curTimeView);
        timeView = (TextView) findViewById(R.id.totalTimeView);

        shareBt = (MyImageButton) findViewById(R.id.shareBt);
        collectBt = (StatusButton) findViewById(R.id.collectBt);
        praiseBt = (StatusButton) findViewById(R.id.praiseBt);

        myFmBt = (StatusButton) findViewById(R.id.myFmBt);

        playLayout = (RelativeLayout) findViewById(R.id.playLayout);
        mainLayout = (FrameLayout) findViewById(R.id.main);
        seekBarLayout = (LinearLayout) findViewById(R.id.seekBarLayout);
        mainContainer = (LinearLayout) findViewById(R.id.mainContainer);
        // Touches on the container are forwarded to the pager, so swipes beside the narrow pager
        // still change pages.
        mainContainer.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return viewPager.dispatchTouchEvent(event);
            }
        });

        playControlBtn = (MyImageButton) findViewById(R.id.playControlBtn);
        preBt = (MyImageButton) findViewById(R.id.preBt);
        nextBt = (MyImageButton) findViewById(R.id.nextBt);

        playControlBtn.setOnClickListener(this);
        preBt.setOnClickListener(this);
        nextBt.setOnClickListener(this);
        playBottomBar = (PlayBottomBar) findViewById(R.id.playBottomBar);
        playBottomBar.setPlayBottomClickListener(this);

        backBt.setOnClickListener(this);
        listBt.setOnClickListener(this);
        shareBt.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);

        // Collection mode disables the bottom-bar toggles, search mode shows the list button, and
        // other modes require a category.
        if (comfromCode == COMFROM_COLLECTION) {
            playBottomBar.setCollectEnabled(false);
            playBottomBar.setPraiseEnabled(false);
            playBottomBar.setMyFmEnabled(false);
            categoryView.setText("我的收藏");
        } else if (comfromCode == COMFROM_SEARCH) {
            categoryView.setText("搜索结果");
            listBt.setVisibility(View.VISIBLE);
            collectBt.setOnClickListener(this);
            myFmBt.setOnClickListener(this);
            praiseBt.setOnClickListener(this);
        } else {
            if (category != null) {
                categoryView.setText(category.getName());
                collectBt.setOnClickListener(this);
                myFmBt.setOnClickListener(this);
                praiseBt.setOnClickListener(this);
            } else {
                // Without a category the screen closes and shows a data error message.
                finishActivity();
                showMsg("非常抱歉，节目数据异常");
            }
        }

        viewPager = (MyJazzyViewPager) findViewById(R.id.pager);
        int screenWidth = Device.getDisplayWidth(this);
        // Cover width is 450/640 of the screen: on a 1080 px wide screen that is 1080 * 450 / 640
        // = 759, and the 360/400 height is 759 * 360 / 400 = 683.
        int coverWidth = screenWidth * 450 / 640;
        int coverHeight;
        if (showActivity) {
            coverHeight = coverWidth * 320 / 400;
        } else {
            coverHeight = coverWidth * 360 / 400;
        }
        params = new FrameLayout.LayoutParams(coverWidth, coverHeight);
        // Width -1 is MATCH_PARENT, so the pager spans the screen while its height matches the
        // cover.
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(-1, coverHeight);
        mParams.gravity = Gravity.CENTER;
        viewPager.setLayoutParams(mParams);
        viewPager.setPageMargin(PublicFunction.dip2px(this, 10));
        // Keeps two pages on each side alive, so neighbouring covers stay built while swiping.
        viewPager.setOffscreenPageLimit(2);

        viewPager.setOnPageChangeListener(this);

        // 初始化分享的popupwidow
        shareWin = new SharePopupWindow(this, this,true);
        shareWin.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {

            }
        });

    }

    /**
     * 获得数据
     */
    @SuppressWarnings("unchecked")
    private void getData() {
        // Each branch sets trackList and calls displayData; only the category-cache branch may
        // also fetch from the server.
        myPlayList = MyRadioApplication.getInstance().getMyPlayList();

        // comfromCode 不同数据来源方式不同
        if (comfromCode == COMFROM_PLAYINGLIST || comfromCode == COMFROM_SEARCH) {
            // 如果来自正在播放列表或搜索页面，从播放列表中获取数据即可
            trackList = MyRadioApplication.getInstance().getPlayList();
            displayData();
        } else if (comfromCode == COMFROM_COLLECTION || comfromCode == COMFROM_HISTORYLIST) {
            // 来自收藏列表或历史播放列表, 从应用中获取数据
            trackList = MyRadioApplication.getInstance().getViewList();
            displayData();
        } else {
            // All remaining entry codes need a category; without one, nothing is loaded and the
            // pager stays empty.
            if (category == null) {
                return;
            }
            // The category tree is only needed by addToMyFm and saveData, so it is read from cache
            // only when the extras did not carry it.
            if (allData == null) {
                allData = (CategorysAllData) FileUtilsFactory.getFileUtilsInstance()
                        .readObjectFromFile(CategorysAllData.CACHE_PATH);
            }

            // 来自播放栏、首页或banner，从category中获取数据
            if (comfromCode == COMFROM_PLAYBAR || comfromCode == COMFROM_HOME
                    || comfromCode == COMFROM_BANNER) {
                // Home, playbar and banner lists travel inside the category and are published as
                // the view list for other screens.
                trackList = category.getTrackList();
                MyRadioApplication.getInstance().setViewList((List<PlayObject>) trackList);
                displayData();
                if (comfromCode == COMFROM_BANNER) {
                    // displayData has already taken this position from the view position, so this
                    // read gives the same index before playback starts.
                    selectedPosition = MyRadioApplication.getInstance().getViewPosition();

                    // 直接播放banner的节目
                    onTrackPlayBtClick(selectedPosition);
                }
            } else if (comfromCode == COMFROM_CATEGORY_MAIN) {
                // The position is read before displayData, which reads the same view position
                // again.
                selectedPosition = MyRadioApplication.getInstance().getViewPosition();
                trackList = category.getTrackList();
                displayData();
                onTrackPlayBtClick(selectedPosition);
            } else {
                // 默认从缓存中读取数据
                Category category_ = (Category) FileUtilsFactory.getFileUtilsInstance()
                        .readObjectFromFile(category.getCachePath());

                // Fetch from the server when there is no cached category or the cached copy
                // reports it needs an update.
                boolean updateFlag = false;
                if (category_ != null) {
                    trackList = category_.getTrackList();
                    MyRadioApplication.getInstance().setViewList((List<PlayObject>) trackList);
                    displayData();
                    // Freshness is decided by dataNeed2Update on the cached category, which
                    // saveData marks through setDataUpdated.
                    updateFlag = category_.dataNeed2Update();
                    if (comfromCode == COMFROM_CATEGORY_RECOMMEND) {
                        onTrackPlayBtClick(selectedPosition);
                    }
                } else {
                    updateFlag = true;
                }

                if (updateFlag) {
                    getDataFromServer();
                }
            }

        }

        // Writes the list back into the category so later play and share calls use it; the
        // unchecked cast assumes every element is a Track.
        if (trackList != null && category != null) {
            category.setTrackList((List<Track>) trackList);
        }
    }

    // 换背景
    private void changeBackground() {
        // The cover is downloaded on a new thread to keep network work off the UI thread; the blur
        // is applied by handler only if a bitmap came back, otherwise the old background stays.
        avatarUrl = trackList.get(selectedPosition).getCoverUrl();
        if (!TextUtils.isEmpty(avatarUrl)) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    initAvatarBp = PublicFunction.getBitmapFromUrl(avatarUrl);
                    if (initAvatarBp != null) {
                        handler.sendEmptyMessage(0);
                    }
                }
            }).start();
        }
    }

    /**
     * 从服务器获取数据
     */
    private void getDataFromServer() {
        // Returns quietly when there is no category, no network or no API URL, leaving any cached
        // list on screen.
        if (category == null) {
            return;
        }

        // 首先判断目前是否有可用网络，若没有则直接返回
        if (!WebUtil.isConnected(this)) {
            return;
        }
        String url = category.getApiUrl();

        if (TextUtils.isEmpty(url)) {
            return;
        }

        MyRadioHttpClient.get(url, null, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                // Decodes the body with the platform default charset before TrackFactory parses
                // it.
                String response = new String(arg2);

                List<? extends PlayObject> list = TrackFactory.getTrackList(response);
                // An empty or unparsable response leaves the cached list in place.
                if (list != null && list.size() > 0) {
                    trackList = list;
                    MyRadioApplication.getInstance().setViewList((List<PlayObject>) list);
                    displayData();
                    // 保存数据
                    saveData(list, true);

                    // Recommended-entry auto-play is repeated after fresh data arrives, since the
                    // list was replaced.
                    if (comfromCode == COMFROM_CATEGORY_RECOMMEND) {
                        onTrackPlayBtClick(selectedPosition);
                    }
                }
            }

            // A failure keeps the cached data and shows no message.
            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                // 使用缓存数据，不提示
            }

            @Override
            public void onStart() {
                super.onStart();
                // The loading indicator brackets the request; onFinish closes it after either
                // success or failure.
                showLoading();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                closeLoading();
            }

        });
    }

    /**
     * 保存数据
     */
    private void saveData(List<? extends PlayObject> trackList, boolean updateMyFm) {
        // An empty list or a missing category means nothing is written.
        if (trackList == null || trackList.size() <= 0) {
            return;
        }

        if (this.category == null) {
            return;
        }

        category.setTrackList((List<Track>) trackList);
        // Stamps the category as updated before writing it to its cache file, which
        // dataNeed2Update later reads.
        category.setDataUpdated();
        FileUtilsFactory.getFileUtilsInstance().saveObject2File(category, category.getCachePath());

        // After a server refresh, the matching my-FM entry gets the track count of the category
        // with the same id in allData, and the my-FM list is saved again.
        if (updateMyFm) {
            int pos = myFmList.indexOf(category);
            if (pos != -1) {
                // This lookup also recounts allCategoryNum as a side effect.
                Category c = getCategoryFromAllData(category.getId());
                int trackNum = c.getTrackNum();
                Category category = (Category) myFmList.get(pos);
                category.setTrackNum(trackNum);
                myFmList.set(pos, category);
                FileUtilsFactory.getFileUtilsInstance().saveObject2File(myFmList,
                        Constant.MYFM_CACHE_PATH);
            }
        }
    }

    /**
     * 显示数据
     */
    private void displayData() {
        // Does nothing for a missing or empty list, so the pager and labels keep their previous
        // content.
        if (trackList == null || trackList.size() <= 0) {
            return;
        }

        // Normally the position comes from the view position, or from the playing position for the
        // play-list entry; a playbar return uses the playing position once and then clears
        // fromPlaybar.
        if (!fromPlaybar) {
            if (comfromCode == COMFROM_PLAYINGLIST) {
                selectedPosition = MyRadioApplication.getInstance().getPlayingPosition();
            } else {
                selectedPosition = MyRadioApplication.getInstance().getViewPosition();
            }

        } else {
            selectedPosition = MyRadioApplication.getInstance().getPlayingPosition();
            fromPlaybar = false;
        }

        // Mixed-category lists title the page with the current track's own category name.
        if (comfromCode == COMFROM_HOME || comfromCode == COMFROM_PLAYBAR
                || comfromCode == COMFROM_BANNER) {
            categoryView.setText(category.getTrackList().get(selectedPosition).getCategoryName());
        } else if (comfromCode == COMFROM_HISTORYLIST) {
            categoryView.setText(trackList.get(selectedPosition).getCategoryName());
        }

        // Writes the position back so other screens see the same index.
        MyRadioApplication.getInstance().setViewPosition(selectedPosition);
        // A fresh adapter rebuilds every page, because trackList may have been replaced entirely.
        adapter = new MyAdapter(this);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(selectedPosition);

        trackNameView.setText(trackList.get(selectedPosition).getPlayObjectName());
        hostView.setText(trackList.get(selectedPosition).getHoster());

        // A new adapter starts at page 0, so setCurrentItem(0) fires no page change; for any other
        // position onPageSelected loads the comments instead.
        if (selectedPosition == 0) {
            commentView.getCommentData(trackList.get(0).getId());
        }

        // Previous and next use the same position rules as trackPlay.
        if (selectedPosition != 0) {
            preBt.setImageResource(R.drawable.button_upper);
            preBt.setDisable(false);
        } else {
            preBt.setImageResource(R.drawable.button_disable_upper);
            preBt.setDisable(true);
        }

        if (selectedPosition == trackList.size() - 1) {
            nextBt.setImageResource(R.drawable.button_disable_under);
            nextBt.setDisable(true);
        } else {
            nextBt.setImageResource(R.drawable.button_under);
            nextBt.setDisable(false);
        }
        // Each display also reloads the blurred background for the selected cover.
        changeBackground();
    }

    @Override
    public void onClick(View v) {
        // Routes clicks from the header buttons, the shared play controls and the old collect,
        // praise, my-FM and share buttons.
        switch (v.getId()) {
            case R.id.backBt:
                finishActivity();
                break;
            case R.id.listBt:
                listBtClick();
                break;
            case R.id.playControlBtn:
                // Marks the call as a real user click, so onTrackPlayBtClick toggles pause and
                // resume instead of returning early for auto-play entry codes.
                isClickPlay = true;
                onTrackPlayBtClick(selectedPosition);
                break;
            case R.id.preBt:
                preTrack();
                break;
            case R.id.nextBt:
                nextTrack();
                break;
            case R.id.myFmBt:
                addToMyFm();
                break;
            case R.id.collectBt:
                collectBtClick();
                break;
            case R.id.playParLayout:
                turnToNowPlay();
                break;
            case R.id.praiseBt:
                praiseBtClick();
                break;
            case R.id.shareBt:
                shareBtClick();
                break;
            default:
                break;
        }

    }

    // 上一个
    private void preTrack() {
        // Nothing happens on the first page.
        if (selectedPosition == 0) {
            return;
        }

        // Leaving the last page re-enables next; with 3 tracks, going from 2 to 1 enables next and
        // keeps previous enabled.
        if (selectedPosition == trackList.size() - 1) {
            nextBt.setImageResource(R.drawable.button_under);
            nextBt.setDisable(false);
        }

        selectedPosition--;
        viewPager.setCurrentItem(selectedPosition);
        if (selectedPosition == 0) {
            preBt.setImageResource(R.drawable.button_disable_upper);
            preBt.setDisable(true);
        }

        // Moving with the arrow buttons also starts the new track right away.
        onTrackPlayBtClick(selectedPosition);

    }

    // 下一个
    private void nextTrack() {
        // Nothing happens without a list or on the last page.
        if (trackList == null || selectedPosition == trackList.size() - 1) {
            return;
        }

        // Leaving page 0 re-enables previous before the position moves.
        if (selectedPosition == 0) {
            preBt.setImageResource(R.drawable.button_upper);
            preBt.setDisable(false);
        }
        selectedPosition++;
        viewPager.setCurrentItem(selectedPosition);

        if (selectedPosition == trackList.size() - 1) {
            nextBt.setImageResource(R.drawable.button_disable_under);
            nextBt.setDisable(true);
        }

        onTrackPlayBtClick(selectedPosition);

    }

    // 播放栏点击操作
    @Override
    protected void turnToNowPlay() {
        // Reacts to a tap on the playbar by showing whatever is playing now.
        List<? extends PlayObject> playList = MyRadioApplication.getInstance().getPlayList();

        if (playList != null) {
            // On-demand tracks are shown here under a temporary category named after the first
            // track; playbar mode together with fromPlaybar makes displayData jump to the playing
            // position.
            if (playList.get(0) instanceof Track) {
                Category category = new Category();
                category.setName(playList.get(0).getCategoryName());
                category.setTrackList((List<Track>) playList);
                this.category = category;
                this.trackList = playList;
                getPraiseData();
                getCollectionData();
                getMyFmData();
                comfromCode = COMFROM_PLAYBAR;
                fromPlaybar = true;
                displayData();
            } else {
                // Live radio goes to RadioDetail with the current play list and the playing
                // radio's color keyed by 0, and this screen finishes.
                MyRadioApplication.getInstance().setViewPosition(0);

                List<CacheData> radioList = MyRadioApplication.getInstance().getMyPlayList();

                Intent intent = new Intent(NewCategoryDetail.this, RadioDetail.class);
                intent.putExtra("radio", (Serializable) radioList);
                Map<Integer, Integer> map = new HashMap<Integer, Integer>();
                map.put(0, MyRadioApplication.getInstance().getPlayingRadioColor());
                intent.putExtra("colorMap", (Serializable) map);
                intent.putExtra("comfromCode", COMFROM_PLAYBAR);
                startActivity(intent);
                finish();

            }
            bindingListener();
            playLayout.setVisibility(View.VISIBLE);
        }
    }

    // 添加到"我的FM"
    private void addToMyFm() {
        Category c;
        if (comfromCode == COMFROM_HOME || comfromCode == COMFROM_PLAYBAR
                || comfromCode == COMFROM_BANNER) {
            // Mixed lists use the category of the current track; other entry codes use the
            // screen's own category.
            c = getCategoryFromAllData(category.getTrackList().get(selectedPosition)
                    .getCategoryId());
        } else {
            c = getCategoryFromAllData(category.getId());
        }

        // 统计myFmList中分类的数量，与总分类数量相同时处理"添加"项
        int count = 0;
        // Counts Category entries including the "添加" placeholder: with 10 categories in total, a
        // list of 9 categories plus the placeholder counts 10.
        for (CacheData data : myFmList) {
            if (data instanceof Category) {
                count++;
            }
        }

        // Removing: if the count matched the total, the list had no placeholder, so after removing
        // one category the placeholder is added back at the end.
        if (isMyFm) {
            isMyFm = false;
            myFmList.remove(c);
            if (count == allCategoryNum) {
                myFmList.add(new Category("添加", null, null));
            }
        } else {
            isMyFm = true;
            // Adding inserts before the last entry; in the 9-plus-placeholder example the count
            // equals the total, so the placeholder that now sits last is removed.
            myFmList.add(myFmList.size() - 1, c);
            if (count == allCategoryNum) {
                myFmList.remove(myFmList.size() - 1);
            }
        }

        // The new list is shared with the application, written to its cache file and announced
        // with UPDATE_MYFM.
        MyRadioApplication.getInstance().setMyFmList(myFmList);

        FileUtilsFactory.getFileUtilsInstance().saveObject2File(myFmList, Constant.MYFM_CACHE_PATH);

        playBottomBar.setMyFmStatus(isMyFm);

        // 发送广播
        Intent intent = new Intent();
        intent.setAction(UPDATE_MYFM);
        sendBroadcast(intent);

    }

    // 从总分类中获取category
    private Category getCategoryFromAllData(int categoryId) {
        // Walks every group of the tree without stopping early, so allCategoryNum ends up as the
        // full category count; if ids repeat, the last match is returned.
        Category c = null;
        allCategoryNum = 0;
        Map<String, List<Category>> categoryAllList = allData.getList();
        for (Map.Entry<String, List<Category>> entry : categoryAllList.entrySet()) {
            List<Category> list = entry.getValue();
            for (Category category : list) {
                allCategoryNum++;
                if (categoryId == category.getId()) {
                    c = category;
                }
            }
        }

        return c;
    }

    /**
     * 微博分享
     */
    private void shareToWeibo() {
        // Builds the share text from the current track's category name, track name and site URL,
        // 500 ms after onShareToWeibo has dismissed the popup.
        if (trackList == null) {
            showMsg("没有可供分享的节目");
        } else {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    ShareMsg shareMsg = new ShareMsg();

                    String shareText = "我正在听#" + trackList.get(selectedPosition).getCategoryName()
                            + "#的《" + ((Track) trackList.get(selectedPosition)).getName()
                            + "》，很喜欢。一起来听吧。@示例电台APP "
                            + ((Track) trackList.get(selectedPosition)).getSiteUrl();

                    shareMsg.setContent(shareText);
                    shareMsg.setImageUrl(trackList.get(selectedPosition).getCoverUrl());

                    ShareUtilsFactory.getShareUtilsInstance(NewCategoryDetail.this).shareToWeibo(
                            shareMsg);
                }
            }, 500);
        }

    }

    /**
     * 微信分享
     */
    private void shareToWechat() {
        // Shares title, category name, cover, audio and site URL of the current track 500 ms after
        // the popup is dismissed.
        if (trackList == null) {
            showMsg("没有可供分享的节目");
        } else {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    ShareMsg shareMsg = new ShareMsg();
                    shareMsg.setTitle(((Track) trackList.get(selectedPosition)).getName());
                    shareMsg.setContent(trackList.get(selectedPosition).getCategoryName());
                    shareMsg.setImageUrl(trackList.get(selectedPosition).getCoverUrl());
                    shareMsg.setMusicUrl(((Track) trackList.get(selectedPosition)).getAudioUrl());
                    shareMsg.setSiteUrl(((Track) trackList.get(selectedPosition)).getSiteUrl());

                    ShareUtilsFactory.getShareUtilsInstance(NewCategoryDetail.this).shareToWechat(shareMsg);
                }
            }, 500);
        }
    }

    /**
     * 微信朋友圈分享
     */
    private void shareToWechatMoments() {
        // Same message fields as shareToWechat, sent to the moments target instead.
        if (trackList == null) {
            showMsg("没有可供分享的节目");
        } else {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    ShareMsg shareMsg = new ShareMsg();
                    shareMsg.setTitle(((Track) trackList.get(selectedPosition)).getName());
                    shareMsg.setContent(trackList.get(selectedPosition).getCategoryName());
                    shareMsg.setImageUrl(trackList.get(selectedPosition).getCoverUrl());
                    shareMsg.setMusicUrl(((Track) trackList.get(selectedPosition)).getAudioUrl());
                    shareMsg.setSiteUrl(((Track) trackList.get(selectedPosition)).getSiteUrl());
                    ShareUtilsFactory.getShareUtilsInstance(NewCategoryDetail.this)
                            .shareToWechatMoments(shareMsg);
                }
            }, 500);
        }
    }

    /**
     * 列表按钮单击
     */
    private void listBtClick() {
        // After a 200 ms delay opens CategoryMain for the current category; the picked list comes
        // back through onActivityResult with TRACK_LIST_CODE.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                Intent intent = new Intent(NewCategoryDetail.this, CategoryMain.class);
                intent.putExtra("category", category);
                intent.putExtra("comfrom_detail", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(intent, TRACK_LIST_CODE);
            }
        }, 200);
    }

    /**
     * 收藏按钮单击
     */
    private void collectBtClick() {
        // Without data the button is rolled back so its shown state does not change.
        if (category == null || trackList == null) {
            showMsg("没有可供收藏的节目");
            collectBt.rollback();
        } else {
            int categoryId = category.getId();
            int trackId = trackList.get(selectedPosition).getId();
            String action;
            // The action toggles by current membership: an uncollected track is added, a collected
            // one cancelled.
            if (!isCollected(trackId)) {
                action = "add";
            } else {
                action = "cancel";
            }

            // 本地判断收藏
            collectionBtClickSuccess(categoryId, (Track) trackList.get(selectedPosition), action);
        }
    }

    /**
     * 赞按钮单击
     */
    private void praiseBtClick() {
        // 提交网络请求之前判断网络是否可用，若没有则直接提示
        if (!WebUtil.isConnected(this)) {
            // Without a network the request is never sent and the button goes back to its old
            // state.
            showMsg("没有可用的网络连接，请稍后重试");
            praiseBt.rollback();
            return;
        }

        final int trackId = trackList.get(selectedPosition).getId();
        String url;
        final String s;
        // The action toggles by whether the track id is already in praiseList.
        if (!isPraise(trackId)) {
            s = "add";
            url = "http://api.radio.example/favorite/add?id=" + trackId + "&source=radio";
        } else {
            s = "cancel";
            url = "http://api.radio.example/favorite/cancel?id=" + trackId + "&source=radio";
        }

        MyRadioHttpClient.get(url, null, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String response = new String(arg2);
                // A response that cannot be parsed into a Result is handled like a failed request.
                Result result = PraiseResultFactory.createResult(response);
                if (result != null) {
                    if (result.isSuccess()) {
                        // The category id is read from the track at the page shown when the
                        // response arrives.
                        praiseBtClickSuccess(((Track) trackList.get(selectedPosition)).getCategoryId(),
                                trackId, s);
                    } else {
                        // The server declined, so its message is shown and the icon restored.
                        showMsg(result.getMsg());
                        // 操作未成功，恢复按钮状态
                        if ("add".equals(s)) {
                            playBottomBar.setPraiseStatus(false);
                        } else {
                            playBottomBar.setPraiseStatus(true);
                        }
                    }
                } else {
                    praiseException(trackId, s);
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                // 按钮点击失败
                praiseException(trackId, s);
            }

            @Override
            public void onStart() {
                super.onStart();
                // The praise button stays unclickable until onFinish, which blocks a second
                // request while one is pending.
                playBottomBar.setPrizeClickable(false);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                playBottomBar.setPrizeClickable(true);
                praiseBt.setClickable(true);
            }

        });
    }

    /**
     * 分享按钮单击
     */
    private void shareBtClick() {
        // Shows the share popup anchored to the bottom centre of the root layout.
        shareWin.showAtLocation((View) findViewById(R.id.main),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public void onPlaybarLayoutClick() {
        turnToNowPlay();
    }

    /**
     * The action string is the command for PlayerService, such as play, pause, resume or
     * update_notification.
     */
    private void startPlayerService(String action) {
        Intent intent = new Intent(this, PlayerService.class);
        intent.setAction(action);
        startService(intent);
    }

    /**
     * Same as above, with the new collect state in the "collected" extra for the notification.
     */
    private void startPlayerService(String action, boolean collectStatus) {
        Intent intent = new Intent(this, PlayerService.class);
        intent.setAction(action);
        intent.putExtra("collected", collectStatus);
        startService(intent);
    }

    /**
     * 设置赞的状态
     *
     * @param position
     */
    private void setPraiseStatus(int position) {
        // Takes the praise icon state from membership of this position's track id.
        boolean selected = isPraise(trackList.get(position).getId());
        playBottomBar.setPraiseStatus(selected);
    }

    /**
     * 设置收藏的状态
     *
     * @param position
     */
    private void setCollectStatus(int position) {
        boolean selected;
        // In collection mode every track is collected, so no lookup is done.
        if (comfromCode != COMFROM_COLLECTION) {
            selected = isCollected(trackList.get(position).getId());
            playBottomBar.setCollectStatus(selected);
        } else {
            playBottomBar.setCollectStatus(true);
        }
    }

    /**
     * 更新赞 和 收藏的状态
     *
     * @param position
     */
    private void updatePlayStatus(int position) {
        // Refreshes the bottom-bar toggles for the page, then shows or hides the play controls
        // depending on whether this page is the playing track.
        setPraiseStatus(position);
        setCollectStatus(position);

        playBottomBar.setMyFmStatus(isMyFm);

        // 控制播放布局的可见性
        int playingTrackId = MyRadioApplication.getInstance().getPlayingTrackId();
        // The playing track gets the engine listener and visible controls, and the button reflects
        // whether the player is paused.
        if (playingTrackId == trackList.get(position).getId()) {
            bindingListener();
            playLayout.setVisibility(View.VISIBLE);
            PlayerObject player = MyRadioApplication.getInstance().getCurrentPlayer();
            if (player != null) {
                if (playControlBtn != null) {
                    if (player.getPlayerStatus() == PlayerStatus.PAUSING) {
                        playControlBtn.setImageResource(R.drawable.button_play1);
                    } else {
                        playControlBtn.setImageResource(R.drawable.button_pause1);
                    }
                }
                trackNameView.setText(((Track) trackList.get(position)).getName());
                hostView.setText(trackList.get(position).getHoster());
            }
        } else {
            // Other pages hide the controls and unbind the listener, but only once the page view
            // exists, which is not yet the case early in a pager update.
            View view = viewPager.findViewFromObject(position);
            if (view != null) {
                playControlBtn.setImageResource(R.drawable.button_play1);
                trackNameView.setText(((Track) trackList.get(position)).getName());
                hostView.setText(trackList.get(position).getHoster());
                playLayout.setVisibility(View.INVISIBLE);
                unBindListener();
            }
        }

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @SuppressWarnings({
                              "unchecked",
                              "rawtypes"
                      })
    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        // Redraws during scrolling so the pager's page effects and the container stay up to date
        // frame by frame.
        if (viewPager != null) {
            viewPager.invalidate();
        }
        if (mainContainer != null) {
            mainContainer.invalidate();
        }
    }

    // 页面切换
    @Override
    public void onPageSelected(int position) {
        // The position is stored locally and in the application before the status, comments and
        // background are refreshed for it.
        selectedPosition = position;

        MyRadioApplication.getInstance().setViewPosition(position);

        // Mixed-category lists recompute title and my-FM state from each page's track, since
        // neighbouring tracks may belong to different categories.
        if (comfromCode == COMFROM_HOME || comfromCode == COMFROM_PLAYBAR
                || comfromCode == COMFROM_BANNER) {
            categoryView.setText(category.getTrackList().get(selectedPosition).getCategoryName());
            if (isMyFmTrack(category.getTrackList().get(position).getCategoryId())) {
                isMyFm = true;
            } else {
                isMyFm = false;
            }
        } else if (comfromCode == COMFROM_HISTORYLIST) {
            categoryView.setText(trackList.get(selectedPosition).getCategoryName());
            if (isMyFmTrack(((Track) trackList.get(position)).getCategoryId())) {
                isMyFm = true;
            } else {
                isMyFm = false;
            }
        }

        updatePlayStatus(position);
        // Loads the comments of the newly selected track.
        commentView.getCommentData(trackList.get(position).getId());
        changeBackground();

    }

    @Override
    public void onTrackPlayBtClick(int position) {
        // Remembers the page's own play button when the page has been built.
        View view = viewPager.findViewFromObject(position);
        if (view != null) {
            playButton = (ImageButton) view.findViewById(R.id.playBt);
        }

        String action;
        // The click flag is consumed here so it covers only this one call.
        boolean clicked = isClickPlay;
        isClickPlay = false;
        PlayerStatus status = MyRadioApplication.getInstance().getPlayerStatus();
        // An idle player always starts playback.
        if (status == PlayerStatus.IDLE) {
            action = "play";
        } else {
            int playingTrackId = MyRadioApplication.getInstance().getPlayingTrackId();
            // A different track from the one playing also starts playback from the start.
            if (trackList.get(position).getId() != playingTrackId) {
                action = "play";
            } else {
                // Auto-play calls for these entry codes stop here when the track is already
                // playing, so opening the screen does not pause it; a real click continues and
                // toggles.
                if ((comfromCode == COMFROM_CATEGORY_RECOMMEND || comfromCode == COMFROM_BANNER
                        || comfromCode == COMFROM_CATEGORY_MAIN || comfromCode == COMFROM_HISTORYLIST)
                        && !clicked) {
                    return;
                }
                // Same track: a running player is paused and a paused one resumed.
                if (status != PlayerStatus.PAUSING) {
                    action = "pause";
                } else {
                    action = "resume";
                }
            }
        }

        if (WebUtil.isConnected(this)) {
            if (trackList != null && trackList.size() != 0) {
                if (action.equals("play")) {
                    // Playing makes this category the only entry of myPlayList, and the shown list
                    // becomes the player's list.
                    if (myPlayList == null) {
                        myPlayList = new ArrayList<CacheData>();
                    } else {
                        myPlayList.clear();
                    }

                    // A category without its own list gets the shown list first, so the play list
                    // entry carries its tracks.
                    if (category.getTrackList() == null) {
                        category.setTrackList((List<Track>) trackList);
                    }

                    myPlayList.add(category);

                    MyRadioApplication.getInstance().setMyPlayList(myPlayList);
                    MyRadioApplication.getInstance().setPlayList((List<PlayObject>) trackList,
                            "play_category");
                    MyRadioApplication.getInstance().setPlayingCategoryId(
                            ((Track) trackList.get(position)).getCategoryId());

                    // 全局统计 播放次数
                    String categoryName = trackList.get(position).getCategoryName();
                    String trackName = ((Track) trackList.get(position)).getName();
                    // Logs a play event labelled "category-track" with StatService.
                    StatService.onEvent(this, "playingNormally", categoryName + "-" + trackName);
                }
                bindingListener();
                playLayout.setVisibility(View.VISIBLE);
                startPlayerService(action);
            } else {
                showMsg("数据未加载，请稍后");
            }
        } else {
            // Offline, pause and resume are still sent to the player service, but starting a new
            // track is refused with a message.
            if (!action.equals("play")) {
                startPlayerService(action);
            } else {
                showMsg("没有可用的网络连接，请稍后再试");
            }
        }

    }

    /**
     * Builds one cover page per track and reports play-button taps back through TrackPlayListener.
     */
    private class MyAdapter extends PagerAdapter {
        private TrackPlayListener playListener;

        public MyAdapter(TrackPlayListener listener) {
            this.playListener = listener;
        }

        @Override
        public int getCount() {
            // Without a list there are no pages.
            return trackList != null ? trackList.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // Each page object is the page view itself, as returned by instantiateItem.
            return view == obj;
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            View v = LayoutInflater.from(NewCategoryDetail.this).inflate(R.layout.track, container,
                    false);

            final ImageView coverView = (ImageView) v.findViewById(R.id.coverView);
            // Mutates the shared params, which affects every view that uses them.
            params.gravity = Gravity.CENTER;
            coverView.setLayoutParams(params);

            ImageView shadowView = (ImageView) v.findViewById(R.id.shadowView);
            shadowView.setLayoutParams(params);
            ViewHelper.setAlpha(shadowView, 0.7f);
            // Pages start shrunk to 85%; the pager's page effect is expected to scale the centred
            // page.
            ViewHelper.setScaleX(v, 0.85f);
            ViewHelper.setScaleY(v, 0.85f);
            final ProgressBar loading = (ProgressBar) v.findViewById(R.id.loading);

            final TextView showTimeView = (TextView) v.findViewById(R.id.showTimeView);

            ImageButton playBt = (ImageButton) v.findViewById(R.id.playBt);
            // Treats a touch as a tap only when the finger is lifted inside the button's visible
            // bounds; returning false lets the normal touch handling go on.
            playBt.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        Rect hitBox = new Rect();
                        v.getGlobalVisibleRect(hitBox);
                        if (hitBox.contains((int) event.getRawX(), (int) event.getRawY())) {
                            isClickPlay = true;
                            playListener.onTrackPlayBtClick(position);
                        }
                    }
                    return false;
                }
            });

            RelativeLayout infoLayout = (RelativeLayout) v.findViewById(R.id.infoLayout);
            infoLayout.setLayoutParams(params);

            RelativeLayout controlLayout = (RelativeLayout) v.findViewById(R.id.controlLayout);
            controlLayout.setLayoutParams(params);

            // Shows the track duration, in seconds, on the cover.
            showTimeView.setText(TimeHelper.secondsToString(trackList.get(position).getDuration()));

            // Loads the cover asynchronously, showing the spinner until loading succeeds or fails.
            imageLoader.displayImage(trackList.get(position).getCoverUrl(), coverView,
                    MyRadioApplication.getInstance().getDisplayImageOptions(),
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            loading.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                FailReason failReason) {
                            loading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                Bitmap loadedImage) {
                            loading.setVisibility(View.GONE);
                        }
                    });

            container.addView(v);
            // Registers the view with the pager so findViewFromObject can find it by position
            // later.
            viewPager.setObjectForPosition(v, position);
            return v;
        }

        // 对应记录的播放位置，更新播放状态
        @Override
        public void finishUpdate(ViewGroup container) {
            // Runs after every pager transaction, keeping the controls in step with the current
            // page.
            super.finishUpdate(container);

            updatePlayStatus(selectedPosition);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object obj) {
            // Removes the view registered for this position rather than the passed object.
            container.removeView(viewPager.findViewFromObject(position));
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags while something plays change the labels; the new position is kept in
        // seekbarProgress until the finger is lifted.
        if (fromUser) {
            if (MyRadioApplication.getInstance().isPlaying()) {
                // Durations are in milliseconds: a 180000 ms track dragged to 50 of 100 gives
                // 90000, shown as 90 seconds.
                seekbarProgress = MyRadioApplication.getInstance().getCurrentPlayer().getDurations()
                        * progress / seekBar.getMax();

                String timeStr = TimeHelper.secondsToString(seekbarProgress / 1000);
                curTimeView.setText(timeStr);
                String timeAllStr = TimeHelper.secondsToString(MyRadioApplication.getInstance()
                        .getCurrentPlayer().getDurations() / 1000);
                timeView.setText(timeAllStr);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops progress ticks from moving the bar while the user drags it.
        enableChangeSeekBar = false;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seeks once the finger is lifted; if nothing plays the drag is dropped, but updates are
        // enabled again in both cases.
        if (MyRadioApplication.getInstance().isPlaying()) {
            MyRadioApplication.getInstance().getCurrentPlayer().seekTo(seekbarProgress);
        }
        enableChangeSeekBar = true;
    }

    @Override
    public void onNetStateChange() {
        if (NetUtils.getNetState(this) != -1) {
        }

    }

    @Override
    public void onShareToWeibo() {
        // Dismisses the popup first; the share itself runs 500 ms later.
        shareWin.dismiss();
        // 分享到新浪
        shareToWeibo();
    }

    @Override
    public void onShareToWechat() {
        shareWin.dismiss();
        // 分享到微信好友
        shareToWechat();
    }

    @Override
    public void onShareToWechatMoments() {
        shareWin.dismiss();
        // 分享到微信朋友圈
        shareToWechatMoments();
    }

    @Override
    public void onCommentClick() {
        // Opens the discussion for the current track, with 1 passed as its discussion source.
        Intent intent = new Intent(this, Discussion.class);
        intent.putExtra("discussionId", trackList.get(selectedPosition).getId());
        intent.putExtra("discussion_source", 1);
        startActivity(intent);
    }

    @Override
    public void onPraiseClick() {
        // The bottom bar's praise, collect, my-FM and share taps reuse the same handlers as the
        // older buttons.
        praiseBtClick();
    }

    @Override
    public void onCollectClick() {
        collectBtClick();
    }

    @Override
    public void onMyFmClick() {
        addToMyFm();
    }

    @Override
    public void onShareClick() {
        shareBtClick();
    }

    /**
     * 注册广播
     */
    private void regReceiver() {
        // Registers one receiver for all three actions; onDestroy unregisters it.
        IntentFilter filter = new IntentFilter();
        filter.addAction(UPDATE_COLLECT);
        filter.addAction("update_myfm");
        // 注册频谱广播
        filter.addAction(UPDATE_VISUALIZER);
        registerReceiver(broadcastReceiver, filter);
    }
}
