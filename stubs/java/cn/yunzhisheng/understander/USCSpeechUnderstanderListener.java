// Stand-in for Unisound's cn.yunzhisheng.understander.USCSpeechUnderstanderListener: callbacks of
// recording, recognition and understanding.
package cn.yunzhisheng.understander;

import cn.yunzhisheng.common.USCError;

public interface USCSpeechUnderstanderListener {

    void onRecordingStart();

    void onSpeechStart();

    void onVADTimeout();

    void onUpdateVolume(int volume);

    void onRecordingStop();

    void onRecognizerResult(String text, boolean isLast);

    void onUnderstanderResult(USCUnderstanderResult result);

    void onEnd(USCError error);
}
