// Stand-in for the Yuntongxun SDK class ECInitParams: the login parameters, kept in a map that
// ECDevice.login reads the user id from.
package com.yuntongxun.ecsdk;

import java.util.HashMap;
import java.util.Map;

public class ECInitParams {

    public enum LoginMode { AUTO, FORCE_LOGIN }

    public enum LoginAuthType { NORMAL_AUTH }

    private final Map<String, Object> params = new HashMap<String, Object>();

    private ECInitParams() {
    }

    public static ECInitParams createParams() {
        return new ECInitParams();
    }

    public void reset() {
        params.clear();
    }

    public void setUserid(String userid) {
        params.put("userid", userid);
    }

    public void setAppKey(String appKey) {
        params.put("appkey", appKey);
    }

    public void setToken(String token) {
        params.put("token", token);
    }

    public void setMode(LoginMode mode) {
        params.put("mode", mode);
    }

    public void setAuthType(LoginAuthType authType) {
        params.put("authtype", authType);
    }

    /** Valid when user id, app key and token are all non-empty. */
    public boolean validate() {
        return notEmpty("userid") && notEmpty("appkey") && notEmpty("token");
    }

    public Map<String, Object> getInitParams() {
        return params;
    }

    String getUserid() {
        return (String) params.get("userid");
    }

    private boolean notEmpty(String key) {
        Object v = params.get(key);
        return v instanceof String && !((String) v).isEmpty();
    }
}
