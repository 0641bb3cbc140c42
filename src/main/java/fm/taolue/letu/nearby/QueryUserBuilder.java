/*
 * Maps one JSON user record onto a User; nickname, thumb and id are required keys, so a missing
 * one throws JSONException to the caller.
 */
package fm.taolue.letu.nearby;

import fm.taolue.letu.json.JSONBuilder;
import fm.taolue.letu.user.User;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryUserBuilder implements JSONBuilder<User>{

    @Override
    public User build(JSONObject jsonObject) throws JSONException {
        User user = new User();
        user.setNickName(jsonObject.getString("nickname"));
        // sitefrom is optional; when it is absent the platform is left unset.
        if (jsonObject.has("sitefrom")) {
            user.setPlatform(jsonObject.getString("sitefrom"));
        }
        user.setPhotoUrl(jsonObject.getString("thumb"));
        user.setMemberId(jsonObject.getString("id"));
        return user;
    }
}
