/*
 * Lists the users the signed-in member has blacklisted and lets the member remove entries. getData
 * runs from onCreate and again on retry. It sends the member id to the blacklist endpoint, parses
 * the body with BlackListFactory, and shows either the list, an empty notice or a failure view.
 * relieveBlack asks the server to remove one user. On success it sends an IM message, updates the
 * contact table, drops the entry from blackListObjectList and notifies the adapter.
 */
package fm.taolue.letu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import fm.taolue.letu.R;
import fm.taolue.letu.adapter.BlackListAdapter;
import fm.taolue.letu.factory.UserUtilsFactory;
import fm.taolue.letu.im.storage.ContactSqlManager;
import fm.taolue.letu.im.ui.chatting.IMChattingHelper;
import fm.taolue.letu.my.SignInActivity;
import fm.taolue.letu.object.BlackListFactory;
import fm.taolue.letu.object.BlackListObject;
import fm.taolue.letu.user.User;
import fm.taolue.letu.util.MyRadioHttpClient;
import fm.taolue.letu.widget.FailureView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.cylenor.sdk.network.WebUtil;

/**
 * 黑名单界面
 */
public class BlackListActivity extends BaseActivity
implements View.OnClickListener
{
	private final String URL_BLACK_LIST = "http://api.radio-app.example/socialv2/blackList";
	private final String URL_RELIEVE_BLACK = "http://api.radio-app.example/socialv2/clearBlackOne";
	
	private ListView listView;
	private ImageView backBtn;
	private LinearLayout nothingLayout;
	private FailureView failureView;
	
	private List<BlackListObject> blackListObjectList;//黑名单列表数据
	private BlackListAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.black_list);
		
		init();
		getData();
	}
	
	private void init()
	{
		backBtn = (ImageView) findViewById(R.id.backBt);
		listView = (ListView) findViewById(R.id.listView);
		nothingLayout = (LinearLayout) findViewById(R.id.nothingLayout);
		failureView = (FailureView) findViewById(R.id.failure);
		
		backBtn.setOnClickListener(this);
		failureView.setOnClickListener(this);
	}
	
	private void getData()
	{
		// Without a login, the sign-in screen opens and this one finishes, so no request is sent.
		if (!UserUtilsFactory.getUserUtilsInstance(this).isLogin())
		{//未登录
			startActivity(new Intent(this, SignInActivity.class));
			finish();
		}
		else
		{
			if (WebUtil.isConnected(this))
			{
				showLoading();
				failureView.setVisibility(View.GONE);
				listView.setVisibility(View.GONE);
				User user = UserUtilsFactory.getUserUtilsInstance(this).getUser();
				MyRadioHttpClient.get(URL_BLACK_LIST + "?userid="
						+ user.getMemberId(), null, new AsyncHttpResponseHandler()
				{

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody)
					{
						// The body is decoded with the platform default charset. A null or empty
						// parsed list shows the empty notice instead of the list.
						blackListObjectList = BlackListFactory.getBlackList(new String(
								responseBody));
						if (blackListObjectList != null && blackListObjectList.size() > 0)
						{
							adapter = new BlackListAdapter(BlackListActivity.this,
									blackListObjectList);
							listView.setAdapter(adapter);
							showContent();
						}
						else
						{
							showNothing();
						}
						closeLoading();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error)
					{
						// Any HTTP failure shows the failure view, and tapping it retries.
						closeLoading();
						showFailure();
					}
				});
			}
			else
			{
				// With no connection, the failure view is shown without sending a request.
				showFailure();
			}
		}
	}
	
	//解除黑名单
	public void relieveBlack(final String otherId)
	{
		if (!UserUtilsFactory.getUserUtilsInstance(this).isLogin())
		{//未登录
			// Unlike getData, this screen stays open after sending the user to sign in.
			startActivity(new Intent(this, SignInActivity.class));
		}
		else
		{
			showLoading();
			User user = UserUtilsFactory.getUserUtilsInstance(this).getUser();
			// The member's id goes in userid, and the user to remove goes in taruserid.
			MyRadioHttpClient.get(URL_RELIEVE_BLACK + "?userid="
					+ user.getMemberId() + "&taruserid=" + otherId, null,
					new AsyncHttpResponseHandler()
			{

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody)
				{
					closeLoading();
					String jsonStr = new String(responseBody);
					try
					{
						JSONObject jsonObject = new JSONObject(jsonStr);
						// Only r equal to 1 changes local state. Any other value just shows the
						// server's msg.
						if (jsonObject.getInt("r") == 1)
						{
							//发送IM消息
							IMChattingHelper.sendBlackMsg(otherId, 0);
							//修改数据库
							ContactSqlManager.blackTo(otherId, 0);
							//移除列表数据
							for (BlackListObject blackListObject : blackListObjectList)
							{
								if (blackListObject.getUserid().equals(otherId))
								{
									blackListObjectList.remove(blackListObject);
									// Leaving the loop right after remove is needed, because
									// continuing a for-each over the list after removing from it
									// can throw ConcurrentModificationException.
									break;
								}
							}
							adapter.notifyDataSetChanged();
							// Removing the last entry switches to the empty notice.
							if (blackListObjectList.size() == 0)
							{//已经清空黑名单
								showNothing();
							}
						}
						// The server's message is shown in both outcomes. A missing r or msg field
						// throws JSONException, and the generic failure toast appears instead.
						showMsg(jsonObject.getString("msg"));
					}
					catch (JSONException e)
					{
						e.printStackTrace();
						showMsg("操作失败");
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error)
				{
					closeLoading();
					// A failed request leaves the list and the local data unchanged.
					showMsg("没有网络");
				}
			});
		}
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.backBt:
			finishActivity();
			break;
			
		case R.id.failure:
			// Retry runs only when a connection is available; otherwise a toast reports that there
			// is no network.
			if (WebUtil.isConnected(this))
			{
				getData();
			}
			else
			{
				showMsg("没有可用的网络连接");
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * These three helpers each leave exactly one of the list, failure view and empty notice
	 * visible.
	 */
	private void showContent()
	{
		listView.setVisibility(View.VISIBLE);
		failureView.setVisibility(View.GONE);
		nothingLayout.setVisibility(View.GONE);
	}
	
	private void showFailure()
	{
		listView.setVisibility(View.GONE);
		failureView.setVisibility(View.VISIBLE);
		nothingLayout.setVisibility(View.GONE);
	}
	
	private void showNothing()
	{
		listView.setVisibility(View.GONE);
		failureView.setVisibility(View.GONE);
		nothingLayout.setVisibility(View.VISIBLE);
	}
}
