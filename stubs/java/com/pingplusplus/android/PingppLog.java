// Stand-in for Ping++'s com.pingplusplus.android.PingppLog: the SDK's log switch, kept but unused.
package com.pingplusplus.android;

public class PingppLog {

    public static boolean DEBUG = false;
}
