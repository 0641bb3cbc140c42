// Stand-in for the Yuntongxun SDK class ECNotifyOptions: status-bar notification settings. No
// notification is raised here; the options are only kept.
package com.yuntongxun.ecsdk;

public class ECNotifyOptions {

    private boolean newMsgNotify;
    private int icon;
    private boolean silenceEnable;
    private int[] silenceTime;
    private boolean shake;
    private boolean sound;

    public void setNewMsgNotify(boolean newMsgNotify) {
        this.newMsgNotify = newMsgNotify;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setSilenceEnable(boolean silenceEnable) {
        this.silenceEnable = silenceEnable;
    }

    public void setSilenceTime(int startHour, int startMinute, int endHour, int endMinute) {
        this.silenceTime = new int[] {startHour, startMinute, endHour, endMinute};
    }

    public void enableShake(boolean shake) {
        this.shake = shake;
    }

    public void enableSound(boolean sound) {
        this.sound = sound;
    }
}
