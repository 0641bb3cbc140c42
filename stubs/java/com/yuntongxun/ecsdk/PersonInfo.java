// Stand-in for the Yuntongxun SDK class PersonInfo: the profile pushed with ECDevice.setPersonInfo,
// kept in memory.
package com.yuntongxun.ecsdk;

public class PersonInfo {

    public enum Sex { MALE, FEMALE }

    private String nickName;
    private Sex sex;

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setSex(Sex sex) {
        this.sex = sex;
    }
}
