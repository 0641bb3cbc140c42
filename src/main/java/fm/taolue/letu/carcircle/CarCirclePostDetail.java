/*
 * Shows one car-circle post as a web page inside a WebView and links the page's buttons to native
 * actions. onCreate finds the views and registers a broadcast receiver. It then reads the title
 * and link from the intent extras, sets up the WebView with a JavaScript bridge named Letu, and
 * loads the link. Calls from the page into JavaScriptInterface move onto the main thread through
 * handler. From there they run login, like, follow, comment, report or profile actions, using
 * CarCirclePostUtilsFactory for the requests. Successful results go back to the page as a
 * javascript:execAction call sent through jsHanlder, and are also broadcast. Matching broadcasts
 * arrive through broadcastReceiver.
 */
package fm.taolue.letu.carcircle;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.mobstat.StatService;

import fm.taolue.letu.R;
import fm.taolue.letu.activity.BaseActivity;
import fm.taolue.letu.factory.UserUtilsFactory;
import fm.taolue.letu.my.SignInActivity;
import fm.taolue.letu.user.User;
import fm.taolue.letu.widget.FailureView;

import org.cylenor.sdk.network.WebUtil;

/**
 * Also acts as the one click listener for the back button, the failure view, the comment button
 * and every button of the report dialog, and onClick chooses the action by view id.
 */
public class CarCirclePostDetail extends BaseActivity implements View.OnClickListener
{
	private WebView webView;
	private ImageView backBt;
	
	/** 傳遞參數 */
	public static final String TITLE_KEY="title";
	/** 傳遞參數 */
	public static final String LINK_KEY = "link";
	
	/** titile */
	private String title;
	/** 當前网页链接 */
	private String currentLink;
	/** 动态页面所在的主机 */
	private String postHost;
	/** 登錄請求 */
	public static final int LOGIN_REQUEST=10;
	/**
	 * Signed-in user, or null; set in getData when already signed in or from the sign-in result.
	 * personalHandle uses it to tell the viewer's own profile from other people's.
	 */
	private User user;
	private FailureView failureView;
	/**
	 * Post id parsed from the link's id value in getData; incoming broadcasts are matched against
	 * it, and report and comment requests are sent with it.
	 */
	private String postId;
	/**
	 * Field initialisers run while the activity is built on the main thread, so this Handler posts
	 * to the main looper. Bridge methods are called on a WebView thread and post their UI work
	 * here.
	 */
	private Handler handler=new Handler();
	/**
	 * A new dialog is built on every showReportDialog call; the cancel and report clicks always
	 * dismiss the most recent one.
	 */
	private Dialog reportDialog;
	/**
	 * Looked up again from the dialog's inflated view each time it is shown; their labels become
	 * the report reason.
	 */
	private Button report1Bt,report2Bt,report3Bt,report4Bt,report5Bt;
	
	/**
	 * Reply bar, shown by onCommentClick and hidden by hideSoftInput.
	 */
	private LinearLayout inputLayout;
	private EditText input;
	private Button commentBtn;
	/**
	 * Reply target written by the page's addcomm call (tarUserId also by getuser) on the bridge
	 * thread, and read later on the main thread by onCommentClick, commentHandle and
	 * personalHandle.
	 */
	private String tarUserId;
	private String tarStatus;
	private String tarUserName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.circle_post_detail);
		backBt=(ImageView) findViewById(R.id.backBt);
		backBt.setOnClickListener(this);
		webView=(WebView) findViewById(R.id.webView);
		failureView=(FailureView)findViewById(R.id.failure);
		failureView.setOnClickListener(this);
		inputLayout=(LinearLayout)findViewById(R.id.inputLayout);
		input=(EditText)findViewById(R.id.input);
		commentBtn=(Button) findViewById(R.id.commentBtn);
		commentBtn.setOnClickListener(this);
		// getBundleData must run before getData, which needs currentLink. initWebView must install
		// the client and the bridge before getData loads the page.
		regReceiver();
		getBundleData();
		initWebView();
		getData();
	}
	/**
	 * Listens for likeAction, commentAction and followAction; onDestroy undoes this registration,
	 * so the two must stay paired.
	 */
	private void regReceiver()
	{
		IntentFilter fileter=new IntentFilter();
		fileter.addAction("likeAction");
		fileter.addAction("commentAction");
		fileter.addAction("followAction");
		registerReceiver(broadcastReceiver, fileter);
	}
	/**
	 * postHost comes only from the first link, so later navigation never changes which host counts
	 * as the post's own. Without extras both values stay null and getData shows the failure view.
	 */
	private void getBundleData()
	{
		Bundle bundle=getIntent().getExtras();
		if(bundle!=null)
		{
			title=bundle.getString(TITLE_KEY);
			currentLink=bundle.getString(LINK_KEY);
			if(currentLink!=null)
				postHost=Uri.parse(currentLink).getHost();
		}
	}
	/**
	 * Compares hosts case-insensitively, so "Foo.com" matches "foo.com". A URL with no host, or a
	 * null postHost, always gives false and is sent to the external branch.
	 */
	private boolean isPostHost(String url)
	{
		String host=Uri.parse(url).getHost();
		return host!=null&&postHost!=null&&host.equalsIgnoreCase(postHost);
	}
	/**
	 * JavaScript must be enabled for the bridge; the page reaches the interface's methods as
	 * Letu.login(), Letu.addlike(...) and so on.
	 */
	private void initWebView()
	{
		webView.setWebViewClient(new MyWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new JavaScriptInterface(), "Letu");
	}
	private void getData()
	{
		// Offline, or with no link, the failure view replaces the WebView and nothing is loaded.
		if(!WebUtil.isConnected(this)||TextUtils.isEmpty(currentLink))
		{
			showFailure();
			return;
		}
		if(UserUtilsFactory.getUserUtilsInstance(this).isLogin())
			user=UserUtilsFactory.getUserUtilsInstance(this).getUser();
		// Takes the text from "?id=" up to the first "&". For a link containing "?id=42&u=1" the
		// substring is "?id=42", and the split on "=" gives "42". The link must contain "?id="
		// followed later by "&"; otherwise indexOf returns -1 and substring throws.
		postId=currentLink.substring(currentLink.indexOf("?id="), currentLink.indexOf("&"));
		postId=postId.split("=")[1];
		Log.d("postId", postId);
		webView.loadUrl(currentLink);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Handles only a successful sign-in started by the page's login call; the returned extras
		// must hold a User under "user".
		if(requestCode==LOGIN_REQUEST&&resultCode==Activity.RESULT_OK)
		{
			user=(User)data.getExtras().get("user");
			passUserid2JS(user.getMemberId());
		}
	}
	private void passUserid2JS(String userId)
	{
		// Appends the member id as raw text to the end of currentLink and reloads. Each call
		// appends again to whatever the link already holds.
		currentLink+=userId;
		webView.loadUrl(currentLink);
		webView.setFocusable(true);
		webView.requestFocus();
		Log.d("url", currentLink);
	}
	
	private void operateSuccess2JS(Bundle bundle)
	{
		// For a like this builds javascript:execAction('setlike');. Only the four like and follow
		// constants are ever placed in the Bundle that reaches here.
		final String str="javascript:execAction('"+bundle.get(NOTIFY_TYPE)+"');";
		webView.loadUrl(str);
		webView.setFocusable(true);
		webView.requestFocus();
		Log.d("url", str);
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		StatService.onResume(this);
	}
	@Override
	protected void onPause()
	{
		super.onPause();
		StatService.onPause(this);
	}
	/**
	 * Undoes the receiver registration from onCreate and destroys the WebView so it stops loading.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
		webView.destroy();
	}
	/**
	 * shouldOverrideUrlLoading returns true in every branch, so the WebView never navigates on its
	 * own. tel: links and links off postHost leave through a VIEW intent, and a missing handler is
	 * only logged. Links on postHost are loaded here.
	 */
	private class MyWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String urlToShow)
        {
			if (urlToShow.startsWith("tel:"))
            {
				try
				{
					startActivity(new Intent("android.intent.action.VIEW", Uri.parse(urlToShow)));
				}
				catch (ActivityNotFoundException e)
				{
					Log.e("WebLink_tel", urlToShow);
				}
            }
			else if (isPostHost(urlToShow))
			{
				// Tracking the in-host URL makes later reloads (a comment broadcast, a sign-in)
				// reopen the page the user moved to.
				currentLink = urlToShow;
				// 打开网页
				view.loadUrl(urlToShow);
			}
			else
			{
				try
				{
					startActivity(new Intent("android.intent.action.VIEW", Uri.parse(urlToShow)));
				}
				catch (ActivityNotFoundException e)
				{
					Log.e("WebLink_external", urlToShow);
				}
			}
            return true;
        }
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			super.onPageStarted(view, url, favicon);
			Log.e("WebLink_onPageStarted", url);
		}
	}
	public class JavaScriptInterface
    {

        JavaScriptInterface()
        {
        }

        @JavascriptInterface
        public void login()
        {
        	handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					Log.d("login", "-----");
					startActivityForResult(new Intent(CarCirclePostDetail.this,SignInActivity.class), LOGIN_REQUEST);
				}
			});
        }

        @JavascriptInterface
        public void addlike(String userid, final String taruserid, final String commid, String cancel)
        {
        	Log.d("addlike", "-----");
        	// cancel "0" means a new like (isLike true); any other value, such as "1", removes the
        	// like. commid is passed on as the post id.
        	final boolean isLike=cancel.equals("0")?true:false;
        	handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					likeHandle(taruserid, commid,isLike);
				}
			});
        }

        @JavascriptInterface
        public void addcomm(String userid, String taruserid, String commid, String tarstatus, String nickname)
        {
        	Log.d("addcomm", "-----");
        	// Stores the target's id, status and nickname first, so the reply bar's hint and the
        	// later comment request both see them.
        	tarUserId=taruserid;
        	tarStatus=tarstatus;
        	tarUserName=nickname;
        	handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					onCommentClick();
				}
			});
        }

        @JavascriptInterface
        public void addreport(String userid, String commid)
        {
        	// The report always concerns the postId parsed from the link, whatever commid the page
        	// sends.
        	handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					showReportDialog();
				}
			});
        }

        @JavascriptInterface
        public void addfocus(String userid, String taruserid)
        {
        	Log.d("follow", "-----");
        	// Follows taruserid; cancelfocus below asks followHandle for the reverse with the same
        	// target id.
        	followHandle(taruserid, true);
        }

        @JavascriptInterface
        public void cancelfocus(String userid, String taruserid)
        {
        	Log.d("follow", "-----");
        	followHandle(taruserid, false);
        }

        @JavascriptInterface
        public void getuser(String userid, String taruserid)
        {	
        	Log.d("getuser", "-----");
        	// Stores whose profile to open before personalHandle runs on the main thread.
        	tarUserId=taruserid;
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					personalHandle();
				}
			});
        }
        
        @JavascriptInterface
        public void backtocarfriend(String postId)
        {
        	Log.d("backtocarfriend", "-----"+postId);
        	// Broadcasts js_delete with the post id supplied by the page, then closes this screen.
        	Intent intent=new Intent();
        	intent.setAction("js_delete");
        	intent.putExtra("postId", postId);
        	sendBroadcast(intent);
        	finishActivity();
        }
    }
	/**
	 * Values sent to the page's execAction after a like or follow changes. NOTIFY_TYPE is the
	 * Bundle key that carries them through jsHanlder.
	 */
	private static final String ADD_LIKE="setlike";
	private static final String CANCEL_LIKE="unsetlike";
	private static final String ADD_FOLLOW="setfocus";
	private static final String CANCEL_FOLLOW="unsetfocus";
	private static final String NOTIFY_TYPE="notify_action";
	private static final int FOLLOW_ACTION=1;
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.backBt:
			// The reply bar and keyboard are hidden before the screen closes.
			hideSoftInput();
			finishActivity();
			break;
		case R.id.commentBtn:
			commentHandle();
			break;
		case R.id.btn_Cancel:
			reportDialog.dismiss();
			break;
		case R.id.report1Bt:
			// Each report button passes its visible label as the reason, so the text shown in the
			// dialog is exactly what report receives.
			reportHandle(report1Bt.getText().toString());
			break;
		case R.id.report2Bt:
			reportHandle(report2Bt.getText().toString());
			break;
		case R.id.report3Bt:
			reportHandle(report3Bt.getText().toString());
			break;
		case R.id.report4Bt:
			reportHandle(report4Bt.getText().toString());
			break;
		case R.id.report5Bt:
			reportHandle(report5Bt.getText().toString());
			break;
		}
	}
	
	private void showFailure()
	{
		failureView.setVisibility(View.VISIBLE);
		webView.setVisibility(View.GONE);
	}
	private void showReportDialog()
	{
		View view = getLayoutInflater().inflate(R.layout.report_dialog, null);
    	// Builds a fresh dialog each time. x 0 and a y offset equal to the display height move it
    	// toward the bottom edge, at full width and content height.
    	reportDialog=new Dialog(this,R.style.transparentFrameWindowStyle);
    	reportDialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = reportDialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = getWindowManager().getDefaultDisplay().getHeight();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        reportDialog.onWindowAttributesChanged(wl);
        reportDialog.setCanceledOnTouchOutside(true);
        reportDialog.show();
        
        // Buttons are looked up from the same inflated view and wired back to this activity's
        // onClick.
        report1Bt=(Button) view.findViewById(R.id.report1Bt);
        report2Bt=(Button) view.findViewById(R.id.report2Bt);
        report3Bt=(Button) view.findViewById(R.id.report3Bt);
        report4Bt=(Button) view.findViewById(R.id.report4Bt);
        report5Bt=(Button) view.findViewById(R.id.report5Bt);
        Button btn_Cancel = (Button) view.findViewById(R.id.btn_Cancel);
        
        report1Bt.setOnClickListener(this);
        report2Bt.setOnClickListener(this);
        report3Bt.setOnClickListener(this);
        report4Bt.setOnClickListener(this);
        report5Bt.setOnClickListener(this);
        btn_Cancel.setOnClickListener(this);
	}
	private void followHandle(final String followId,final boolean followAction)
	{
		// When offline it shows the failure message and makes no request.
		if(!WebUtil.isConnected(this))
		{
			showMsg("操作失败：没有可用的网络连接");
			return;
		}
		CarCirclePostUtilsFactory.getCarCirclePostUtilsInstance(CarCirclePostDetail.this)
		.follow(followId, followAction, new CarCirclePostListener()
		{

			@Override
			public void onNotifySuccess(String response)
			{
				super.onNotifySuccess(response);
				// The page update goes through jsHanlder, so the WebView call runs on jsHanlder's
				// thread whichever thread delivers onNotifySuccess.
				Message msg=jsHanlder.obtainMessage();
				Bundle data=new Bundle();
				if(followAction)
				{
					data.putString(NOTIFY_TYPE, ADD_FOLLOW);
					showMsg("关注成功");
				}
				else
				{
					data.putString(NOTIFY_TYPE, CANCEL_FOLLOW);
					showMsg("已取消关注");
				}
				msg.setData(data);
				msg.sendToTarget();
				// js_follow carries the target id and true for follow or false for unfollow.
				Intent intent=new Intent();
				intent.setAction("js_follow");
				intent.putExtra("followId", followId);
				intent.putExtra("followAction", followAction);
				sendBroadcast(intent);
			}
		});
	}
	private void reportHandle(String reason)
	{
		// reportDialog already exists here, because only its own buttons lead to this method.
		reportDialog.dismiss();
		CarCirclePostUtilsFactory.getCarCirclePostUtilsInstance(CarCirclePostDetail.this)
		.report(postId, reason, new GetCirclePostListener()
		{
			// onStart and onEnd are empty, so no loading indicator appears for a report.
			@Override
			public void onStart()
			{
			}
			@Override
			public void onEnd()
			{
			}
			@Override
			public void onNotifySuccess(String response)
			{
				showMsg("举报成功");
			}
			@Override
			public void onFailure(String msg)
			{
				showMsg("操作失败：没有可用的网络连接");
			}
		});
	}
	/**
	 * Each message's data Bundle holds one NOTIFY_TYPE value, which is forwarded to the page
	 * through operateSuccess2JS.
	 */
	private Handler jsHanlder = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			operateSuccess2JS(msg.getData());
		}
	};
	/**
	 * 点赞处理
	 * @param taruserId
	 * @param postId
	 * @param isLike	true为点赞;false为取消点赞
	 */
	private void likeHandle(String taruserId,final String postId,final boolean isLike)
	{
		// On success it first broadcasts js_like with postId and likeAction, then sends setlike or
		// unsetlike to the page through jsHanlder.
		CarCirclePostUtilsFactory.getCarCirclePostUtilsInstance(CarCirclePostDetail.this)
		.like(postId, taruserId, isLike, new CarCirclePostListener()
		{
			@Override
			public void onNotifySuccess(String response)
			{
				super.onNotifySuccess(response);
				Intent intent=new Intent();
				intent.setAction("js_like");
				intent.putExtra("postId", postId);
				intent.putExtra("likeAction", isLike);
				sendBroadcast(intent);
				Message msg=jsHanlder.obtainMessage();
				Bundle bundle=new Bundle();
				if(isLike)
				{
					bundle.putString(NOTIFY_TYPE, ADD_LIKE);
				}
				else
					bundle.putString(NOTIFY_TYPE, CANCEL_LIKE);
				msg.setData(bundle);
				msg.sendToTarget();
			}
		});
	}
	/**
	 * Every branch reads a PostObject from extra "data" and acts only when its id equals postId.
	 * The like branch maps isLiked false to setlike and true to unsetlike. The follow branch maps
	 * isFocus true to setfocus and false to unsetfocus.
	 */
	private BroadcastReceiver broadcastReceiver=new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action=intent.getAction();
			Bundle bundle=intent.getExtras();
			if("likeAction".equals(action))
			{
				PostObject tempObj=(PostObject)bundle.getSerializable("data");				
				if(tempObj.getId().equals(postId))
				{
					Message msg=jsHanlder.obtainMessage();
					Bundle data=new Bundle();
					if(!tempObj.isLiked())
						data.putString(NOTIFY_TYPE, ADD_LIKE);
					else
						data.putString(NOTIFY_TYPE, CANCEL_LIKE);
					msg.setData(data);
					msg.sendToTarget();
				}
			}
			else if("commentAction".equals(action))
			{
				PostObject tempObj=(PostObject)bundle.getSerializable("data");
				if(tempObj.getId().equals(postId))
				{
					// A comment event for this post reloads the whole current page instead of
					// calling a script.
					webView.loadUrl(currentLink);
					webView.setFocusable(true);
					webView.requestFocus();
					Log.d("url", currentLink);
				}
			}
			else if("followAction".equals(action))
			{
				PostObject tempObj=(PostObject)bundle.getSerializable("data");
				if(tempObj.getId().equals(postId))
				{
					Message msg=jsHanlder.obtainMessage();
					Bundle data=new Bundle();
					if(tempObj.isFocus())
						data.putString(NOTIFY_TYPE, ADD_FOLLOW);
					else
						data.putString(NOTIFY_TYPE, CANCEL_FOLLOW);
					msg.setData(data);
					msg.sendToTarget();
				}
			}
		}
	};
	
	public void onCommentClick()
	{
		inputLayout.setVisibility(View.VISIBLE);
		// Clears any old draft and sets the hint to reply to tarUserName. The keyboard call
		// toggles, so it hides the keyboard if it is already showing.
		input.setText("");
		input.requestFocus();
		input.setHint("回复 " + tarUserName);
		
		InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
	}
	private void hideSoftInput()
	{
		inputLayout.setVisibility(View.GONE);
		InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
	}
	private void commentHandle()
	{
		String content=input.getText().toString();
		// Input that is empty or only whitespace is rejected before any request, but the text is
		// sent untrimmed.
		if(TextUtils.isEmpty(content.trim()))
		{
			showMsg("请输入回复内容");
			return;
		}
		CarCirclePostUtilsFactory.getCarCirclePostUtilsInstance(CarCirclePostDetail.this)
		.webComment(tarUserId, postId, content, tarStatus, new GetCirclePostListener()
		{	
			@Override
			public void onStart()
			{
				showLoading();
			}
			@Override
			public void onEnd()
			{
				closeLoading();
			}
			@Override
			public void onNotifySuccess(String response)
			{
				// The response text is shown as the message. Then js_comment is broadcast, the bar
				// is closed, and the page's refleshcomment() script reloads the comments in place.
				showMsg(response);
				Intent intent=new Intent();
				intent.setAction("js_comment");
				intent.putExtra("postId", postId);
				sendBroadcast(intent);
				hideSoftInput();
				webView.loadUrl("javascript:refleshcomment();");
				webView.setFocusable(true);
				webView.requestFocus();
				Log.d("url", currentLink);
			}
			@Override
			public void onFailure(String msg)
			{
				showMsg(msg);
			}
		});
	}
	private void personalHandle()
	{
		// The viewer's own member id opens MyPostHome. Any other id, or no signed-in user, opens
		// PersonalHome with extra userId. getuser must have set tarUserId first.
		if(user!=null&&tarUserId.equals(user.getMemberId()))
			gotoActivity(MyPostHome.class, false);
		else 
		{
			Intent intent=new Intent(this,PersonalHome.class);
			intent.putExtra("userId", tarUserId);
			startActivity(intent);
		}
	}
}
