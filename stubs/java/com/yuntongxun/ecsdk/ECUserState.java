// Stand-in for the Yuntongxun SDK class ECUserState: a user's presence. Here only the user logged
// in on this device is online.
package com.yuntongxun.ecsdk;

public class ECUserState {

    private final boolean online;

    ECUserState(boolean online) {
        this.online = online;
    }

    public boolean isOnline() {
        return online;
    }
}
