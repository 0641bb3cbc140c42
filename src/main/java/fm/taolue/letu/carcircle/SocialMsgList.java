/*
 * Shows the stored user's messages as a paged list, lets the user open a message's post, and lets
 * the user clear all messages. onCreateView wires the views and requests page 1. getData's
 * callback passes each non-empty page to displayData, which either builds the adapter or refills
 * msgList, the list the adapter shows. Tapping a row reports the message as reviewed, opens
 * CarCirclePostDetail with a link built from the post and member ids, then removes the row a
 * second later. The clear button goes through a confirm dialog to clearMsg, which empties the list
 * only after the server reports success.
 */
package fm.taolue.letu.carcircle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import fm.taolue.letu.R;
import fm.taolue.letu.factory.FileUtilsFactory;
import fm.taolue.letu.factory.UserUtilsFactory;
import fm.taolue.letu.fragment.BaseFragment;
import fm.taolue.letu.listener.DialogButtonClickListener;
import fm.taolue.letu.social.GetSocialPostListener;
import fm.taolue.letu.social.SocialPostUtilsFactory;
import fm.taolue.letu.user.User;
import fm.taolue.letu.util.MyRadioApplication;
import fm.taolue.letu.util.MyRadioHttpClient;
import fm.taolue.letu.widget.PullToRefreshListView;
import fm.taolue.letu.widget.QuitEditDialog;

import java.util.List;

public class SocialMsgList extends BaseFragment implements View.OnClickListener, PullToRefreshListView.ListViewListener, AdapterView.OnItemClickListener, DialogButtonClickListener{
    private ImageView backBt;
    private PullToRefreshListView listView;
    /**
     * This is the same list object the adapter shows, so changing it and then calling
     * notifyDataSetChanged updates the screen. It stays null until the first non-empty page
     * arrives.
     */
    private List<MsgObject> msgList;
    private CarCircleMsgAdapter adapter;
    private Button clearMsgBtn;
    private LinearLayout noPostLayout;
    private User user;

    /**
     * Holds the last page number that returned messages; onLoadMore asks for page+1. It stays 0
     * until a load succeeds with data. For example, once getData(1) returns items it becomes 1,
     * and the next pull requests page 2.
     */
    private int page = 0;
    private int startNum = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.social_msg_list, container, false);
        backBt = (ImageView) v.findViewById(R.id.backBt);
        backBt.setOnClickListener(this);
        listView = (PullToRefreshListView) v.findViewById(R.id.listView);
        // Pull-to-refresh is turned off and only pull-to-load-more is used, which is why onRefresh
        // has an empty body.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadMoreEnable(true);
        listView.setListViewListener(this);
        listView.setOnItemClickListener(this);
        clearMsgBtn = (Button) v.findViewById(R.id.clearMsgBtn);
        clearMsgBtn.setOnClickListener(this);
        noPostLayout = (LinearLayout) v.findViewById(R.id.noPostLayout);
        // noPostLayout is shown whenever the adapter has no rows, for example before the first
        // page arrives or after the messages are cleared.
        listView.setEmptyView(noPostLayout);
        // The request is asynchronous, so the list stays on its empty view until the callback
        // delivers page 1.
        getData(1);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initData() {
        if (MyRadioApplication.getInstance().isHasNewMsg()) {
            msgList = (List<MsgObject>) FileUtilsFactory.getFileUtilsInstance().readObjectFromFile(fm.taolue.letu.util.Constant.SOCIAL_MSG_CACHE_PATH);
        }
    }

    private void notifyReviewed() {
        if (user==null)
            user = UserUtilsFactory.getUserUtilsInstance(getContext()).getUser();
        if (user!=null) {
            CarCirclePostUtilsFactory.getCarCirclePostUtilsInstance(getContext()).notifyMsgReviewed(user.getMemberId(), new GetCirclePostListener() {

                @Override
                public void onStart() {}

                @Override
                public void onEnd() {}

                @Override
                public void onFailure(String msg) {
                    Toast.makeText(getContext(), "网络连接错误", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onNotifySuccess(String response) {}

            });
        }
    }

    /**
     * Fetches one page of messages for the stored user's member id. It needs a stored user, since
     * getMemberId is called on it directly. The page argument is also captured for displayData.
     */
    private void getData(final int page) {
        if (user==null)
            user = UserUtilsFactory.getUserUtilsInstance(getContext()).getUser();
        CarCirclePostUtilsFactory.getCarCirclePostUtilsInstance(getContext()).getMessage(user.getMemberId(), page, new GetCirclePostListener() {

            @Override
            public void onStart() {}

            @Override
            public void onEnd() {
                // Stops the load-more indicator whatever the outcome, so it never stays spinning
                // after a failure or an empty page.
                listView.stopLoadMore();
            }

            @Override
            public void onFailure(String msg) {
                Toast.makeText(getActivity(),msg,Toast.LENGTH_SHORT).show();
                // Load-more is turned back on so the user can retry. The page field is unchanged,
                // so the retry asks for the same page number again.
                listView.setPullLoadMoreEnable(true);
            }

            @Override
            public void onGetMsgSuccess(List<MsgObject> msgObjects) {
                if (msgObjects!=null && msgObjects.size()>0) {
                    displayData(msgObjects, page);
                } else {
                    // A null or empty page means there is nothing more to load. Load-more is
                    // switched off and the page field keeps its last value.
                    listView.setPullLoadMoreEnable(false);
                }
            }

        });
    }

    /**
     * Only non-empty pages arrive here from getData. While msgList is null, a new adapter is built
     * on the result and load-more stays on. Once msgList exists, any later page replaces the
     * current rows with the new ones and turns load-more off.
     */
    private void displayData(List<MsgObject> msgObjects, int page) {
        if (msgObjects != null && msgObjects.size()>0) {
            // The page number is recorded only when data came back, so onLoadMore always builds on
            // the last page that succeeded.
            this.page = page;
            if (msgList!=null && page!=0) {
                msgList.clear();
                msgList.addAll(msgObjects);
                adapter.notifyDataSetChanged();
                listView.setPullLoadMoreEnable(false);
            } else {
                msgList = msgObjects;
                // imageLoader is inherited from BaseFragment; it is not declared in this class.
                adapter = new CarCircleMsgAdapter(getContext(), msgList, imageLoader);
                listView.setAdapter(adapter);
                listView.setPullLoadMoreEnable(true);
            }
        } else {
            listView.setPullLoadMoreEnable(false);
            if (page == 0)
                Toast.makeText(getContext(), "加载失败", Toast.LENGTH_SHORT).show();
            else Toast.makeText(getContext(), "无更多数据", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The review report and the opening of the detail screen happen right away. The row removal is
     * delayed by one second, and it uses the position captured at the moment of the click.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // list positions are offset by one for the header view
        postReviewed(msgList.get(position-1).getMsgId());
        String postId = msgList.get(position - 1).getPostObject().getId();
        String url = "http://ad.radio-app.example/apisocial/comment?id=" + postId + "&from=Android&userid=" + user.getMemberId();
        Intent intent = new Intent(getContext(), CarCirclePostDetail.class);
        intent.putExtra("link", url);
        startActivity(intent);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                msgList.remove(position - 1);
                adapter.notifyDataSetChanged();
            }
        }, 1000);
        Log.d("click", position + ":" + user.getMemberId());
    }

    /**
     * Sends a GET carrying the message id. Whether it succeeds or fails, the outcome is only
     * logged; the list and the UI never change in response.
     */
    private void postReviewed(String msgId) {
        String url = String.format("http://api.radio-app.example/socialv2/updateStatusById?id=%s", msgId);
        MyRadioHttpClient.get(url, null, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                String response = new String(responseBody);
                Log.d("message", response + ":" + url);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                Log.e("TAG", error.getMessage(), error);
            }
        });
    }

    @Override
    public void onRefresh() {}

    /**
     * Asks for the page after the last one that returned data, for example page 2 after page 1
     * loaded.
     */
    @Override
    public void onLoadMore() {
        getData(page+1);
    }

    @Override
    public void setUpdateTime() {}

    /**
     * The back icon finishes the host activity. The clear button does not clear anything itself;
     * it opens a confirm dialog whose listener is this fragment.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.backBt:
            getActivity().finish();
            break;
        case R.id.clearMsgBtn:
            QuitEditDialog dialog = new QuitEditDialog(getContext(), false);
            dialog.setMsg("要清空所有消息吗？");
            dialog.setButtonClickListener(this);
            dialog.showDialog(0, 0);
            break;
        }
    }

    /**
     * Sends the member id and platform through SocialPostUtils. Local rows are removed only after
     * the server reports success; on failure the list stays as it was and a toast is shown.
     */
    private void clearMsg() {
        if (user == null)
            user = UserUtilsFactory.getUserUtilsInstance(getContext()).getUser();
        SocialPostUtilsFactory.getSocialPostUtilsInstance(getContext()).clearMsg(user.getMemberId(), user.getPlatform(), new GetSocialPostListener() {

            @Override
            public void onStart() {}

            @Override
            public void onEnd() {}

            @Override
            public void onFailure(String msg) {
                Toast.makeText(getContext(), "清空消息失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNotifySuccess(String response) {
                // This guard is needed because clearing can succeed before any page has loaded,
                // when there is no list or adapter yet.
                if (msgList != null && adapter != null) {
                    msgList.clear();
                    adapter.notifyDataSetChanged();
                }
                listView.setPullLoadMoreEnable(false);
                // 0x7fffffff is half-transparent white in ARGB. Together with setEnabled(false),
                // it shows the button as inactive, and nothing in this class turns it back on.
                clearMsgBtn.setTextColor(0x7fffffff);
                clearMsgBtn.setEnabled(false);
            }

        });
    }

    @Override
    public void onConfirmBtClick() {
        clearMsg();
    }

    @Override
    public void onCancelBtClick() {}

}
