// Stand-in for the Yuntongxun SDK class ECVoIPCallManager: point-to-point calls. The app only
// obtains it, so it holds nothing.
package com.yuntongxun.ecsdk;

public class ECVoIPCallManager {

    ECVoIPCallManager() {
    }
}
