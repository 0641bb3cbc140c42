// Stand-in for the Yuntongxun SDK class ECVoIPSetupManager: audio settings. No audio device is
// driven here; ring tones, mute and loudspeaker only keep their state.
package com.yuntongxun.ecsdk;

public class ECVoIPSetupManager {

    private String inComingRingUrl;
    private String outGoingRingUrl;
    private String busyRingTone;
    private boolean mute;
    private boolean loudSpeaker;

    ECVoIPSetupManager() {
    }

    public void setInComingRingUrl(boolean enabled, String url) {
        inComingRingUrl = enabled ? url : null;
    }

    public void setOutGoingRingUrl(boolean enabled, String url) {
        outGoingRingUrl = enabled ? url : null;
    }

    public void setBusyRingTone(boolean enabled, String url) {
        busyRingTone = enabled ? url : null;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public boolean getMuteStatus() {
        return mute;
    }

    public boolean getLoudSpeakerStatus() {
        return loudSpeaker;
    }

    public void enableLoudSpeaker(boolean enable) {
        loudSpeaker = enable;
    }
}
