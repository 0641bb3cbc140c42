// Stand-in for the Yuntongxun SDK class ECVoiceMessageBody: a recorded voice file attached to a
// message.
package com.yuntongxun.ecsdk.im;

import java.io.File;

public class ECVoiceMessageBody extends ECFileMessageBody {

    public ECVoiceMessageBody(File file) {
        super(file);
    }
}
