// Stand-in for Unisound's cn.yunzhisheng.common.USCError: an error of the speech engine, a code and
// a message.
package cn.yunzhisheng.common;

public class USCError {

    private final int code;
    private final String msg;

    public USCError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    @Override
    public String toString() {
        return msg + " (" + code + ")";
    }
}
