/*
 * Hosts a ChattingFragment for one contact and manages blacklisting between the logged-in user and
 * that contact. onCreate builds the title bar and a popup menu, adds the fragment with the intent
 * extras, and asks the server in both directions who has blocked whom, caching each answer through
 * ContactSqlManager. The more button repeats those checks and opens the popup only when the second
 * answer arrives, with hateBtn labelled from that answer. Tapping hateBtn then sends either a
 * clear request or an add request, chosen by isHated. A receiver registered between onResume and
 * onPause closes the screen on kick-off or member removal, and every key event goes to the
 * fragment first.
 */
package fm.taolue.letu.im.ui.chatting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import fm.taolue.letu.R;
import fm.taolue.letu.activity.BaseFragmentActivity;
import fm.taolue.letu.factory.UserUtilsFactory;
import fm.taolue.letu.im.common.utils.ChattingUtils;
import fm.taolue.letu.im.storage.ContactSqlManager;
import fm.taolue.letu.im.ui.chatting.view.CCPChattingFooter2;
import fm.taolue.letu.my.SignInActivity;
import fm.taolue.letu.user.User;
import fm.taolue.letu.util.MyRadioHttpClient;
import fm.taolue.letu.util.PublicFunction;
import fm.taolue.letu.widget.DragBackLayout;

import org.json.JSONException;
import org.json.JSONObject;
import org.cylenor.sdk.network.WebUtil;

/**
 * 聊天对话主页面
 *
 * 增加对返回事件的拦截
 */
public class ChattingActivity extends BaseFragmentActivity implements View.OnClickListener {
	public static String CHAT_BLACK = "chat_black";
	private ImageView backBt;
	private ImageView moreBt;
	private TextView titleTv;
	private Bundle bundle;
	public ChattingFragment mChattingFragment;
	private PopupWindow popupWindow;       //右上角聊天项点击进入的弹出窗口
	private TextView hateBtn;              //拉黑按钮
	private MyReceiver myReceiver;
	private Toast toast;                  // 提示窗口
	private FrameLayout mainLayout;       // 活动窗口的主包裹层

	/**
	 * Mirrors the last server answer to whether the user has blacklisted the contact; the hate
	 * button uses it to choose between the clear request and the add request.
	 */
	private boolean isHated;              // 判断此人是否已被拉黑

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Passing null discards any saved state, so no fragments are restored and only the
		// ChattingFragment added below is present.
		super.onCreate(null);
		// Must run before setContentView, because requestWindowFeature is rejected once content
		// has been set.
		setStatusBar();   //设置状态栏颜色为透明
		setContentView(R.layout.chatting_activity);

		// 添加滑动返回功能
		DragBackLayout dragBacklayout = (DragBackLayout) LayoutInflater.from(this).inflate(R.layout.dragback,null);
		dragBacklayout.attachToActivity(this);

		mainLayout = (FrameLayout)findViewById(R.id.mainLayout);
		backBt = (ImageView)findViewById(R.id.backBt);
		titleTv = (TextView)findViewById(R.id.titleTv);
		moreBt = (ImageView)findViewById(R.id.moreBt);
		backBt.setOnClickListener(this);
		moreBt.setOnClickListener(this);

		// The main layout's foreground serves as a dim overlay; alpha 0 hides it until the popup
		// raises it to 120.
		mainLayout.getForeground().setAlpha(0);   //默认情况下不显示阴影效果
        // Must come before the network checks below, because their callbacks write to hateBtn.
        initPopwindow();   // 初始化弹出窗口信息

		myReceiver = new MyReceiver();
		// One reusable Toast whose text is replaced, so repeated messages update a single toast
		// instead of queueing new ones.
		toast = Toast.makeText(this,"",Toast.LENGTH_SHORT);

		// 添加聊天主界面
		mChattingFragment = new ChattingFragment();
		bundle = getIntent().getExtras();
		titleTv.setText(bundle.getString("contact_user"));
		// Tells the fragment it runs inside this activity; the same bundle object is read again
		// later for recipients.
		bundle.putBoolean("from_chatting_activity",true);
		mChattingFragment.setArguments(bundle);
		getSupportFragmentManager().beginTransaction().add(R.id.framelayout, mChattingFragment).commit();

        // 设置拉黑与否的信息（记录到本地数据库中）,有网就记录
		if (UserUtilsFactory.getUserUtilsInstance(this).isLogin()){
			User user = UserUtilsFactory.getUserUtilsInstance(this).getUser();

			// 判断对方是否把自己拉黑
			ChattingUtils.getInstance().checkBlackByNet(user.getMemberId(), bundle.getString("recipients"), new ChattingUtils.OnCheckBlackListener() {
				@Override
				public void onCheckBlack(int isBlack) {
					if (isBlack != 2) {
						// 网络连接无效（返回2）时不修改本地数据库中的信息
						ContactSqlManager.beBlack(mChattingFragment.getAccount(), isBlack);
					}
				}
			});

            // 判断自己是否把对方拉黑,并记录到本地数据库中
			ChattingUtils.getInstance().checkBlackByNet(bundle.getString("recipients"), user.getMemberId(), new ChattingUtils.OnCheckBlackListener() {
				@Override
				public void onCheckBlack(int isBlack) {
					if (isBlack != 2) {
						// 当网络连接有效时，记录到本地数据库中
						ContactSqlManager.blackTo(mChattingFragment.getAccount(), isBlack);
						if (isBlack == 0){
							isHated = false;
							hateBtn.setText("拉黑");
						}else if (isBlack == 1){
							isHated = true;
							hateBtn.setText("移出黑名单");
						}
					}
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		String mRecipients = getIntent().getStringExtra("recipients");
		// Without a recipient the screen finishes and the receiver is never registered, which is
		// why onPause checks the same extra.
		if(mRecipients == null) {
			finish();
		} else {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.yuntongxun.im.removemember");
			filter.addAction("com.yuntongxun.Intent_ACTION_KICK_OFF");
			registerReceiver(myReceiver,filter);

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 只有在 onResume 中注册过时才注销
		if (getIntent().getStringExtra("recipients") != null) {
			unregisterReceiver(myReceiver);
		}

	}

	/**
	 * Finishes the activity for either registered action; it only receives while registered,
	 * between onResume and onPause.
	 */
	public class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				if (intent.getAction().equals("com.yuntongxun.Intent_ACTION_KICK_OFF") || intent.getAction().equals("com.yuntongxun.im.removemember")) {
					finish();
				}
			}
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Swallows only the first back press while CCPChattingFooter2 reports recording, so the
		// activity stays open; presses with a repeat count fall through to super.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			if(event.getRepeatCount() == 0) {
				if(CCPChattingFooter2.isRecodering) {
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Every key event, down or up, goes to the fragment's onKeyDown first; if that returns
		// true, the event stops here and this activity's onKeyDown and onKeyUp never see it.
		if( mChattingFragment != null && mChattingFragment.onKeyDown(event.getKeyCode(), event) ) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.backBt:
				finishActivity();    // 结束该活动
				break;
			case R.id.moreBt:
				// 点击更多按钮后，弹出来更多的操作选选项

				// 只有已登陆的用户才做处理
				if (UserUtilsFactory.getUserUtilsInstance(this).isLogin()) {
					User user = UserUtilsFactory.getUserUtilsInstance(this).getUser();

					// 判断对方是否把自己拉黑
					// 从服务器获取黑名单列表
                    ChattingUtils.getInstance().checkBlackByNet(user.getMemberId(), bundle.getString("recipients"), new ChattingUtils.OnCheckBlackListener() {
						@Override
						public void onCheckBlack(int isBlack) {
							if (isBlack != 2) {
								// 当网络连接有效时，将对方是否把自己拉黑的结果记录到本地数据库中
								ContactSqlManager.beBlack(mChattingFragment.getAccount(), isBlack);
							}
						}
					});

                    // 从服务器获取自己把对方拉黑这件事的真实情况，并保存在本地数据库中
                    ChattingUtils.getInstance().checkBlackByNet(bundle.getString("recipients"), user.getMemberId(), new ChattingUtils.OnCheckBlackListener() {
						@Override
						public void onCheckBlack(int isBlack) {
							if (isBlack != 2) {
								ContactSqlManager.blackTo(mChattingFragment.getAccount(), isBlack);
								// The reply can arrive after the user has left; the cache is still
								// updated, but no popup is shown over a finishing window.
								if (ChattingActivity.this.isFinishing()) {
									return;
								}
								if (isBlack == 0){
									isHated = false;
									// 因为在异步请求后判断，所以需要在这里再次判断黑名单，然后做出相对应的操作
									hateBtn.setText("拉黑");
									// Offsets are converted from dp, so on a display density of
									// 2.0 this places the popup 88 px left and 30 px up from the
									// button's lower-left corner.
									popupWindow.showAsDropDown(moreBt, -PublicFunction.dip2px(ChattingActivity.this,44), -PublicFunction.dip2px(ChattingActivity.this, 15));  // 设置弹窗的位置
									mainLayout.getForeground().setAlpha(120);   //设置窗口的阴影效果
								}else if (isBlack == 1){
									isHated = true;
									hateBtn.setText("移出黑名单");
									// Shifts 85 dp left instead of 44 dp, and is used when the
									// button shows the longer label.
									popupWindow.showAsDropDown(moreBt, -PublicFunction.dip2px(ChattingActivity.this,85), -PublicFunction.dip2px(ChattingActivity.this, 15));  // 设置弹窗的位置
									mainLayout.getForeground().setAlpha(120);   //设置窗口的阴影效果
								}
							}
						}
					});
				}
				break;
			case R.id.hateBtn:
				// Dismissing first also clears the dim overlay, through the dismiss listener set
				// in initPopwindow.
				popupWindow.dismiss();
				// 提交到服务器，然后改变本列表中聊天项的状态和网络数据库中的状态
				if (isHated){
					// 点击后，移出黑名单
					relieveBlack(mChattingFragment.getAccount());
				}else {
					// 首先判断有没有网络
					if (!WebUtil.isConnected(this)) {
						Toast.makeText(ChattingActivity.this, "没有可用的网络连接", Toast.LENGTH_SHORT).show();
					} else {
						if (mChattingFragment != null) {
							// 判断登陆用户登陆信息是否过期，没有登陆或登陆信息过期，跳转到登陆页面
							if (!UserUtilsFactory.getUserUtilsInstance(this).isLogin()) {
								Toast.makeText(ChattingActivity.this, "登陆信息过期，请重新登陆", Toast.LENGTH_SHORT).show();
								startActivity(new Intent(ChattingActivity.this, SignInActivity.class));
								finish();
							} else {
								toast.setText("正在提交数据...");
								toast.show();
								// 拉黑的请求地址
								// 获取自己的ID，拉黑对方
                                User user = UserUtilsFactory.getUserUtilsInstance(this).getUser();
								// userid is the one doing the blacklisting and taruserid is the
								// contact, the same pairing clearBlackOne uses.
								String url = "http://api.radio-app.example/socialv2/addBlack?userid=" + user.getMemberId() + "&taruserid=" + mChattingFragment.getAccount();
								MyRadioHttpClient.get(url, null, new AsyncHttpResponseHandler() {
									@Override
									public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
										try {
											JSONObject jsonObject = new JSONObject(new String(responseBody));
											// Success is reported as the string "1"; only then is
											// a type 1 block message sent and the local cache set,
											// while the server's msg is shown in every case.
											if (jsonObject.getString("r").equals("1")) {
												// 数据修改成功后,聊天列表行中数据也需要修改
                                                IMChattingHelper.sendBlackMsg(mChattingFragment.getAccount(), 1);//发送1为拉黑
												ContactSqlManager.blackTo(mChattingFragment.getAccount(),1);   // 把在数据库中的拉黑信息改为拉黑
											}
											toast.setText(jsonObject.getString("msg"));
											toast.show();
										} catch (JSONException e) {
											e.printStackTrace();
											// A non-JSON body or a missing field ends here and
											// leaves local state unchanged.
											toast.setText("操作失败");
											toast.show();
										}
									}

									@Override
									public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
										// Every HTTP failure, whatever its status code, is
										// reported as no network.
										Toast.makeText(ChattingActivity.this, "没有可用的网络连接", Toast.LENGTH_SHORT).show();
									}
								});

							}
						}
					}
				}
				break;
		}
	}

	/**
	 * Clears the user's block on otherId. It shows the loading dialog, calls clearBlackOne, and
	 * when r is 1 sends a type 0 block message and resets blackTo locally. closeLoading runs on
	 * every response path.
	 */
	public void relieveBlack(final String otherId) {
		// 没有登陆，跳转到登陆页面
		if (!UserUtilsFactory.getUserUtilsInstance(this).isLogin()){
			startActivity(new Intent(ChattingActivity.this, SignInActivity.class));
		}else {
			showLoading();   // 显示等待对话框
			User user = UserUtilsFactory.getUserUtilsInstance(this).getUser();

			MyRadioHttpClient.get("http://api.radio-app.example/socialv2/clearBlackOne?userid=" + user.getMemberId() + "&taruserid=" + otherId, null, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					closeLoading();   // 关闭阻塞对话框
					String jsonStr = new String(responseBody);
					try {
						JSONObject jsonObject = new JSONObject(jsonStr);
						// Here r is read as an int, whereas the add request compares it as the
						// string "1".
						if (jsonObject.getInt("r") == 1) {
							IMChattingHelper.sendBlackMsg(otherId,0);//发送msgType 0
							ContactSqlManager.blackTo(otherId, 0);   //服务器后台已经处理成功，在本地数据库做相应的修改
						}
						showMsg(jsonObject.getString("msg"));
					} catch (JSONException e) {
						e.printStackTrace();
						showMsg("操作失败");
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					closeLoading();   // 关闭阻塞对话框
					showMsg("没有网络");
				}
			});
		}
	}

	/**
	 *
	 * 初始化弹出窗口
	 */
	private void initPopwindow(){
		View view = LayoutInflater.from(ChattingActivity.this).inflate(R.layout.chatting_window,null);
		hateBtn = (TextView)view.findViewById(R.id.hateBtn);  //得到拉黑按钮
		hateBtn.setOnClickListener(ChattingActivity.this);

		// The final true makes the popup focusable, so the back key or a tap outside dismisses it
		// and fires the dismiss listener.
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setTouchable(true);
		// Colour 0 is fully transparent ARGB, so the popup gets a background drawable without
		// painting anything.
		popupWindow.setBackgroundDrawable(new ColorDrawable( 0));    //设置PopupWindow的背景
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
                // 当窗口退出时，同时取消阴影效果
				mainLayout.getForeground().setAlpha(0);
			}
		});
	}

	/**
	 * 利用原生的方法设置状态栏透明
	 *
	 */
	private void setStatusBar(){
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// FLAG_TRANSLUCENT_STATUS exists from API 19; on older versions the status bar keeps its
		// default look.
		if (Build.VERSION.SDK_INT >= 19){
			Window window = getWindow();
			//设置透明状态栏,这样才能让 ContentView 向上
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

}
