// Stand-in for the Yuntongxun SDK class ECGroupManager: IM groups. The app only obtains it (its
// groups live on its own backend), so it holds nothing.
package com.yuntongxun.ecsdk;

public class ECGroupManager {

    ECGroupManager() {
    }
}
