// Stand-in for the Yuntongxun SDK class ECVideoMessageBody: a video file attached to a message.
package com.yuntongxun.ecsdk.im;

import java.io.File;

public class ECVideoMessageBody extends ECFileMessageBody {

    public ECVideoMessageBody(File file) {
        super(file);
    }
}
