// Stand-in for the Yuntongxun SDK class ECMessageBody: the base of the message bodies in
// com.yuntongxun.ecsdk.im. A delivered message gets its own copy of the body.
package com.yuntongxun.ecsdk;

public abstract class ECMessageBody implements Cloneable {

    @Override
    public ECMessageBody clone() {
        try {
            return (ECMessageBody) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
