/*
 * Drives a shake-to-identify session: after a shake it records audio through VoiceRecognizer,
 * sends a Base64 voice pattern to VoiceMatchUtils, and retries on failure until a match arrives or
 * fifteen seconds of recording have passed. onCreate must run before onShakePerform because it
 * creates the model and the recognizer. All timing uses Handlers bound to the calling thread's
 * Looper. Every asynchronous callback checks matchView first, so once onDestroy clears it, late
 * results are dropped.
 */
package fm.taolue.letu.voicematcher;

import android.content.Context;
import android.os.Handler;

import fm.taolue.letu.object.ShakeLiveObject;

import java.util.List;

import org.cylenor.sdk.network.WebUtil;

import voice.decoder.VoicePattern;
import voice.decoder.VoiceRecognizer;
import voice.decoder.VoiceRecognizerListener;

public class VoiceMatchPresenter implements IPresenter, IModel.ISpecialDataCallback {
    private IView matchView;
    private IModel matchModel;
    private Context context;
    private VoiceRecognizer recognizer;

    /**
     * Seconds to wait after a failed attempt before the next one.
     */
    private static final int TIME_INTERVAL = 3;
    /**
     * Once this many seconds of recording have passed, the final attempt is made and its failure
     * becomes the end result.
     */
    private static final int MAX_TIME = 15;
    /**
     * Wall-clock time in milliseconds when recording started; each retry derives its pattern
     * length in seconds from it.
     */
    private long firstTime;


    public VoiceMatchPresenter(IView view) {
        matchView = view;
        // The context is read once here and reused for the model, the network check and each
        // VoiceMatchUtils instance.
        context = matchView.getContext();
    }

    @Override
    public void onCreate() {
        matchModel = new VoiceMatcherModel(context);

        // When offline, the view is told at once that there is no special data, instead of waiting
        // for a request that would fail.
        if (WebUtil.isConnected(context)) {
            matchModel.preLoadSpecialData(this);
        } else {
            matchView.setSpecialShakeData(null);
        }

        recognizer = new VoiceRecognizer();
        // The peak callback stays empty; recognize pulls results itself by calling
        // getVoicePattern.
        recognizer.setListener(new VoiceRecognizerListener() {
            @Override
            public void onPatternPeak(String s) {
            }
        });
    }

    @Override
    public void onShakePerform() {
        // new Handler() binds to the current thread's Looper, so this must be called on a thread
        // that has one; recording starts one second after the shake.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startRecognizer();
            }
        }, 1000);

    }

    @Override
    public void onDestroy() {
        // The view is released and recording stops. Pending callbacks check matchView for null
        // and drop their results.
        matchView = null;
        if (recognizer != null) {
            recognizer.stop();
        }
    }

    private void startRecognizer() {
        // Skips starting if the view was destroyed during the one-second delay.
        if (matchView == null) {
            return;
        }
        firstTime = System.currentTimeMillis();
        recognizer.start();

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The first attempt asks for six seconds of audio, six seconds after recording
                // began.
                recognize(6, false);
            }
        }, 6000);
    }

    private void recognize(int time, final boolean lastRecognize) {
        if (matchView == null) {
            return;
        }
        // Requests a pattern for the given number of seconds and encodes it as Base64 for the
        // match request.
        VoicePattern pattern = recognizer.getVoicePattern(time);
        String code = pattern.toBase64();
        // Each attempt gets a fresh VoiceMatchUtils with its own listener, so lastRecognize stays
        // fixed for that attempt.
        VoiceMatchUtilsFactory.getVoiceMatchUtilsInstance(context, new VoiceMatchListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {
                // VoiceMatchUtilsImpl reports finish after every request round, including failed
                // attempts that are then retried, so the view may receive this more than once per
                // shake.
                if (matchView != null) {
                    matchView.onShakeFinish();
                }
            }

            @Override
            public void onFailure(String result) {
                if (matchView != null) {
                    // After the final attempt fails, recording stops and a null result tells the
                    // view that nothing was recognized.
                    if (lastRecognize) {
                        recognizer.stop();
                        if (matchView != null) {
                            matchView.setShakeResult(null);
                        }
                    } else {
                        long currentTime = System.currentTimeMillis();
                        // Elapsed recording time in whole seconds, truncated by integer division.
                        long recognizeTime = (currentTime - firstTime) / 1000;
                        // Example: if the first attempt fails at 7 s, the retry runs at about 10 s
                        // with a 10-second pattern. If that fails at 11 s, the next runs at 14 s.
                        // A failure at 15 s or later triggers the last 15-second attempt.
                        if (recognizeTime < MAX_TIME) {
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    long currentTime = System.currentTimeMillis();
                                    // Elapsed time is recomputed when the retry fires, so the
                                    // pattern length includes the three-second wait.
                                    long time = (currentTime - firstTime) / 1000;
                                    recognize((int) time, false);
                                }
                            }, TIME_INTERVAL * 1000);
                        } else {
                            // Sent at once, without the three-second delay, and marked as last so
                            // that its failure ends the session.
                            recognize(MAX_TIME, true);
                        }
                    }
                }
            }

            // Only voiceMatch is called here, and it reports through the RecognizeRadio overload,
            // so this overload is not needed.
            @Override
            public void onMatchSuccess(List<RadioActivity> result) {
            }

            @Override
            public void onMatchSuccess(RecognizeRadio result) {
                if (matchView != null) {
                    // Recording stops once a station is matched; no further attempt is scheduled,
                    // because retries are only posted from onFailure.
                    recognizer.stop();
                    matchView.setShakeResult(result);
                }
            }
        }).voiceMatch(code);
    }

    @Override
    public void onSpecialDataResult(ShakeLiveObject object) {
        // The result is dropped if the view was destroyed before the preload finished.
        if (matchView != null) {
            matchView.setSpecialShakeData(object);
        }
    }

    static {
        // The native library loads when the class initializes, before any presenter instance
        // exists.
        System.loadLibrary("voiceMatch");
    }
}
