// Stand-in for the Yuntongxun SDK class ECVideoMeetingMsg: a video-meeting event. No video meetings
// are held here, so none is ever delivered; it is Parcelable because the app bundles it.
package com.yuntongxun.ecsdk.meeting.video;

import android.os.Parcel;
import android.os.Parcelable;

public class ECVideoMeetingMsg implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
