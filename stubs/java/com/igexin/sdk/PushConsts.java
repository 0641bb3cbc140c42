// Stand-in for Getui's com.igexin.sdk.PushConsts: the key and the command of the broadcast by which
// Getui hands a message's payload to the app's receiver.
package com.igexin.sdk;

public class PushConsts {
    public static final String CMD_ACTION = "action";
    public static final int GET_MSG_DATA = 10001;
}
