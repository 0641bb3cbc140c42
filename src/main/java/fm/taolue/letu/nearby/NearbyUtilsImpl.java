/*
 * Wraps the group-chat HTTP endpoints for nearby groups, membership, mic requests and labels. Each
 * public method checks connectivity first, and where a token is needed also checks for a logged-in
 * user, then builds a GET query string or POST form. It sends the request asynchronously, and the
 * handler parses the body and reports to the caller's listener. Group creation has two phases:
 * createGroup stores the user, group and listener in fields and starts a voice meeting.
 * onMeetingStart then writes the meeting number into the group and posts it to the server once,
 * guarded by isCreated; a second createGroup before the meeting starts replaces the pending state.
 */
package fm.taolue.letu.nearby;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECMeetingManager;
import com.yuntongxun.ecsdk.meeting.ECMeeting;
import com.yuntongxun.ecsdk.meeting.ECMeetingMember;

import cz.msebera.android.httpclient.Header;

import fm.taolue.letu.factory.UserUtilsFactory;
import fm.taolue.letu.user.User;
import fm.taolue.letu.util.MyRadioHttpClient;
import fm.taolue.letu.util.PublicFunction;
import fm.taolue.letu.ytxcore.MeetingHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.cylenor.sdk.network.WebUtil;

/**
 * 工具接口的实现类
 */
public class NearbyUtilsImpl implements NearbyUtils, MeetingHelper.OnMeetingCallback {
    /**
     * Used only for the connectivity check and to look up the current user through
     * UserUtilsFactory on every call.
     */
    private Context context;

    // 是否已创建
    private boolean isCreated = false;

    // 创建群对象使用
    private User createGroupUser;
    /**
     * Group waiting for its meeting number; written by createGroup and read by onMeetingStart,
     * which copies the meeting number into it before posting.
     */
    private GroupObject newGroupObject;
    /**
     * Receives the outcome of the whole creation flow, both from the server post and from onError
     * when the meeting itself fails.
     */
    private PublishListener createGroupListener;

    /**
     * @param context 上下文
     */
    public NearbyUtilsImpl(Context context) {
        this.context = context;
    }

    /**
     * Masks every token value up to the next '&' or the end of the string, so logged URLs never
     * show it; for example "myGroup?token=abc&x=1" becomes "myGroup?token=***&x=1".
     */
    private static String urlForLog(String url) {
        return url.replaceAll("token=[^&]*", "token=***");
    }

    /**
     * 查询附近的圈
     *
     * @param listener 回调
     */
    @Override
    public void getNearbyGroup(double latitude, double longitude, final GetListener listener) {
        // 首先检查网络连接
        if (!WebUtil.isConnected(context)) {
            // With no network the failure is reported synchronously and no request is sent; a null
            // listener just means nothing is reported.
            if (listener != null)
                listener.onFailure("没有可用的网络连接");
            return;
        }
        // Empty defaults keep the query well formed when nobody is logged in: the parameters are
        // sent empty rather than as the text "null".
        String userid = "";
        String sitefrom = "";

        User user = UserUtilsFactory.getUserUtilsInstance(context).getUser();
        if (user != null) {
            userid = user.getMemberId();
            sitefrom = user.getPlatform();
        }

        // Values are concatenated directly, so latitude and longitude appear in Java's double
        // form, such as 31.2, and userid and sitefrom exactly as the User returns them.
        String url = "http://api.groupradio.example/groupChatv2/getNearGroup?" +
                "latitude=" + latitude +
                "&longitude=" + longitude +
                "&userid=" + userid +
                "&sitefrom=" + sitefrom;

        // Logged without masking because this URL carries no token.
        Log.d("url", url);

        // 开始请求
        MyRadioHttpClient.get(url, null, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Decodes the body with the platform default charset before handing it to the
                // parser.
                String response = new String(responseBody);
                // 转成圈对象数组
                List<GroupObject> groupObjects = NearbyGroupFactory.getNearyGroups(response);
                if (listener != null) {
                    // Nearby results share the onGetMyGroupSuccess callback with getMyGroup and
                    // searchGroup, so the listener gets the same shape of data from all three.
                    listener.onGetMyGroupSuccess(groupObjects);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The body can be null on connection errors; it is only logged, and the caller
                // always gets the same fixed message.
                if (responseBody != null) {
                    String msg = new String(responseBody);
                    Log.d("error", msg);
                }
                if (listener != null) {
                    listener.onFailure("获取数据失败");
                }
            }
        });
    }

    /**
     * 根据id查询某个圈的详细信息
     *
     * @param groupId  圈id
     * @param listener 回调
     */
    @Override
    public void getOneGroup(String groupId, final GetListener listener) {
        // 首先检查网络连接
        if (!WebUtil.isConnected(context)) {
            if (listener != null)
                listener.onFailure("没有可用的网络连接");
            return;
        }

        // The id follows a leading "?&", so it is sent as the query parameter id.
        String url = "http://api.groupradio.example/groupChatv2/getGroupOne?&id=" + groupId;

        Log.d("url", url);

        // 开始请求
        MyRadioHttpClient.get(url, null, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                // onStart and onEnd bracket the request; the library calls onFinish after either
                // success or failure, so onEnd always follows the outcome callback.
                listener.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                listener.onEnd();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                // 转成圈对象
                GroupObject groupObject = GetOneGroupFactory.getOneGroup(response);
                if (listener != null) {
                    if (groupObject != null)
                        listener.onGetOneGroup(groupObject);
                    else
                        listener.onFailure("获取数据失败");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (responseBody != null) {
                    String msg = new String(responseBody);
                    Log.d("error", msg);
                }
                if (listener != null) {
                    listener.onFailure("获取数据失败");
                }
            }
        });
    }


    /**
     * 获取我的圈
     *
     * @param listener 查询回调
     */
    @Override
    public void getMyGroup(double latitude, double longitude, final GetListener listener) {
        // 首先检查网络连接
        if (!WebUtil.isConnected(context)) {
            if (listener != null)
                listener.onFailure("没有可用的网络连接");
            return;
        }

        // This endpoint identifies the caller only by token, so without a logged-in user the
        // failure is reported and no request is made.
        User user = UserUtilsFactory.getUserUtilsInstance(context).getUser();
        if (user == null){
            if (listener != null)
                listener.onFailure("没有登录");
            return;
        }

        String url = "http://api.groupradio.example/groupChatv2/myGroup?" +
                "token=" + user.getToken();

        // Logged through urlForLog because the query holds the user's token.
        Log.d("url", urlForLog(url));

        // 开始请求
        MyRadioHttpClient.get(url, null, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // Lets the caller show progress for the duration of the request; onEnd follows
                // success or failure.
                listener.onStart();
            }

            @Override
            public void onFinish() {
                listener.onEnd();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                // 转成圈对象数组
                List<GroupObject> myGroups = MyGroupFactory.getMyGroups(response);
                if (listener != null) {
                    listener.onGetMyGroupSuccess(myGroups);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (responseBody != null) {
                    String msg = new String(responseBody);
                    Log.d("error", msg);
                }
                if (listener != null) {
                    listener.onFailure("获取群数据失败");
                }
            }
        });
    }

    /**
     * 搜索圈
     */
    @Override
    public void searchGroup(double latitude, double longitude,
                            String label, String keyword, final GetListener listener) {
        // 首先检查网络连接
        if (!WebUtil.isConnected(context)) {
            if (listener != null)
                listener.onFailure("没有可用的网络连接");
            return;
        }

        // Logged-out users search with an empty token instead of being rejected, unlike
        // getMyGroup.
        String token = "";
        User user = UserUtilsFactory.getUserUtilsInstance(context).getUser();
        if (user != null) {
            user.getMemberId();
            user.getPlatform();
            token = user.getToken();
        }

        // The keyword is sent as the title parameter alongside the label; both are appended as
        // given, and a null label or keyword becomes the text "null".
        String url = "http://api.groupradio.example/groupChatv2/searchGroup?" +
                "latitude=" + latitude +
                "&longitude=" + longitude +
                "&token=" + token +
                "&label=" + label +
                "&title=" + keyword;

        // The token is masked before logging.
        Log.d("url", urlForLog(url));

        // 开始请求
        MyRadioHttpClient.get(url, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                // 转成圈对象数组
                List<GroupObject> groupObjects = MyGroupFactory.getMyGroups(response);
                if (listener != null) {
                    listener.onGetMyGroupSuccess(groupObjects);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (responseBody != null) {
                    String msg = new String(responseBody);
                    Log.d("error", msg);
                }
                if (listener != null) {
                    listener.onFailure("获取数据失败");
                }
            }
        });
    }


    /**
     * 加入群
     *
     * @param groupId  群id
     * @param listener 回调
     */
    @Override
    public void joinGroup(String groupId, final GetListener listener) {
        // 首先检查网络连接
        if (!WebUtil.isConnected(context)) {
            if (listener != null)
                listener.onFailure("没有可用的网络连接");
            return;
        }

        User user = UserUtilsFactory.getUserUtilsInstance(context).getUser();
        if (user == null){
            if (listener != null)
                listener.onFailure("没有登录");
            return;
        }

        // Joining needs both the group id and the caller's token.
        String url = "http://api.groupradio.example/groupChatv2/joinGroup?" +
                "id=" + groupId +
                "&token=" + user.getToken();

        Log.d("url", urlForLog(url));

        // 开始请求
        MyRadioHttpClient.get(url, null, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                listener.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                listener.onEnd();
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String response = new String(bytes);
                Log.d("json", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The server's field r decides the outcome: 1 means success and any other
                    // integer means failure. getInt throws when r is missing or the body is not
                    // JSON, which the catch reports as the same failure.
                    int result = jsonObject.getInt("r");
                    if (result == 1) {
                        listener.onSuccess();
                    } else {
                        listener.onFailure("加入失败");
                    }
                } catch (JSONException e) {
                    listener.onFailure("加入失败");
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                if (bytes != null) {
                    String msg = new String(bytes);
                    Log.d("error", msg);
                }
                if (listener != null) {
                    listener.onFailure("加入失败");
                }
            }
        });
    }

    /**
     * 退出群
     */
    @Override
    public void exitGroup(String groupId, final GetListener listener) {
        // 首先检查网络连接
        if (!WebUtil.isConnected(context)) {
            if (listener != null)
                listener.onFailure("没有可用的网络连接");
            return;
        }

        User user = UserUtilsFactory.getUserUtilsInstance(context).getUser();
        if (user == null){
            if (listener != null)
                listener.onFailure("没有登录");
            return;
        }

        // Leaving a group uses the same id and token pair as joinGroup, on its own endpoint.
        String url = "http://api.groupradio.example/groupChatv2/outGroup?" +
                "id=" + groupId +
                "&token=" + user.getToken();

        Log.d("url", urlForLog(url));

        // 开始请求
        MyRadioHttpClient.get(url, null, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                listener.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                listener.onEnd();
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String response = new String(bytes);
                Log.d("json", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // As in joinGroup, only r equal to 1 counts as success; anything else,
                    // including an unparsable body, ends in onFailure.
                    int result = jsonObject.getInt("r");
                    if (result == 1) {
                        listener.onSuccess();
                    } else {
                        listener.onFailure("退出失败");
                    }
                } catch (JSONException e) {
                    listener.onFailure("退出失败");
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                if (bytes != null) {
                    String msg = new String(bytes);
                    Log.d("error", msg);
                }
                if (listener != null) {
                    listener.onFailure("加入失败");
                }
            }
        });
    }

    /**
     * 查询用户信息
     *
     * @param userId   用户的id
     * @param listener 查询回调
     */
    @Override
    public void queryUserInfo(String userId, final GetListener listener) {
        // 首先检查网络连接
        if (!WebUtil.isConnected(context)) {
            if (listener != null)
                listener.onFailure("没有可用的网络连接");
            return;
        }

        // The user id is the only parameter; no token is needed.
        String url = "http://api.groupradio.example/groupChatv2/getUserList?" +
                "userid=" + userId;

        Log.d("url", url);

        // 开始请求
        MyRadioHttpClient.get(url, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                // Parsed users go to onGetUsersInfoSuccess; an empty list is passed through as is.
                List<User> userInfos = QueryUserFactory.getUsers(response);
                if (listener != null) {
                    listener.onGetUsersInfoSuccess(userInfos);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (responseBody != null) {
                    String msg = new String(responseBody);
                    Log.d("error", msg);
                }
                if (listener != null) {
                    listener.onFailure("获取数据失败");
                }
            }
        });
    }

    // 为新群创建语音会议，会议开始后在回调中创建群
    public void createYTXMeetting(GroupObject groupObject) {
        // Registers this object with MeetingHelper so that onMeetingStart and onError are
        // delivered here; it runs on every creation attempt.
        MeetingHelper.addInterPhoneCallback(this);
        // 会议的参数
        ECMeetingManager.ECCreateMeetingParams.Builder builder = new ECMeetingManager.ECCreateMeetingParams.Builder();
        // The meeting takes its name and password from the group, and with auto close, auto join
        // and auto delete all off it lasts beyond this flow.
        builder.setMeetingName(groupObject.getName())
                .setMeetingPwd(groupObject.getPassword())
                .setIsAutoClose(false)
                .setIsAutoJoin(false)
                .setVoiceMod(ECMeetingManager.ECCreateMeetingParams.ToneMode.ONLY_BACKGROUND)
                .setIsAutoDelete(false);

        // 创建会议所需要的参数
        ECMeetingManager.ECCreateMeetingParams mMeetingParams = builder.create();
        // Returns at once; the meeting number arrives later through onMeetingStart, and a failure
        // through onError.
        MeetingHelper.startVoiceMeeting(mMeetingParams);
    }

    // 创建群时上传的压缩图片
    private File imageFile = null;

    /**
     * Posts the new group as a form; it is called only from onMeetingStart, after confid has been
     * filled in, using the user and listener that createGroup saved.
     */
    private void createLetuGroup(final GroupObject groupObject, final User user,
                                 final PublishListener listener) {
        RequestParams params = new RequestParams();
        params.put("token", user.getToken());
        params.put("title", groupObject.getName());
        params.put("password", groupObject.getPassword());
        params.put("latitude", groupObject.getLatitude());
        params.put("longitude", groupObject.getLongitude());
        // Carries the meeting number that onMeetingStart wrote into the group, which links the
        // group to its voice meeting.
        params.put("confid", groupObject.getConfId());
        params.put("place", groupObject.getPlace());
        params.put("label", groupObject.getLabel());
        params.put("description", groupObject.getDescription());

        // A logo is compressed to a file before upload. If that file is missing, a failure is
        // reported but the post below is still sent, without the logo.
        if (groupObject.getLogo() != null) {
            try {
                imageFile = PublicFunction.getSmallBitmap(groupObject.getLogo());
                // Kept in a field rather than a local so that onFinish can delete the compressed
                // file after the upload ends.
                params.put("logo", imageFile);
            } catch (FileNotFoundException e) {
                listener.onFailure("图片文件不存在!");
            }
        }

        MyRadioHttpClient.post("http://api.groupradio.example/groupChatv2/createGroup", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                Log.d("url", "http://api.groupradio.example/groupChatv2/createGroup");
                if (listener != null) {
                    listener.onStart();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                Log.d("response", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // r maps to outcomes: 0 creation failed, 1 created, 2 invalid user, 3 image
                    // over the limit, 4 bad parameters, 5 name already taken. Any other value
                    // reaches the empty default, and the listener only gets onEnd.
                    int code = jsonObject.getInt("r");

                    switch (code) {
                        case 0:
                            listener.onFailure("创建失败");
                            break;
                        case 1:
                            // The server's values replace the local ones on the same object the
                            // caller passed in. getString throws if any key is missing, which
                            // lands in the catch as a generic failure even though the group may
                            // exist on the server.
                            groupObject.setId(jsonObject.getString("groupid"));
                            groupObject.setLogo(jsonObject.getString("logo"));
                            groupObject.setPlace(jsonObject.getString("place"));
                            groupObject.setLabel(jsonObject.getString("label"));
                            groupObject.setPassword(jsonObject.getString("password"));
                            groupObject.setCreateTime(jsonObject.getString("createtime"));
                            groupObject.setDescription(jsonObject.getString("description"));
                            listener.onCreateSuccess(groupObject);
                            break;
                        case 2:
                            listener.onFailure("用户不合法");
                            break;
                        case 3:
                            listener.onFailure("图片超过限制");
                            break;
                        case 4:
                            listener.onFailure("参数错误");
                            break;
                        case 5:
                            listener.onFailure("该群名已存在");
                            break;
                        default:
                    }
                } catch (JSONException e) {
                    if (listener != null) {
                        listener.onFailure("创建群失败");
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On HTTP failure the raw response body, when there is one, becomes the message
                // shown to the listener; otherwise a fixed message is used.
                String msg = responseBody != null ? new String(responseBody) : "创建群失败";
                if (listener != null) {
                    listener.onFailure(msg);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // The compressed logo is deleted once the upload has ended, whether it succeeded
                // or failed, and the field is cleared for the next creation.
                if (imageFile != null && imageFile.exists()) {
                    imageFile.delete();
                    imageFile = null;
                }
                if (listener != null) {
                    listener.onEnd();
                }
            }
        });
    }

    /**
     * 创建群
     *
     * @param groupObject 需要创建的群对象
     * @param listener    回调
     */
    @Override
    public void createGroup(GroupObject groupObject, final PublishListener listener) {
        // Both checks run before any meeting is started, so a failure here leaves the stored
        // creation state untouched.
        if (!WebUtil.isConnected(context)) {
            if (listener != null)
                listener.onFailure("没有可用的网络连接");
            return;
        }

        User user = UserUtilsFactory.getUserUtilsInstance(context).getUser();
        if (user == null){
            if (listener != null)
                listener.onFailure("没有登录");
            return;
        }

        // Resetting isCreated lets the next onMeetingStart post this group exactly once; the user,
        // group and listener are stored because the post happens later, inside the meeting
        // callback.
        isCreated = false;
        createGroupUser = user;
        newGroupObject = groupObject;
        createGroupListener = listener;

        // No HTTP request is sent yet; creation continues in onMeetingStart or ends in onError.
        createYTXMeetting(groupObject);
    }

    /**
     * 解散群
     */
    @Override
    public void dismissGroup(String groupId, final GetListener listener) {
        // 首先检查网络连接
        if (!WebUtil.isConnected(context)) {
            if (listener != null)
                listener.onFailure("没有可用的网络连接");
            return;
        }

        User user = UserUtilsFactory.getUserUtilsInstance(context).getUser();
        if (user == null){
            if (listener != null)
                listener.onFailure("没有登录");
            return;
        }

        // Sent as a POST form with the group id and token instead of a query string.
        RequestParams params = new RequestParams();
        params.put("id", groupId);
        params.put("token", user.getToken());

        MyRadioHttpClient.post("http://api.groupradio.example/groupChatv2/disbandGroup", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                Log.d("url", "http://api.groupradio.example/groupChatv2/disbandGroup");
                if (listener != null) {
                    listener.onStart();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                Log.d("response", response);
                if (listener != null) {
                    try {
                        // Only r equal to 1 counts as disbanded; with a null listener the body is
                        // logged but not parsed.
                        if (new JSONObject(response).getInt("r") == 1) {
                            listener.onSuccess();
                        } else {
                            listener.onFailure("解散失败");
                        }
                    } catch (JSONException e) {
                        listener.onFailure("解散失败");
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                String msg = responseBody != null ? new String(responseBody) : "解散失败";
                if (listener != null) {
                    listener.onFailure(msg);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // imageFile is the field shared with createLetuGroup, so any file it still points
                // to is deleted here as well.
                if (imageFile != null && imageFile.exists()) {
                    imageFile.delete();
                    imageFile = null;
                }
                if (listener != null) {
                    listener.onEnd();
                }
            }
        });
    }


    /**
     * 踢出
     */
    @Override
    public void kickoffGroup(String groupId, String userId, final GetListener listener) {
        // 首先检查网络连接
        if (!WebUtil.isConnected(context)) {
            if (listener != null)
                listener.onFailure("没有可用的网络连接");
            return;
        }

        // Sends only the target user id and the group id, with no token of the caller.
        String url = "http://api.groupradio.example/groupChatv2/kickoutUser?" +
                "userid=" + userId +
                "&groupid=" + groupId;

        Log.d("url", url);

        // 开始请求
        MyRadioHttpClient.get(url, null, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                listener.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                listener.onEnd();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int result = jsonObject.getInt("r");
                    if (result == 1) {
                        listener.onSuccess();
                    } else {
                        listener.onFailure("踢出失败");
                    }
                } catch (JSONException e) {
                    listener.onFailure("踢出失败");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (responseBody != null) {
                    String msg = new String(responseBody);
                    Log.d("error", msg);
                }
                if (listener != null) {
                    listener.onFailure("踢出失败");
                }
            }
        });
    }

    /**
     * 获取群成员列表
     */
    @Override
    public void getGoupMembers(String groupId, final GetListener listener) {
        // 首先检查网络连接
        if (!WebUtil.isConnected(context)) {
            if (listener != null)
                listener.onFailure("没有可用的网络连接");
            return;
        }

        // Requests the group's online members by group id.
        String url = "http://api.groupradio.example/groupChatv2/onlineMember?" +
                "id=" + groupId;

        Log.d("url", url);

        // 开始请求
        MyRadioHttpClient.get(url, null, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                listener.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                listener.onEnd();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                // The factory returns a GroupObject carrying the members, which goes to
                // onGetGroupSuccess without a null check.
                GroupObject group = QueryGroupMemberFactory.getMembers(response);
                if (listener != null) {
                    listener.onGetGroupSuccess(group);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (responseBody != null) {
                    String msg = new String(responseBody);
                    Log.d("error", msg);
                }
                if (listener != null) {
                    listener.onFailure("获取数据失败");
                }
            }
        });
    }

    /**
     * 申请麦
     */
    @Override
    public void askMike(String groupId, final GetListener listener) {
        // 首先检查网络连接
        if (!WebUtil.isConnected(context)) {
            if (listener != null)
                listener.onFailure("没有可用的网络连接");
            return;
        }

        User user = UserUtilsFactory.getUserUtilsInstance(context).getUser();
        if (user == null){
            if (listener != null)
                listener.onFailure("没有登录");
            return;
        }

        // Asks for the mic in a group, identifying the user by token.
        String url = "http://api.groupradio.example/groupChatv2/addChat?" +
                "token=" + user.getToken() +
                "&groupid=" + groupId;

        Log.d("url", urlForLog(url));

        // 开始请求
        MyRadioHttpClient.get(url, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                Log.d("response", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int result = jsonObject.getInt("r");
                    if (result == 1) {
                        // The server's answer is reported only as a boolean through
                        // onAskMikeResult; network and login problems before the request go to
                        // onFailure instead.
                        listener.onAskMikeResult(true);
                    } else {
                        listener.onAskMikeResult(false);
                    }
                } catch (JSONException e) {
                    listener.onAskMikeResult(false);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (responseBody != null) {
                    String msg = new String(responseBody);
                    Log.d("error", msg);
                }
                if (listener != null) {
                    listener.onAskMikeResult(false);
                }
            }
        });

    }

    /**
     * 释放麦
     */
    @Override
    public void releaseMike(String groupId, final GetListener listener) {
        // 首先检查网络连接
        if (!WebUtil.isConnected(context)) {
            if (listener != null)
                listener.onFailure("没有可用的网络连接");
            return;
        }

        User user = UserUtilsFactory.getUserUtilsInstance(context).getUser();
        if (user == null){
            if (listener != null)
                listener.onFailure("没有登录");
            return;
        }

        String url = "http://api.groupradio.example/groupChatv2/cancelChat?" +
                "token=" + user.getToken() +
                "&groupid=" + groupId;

        Log.d("url", urlForLog(url));

        // 开始请求
        MyRadioHttpClient.get(url, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                Log.d("response", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int result = jsonObject.getInt("r");
                    if (result == 1) {
                        // Releasing reuses onAskMikeResult; true here means the server returned r
                        // equal to 1 for the release.
                        listener.onAskMikeResult(true);
                    } else {
                        listener.onAskMikeResult(false);
                    }
                } catch (JSONException e) {
                    listener.onAskMikeResult(false);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (responseBody != null) {
                    String msg = new String(responseBody);
                    Log.d("error", msg);
                }
                if (listener != null) {
                    listener.onAskMikeResult(false);
                }
            }
        });
    }

    /**
     * 获取全部的圈标签
     */
    @Override
    public void getGroupLabels(final GetListener listener) {
        // 首先检查网络连接
        if (!WebUtil.isConnected(context)) {
            if (listener != null)
                listener.onFailure("没有可用的网络连接");
            return;
        }

        // Takes no parameters and needs no login.
        String url = "http://api.groupradio.example/groupChatv2/labelList";

        // 开始请求
        MyRadioHttpClient.get(url, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                Log.d("response", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Collects the title of each element of the "list" array in order; an empty
                    // array gives an empty list, and a missing key anywhere aborts the whole parse
                    // into onFailure.
                    JSONArray array = jsonObject.getJSONArray("list");
                    List<String> labels = new ArrayList<String>();
                    for (int i = 0; i < array.length(); i++){
                        JSONObject jo = array.getJSONObject(i);
                        labels.add(jo.getString("title"));
                    }
                    listener.onGetGroupLabels(labels);
                } catch (JSONException e) {
                    listener.onFailure("获取数据失败");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (responseBody != null) {
                    String msg = new String(responseBody);
                    Log.d("error", msg);
                }
                if (listener != null) {
                    listener.onFailure("获取数据失败");
                }
            }
        });

    }

    /**
     * These meeting callbacks are required by MeetingHelper.OnMeetingCallback but take no part in
     * group creation.
     */
    @Override
    public void onMeetings(List<ECMeeting> list) {
    }

    @Override
    public void onMeetingMembers(List<? extends ECMeetingMember> list) {
    }

    @Override
    public void onMeetingStart(String meetingNo) {
        // isCreated makes the server post happen once per createGroup call. For example,
        // createGroup clears the flag, and the first start with number N sets confId to N and
        // posts; any later start callback is ignored until createGroup runs again.
        if (!isCreated){
            newGroupObject.setConfId(meetingNo);
            createLetuGroup(newGroupObject, createGroupUser, createGroupListener);
            isCreated = true;
        }
    }

    @Override
    public void onMeetingDismiss(String meetingNo) {
    }

    @Override
    public void onError(int i, ECError ecError) {
        // Any meeting error after registration is reported to the last creation listener as a
        // meeting-creation failure; isCreated and the stored group are left as they are.
        Log.d("error", ecError.toString());
        if(createGroupListener != null){
            createGroupListener.onFailure("创建会议失败");
        }
    }
}
