/*
 * Shows the signed-in user's profile screen (binding state, nickname and avatar) and launches
 * sub-screens for nickname, phone binding, invites and password. Clicks from the page and from the
 * photo-choice dialog all go through one onClick. Avatar changes run as a chain of activity
 * results: gallery or camera, then cropRawPhoto, then the crop screen, then setImageToHeadView,
 * which saves a JPEG and uploads it with postDataToService. Logout and upload each disable every
 * action row until their HTTP callback re-enables it. Results leave the screen as the Finish and
 * LOGOUT broadcasts.
 */
package fm.taolue.letu.my;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import fm.taolue.letu.R;
import fm.taolue.letu.activity.BaseActivity;
import fm.taolue.letu.factory.FileUtilsFactory;
import fm.taolue.letu.factory.UserUtilsFactory;
import fm.taolue.letu.user.User;
import fm.taolue.letu.util.Constant;
import fm.taolue.letu.util.MyRadioApplication;
import fm.taolue.letu.util.MyRadioHttpClient;
import fm.taolue.letu.util.PublicFunction;
import fm.taolue.letu.widget.MyCustomDialog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.cylenor.sdk.network.WebUtil;

/**
 * 个人信息页面
 */
public class SelfDataActivity extends BaseActivity implements View.OnClickListener, MyCustomDialog.ClickListener {
	/*
	 * 登录方式
	 */
	private int loginType;
	/**
	 * Read from the "result" preferences in initView, defaulting to PHONE_LOGIN, and sent as the
	 * "type" extra of the Finish broadcast after an upload.
	 */
	private static final int PHONE_LOGIN = 0;
	private static final int WEIBO_LOGIN = 1;
	private static final int WEIXIN_LOGIN = 2;
	/**
	 * Loaded once in initView; its token is attached to every sub-screen launch and to the logout
	 * and upload URLs.
	 */
	private User user;

	/**
	 * Broadcast action sent after a successful avatar upload.
	 */
	public static final String Finish = "finish";
	/**
	 * Broadcast action sent whenever logout ends, whether the server confirmed it, the request
	 * failed or the device was offline.
	 */
	public static final String LOGOUT = "logout";
	// 返回
	private ImageView img_Back;
	// 退出登录
	private Button btn_Exit_Login;
	// 绑定手机
	private RelativeLayout rl_Phone_Binding;
	// 绑定状态
	private TextView tv_Binding_Status;
	// 修改密码
	private RelativeLayout rl_Modify_Pwd;
	// 邀请好友
	private RelativeLayout rl_Invite_Friends;
	// 头像
	private ImageView img_Head;
	private RelativeLayout rl_Modify_Head;
	private LinearLayout ll_nickName;

	private String invitecode;
	private SharedPreferences preferences;

	// 昵称
	private TextView tv_Nickname;
	// 修改密码
	private TextView tv_Modify_Pwd;

	// 获取图片 请求码
	private static final int CODE_GALLERY_REQUEST = 0xa0;
	/**
	 * Request codes are distinct so onActivityResult can tell which launched screen is returning.
	 */
	private static final int CODE_CAMERA_REQUEST = 0xa1;
	private static final int CODE_RESULT_REQUEST = 0xa2;
	/**
	 * Used both for phone binding and for the invite screen, so a RESULT_OK from either is checked
	 * for the "isHasBind" extra.
	 */
	private static final int CODE_BINDING_REQUEST = 0xa3;
	private static final int CODE_MODIFYNAME_REQUEST = 0xa4;
	/**
	 * Crop output size in pixels, paired with the 1:1 aspect ratio in cropRawPhoto, so the avatar
	 * comes back as 200x200.
	 */
	private static int output_X = 200;
	private static int output_Y = 200;
	// 以当前时间为文件名，保证不会重名
	private String IMAGE_FILE_NAME = "temp_head_image.jpg";

	/**
	 * Holds the photo-choice dialog so onClick can dismiss it after one of its buttons is pressed.
	 */
	Dialog dialog;

	/** 昵称 */
	private String OldName;
	private String newName;
	/**
	 * Holds the logout confirmation so both dialog callbacks can dismiss it.
	 */
	MyCustomDialog myDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_self_data);
		// Must follow setContentView, because initView looks up views that exist only once the
		// layout is inflated.
		initView();
	}

	private void initView() {
		// Mode 0 opens the "result" preferences as private to this app.
		preferences = getSharedPreferences("result", 0);
		loginType = preferences.getInt("loginType", PHONE_LOGIN);
		img_Head = (ImageView) findViewById(R.id.img_Head_Text);
		rl_Invite_Friends = (RelativeLayout) findViewById(R.id.rl_Invite_Friends);
		rl_Invite_Friends.setOnClickListener(this);
		rl_Modify_Head = (RelativeLayout) findViewById(R.id.rl_Modify_Head);
		rl_Modify_Pwd = (RelativeLayout) findViewById(R.id.rl_Modify_Pwd);
		rl_Modify_Head.setOnClickListener(this);
		rl_Modify_Pwd.setOnClickListener(this);
		rl_Phone_Binding = (RelativeLayout) findViewById(R.id.rl_Phone_Binding);
		rl_Phone_Binding.setOnClickListener(this);
		ll_nickName = (LinearLayout) findViewById(R.id.ll_nickName);
		ll_nickName.setOnClickListener(this);

		img_Back = (ImageView) findViewById(R.id.img_Back_As);
		img_Back.setOnClickListener(this);
		tv_Nickname = (TextView) findViewById(R.id.tv_NickName_Sd);
		btn_Exit_Login = (Button) findViewById(R.id.btn_Exit_Login);
		btn_Exit_Login.setOnClickListener(this);
		tv_Binding_Status = (TextView) findViewById(R.id.tv_Binding_State);
		tv_Modify_Pwd = (TextView) findViewById(R.id.tv_Modify_Pwd);
		// The user must be fetched before setUserInfo2, which reads its nickname and photo URL.
		user = UserUtilsFactory.getUserUtilsInstance(this).getUser();
		setUserInfo2();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_Back_As:
			finishActivity();
			break;

		case R.id.rl_Modify_Head:
			// Checked before the dialog opens, since the chosen photo ends in an upload that needs
			// the network.
			if (!WebUtil.isConnected(SelfDataActivity.this)) {
				showMsg("没有可用的网络链接，请稍后重试");
				return;
			}
			showImageDialog();
			break;
		// 修改昵称
		case R.id.ll_nickName:
			Intent intent = new Intent(SelfDataActivity.this, ModifyNickName.class);
			intent.putExtra("nickname", tv_Nickname.getText().toString());
			intent.putExtra("token", user.getToken());
			startActivityForResult(intent, CODE_MODIFYNAME_REQUEST);
			break;
		case R.id.rl_Phone_Binding:
			Intent intent1 = new Intent(SelfDataActivity.this, BindingPhoneActivity.class);
			intent1.putExtra("token", user.getToken());
			startActivityForResult(intent1, CODE_BINDING_REQUEST);
			break;
		case R.id.rl_Invite_Friends:
			Intent intent2 = new Intent(SelfDataActivity.this, InviteFriendActivity.class);
			// The invite code is passed on from the intent that started this screen, not from the
			// user object.
			intent2.putExtra("invitecode", getIntent().getStringExtra("invitecode"));
			startActivityForResult(intent2, CODE_BINDING_REQUEST);
			break;
		case R.id.rl_Modify_Pwd:
			Intent intent3 = new Intent(SelfDataActivity.this, ModifyPwdActivity.class);
			intent3.putExtra("token", user.getToken());
			startActivity(intent3);
			break;
		case R.id.btn_Exit_Login:
			// 弹出退出对话框
			showLogoutDialog();
			break;
		// These three buttons live in the photo-choice dialog; showImageDialog points them at this
		// listener, so dialog must already be set.
		case R.id.btn_Gallery:
			choseHeadImageFromGallery();
			dialog.dismiss();
			break;
		case R.id.btn_Take_Picture:
			choseHeadImageFromCameraCapture();
			dialog.dismiss();
			break;

		case R.id.btn_Cancel:
			dialog.dismiss();
			break;
		}

	}

	/**
	 * Builds a full-width dialog pinned low on the screen: y is set to the display height, which
	 * pushes the window to the bottom edge.
	 */
	private void showImageDialog() {
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.photo_choose_dialog, null);
		dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		// 设置显示动画
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		// 设置显示位置
		dialog.onWindowAttributesChanged(wl);
		// 设置点击外围解散
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		Button btn_Gallery = (Button) view.findViewById(R.id.btn_Gallery);
		Button btn_Camera = (Button) view.findViewById(R.id.btn_Take_Picture);
		Button btn_Cancel = (Button) view.findViewById(R.id.btn_Cancel);
		btn_Gallery.setOnClickListener(this);
		btn_Camera.setOnClickListener(this);
		btn_Cancel.setOnClickListener(this);

	}

	/**
	 * Phone binding comes from the launch intent's "mobile" extra, while nickname and avatar come
	 * from the user object.
	 */
	private void setUserInfo2() {
		Intent intent = getIntent();
		String name = intent.getStringExtra("name");
		String photoUrl = intent.getStringExtra("photoUrl");
		String mobile = intent.getStringExtra("mobile");
		// A mobile of " 138 " is trimmed to "138" and counts as bound; empty text or the literal
		// string "null" counts as unbound.
		if (!TextUtils.isEmpty(mobile)) {
			mobile = mobile.trim();
		}
		// 设置绑定状态
		if (!TextUtils.isEmpty(mobile) && !mobile.equals("null")) {
			tv_Binding_Status.setText(mobile);
			// A bound phone cannot be bound again, and only a bound account may change its
			// password.
			rl_Phone_Binding.setEnabled(false);
			rl_Modify_Pwd.setEnabled(true);
		} else {
			tv_Binding_Status.setText("未绑定");
			rl_Phone_Binding.setEnabled(true);
			rl_Modify_Pwd.setEnabled(false);
			// The grey text marks the password row as unavailable while it is disabled.
			tv_Modify_Pwd.setTextColor(Color.parseColor("#b0a89c"));
		}
		// 设置昵称
		tv_Nickname.setText(user.getNickName());
		// 设置头像
		if (!TextUtils.isEmpty(user.getPhotoUrl()))
			imageLoader.displayImage(user.getPhotoUrl(), img_Head, MyRadioApplication.getInstance().getDisplayImageOptions3());
		// Snapshot of the nickname as first shown.
		OldName = tv_Nickname.getText().toString();
	}

	/**
	 * 弹出dialog，确认是否要注销用户账号
	 */
	private void showLogoutDialog() {
		// The left button ("是") confirms through onClickLeft, and the right button ("否") only
		// closes the dialog.
		myDialog = new MyCustomDialog(SelfDataActivity.this, R.style.fullScreenDialog);
		myDialog.setText("提示", "您确定要退出吗？", "是", "否");
		myDialog.setClickListener(this);
		myDialog.show();
	}

	@Override
	public void onClickLeft() {
		logout();
	}

	@Override
	public void onClickRight() {
		myDialog.dismiss();
	}

	/**
	 * Every action row is disabled first, so nothing else can start while the request is pending;
	 * each server callback re-enables them.
	 */
	public void logout() {
		btn_Exit_Login.setEnabled(false);
		rl_Phone_Binding.setEnabled(false);
		rl_Modify_Pwd.setEnabled(false);
		rl_Invite_Friends.setEnabled(false);
		rl_Modify_Head.setEnabled(false);
		ll_nickName.setEnabled(false);
		myDialog.dismiss();
		// When offline, the server is skipped and the user is signed out locally at once.
		if (WebUtil.isConnected(SelfDataActivity.this)) {
			String url= String.format("http://api.radio.example/memberapi/mblogout?token=%s", user.getToken());
			MyRadioHttpClient.get(url, null, new AsyncHttpResponseHandler() {

				@Override
				public void onStart() {
					super.onStart();
					showLoading("正在退出登录...");

				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					closeLoading();
					btn_Exit_Login.setEnabled(true);
					rl_Phone_Binding.setEnabled(true);
					rl_Modify_Pwd.setEnabled(true);
					rl_Invite_Friends.setEnabled(true);
					rl_Modify_Head.setEnabled(true);
					ll_nickName.setEnabled(true);
					String response = new String(responseBody);
					try {
						JSONObject obj = new JSONObject(response);
						int errcode = obj.getInt("errcode");
						String errmsg = obj.getString("errmsg");
						// errcode 0 broadcasts LOGOUT, clears web cookies and closes. 1002 shows
						// an expiry message and, after 500 ms, broadcasts "token_invalid" and
						// closes. Any other code leaves the screen open with the rows re-enabled.
						if (errcode == 0) {
							showMsg(errmsg);
							// 发广播
							Intent intent = new Intent(LOGOUT);
							sendBroadcast(intent);
							PublicFunction.clearWebCookie(SelfDataActivity.this);
							finishActivity();
						} else if (errcode == 1002) {
							showMsg("登录时间太长，需要重新登录");
							// The 500 ms delay lets the message appear before the screen closes.
							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									Intent intent = new Intent("token_invalid");
									sendBroadcast(intent);
									finishActivity();
								}
							}, 500);

						}
					} catch (JSONException e) {
						// A reply that is not valid JSON is only logged, and the screen stays
						// open.
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					closeLoading();
					btn_Exit_Login.setEnabled(true);
					rl_Phone_Binding.setEnabled(true);
					rl_Modify_Pwd.setEnabled(true);
					rl_Invite_Friends.setEnabled(true);
					rl_Modify_Head.setEnabled(true);
					ll_nickName.setEnabled(true);
					// 发广播
					Intent intent = new Intent(LOGOUT);
					sendBroadcast(intent);
					finishActivity();
				}

			});
		} else {
			Intent intent = new Intent(LOGOUT);
			sendBroadcast(intent);
			finishActivity();
		}
	}

	/** 从相册中获取头像 */
	private void choseHeadImageFromGallery() {
		Intent intentFromGallery = new Intent();
		// 设置文件类型
		intentFromGallery.setType("image/*");
		intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intentFromGallery, CODE_GALLERY_REQUEST);
	}

	/**
	 * 从摄像头中获取图片
	 */
	private void choseHeadImageFromCameraCapture() {
		Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// A timestamp name gives each capture its own file; the same field is read back in
		// onActivityResult to find the photo.
		IMAGE_FILE_NAME = PublicFunction.getNowTime4FileName() + ".jpg";
		if (PublicFunction.isExistExternalStore()) {
			// The image folder is created first so the camera app has a directory to write
			// EXTRA_OUTPUT into.
			if (!FileUtilsFactory.getFileUtilsInstance().fileIsExists(Constant.IMAGE_PATH)) {
				new File(Constant.IMAGE_PATH).mkdirs();
			}
			// 指明存储图片的地址URI
			intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Constant.IMAGE_PATH + IMAGE_FILE_NAME)));
			startActivityForResult(intentFromCapture, CODE_CAMERA_REQUEST);
		} else {
			showMsg("内存卡不存在");
		}

	}

	/**
	 * 接收返回来的数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A cancel at any stage stops the avatar chain, and super.onActivityResult is not reached
		// in that case.
		if (resultCode == RESULT_CANCELED) {
			return;
		}

		switch (requestCode) {
		case CODE_GALLERY_REQUEST:
			cropRawPhoto(intent.getData());
			break;
		case CODE_CAMERA_REQUEST:
			// The camera returns no data Uri because EXTRA_OUTPUT was set, so the file it wrote is
			// looked up by path instead.
			if (FileUtilsFactory.getFileUtilsInstance().fileIsExists(Constant.IMAGE_PATH + IMAGE_FILE_NAME)) {
				cropRawPhoto(Uri.fromFile(new File(Constant.IMAGE_PATH + IMAGE_FILE_NAME)));
			}
			break;
		case CODE_RESULT_REQUEST:
			// The crop screen returns its bitmap in the result extras, so a null intent means
			// there is nothing to show.
			if (intent != null) {
				setImageToHeadView(intent);
			}
			break;
		default:
			break;
		}
		if (requestCode == CODE_BINDING_REQUEST && resultCode == RESULT_OK) {
			boolean isHasBind = intent.getBooleanExtra("isHasBind", false);
			if (isHasBind) {
				// This only changes the label; it does not show the new number.
				tv_Binding_Status.setText("已绑定");
				tv_Binding_Status.setEnabled(false);
				tv_Modify_Pwd.setEnabled(true);
			}
		}
		if (requestCode == CODE_MODIFYNAME_REQUEST && resultCode == RESULT_OK) {
			String name = intent.getStringExtra("nickname");
			tv_Nickname.setText(name);
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * 裁剪原始的图片
	 */
	public void cropRawPhoto(Uri uri) {
		try {
			Bitmap bitmap2 = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
			int degree = PublicFunction.readPictureDegree(PublicFunction.getUriPath(this, uri));
			Bitmap bitmap1;
			if (degree != 0) {
				bitmap1 = PublicFunction.rotateBitmap(bitmap2, degree);
			} else {
				bitmap1 = bitmap2;
			}

			// 插入图库
			String url = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap1, "", "");
			// insertImage returns null when the store rejects the bitmap, and the chain stops with
			// a message.
			if (url == null) {
				showMsg("载入图片失败");
				return;
			}
			Uri uri1 = Uri.parse(url);

			Intent intent = new Intent("com.android.camera.action.CROP");
			// 设置数据Uri和类型
			intent.setDataAndType(uri1, "image/*");
			// 显示View为可裁剪的
			intent.putExtra("crop", true);
			// 裁剪的宽高的比例为1:1
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			// 输出图片的宽高

			intent.putExtra("outputX", output_X);
			intent.putExtra("outputY", output_Y);

			// "return-data" asks for the cropped bitmap in the result extras under "data", which
			// setImageToHeadView reads.
			intent.putExtra("return-data", true);

			startActivityForResult(intent, CODE_RESULT_REQUEST);
		} catch (IOException e) {
			// Decode errors are reported the same way as a failed MediaStore insert.
			e.printStackTrace();
			showMsg("载入图片失败");
		}

	}

	/**
	 * 从裁剪返回值中取出头像并上传
	 */
	private void setImageToHeadView(Intent intent) {
		String url= String.format("http://api.radio.example/memberapi/mbedit?token=%s", user.getToken());
		Bundle extras = intent.getExtras();
		if (extras != null) {
			// The preview is set before the upload, so it changes even if the server later rejects
			// the image.
			Bitmap photo = extras.getParcelable("data");

			img_Head.setImageBitmap(photo);
			File imgFile = saveBitmapAsFile(photo);
			postDataToService(imgFile, url);
		}
	}

	/**
	 * 传输数据
	 *
	 * @param f1
	 *            传输的文件
	 * @param url
	 *            路径
	 */
	public void postDataToService(File f1, String url) {
		btn_Exit_Login.setEnabled(false);
		rl_Modify_Head.setEnabled(false);
		rl_Phone_Binding.setEnabled(false);
		rl_Modify_Pwd.setEnabled(false);
		rl_Invite_Friends.setEnabled(false);
		ll_nickName.setEnabled(false);
		showLoading("正在提交数据...");
		RequestParams params = new RequestParams();
		try {
			params.put("headimg", f1);
			params.put("nickname", tv_Nickname.getText().toString());
		} catch (FileNotFoundException e) {
			// When the file cannot be opened, the request is still sent, with the nickname only.
			e.printStackTrace();
		}
		MyRadioHttpClient.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				closeLoading();
				btn_Exit_Login.setEnabled(true);
				rl_Modify_Head.setEnabled(true);
				rl_Phone_Binding.setEnabled(true);
				rl_Modify_Pwd.setEnabled(true);
				rl_Invite_Friends.setEnabled(true);
				ll_nickName.setEnabled(true);
				// A null body, a body without errcode (optInt defaults to 0), or a body that is
				// not JSON all fall through to the success path.
				if (responseBody != null) {
					String body = new String(responseBody);
					try {
						JSONObject obj = new JSONObject(body);
						if (obj.optInt("errcode", 0) != 0) {
							showMsg(obj.optString("errmsg", "修改失败"));
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Other screens learn of the change through this broadcast, which carries
				// loginType as "type".
				Intent intent = new Intent(Finish);
				intent.putExtra("type", loginType);
				sendBroadcast(intent);
				showMsg("保存成功");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

				closeLoading();
				btn_Exit_Login.setEnabled(true);
				rl_Modify_Head.setEnabled(true);
				rl_Phone_Binding.setEnabled(true);
				rl_Modify_Pwd.setEnabled(true);
				rl_Invite_Friends.setEnabled(true);
				ll_nickName.setEnabled(true);
				// A transport failure leaves the new preview shown and reports failure.
				showMsg("修改失败");
			}
		});
	}

	/*
	 * 将bitmap保存成file
	 */

	public File saveBitmapAsFile(Bitmap bitmap) {
		// 将要保存图片的路径
		File file = new File(Environment.getExternalStorageDirectory(), "head.jpg");
		try {
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
			// Quality 100 is the highest JPEG setting, keeping the 200x200 crop as sharp as
			// possible.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();
		} catch (IOException e) {
			// The File is still returned after an I/O error, and postDataToService then deals with
			// a missing or partial file.
			e.printStackTrace();
		}

		return file;
	}

}
