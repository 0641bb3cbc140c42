// Stand-in for the Yuntongxun SDK class ECDeskManager: the customer-service desk. The app only
// obtains it, so it holds nothing.
package com.yuntongxun.ecsdk;

public class ECDeskManager {

    ECDeskManager() {
    }
}
