/*
 * Turns JSON response strings into lists of car-circle posts and notice ads. Each method returns
 * null for empty input, undoes Java escapes in the text, parses it with org.json and walks one
 * named array, either passing each element to a JSONBuilder or, for a user's page, filling
 * PostObjects directly. A JSONException that reaches a method's outer catch turns its whole result
 * into null, so a caller gets either a full list or null. The methods share no state and can be
 * called in any order.
 */
package fm.taolue.letu.carcircle;

import android.text.TextUtils;
import android.util.Log;

import fm.taolue.letu.json.JSONBuilder;
import fm.taolue.letu.object.AdDomain;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarCircleListFactory {
    /**
     * Returns null for null or empty content; otherwise returns a list with one PostObject per
     * element of the top-level "list" array, each built by CarCircleListBuilder. An empty array
     * gives an empty list.
     */
    public static List<PostObject> getCircleList(String content) {
        List<PostObject> posts = null;
        if (TextUtils.isEmpty(content)) {
            return posts;
        } else {
            posts = new ArrayList<PostObject>();
        }
        try {
            content = StringEscapeUtils.unescapeJava(content);
            JSONObject jsonObject = new JSONObject(content);
            JSONArray list = jsonObject.getJSONArray("list");
            JSONBuilder<PostObject> builder = new CarCircleListBuilder();
            for (int i = 0; i < list.length(); i++) {
                posts.add(builder.build(list.getJSONObject(i)));
            }
        } catch (JSONException e) {
            // A malformed body, a missing "list" key or a builder failure all end here. The partly
            // filled list is dropped and null is returned.
            Log.d("ex", e.toString());
            posts = null;
        }
        return posts;
    }

    /**
     * Follows the same steps as getCircleList, but reads the "notice" array and builds AdDomain
     * items with CarCircleTopListBuilder.
     */
    public static List<AdDomain> getCircleTopList(String content) {
        List<AdDomain> posts = null;

        if (TextUtils.isEmpty(content))
            return posts;
        else
            posts = new ArrayList<AdDomain>();

        try {
            content = StringEscapeUtils.unescapeJava(content);
            JSONObject jsonObject = new JSONObject(content);
            JSONArray list = jsonObject.getJSONArray("notice");
            JSONBuilder<AdDomain> builder = new CarCircleTopListBuilder();
            for (int i = 0; i < list.length(); i++) {
                posts.add(builder.build(list.getJSONObject(i)));
            }
        } catch (JSONException e) {
            Log.d("ex", e.toString());
            posts = null;
        }
        return posts;
    }

    /**
     * Parses one user's page. The top-level profile fields are read once and copied into every
     * PostObject, and each "dynlist" entry then adds its own post fields. A missing profile field
     * or a missing dynlist throws, and the result becomes null.
     */
    public static List<PostObject> getPersonalMainList(String content) {
        List<PostObject> posts = null;
        if (TextUtils.isEmpty(content))
            return posts;
        else
            posts = new ArrayList<PostObject>();
        try {
            String userId;
            String userAvatar;
            String userName;
            boolean isSelf;
            boolean isFocus;
            boolean isBlack;
            boolean isCertified;
            boolean isRadioOrg;
            content = StringEscapeUtils.unescapeJava(content);
            JSONObject jsonObject = new JSONObject(content);
            userId = jsonObject.getString("userid");
            // Flags arrive as strings. Only "0" means false; any other value, such as "1" or "2",
            // means true.
            if (jsonObject.getString("isself").equals("0"))
                isSelf = false;
            else
                isSelf = true;
            userName = jsonObject.getString("nickname");
            userAvatar = jsonObject.getString("profile");
            if (jsonObject.getString("isfocus").equals("0"))
                isFocus = false;
            else
                isFocus = true;
            if (jsonObject.getString("isblack").equals("0"))
                isBlack = false;
            else
                isBlack = true;
            if (jsonObject.getString("iscertify").equals("0"))
                isCertified = false;
            else
                isCertified = true;
            if (jsonObject.getString("isradio").equals("0"))
                isRadioOrg = false;
            else
                isRadioOrg = true;

            JSONArray list = jsonObject.getJSONArray("dynlist");
            // With no posts, the list still holds one PostObject that carries only the profile
            // fields, so a caller can still show the user's header. Its post fields stay unset.
            if (list == null || list.length() == 0) {
                PostObject postObject = new PostObject();
                postObject.setUserName(userName);
                postObject.setUserAvatar(userAvatar);
                postObject.setUserId(userId);
                postObject.setSelf(isSelf);
                postObject.setFocus(isFocus);
                postObject.setBlack(isBlack);
                postObject.setCertified(isCertified);
                postObject.setRadioOrg(isRadioOrg);
                posts.add(postObject);
                return posts;
            }
            // Each entry needs id, dynType, content, commtime, likesum, commsum, islike, image and
            // thumb. If any one key is missing, the whole parse ends with null.
            for (int i = 0; i < list.length(); i++) {
                PostObject postObject = new PostObject();
                postObject.setUserName(userName);
                postObject.setUserAvatar(userAvatar);
                postObject.setUserId(userId);
                postObject.setSelf(isSelf);
                postObject.setFocus(isFocus);
                postObject.setBlack(isBlack);
                postObject.setCertified(isCertified);
                postObject.setRadioOrg(isRadioOrg);
                postObject.setId(list.getJSONObject(i).getString("id"));
                postObject.setDynType(list.getJSONObject(i).getString(
                        "dynType"));
                postObject.setContent(list.getJSONObject(i).getString(
                        "content"));
                postObject.setTime(list.getJSONObject(i).getString(
                        "commtime"));
                postObject.setLikeNum(list.getJSONObject(i).getString(
                        "likesum"));
                postObject.setCommNum(list.getJSONObject(i).getString(
                        "commsum"));
                if (list.getJSONObject(i).getString("islike").equals("0"))
                    postObject.setLiked(false);
                else
                    postObject.setLiked(true);
                postObject.setImageUrl(list.getJSONObject(i).getString(
                        "image"));
                postObject.setThumbnail(list.getJSONObject(i).getString("thumb"));
                // The image lists are parsed in a nested try, so a failure here drops only image
                // data. The order of steps decides what is kept: if imagelist fails, neither list
                // is set, and if only thumblist fails, imagesUrl is already set but thumbnails are
                // not.
                try {
                    JSONArray imageList = list.getJSONObject(i)
                            .getJSONArray("imagelist");
                    List<String> imagesUrl = new ArrayList<String>();
                    for (int j = 0; j < imageList.length(); j++) {
                        imagesUrl.add(imageList.getJSONObject(j).getString(
                                "url"));
                    }
                    postObject.setImagesUrl(imagesUrl);
                    JSONArray thumbList = list.getJSONObject(i)
                            .getJSONArray("thumblist");
                    List<String> thumbUrl = new ArrayList<String>();
                    for (int j = 0; j < thumbList.length(); j++) {
                        thumbUrl.add(thumbList.getJSONObject(j).getString(
                                "url"));
                    }
                    postObject.setThumbnails(thumbUrl);
                    // Width and height are read only when there is exactly one thumbnail. For
                    // example, a thumblist of length 1 sets thumbWidth and thumbHeight from
                    // element 0, while with two or more thumbnails both stay unset.
                    if (thumbList.length() == 1) {
                        postObject.setThumbWidth(thumbList.getJSONObject(0)
                                .getString("width"));
                        postObject.setThumbHeight(thumbList.getJSONObject(0)
                                .getString("height"));
                    }
                } catch (JSONException e) {
                    // image lists are optional; keep the post without them
                }
                posts.add(postObject);
            }
        } catch (JSONException e) {
            Log.d("ex", e.toString());
            posts = null;
        }
        return posts;
    }
}
