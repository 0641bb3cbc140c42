/*
 * Turns a phone shake into a live radio lookup. A shake pauses the app's player, plays a shake
 * sound and shakes the centre layout, then switches to a spinning "recognising" view. One second
 * after the shake it starts recording audio. After six seconds it sends a pattern of the recording
 * to a matching service, and it retries every three seconds until a station matches or fifteen
 * seconds have passed. The accelerometer listener is registered while the fragment is resumed or
 * shown, and the recognizing flag is cleared when it is paused or hidden, so later match callbacks
 * are dropped.
 */
package fm.taolue.letu.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import fm.taolue.letu.R;
import fm.taolue.letu.activity.ShakeResultActivity;
import fm.taolue.letu.activity.WebLink;
import fm.taolue.letu.service.PlayerService;
import fm.taolue.letu.util.MyRadioApplication;
import fm.taolue.letu.util.PublicFunction;
import fm.taolue.letu.util.ShakeListenerUtils;
import fm.taolue.letu.voicematcher.RadioActivity;
import fm.taolue.letu.voicematcher.RecognizeRadio;
import fm.taolue.letu.voicematcher.VoiceMatchListener;
import fm.taolue.letu.voicematcher.VoiceMatchUtilsFactory;
import fm.taolue.letu.widget.ShakeTipsPopupWindow;

import java.util.HashMap;
import java.util.List;

import org.cylenor.sdk.network.WebUtil;

import voice.decoder.VoicePattern;
import voice.decoder.VoiceRecognizer;
import voice.decoder.VoiceRecognizerListener;

/**
 * 摇电台Fragment
 */

public class ShakeRadioFragment extends BaseFragment implements ShakeListenerUtils.ShakeListener, View.OnClickListener {
    /**
     * Seconds to wait after a failed match before the next request.
     */
    private static final int TIME_INTERVAL = 3;
    /**
     * Seconds recorded before the first request, which also uses a pattern of this many seconds.
     */
    private static final int INIT_TIME = 6;
    /**
     * Cap on elapsed seconds; once reached, one final request of this length is sent.
     */
    private static final int MAX_TIME = 15;

    private SensorManager sensorManager;
    private ShakeListenerUtils shakeListenerUtils;
    private Vibrator vibrator;
    private VoiceRecognizer recognizer;

    private ShakeTipsPopupWindow shakeTipsPopupWindow;
    private LinearLayout shakeRadioLayout;
    private ImageView backround;
    private ImageView shakeAnima;
    private RelativeLayout centerLayout;
    private TextView showTip;
    private ImageButton tipsView;

    private SoundPool soundPool;
    // 当前音量与最大音量之比
    private float volumnRatio;
    /**
     * Keys 1, 2 and 3 map to the sound IDs for the match, no-match and shake sounds loaded in
     * onCreate.
     */
    private HashMap<Integer, Integer> spMap;
    // 默认提示语
    private String originTip = "收听电台节目，摇一摇参加实时互动";

    /**
     * Wall-clock milliseconds when recording started; each retry derives its pattern length in
     * seconds from this.
     */
    private long firstTime;
    /**
     * True from onCreate until the first resume or unhide, so the first showing keeps the idle
     * view as inflated and later showings reset it with startMatchView(false).
     */
    private boolean isActivityStart = false;
    /**
     * Set when a shake paused the player service.
     */
    private boolean playing = false;
    /**
     * True while a match is awaited. Pause and hide clear it, so failure and match callbacks that
     * arrive afterwards return early.
     */
    private boolean recognizing = false;
    private ObjectAnimator rotation;
    /**
     * Incremented each time a match request reports onStart.
     */
    private int recognizeCount = 0;

    static {
        // Runs once when the class is initialised, before onCreate builds the VoiceRecognizer.
        System.loadLibrary("voiceMatch");
    }

    public static ShakeRadioFragment newInstance() {
        ShakeRadioFragment fragment = new ShakeRadioFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public ShakeRadioFragment() {
        // Required empty public constructor
        spMap = new HashMap<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isActivityStart = true;
        shakeListenerUtils = new ShakeListenerUtils(getActivity(), this);
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        recognizer = new VoiceRecognizer();
        recognizer.setListener(new VoiceRecognizerListener() {
            @Override
            public void onPatternPeak(String _base64Peak) {
            }
        });
        // Allows up to four effect streams at once on the music stream.
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
        spMap.put(1, soundPool.load(getActivity(), R.raw.shake_match, 1));
        spMap.put(2, soundPool.load(getActivity(), R.raw.shake_nomatch, 1));
        spMap.put(3, soundPool.load(getActivity(), R.raw.shake_sound_male, 1));
        AudioManager am = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // Volume is sampled once here; for example, 6 of a maximum of 15 gives 0.4 as the left and
        // right volume of every effect later played.
        float audioMaxVolumn = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float audioCurrentVolumn = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        volumnRatio = audioCurrentVolumn / audioMaxVolumn;
        if (getArguments() != null) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.shake_radio_fragment, container, false);
        tipsView = (ImageButton) view.findViewById(R.id.tipsView);
        tipsView.setOnClickListener(this);
        shakeAnima = (ImageView) view.findViewById(R.id.shakeAnima);
        backround = (ImageView) view.findViewById(R.id.backround);
        showTip = (TextView) view.findViewById(R.id.showTip);
        centerLayout = (RelativeLayout) view.findViewById(R.id.centerLayout);
        shakeRadioLayout = (LinearLayout) view.findViewById(R.id.shakeRadioLayout);
        // Starts the frame animation set as the image's background; the cast requires that
        // background to be an AnimationDrawable.
        AnimationDrawable animationDrawable = (AnimationDrawable) shakeAnima.getBackground();
        animationDrawable.start();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // While hidden, shakes are not sensed and any pending result is ignored.
        if (hidden) {
            sensorManager.unregisterListener(shakeListenerUtils);
            recognizing = false;
        } else {
            sensorManager.registerListener(shakeListenerUtils, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_NORMAL);
            // Same first-show rule as onResume: only later showings reset the view to idle.
            if (!isActivityStart) {
                startMatchView(false);
            }
            isActivityStart = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Mirrors onHiddenChanged(false), so returning from the result screen restarts sensing and
        // restores the idle view.
        sensorManager.registerListener(shakeListenerUtils, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
        if (!isActivityStart) {
            startMatchView(false);
        }
        isActivityStart = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        sensorManager.unregisterListener(shakeListenerUtils);
        recognizing = false;
    }

    @Override
    public void onShook() {
        // Logs a "shake" analytics event before handling the shake.
        StatService.onEvent(getContext(), "shake", "1");
        shakeNotify();
    }

    /**
     * true shows the recognising state with an endlessly rotating background. false ends the
     * rotation and restores the idle images and the default tip.
     */
    private void startMatchView(boolean start) {
        if (start) {
            backround.setImageResource(R.drawable.shake_gif);
            // A new infinite 2.5-second linear spin replaces the field each time the recognising
            // view starts.
            rotation = ObjectAnimator.ofFloat(backround, "rotation", 0, 360);
            rotation.setDuration(2500);
            rotation.setRepeatCount(ObjectAnimator.INFINITE);
            rotation.setInterpolator(new LinearInterpolator());
            rotation.start();
            shakeAnima.setBackgroundResource(R.drawable.shake_gift);
            showTip.setText("正在识别收听到的电台...");
        } else {
            // rotation is null until the first start, so the idle reset must check it.
            if (rotation != null) {
                rotation.end();
            }
            backround.setImageResource(R.drawable.shake_round);
            shakeAnima.setBackgroundResource(R.drawable.shake_tip);
            showTip.setText(originTip);
        }
    }

    /**
     * 摇手机后的提示
     */

    private void shakeNotify() {
        // Without a connection nothing happens except the toast: no pause, sound or recording.
        if (!WebUtil.isConnected(getContext())) {
            Toast.makeText(getContext(), "请检查网络连接后再试!", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only when the app's player is playing is a pause action sent to PlayerService.
        if(MyRadioApplication.getInstance().isPlaying()) {
            playing = true;
            Intent intent = new Intent(getContext(), PlayerService.class);
            intent.setAction("pause");
            getContext().startService(intent);
        }
        // Shake sound (key 3) at the sampled volume, priority 1, no loop, normal rate.
        soundPool.play(spMap.get(3), volumnRatio, volumnRatio, 1, 0, 1.0f);

        // Recording begins one second after the shake, while the shake animation runs in parallel.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startRecognizer();
            }
        }, 1000);
        // 25 dp is converted to pixels and negated, so with density 2 the distance becomes -50 and
        // the keyframes are 0, 50, 0, -50, 0: right, back, left, back.
        int distance = PublicFunction.dip2px(getContext(), 25);
        distance *= -1;
        ObjectAnimator translateX0 = ObjectAnimator.ofFloat(centerLayout, "translationX", 0, -distance, 0, distance, 0);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(500);
        // After the 100 ms delay and 500 ms run, the recognising view appears about 600 ms after
        // the shake.
        animatorSet.setStartDelay(100);
        animatorSet.play(translateX0);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // 识别动画
                startMatchView(true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }

    private void startRecognizer() {
        // A screen left or hidden during the one-second delay records nothing.
        if (!isResumed() || isHidden()) {
            return;
        }
        if (!WebUtil.isConnected(getContext())) {
            Toast.makeText(getContext(), "请检查网络连接后再试!", Toast.LENGTH_SHORT).show();
            return;
        }
        // Marks recognition active, stamps the start time and starts recording; the first request
        // follows INIT_TIME seconds later.
        recognizing = true;
        firstTime = System.currentTimeMillis();
        recognizer.start();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                recognize(INIT_TIME, false);
            }
        }, INIT_TIME * 1000);
    }

    /**
     * 识别频谱
     *
     * @param secondTime      频谱的时间数
     * @param isLastRecognize 是否是最后一次识别
     */
    private void recognize(int secondTime, final boolean isLastRecognize) {
        // Takes a pattern covering secondTime seconds of the recording and Base64-encodes it for
        // the match request.
        VoicePattern voicePattern = recognizer.getVoicePattern(secondTime);
        String voicePatternStr = voicePattern.toBase64();
        // 请求识别服务
        VoiceMatchUtilsFactory.getVoiceMatchUtilsInstance(getContext(), new VoiceMatchListener() {
            @Override
            public void onStart() {
                recognizeCount++;
            }

            @Override
            public void onFinish() {
                // Clears the shake listener's status after every request, whatever its outcome.
                shakeListenerUtils.setShakeStatus(false);
            }

            @Override
            public void onFailure(String errorMessage) {
                // Failures after pause or hide are dropped and schedule no retry.
                if (!recognizing) {
                    return;
                }
                // The final request failed: recording stops, the no-match sound (key 2) plays and
                // a web page opens with a title and bottom-bar setting.
                if (isLastRecognize) {
                    recognizer.stop();
                    soundPool.play(spMap.get(2), volumnRatio, volumnRatio, 1, 0, 1.0f);
                    Intent intent = new Intent(getContext(), WebLink.class);
                    intent.putExtra("link", "http://static.radio-app.example/shake/");
                    intent.putExtra("title", "摇电台");
                    intent.putExtra("show_bottom", 2);
                    startActivity(intent);
                    return;
                }
                long curTime = System.currentTimeMillis();
                // Example: the first request at about 6 s fails, 6 < 15, so after 3 s another
                // request runs with the then-elapsed seconds, about 9 plus request time. This
                // repeats until elapsed reaches 15, then the final 15-second request is sent at
                // once.
                int pastedTime = (int) ((curTime - firstTime) / 1000);
                if (pastedTime < MAX_TIME) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            long curTime = System.currentTimeMillis();
                            // Elapsed time is recomputed when the retry runs, so it includes the
                            // three-second wait.
                            recognize((int) ((curTime - firstTime) / 1000), false);
                        }
                    }, TIME_INTERVAL * 1000);
                } else {
                    recognize(MAX_TIME, true);
                }
            }

            @Override
            public void onMatchSuccess(RecognizeRadio rRadio) {
                // A match ends the recording. One that arrives after the fragment was paused or
                // hidden is ignored.
                recognizer.stop();
                if (!recognizing) {
                    return;
                }
                // Plays the match sound (key 1) and hands the matched radio to ShakeResultActivity
                // under "radio".
                soundPool.play(spMap.get(1), volumnRatio, volumnRatio, 1, 0, 1.0f);
                Intent intent = new Intent(getContext(), ShakeResultActivity.class);
                intent.putExtra("radio", rRadio);
                startActivity(intent);
            }

            // The list form of a match is not handled here.
            @Override
            public void onMatchSuccess(List<RadioActivity> radios) {
            }

        }).voiceMatch(voicePatternStr);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tipsView:
                // The tips popup is built on the first tap and reused afterwards.
                if (shakeTipsPopupWindow == null) {
                    initPopWindow();

                }
                // Anchored to the root layout at bottom centre with no offset.
                shakeTipsPopupWindow.showAtLocation(shakeRadioLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
        }
    }

    private void initPopWindow() {
        shakeTipsPopupWindow = new ShakeTipsPopupWindow(getContext(), R.layout.shake_tips_popupwindow);

    }

}
