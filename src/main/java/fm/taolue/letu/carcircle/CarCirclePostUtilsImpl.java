/*
 * Sends the car-circle social requests (publishing posts, loading feeds, liking, commenting,
 * following, messages, reports, deletion) to a remote HTTP API and turns each response into calls
 * on a listener the caller supplies. Every public method follows the same path: check connectivity
 * and, where needed, the logged-in user, build a URL or form parameters, start an asynchronous
 * request, and map the library's onStart, onSuccess or onFailure, and onFinish events to the
 * listener's onStart, result and onEnd calls. Responses are parsed either by list factories or by
 * checking a numeric r field in the JSON. The only state kept between calls is the Context and a
 * feed object that get reuses and, for the first page, writes to disk.
 */
package fm.taolue.letu.carcircle;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import fm.taolue.letu.factory.FileUtilsFactory;
import fm.taolue.letu.factory.UserUtilsFactory;
import fm.taolue.letu.json.SocialOperateResultFactory;
import fm.taolue.letu.object.AdDomain;
import fm.taolue.letu.social.SocialResult;
import fm.taolue.letu.user.User;
import fm.taolue.letu.util.MyRadioHttpClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.cylenor.sdk.network.WebUtil;

/**
 * Each method returns at once and results arrive later through the handler callbacks. The
 * exceptions are the not-logged-in and no-connection paths, which call the listener synchronously
 * before the method returns.
 */
public class CarCirclePostUtilsImpl implements CarCirclePostUtils {

    /**
     * Used for the connectivity check and for looking up the logged-in user in every request
     * method.
     */
    private Context context;

    public CarCirclePostUtilsImpl(Context context) {
        this.context = context;
    }

    /**
     * Uploads a new post as a multipart POST. On success it fills the same PostObject with the
     * server-assigned id, time, image URLs and zeroed counters, then hands it back through
     * onPostSuccess.
     */
    @Override
    public void post(final PostObject postObject, String cityCode, final String typeName,
                     final CarCirclePostListener postListener) {
        // With a listener present and no connection, reports failure at once and sends nothing.
        if (!WebUtil.isConnected(context) && postListener != null) {
            postListener.onFailure("没有可用的网络连接");
            return;
        }

        // A null or empty city code is sent as an empty value rather than left out.
        String city = TextUtils.isEmpty(cityCode) ? "" : cityCode;

        String url = "http://api.radio.example/socialv2/addDynstate";

        RequestParams params = new RequestParams();
        // The user id must be a decimal integer string, otherwise Integer.parseInt throws
        // NumberFormatException before any request is made.
        params.put("userid", Integer.parseInt(postObject.getUserId()));
        params.put("city", city);
        params.put("dynType", typeName);
        if (postObject.getContent() != null) {
            // Content is Java-escaped before sending, so a line break goes out as a backslash
            // followed by n, and characters outside printable ASCII go out as backslash-u escapes.
            params.put("content", StringEscapeUtils.escapeJava(postObject.getContent()));
        }

        try {
            if (postObject.getImages() != null) {

                // All images go under one array field. RequestParams checks each file here, which
                // is why a missing file raises FileNotFoundException before the upload starts.
                params.put("image[]", postObject.getImages().toArray(
                    new File[postObject.getImages().size()]));
            }

        } catch (FileNotFoundException e) {
            // A missing image ends the call without any request, so onStart and onEnd are never
            // called on this path.
            postListener.onFailure("文件不存在");
            return;
        }
        Log.e("发表", params.toString());

        // A new client with a 30-second timeout (30 * 1000 ms) is created for each post instead of
        // going through MyRadioHttpClient.
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30 * 1000);
        // The library calls onStart first, then onSuccess or onFailure, then onFinish, so onEnd
        // always follows the result callback.
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                if (postListener != null) {
                    postListener.onStart();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // The image files are deleted once the request ends, after success and failure
                // alike, so callers must not pass files they still need.
                if (postObject.getImages() != null && !postObject.getImages().isEmpty()) {
                    for (File file : postObject.getImages()) {
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }
                if (postListener != null) {
                    postListener.onEnd();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // new String uses the platform default charset, which is UTF-8 on Android.
                String responseStr = new String(responseBody);
                Log.d("response", responseStr);
                // The factory reads the outcome from the body. A null result falls through to the
                // generic post-failure message in the outer else.
                SocialResult result = SocialOperateResultFactory.createResult(responseStr);
                if (result != null) {
                    if (result.isSuccess()) {
                        try {
                            // The body is parsed a second time here to pull out fields the result
                            // object does not carry. A JSONException stops the filling at that
                            // point, and the post is still reported as successful with whatever
                            // fields were set so far.
                            JSONObject o = new JSONObject(responseStr);

                            postObject.setId(o.getString("id"));
                            postObject.setDynType(typeName);
                            postObject.setTime(o.getString("commtime"));


                            JSONArray imageArray = o.getJSONArray("image");
                            JSONArray thumbArray = o.getJSONArray("thumb");
                            //当只有一张图
                            if (thumbArray.length() == 1) {
                                postObject.setImageUrl(imageArray.getJSONObject(0).getString("url"));
                                postObject.setThumbnail(thumbArray.getJSONObject(0).getString("url"));
                                postObject.setThumbWidth(thumbArray.getJSONObject(0).getString("width"));
                                postObject.setThumbHeight(thumbArray.getJSONObject(0).getString("height"));
                            } else {
                                List<String> urls = new ArrayList<String>();
                                List<String> thumbs = new ArrayList<String>();
                                for (int i = 0; i < thumbArray.length(); i++) {
                                    urls.add(imageArray.getJSONObject(i).getString("url"));
                                    thumbs.add(thumbArray.getJSONObject(i).getString("url"));
                                }
                                postObject.setImagesUrl(urls);
                                postObject.setThumbnails(thumbs);
                            }
                            // A new post starts with zero likes and zero comments, stored as
                            // strings.
                            postObject.setLikeNum("0");
                            postObject.setCommNum("0");
                        } catch (JSONException e) {
                        }

                        // Reached whether or not the JSON fill-in above completed.
                        postListener.onPostSuccess(postObject);
                    } else {
                        postListener.onFailure(result.errorInfo());
                    }
                } else {
                    postListener.onFailure("发表失败");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                // An HTTP error body, when present, goes to the listener verbatim; otherwise the
                // fixed post-failure message is used.
                if (responseBody != null) {
                    String responseStr = new String(responseBody);
                    if (postListener != null) {
                        postListener.onFailure(responseStr);
                    }
                } else if (postListener != null) {
                    postListener.onFailure("发表失败");
                }
            }

        });
    }

    /**
     * Feed state shared by get calls. It is created on the first successful response and then
     * reused, so every listener receives the same instance, and later calls keep changing it.
     */
    private CarCircleData carCircleData;

    /**
     * Loads one page of the city feed for the given user id. Page 1 also loads the pinned top list
     * and writes the whole feed object to the cache file.
     */
    @Override
    public void get(String cityCode, String id, int page,
                    final GetCirclePostListener getListener) {
        if (!WebUtil.isConnected(context) && getListener != null) {
            getListener.onFailure("没有可用的网络连接");
            return;
        }
        String city = TextUtils.isEmpty(cityCode) ? "" : cityCode;
        // City, id and page are joined into the query string unencoded. An empty city still sends
        // city= with no value.
        String url = "http://api.radio.example/socialv2/getDynList?city=" + city + "&userid=" + id + "&page=" + page;
        Log.d("url", url);
        MyRadioHttpClient.get(url, null, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                if (getListener != null) {
                    getListener.onStart();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (getListener != null) {
                    getListener.onEnd();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseStr = new String(responseBody);
                // Whatever the factory returns becomes the list, whatever the page number.
                List<PostObject> list = CarCircleListFactory.getCircleList(responseStr);
                if (carCircleData == null) {
                    carCircleData = new CarCircleData();
                }
                // Each page replaces the list instead of appending to it, and the top list and the
                // cache file change only on page 1. For example, a page 2 response keeps the top
                // list from the last page 1 response. If page 2 is the first response, the new
                // object has no top list and nothing is cached.
                if (page == 1) {
                    carCircleData.setList(list);

                    List<AdDomain> topList = CarCircleListFactory.getCircleTopList(responseStr);
                    carCircleData.setTopList(topList);

                    // Called before saving, so the object written to the cache path already
                    // carries this update.
                    carCircleData.setDataUpdated();
                    FileUtilsFactory.getFileUtilsInstance()
                        .saveObject2File(carCircleData, CarCircleData.CAR_CIRCLE_CACHE_PATH);
                } else {
                    carCircleData.setList(list);
                }
                if (getListener != null) {
                    getListener.onGetPostSuccess(carCircleData);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                // An error body replaces the default load-failure text, and the shared feed object
                // is left unchanged.
                String result = "加载失败";
                if (responseBody != null) {
                    result = new String(responseBody);
                }
                if (getListener != null) {
                    getListener.onFailure(result);
                }
            }
        });
    }

    /**
     * Likes or unlikes a post as the logged-in user. userId is sent as the target user and id as
     * the post. This request uses type=2 on the same endpoint where the comment methods use
     * type=1.
     */
    @Override
    public void like(final String id, String userId, boolean isLike,
                     final CarCirclePostListener postListener) {

        // Without a logged-in user, only onPostNotLogin is called and no request is sent.
        User user = UserUtilsFactory.getUserUtilsInstance(context).getUser();
        if (user == null) {
            if (postListener != null) {
                postListener.onPostNotLogin();
            }
        } else {
            if (!WebUtil.isConnected(context) && postListener != null) {
                postListener.onFailure("没有可用的网络连接");
                return;
            }

            // cancel is 0 for a like and 1 for taking a like back.
            String cancel = "0";
            if (isLike) {
                cancel = "0";
            } else {
                cancel = "1";
            }

            String url = "http://api.radio.example/socialv2/addComment?userid=" + user.getMemberId()
                + "&taruserid=" + userId + "&commid=" + id + "&type=2&cancel="
                + cancel;
            Log.d("url", url);
            // This handler forwards neither onStart nor onFinish, so the listener gets
            // onNotifySuccess or onFailure but never onStart or onEnd.
            MyRadioHttpClient.get(url, null, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String responseStr = new String(responseBody);
                    Log.d("result", responseStr);
                    try {
                        JSONObject o = new JSONObject(responseStr);
                        // Success depends only on an integer field r equal to 1. Any other value,
                        // a missing r, or a body that is not JSON gives the fixed failure message.
                        if (o.getInt("r") == 1) {
                            postListener.onNotifySuccess("操作成功");
                        } else {
                            postListener.onFailure("操作失败");
                        }
                    } catch (JSONException e) {
                        postListener.onFailure("操作失败");
                    }


                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                      Throwable error) {
                    // The error body is only logged; the listener receives the fixed failure
                    // message instead of the body.
                    if (responseBody != null) {
                        String result = new String(responseBody);
                        Log.d("error", result);
                    }
                    if (postListener != null) {
                        postListener.onFailure("操作失败");
                    }
                }

            });
        }
    }

    @Override
    public void publishComment(final PostObject postObject, User user, String content, boolean tarStatus, String parentCmtId,
                               final GetCirclePostListener getListener) {
    }

    /**
     * Posts a comment on postObject as the logged-in user. The post's author is the target user,
     * and tarstatus is fixed at 0 in the URL.
     */
    @Override
    public void comment(PostObject postObject, String content,
                        final GetCirclePostListener getListener) {
        User user = UserUtilsFactory.getUserUtilsInstance(context).getUser();
        if (user == null) {
            if (getListener != null) {
                getListener.onPostNotLogin();
            }
        } else {
            if (!WebUtil.isConnected(context) && getListener != null) {
                getListener.onFailure("没有可用的网络连接");
                return;
            }
            String url = "http://api.radio.example/socialv2/addComment?userid=" + user.getMemberId()
                + "&taruserid=" + postObject.getUserId() + "&commid=" + postObject.getId()
                + "&type=1&tarstatus=0";
            Log.d("url", url);
            // Content goes into RequestParams on a GET, so the library appends it to the query
            // string URL-encoded. The ids, by contrast, are concatenated into the URL as they are.
            RequestParams params = new RequestParams();
            params.put("content", content);
            // A new client with the library's default timeout is used here instead of
            // MyRadioHttpClient. As in like, no onStart or onEnd reaches the listener.
            AsyncHttpClient client = new AsyncHttpClient();
            client.get(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String responseStr = new String(responseBody);
                    Log.d("result", responseStr);
                    try {
                        JSONObject o = new JSONObject(responseStr);
                        if (o.getInt("r") == 1) {
                            getListener.onNotifySuccess("评论成功");
                        } else {
                            getListener.onFailure("评论失败");
                        }
                    } catch (JSONException e) {
                        getListener.onFailure("评论失败");
                    }


                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                      Throwable error) {
                    if (responseBody != null) {
                        String result = new String(responseBody);
                        Log.d("error", result);
                    }
                    if (getListener != null) {
                        getListener.onFailure("评论失败");
                    }
                }

            });
        }
    }

    /**
     * Sends the same comment request as comment, but from raw ids. tarstatus comes from the caller
     * and is sent as an encoded parameter instead of being fixed in the URL.
     */
    @Override
    public void webComment(String taruserId, String postId, String content, String tarstatus,
                           final GetCirclePostListener getListener) {
        User user = UserUtilsFactory.getUserUtilsInstance(context).getUser();
        if (user == null) {
            if (getListener != null) {
                getListener.onPostNotLogin();
            }
        } else {
            if (!WebUtil.isConnected(context) && getListener != null) {
                getListener.onFailure("没有可用的网络连接");
                return;
            }
            String url = "http://api.radio.example/socialv2/addComment?userid=" + user.getMemberId()
                + "&taruserid=" + taruserId + "&commid=" + postId
                + "&type=1";
            Log.d("url", url);
            RequestParams params = new RequestParams();
            params.put("content", content);
            params.put("tarstatus", tarstatus);
            AsyncHttpClient client = new AsyncHttpClient();
            client.get(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String responseStr = new String(responseBody);
                    Log.d("result", responseStr);
                    try {
                        JSONObject o = new JSONObject(responseStr);
                        if (o.getInt("r") == 1) {
                            getListener.onNotifySuccess("评论成功");
                        } else {
                            getListener.onFailure("评论失败");
                        }
                    } catch (JSONException e) {
                        getListener.onFailure("评论失败");
                    }


                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                      Throwable error) {
                    if (responseBody != null) {
                        String result = new String(responseBody);
                        Log.d("error", result);
                    }
                    if (getListener != null) {
                        getListener.onFailure("评论失败");
                    }
                }

            });
        }
    }

    /**
     * Loads one page of a user's posts. Login is optional here: with nobody logged in, the viewer
     * id is sent as an empty value and the request still goes out.
     */
    @Override
    public void getPersonalPost(String userId, int page,
                                final GetCirclePostListener getListener) {

        User user = UserUtilsFactory.getUserUtilsInstance(context).getUser();
        if (!WebUtil.isConnected(context) && getListener != null) {
            getListener.onFailure("没有可用的网络连接");
            return;
        }
        String myId = "";
        if (user != null) {
            myId = user.getMemberId();
        }

        String url = "http://api.radio.example/socialv2/getDynByUser" +
            "?userid=" + myId + "&taruserid=" + userId + "&page=" + page;
        Log.d("url", url);
        MyRadioHttpClient.get(url, null, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                if (getListener != null) {
                    getListener.onStart();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (getListener != null) {
                    getListener.onEnd();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseStr = new String(responseBody);
                // Parsed with the personal-page factory. The list goes straight to the listener
                // without touching the shared feed object or the cache file.
                List<PostObject> list = CarCircleListFactory.getPersonalMainList(responseStr);
                if (getListener != null) {
                    getListener.onGetPostSuccess(list);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                String result = "加载失败";
                if (responseBody != null) {
                    result = new String(responseBody);
                }
                if (getListener != null) {
                    getListener.onFailure(result);
                }
            }
        });
    }

    /**
     * followAction chooses between the add-focus and cancel-focus endpoints. Both take the
     * logged-in user and the target id, and the reply is judged by r equal to 1, as in like.
     */
    @Override
    public void follow(String followedUserId, boolean followAction,
                       final CarCirclePostListener postListener) {
        User user = UserUtilsFactory.getUserUtilsInstance(context).getUser();
        if (user == null) {
            if (postListener != null) {
                postListener.onPostNotLogin();
            }
        } else {
            if (!WebUtil.isConnected(context) && postListener != null) {
                postListener.onFailure("没有可用的网络连接");
                return;
            }
            String url;
            if (followAction) {
                url = "http://api.radio.example/socialv2/addFocus?userid=" + user.getMemberId()
                    + "&taruserid=" + followedUserId;
            } else {
                url = "http://api.radio.example/socialv2/cancelFocus?userid=" + user.getMemberId()
                    + "&taruserid=" + followedUserId;
            }

            Log.d("url", url);
            // No onStart or onEnd is forwarded here either.
            MyRadioHttpClient.get(url, null, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String responseStr = new String(responseBody);
                    Log.d("result", responseStr);
                    try {
                        JSONObject o = new JSONObject(responseStr);
                        if (o.getInt("r") == 1) {
                            postListener.onNotifySuccess("操作成功");
                        } else {
                            postListener.onFailure("操作失败");
                        }
                    } catch (JSONException e) {
                        postListener.onFailure("操作失败");
                    }


                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                      Throwable error) {
                    if (responseBody != null) {
                        String result = new String(responseBody);
                        Log.d("error", result);
                    }
                    if (postListener != null) {
                        postListener.onFailure("操作失败");
                    }
                }

            });
        }
    }

    /**
     * Fetches the message list for the given user id and parses it with the message-list factory
     * into onGetMsgSuccess.
     */
    @Override
    public void getMessage(String id, int page, final GetCirclePostListener getListener) {
        if (!WebUtil.isConnected(context) && getListener != null) {
            getListener.onFailure("没有可用的网络连接");
            return;
        }
        String url = "http://api.radio.example/socialv2/getMessage" + "?userid=" + id;
        Log.d("url", url);
        MyRadioHttpClient.get(url, null, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                if (getListener != null) {
                    getListener.onStart();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (getListener != null) {
                    getListener.onEnd();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseStr = new String(responseBody);
                List<MsgObject> list = CarCircleMsgListFactory.getMsgList(responseStr);
                if (getListener != null) {
                    getListener.onGetMsgSuccess(list);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                String result = "获取数据失败";
                if (responseBody != null) {
                    result = new String(responseBody);
                }
                if (getListener != null) {
                    getListener.onFailure(result);
                }
            }
        });
    }

    /**
     * Marks the user's messages as seen on the server. The offline check here returns whether or
     * not a listener is set.
     */
    @Override
    public void notifyMsgReviewed(String userId, final GetCirclePostListener listener) {
        if (!WebUtil.isConnected(context)) {
            if (listener != null) {
                listener.onFailure("没有可用的网络连接");
            }
            return;
        }
        String url = "http://api.radio.example/socialv2/updateCommStatus" + "?userid=" + userId;
        MyRadioHttpClient.get(url, null, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                if (listener != null) {
                    listener.onStart();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (listener != null) {
                    listener.onEnd();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseStr = new String(responseBody);
                Log.d("update", responseStr);
                // The raw response text is passed on as the success value; it is not parsed here.
                listener.onNotifySuccess(responseStr);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                String result = "获取数据失败";
                if (responseBody != null) {
                    result = new String(responseBody);
                }
                if (listener != null) {
                    listener.onFailure(result);
                }
            }
        });

    }

    /**
     * Loads one page of posts from users the logged-in user follows. The results are parsed with
     * the same factory as the city feed but are not stored in the shared feed object or the cache.
     */
    @Override
    public void getFollowPost(String userId, int page,
                              final GetCirclePostListener getListener) {
        User user = UserUtilsFactory.getUserUtilsInstance(context).getUser();
        if (user == null) {
            if (getListener != null) {
                getListener.onPostNotLogin();
            }
        } else {
            if (!WebUtil.isConnected(context) && getListener != null) {
                getListener.onFailure("没有可用的网络连接");
                return;
            }
            String url = "http://api.radio.example/socialv2/getDynByFocus"
                + "?userid=" + user.getMemberId() + "&page=" + page;
            Log.d("url", url);
            MyRadioHttpClient.get(url, null, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    if (getListener != null) {
                        getListener.onStart();
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    if (getListener != null) {
                        getListener.onEnd();
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String responseStr = new String(responseBody);
                    List<PostObject> list = CarCircleListFactory.getCircleList(responseStr);
                    if (getListener != null) {
                        getListener.onGetPostSuccess(list);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                      Throwable error) {
                    String result = "加载失败";
                    if (responseBody != null) {
                        result = new String(responseBody);
                    }
                    if (getListener != null) {
                        getListener.onFailure(result);
                    }
                }
            });
        }

    }

    /**
     * Asks the server about new posts from followed users. With no logged-in user it returns
     * without any callback; otherwise the raw response text goes to onNotifySuccess for the caller
     * to read.
     */
    @Override
    public void hasFollowedNewPost(String userId,
                                   final GetCirclePostListener getListener) {
        User user = UserUtilsFactory.getUserUtilsInstance(context).getUser();
        if (user != null) {

            if (!WebUtil.isConnected(context) && getListener != null) {
                getListener.onFailure("没有可用的网络连接");
                return;
            }
            String url = "http://api.radio.example/socialv2/dynFocus"
                + "?userid=" + user.getMemberId();
            Log.d("url", url);
            MyRadioHttpClient.get(url, null, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    if (getListener != null) {
                        getListener.onStart();
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    if (getListener != null) {
                        getListener.onEnd();
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String responseStr = new String(responseBody);
                    if (getListener != null) {
                        getListener.onNotifySuccess(responseStr);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                      Throwable error) {
                    String result = "获取数据失败";
                    if (responseBody != null) {
                        result = new String(responseBody);
                    }
                    if (getListener != null) {
                        getListener.onFailure(result);
                    }
                }
            });
        }

    }

    @Override
    public void getSingleCircle(String id,
                                final GetCirclePostListener getListener) {
    }

    /**
     * Reports the post id with a reason id. As in hasFollowedNewPost, nothing is sent and no
     * callback fires when nobody is logged in.
     */
    @Override
    public void report(String id, String reasonId, final GetCirclePostListener listener) {
        User user = UserUtilsFactory.getUserUtilsInstance(context).getUser();
        if (user != null) {
            if (!WebUtil.isConnected(context) && listener != null) {
                listener.onFailure("没有可用的网络连接");
                return;
            }
            String url = "http://api.radio.example/socialv2/addReport?userid=" + user.getMemberId() + "&commid=" + id
                + "&reason=" + reasonId;
            Log.d("url", url);
            MyRadioHttpClient.get(url, null, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    if (listener != null) {
                        listener.onStart();
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    if (listener != null) {
                        listener.onEnd();
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String responseStr = new String(responseBody);
                    listener.onNotifySuccess(responseStr);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                      Throwable error) {
                    // An error body, when present, replaces the default report-failure text.
                    String result = "举报失败";
                    if (responseBody != null) {
                        result = new String(responseBody);
                    }
                    if (listener != null) {
                        listener.onFailure(result);
                    }
                }

            });

        }
    }

    /**
     * Deletes a post by id for the given user id without checking login. The raw response is
     * passed through as the success text.
     */
    @Override
    public void deleteCircle(String id, String userId, final GetCirclePostListener listener) {
        if (!WebUtil.isConnected(context)) {
            if (listener != null) {
                listener.onFailure("没有可用的网络连接");
            }
            return;
        }
        String url = "http://api.radio.example/socialv2/delDynstate" + "?id=" + id + "&userid=" + userId;
        MyRadioHttpClient.get(url, null, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                if (listener != null) {
                    listener.onStart();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (listener != null) {
                    listener.onEnd();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                String result = "加载失败";
                if (responseBody != null) {
                    result = new String(responseBody);
                }
                if (listener != null) {
                    listener.onFailure(result);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String json = new String(responseBody);
                listener.onNotifySuccess(json);
            }
        });
    }

    /**
     * Fetches earlier messages. start is sent as the num parameter beside page, and the body is
     * parsed by the same factory as in getMessage.
     */
    @Override
    public void getCertainMessage(String id, int start, int page,
                                  final GetCirclePostListener getListener) {
        if (!WebUtil.isConnected(context) && getListener != null) {
            getListener.onFailure("没有可用的网络连接");
            return;
        }
        String url = "http://api.radio.example/socialv2/getHisMessage" + "?userid=" + id
            + "&num=" + start + "&page=" + page;
        Log.d("url", url);
        MyRadioHttpClient.get(url, null, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                if (getListener != null) {
                    getListener.onStart();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (getListener != null) {
                    getListener.onEnd();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseStr = new String(responseBody);
                List<MsgObject> list = CarCircleMsgListFactory.getMsgList(responseStr);
                if (getListener != null) {
                    getListener.onGetMsgSuccess(list);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                String result = "获取数据失败";
                if (responseBody != null) {
                    result = new String(responseBody);
                }
                if (getListener != null) {
                    getListener.onFailure(result);
                }
            }
        });
    }

    /**
     * Clears the user's messages for the given siteFrom value. The raw response goes to
     * onNotifySuccess, and an error body, when present, replaces the default clear-failure text.
     */
    @Override
    public void clearMsg(String userId, String siteFrom, final GetCirclePostListener getListener) {
        if (!WebUtil.isConnected(context) && getListener != null) {
            getListener.onFailure("没有可用的网络连接");
            return;
        }
        String url = "http://api.radio.example/social/clearMessage" + "?userid=" + userId
            + "&sitefrom=" + siteFrom;
        MyRadioHttpClient.get(url, null, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                if (getListener != null) {
                    getListener.onStart();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (getListener != null) {
                    getListener.onEnd();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseStr = new String(responseBody);
                getListener.onNotifySuccess(responseStr);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                String result = "清空消息失败";
                if (responseBody != null) {
                    result = new String(responseBody);
                }
                if (getListener != null) {
                    getListener.onFailure(result);
                }
            }
        });
    }

}
