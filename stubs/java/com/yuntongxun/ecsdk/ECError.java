// Stand-in for the Yuntongxun SDK class ECError: the result code of an SDK call, 200 meaning success.
package com.yuntongxun.ecsdk;

public class ECError {

    public final int errorCode;
    public final String errorMsg;

    public ECError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    @Override
    public String toString() {
        return "ECError[" + errorCode + ", " + errorMsg + "]";
    }
}
