/*
 * Collects the settings for a new chat group (name, optional six-digit numeric password,
 * description, place, labels and avatar) into one GroupObject and submits it through the nearby
 * utilities. The coordinates come from the launching intent and seed the group. Place, labels and
 * avatar are filled in as child screens report back through onActivityResult, which dispatches on
 * request code. IMAGE_FILE_NAME is shared across the camera and crop steps, so it is set before
 * launching the camera, read again when results return, and kept in the saved instance state. A
 * successful create opens the success screen, sets RESULT_CODE and finishes this screen.
 */
package fm.taolue.letu.talk;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fm.taolue.letu.R;
import fm.taolue.letu.activity.BaseActivity;
import fm.taolue.letu.activity.LocationActivity;
import fm.taolue.letu.drivingmode.BackgroundUtil;
import fm.taolue.letu.factory.FileUtilsFactory;
import fm.taolue.letu.nearby.GroupObject;
import fm.taolue.letu.nearby.NearbyUtilsFactory;
import fm.taolue.letu.nearby.PublishListener;
import fm.taolue.letu.util.Constant;
import fm.taolue.letu.util.MyRadioApplication;
import fm.taolue.letu.util.PublicFunction;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 创建群组页面
 * 
 */
public class CreateGroupActivity extends BaseActivity implements View.OnClickListener {

	/** 群组的经纬度 */
	private double latitude, longitude;
	/** 创建成功的返回码 */
	public static final int RESULT_CODE = 10;

	private ImageView img_back, groupAvatar;
	private LinearLayout mainLayout, ll_pwd;
	private RelativeLayout rl_group_location, ll_group_label;
	private RadioButton rb_free, rb_pwd;
	private EditText ed_group_name, ed_pwd, ed_group_introduce;
	private TextView tv_group_location, tag1, tag2, tag3, tag4;
	private Button btn_create;

	/**
	 * 加载相册的标记
	 */
	private final static int ALBUM = 1;

	/** 选择位置和标签的请求码 */
	private static int LOCATION_REQUEST_CODE = 1, LABEL_REQUEST_CODE = 2;

	/** 记录群对象 */
	private GroupObject groupObject;

	/**
	 * Request codes 0xa0 to 0xa2 are 160 to 162, which keeps them apart from the small codes 1, 2
	 * and 4 used by album, location, label and crop.
	 */
	private static final int CODE_GALLERY_REQUEST = 0xa0;
	private static final int CODE_CAMERA_REQUEST = 0xa1;
	private static final int CODE_RESULT_REQUEST = 0xa2;
	private static int output_X = 200;
	private static int output_Y = 200;

	/** 图片命名 */
	private String IMAGE_FILE_NAME = "" + "group_avatar.jpg".hashCode();
	/**
	 * Prepended to the file path read from the media store, so the image loader receives a file
	 * URI instead of a bare path.
	 */
	private static final String PREFIX_PATH = "file://";

	/** 是否需要密码 */
	private boolean needPassword = false;
	/** 标签列表 */
	private List<String> labels = new ArrayList<String>();
	
	/** 裁剪图片的请求码 */
	private final static int CROP_REQUEST_CODE = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_create);

		// Reads the coordinates from the launching intent's extras; a missing key reads as 0.0.
		Bundle bundle = getIntent().getExtras();
		latitude = bundle.getDouble("latitude");
		longitude = bundle.getDouble("longitude");

		// Views must be bound here, before any click or result handler can touch them.
		initView();

		// 初始化群组对象
		groupObject = new GroupObject();
		// Seeds the group with the launch position, so a group created without using the location
		// picker is still submitted with coordinates.
		groupObject.setLatitude(latitude);
		groupObject.setLongitude(longitude);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reapplies the shared background on every resume, not only on first creation.
		BackgroundUtil.getInstance().changeBg(mainLayout);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the coordinates and the camera file name, so a camera result that arrives after
		// the activity was recreated can still find the captured file.
		outState.putDouble("latitude", latitude);
		outState.putDouble("longitude", longitude);
		outState.putString("image_file_name", IMAGE_FILE_NAME);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		latitude = savedInstanceState.getDouble("latitude");
		longitude = savedInstanceState.getDouble("longitude");
		// Falls back to the current name when the key is absent.
		IMAGE_FILE_NAME = savedInstanceState.getString("image_file_name", IMAGE_FILE_NAME);
		super.onRestoreInstanceState(savedInstanceState);
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		img_back = (ImageView) findViewById(R.id.img_group_create_back);
		img_back.setOnClickListener(this);
		mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
		ed_group_name = (EditText) findViewById(R.id.ed_group_name);
		rl_group_location = (RelativeLayout) findViewById(R.id.rl_group_location);
		rl_group_location.setOnClickListener(this);
		tv_group_location = (TextView) findViewById(R.id.tv_group_location);
		ll_group_label = (RelativeLayout) findViewById(R.id.ll_group_label);
		ll_group_label.setOnClickListener(this);
		rb_free = (RadioButton) findViewById(R.id.rb_free);
		// Free mode starts checked, which matches needPassword's initial false.
		rb_free.setChecked(true);
		rb_pwd = (RadioButton) findViewById(R.id.rb_pwd);
		rb_free.setOnClickListener(this);
		rb_pwd.setOnClickListener(this);
		ll_pwd = (LinearLayout) findViewById(R.id.ll_pwd);
		ed_pwd = (EditText) findViewById(R.id.ed_pwd);
		btn_create = (Button) findViewById(R.id.btn_create_group);
		btn_create.setOnClickListener(this);
		ed_group_introduce = (EditText) findViewById(R.id.ed_group_create_introduce);
		groupAvatar = (ImageView) findViewById(R.id.img_add_head);
		groupAvatar.setOnClickListener(this);

		tag1 = (TextView) findViewById(R.id.tag1);
		tag2 = (TextView) findViewById(R.id.tag2);
		tag3 = (TextView) findViewById(R.id.tag3);
		tag4 = (TextView) findViewById(R.id.tag4);
		
		// 初始化标签
		updateLabel(null);
	}

	@Override
	public void onClick(View v) {
		// A single dispatcher serves both the main screen and the photo dialog's buttons, because
		// showImageDialog registers the dialog buttons to this same listener.
		switch (v.getId()) {
		case R.id.img_group_create_back:
			finishActivity();
			break;
		case R.id.img_add_head:
			showImageDialog();
			break;
		case R.id.rl_group_location:// 选择位置
			Intent intent = new Intent(CreateGroupActivity.this, LocationActivity.class);
			// Passes the current coordinates to the location picker.
			intent.putExtra("latitude", latitude);
			intent.putExtra("longitude", longitude);
			startActivityForResult(intent, LOCATION_REQUEST_CODE);
			break;
		case R.id.ll_group_label:// 选择标签
			intent = new Intent(CreateGroupActivity.this, LabelActivity.class);
			// The cast holds because labels is either the initial ArrayList or a list read back
			// from a serializable extra.
			intent.putExtra("label", (Serializable) labels);
			startActivityForResult(intent, LABEL_REQUEST_CODE);
			break;
		case R.id.rb_free:// 是否需要密码
			// The radio pair is toggled by hand, and the password row is shown only in password
			// mode. needPassword later decides whether startCreateGroup validates and sends the
			// password.
			needPassword = false;
			rb_free.setChecked(true);
			rb_pwd.setChecked(false);
			ll_pwd.setVisibility(View.GONE);
			break;
		case R.id.rb_pwd:// 是否需要密码
			needPassword = true;
			rb_pwd.setChecked(true);
			rb_free.setChecked(false);
			ll_pwd.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_create_group:// 创建群
			startCreateGroup();
			break;
		case R.id.btn_Gallery:
			// 跳转到相册
			Intent nativeAlbumIntent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			// The pick result returns under ALBUM, where the content URI is resolved to a file
			// path.
			startActivityForResult(nativeAlbumIntent, ALBUM);
			// The gallery, camera and cancel buttons exist only inside the dialog built by
			// showImageDialog, so dialog has been set by the time these cases run.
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
	 * Holds the most recent photo-choice dialog, so onClick can dismiss it.
	 */
	Dialog dialog;

	private void showImageDialog() {
		View myView = getLayoutInflater().inflate(R.layout.photo_choose_dialog, null);
		dialog = new Dialog(CreateGroupActivity.this, R.style.transparentFrameWindowStyle);
		dialog.setContentView(myView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// Setting y to the display height pushes the window to the bottom edge, so it appears as a
		// full-width bottom panel.
		wl.y = getWindowManager().getDefaultDisplay().getHeight();

		// 以下这两句是为了保证按钮可以水平满屏
		wl.width = ViewGroup.LayoutParams.FILL_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

		// 设置显示位置
		dialog.onWindowAttributesChanged(wl);
		// Touching outside the dialog closes it without a choice.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		Button btn_Gallery = (Button) myView.findViewById(R.id.btn_Gallery);
		Button btn_Camera = (Button) myView.findViewById(R.id.btn_Take_Picture);
		Button btn_Cancel = (Button) myView.findViewById(R.id.btn_Cancel);

		// The dialog buttons route to onClick, which starts the chosen source and dismisses the
		// dialog.
		btn_Gallery.setOnClickListener(this);
		btn_Camera.setOnClickListener(this);
		btn_Cancel.setOnClickListener(this);
	}

	/**
	 * 调用系统相册-从图库中选择图片
	 */
	private void choseHeadImageFromGallery() {
		// Uses GET_CONTENT with an image type. The result returns under CODE_GALLERY_REQUEST, and
		// its URI goes straight to the crop step.
		Intent intentFromGallery = new Intent();
		intentFromGallery.setType("image/*");
		intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);

		startActivityForResult(intentFromGallery, CODE_GALLERY_REQUEST);
	}

	/**
	 * 调用相机-拍摄照片
	 */
	private void choseHeadImageFromCameraCapture() {
		Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Each capture gets a new timestamped name, stored in the field so the camera and crop
		// results read and write the same file.
		IMAGE_FILE_NAME = PublicFunction.getNowTime4FileName() + ".jpg";
		// 判断内存卡是否可用，可用的话就进行存储

		if (PublicFunction.isExistExternalStore()) {
			// The directory is created first because the camera app writes directly to the
			// EXTRA_OUTPUT file.
			if (!FileUtilsFactory.getFileUtilsInstance().fileIsExists(Constant.IMAGE_PATH)) {
				// 如果IMAGE_FILE_PATH不存在的话，创建该目录
				new File(Constant.IMAGE_PATH).mkdirs();
			}
			intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(Constant.IMAGE_PATH + IMAGE_FILE_NAME)));
			startActivityForResult(intentFromCapture, CODE_CAMERA_REQUEST);
		} else {
			// Without external storage only a message is shown and the camera is not launched.
			showMsg("内存卡不存在");
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The location branch is tested first and requires result code 1. The album branch
		// requires -1 (RESULT_OK), so the two can share request code 1.
		if (requestCode == LOCATION_REQUEST_CODE && resultCode == 1) {// 返回位置
			tv_group_location.setText(data.getStringExtra("location"));
			// The same place string is shown on screen and stored on the group.
			groupObject.setPlace(data.getStringExtra("location"));
		} else if (requestCode == LABEL_REQUEST_CODE && resultCode == 1) {// 返回标签
			// The returned list replaces the previous selection wholesale and redraws the tag
			// panel.
			labels = (List<String>) data.getSerializableExtra("labels");
			updateLabel(labels);
			// Joins the labels with commas: ["a","b"] builds "a,b," and deleteCharAt removes the
			// trailing comma, giving "a,b". A null or empty list leaves the group's previous label
			// string unchanged.
			if (labels != null && labels.size() > 0) {
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < labels.size(); i++) {
					sb.append(labels.get(i)).append(",");
				}
				sb.deleteCharAt(sb.length() - 1);
				groupObject.setLabel(sb.toString());
			}
		} else if (requestCode == ALBUM && resultCode == -1 && data != null) {// 返回相册
			// 获取图片路径
			if (data.getData() != null) {
				Uri selectedImage = data.getData();
				String[] filePathColumns = { MediaStore.Images.Media.DATA };
				Cursor c = this.getContentResolver().query(selectedImage, filePathColumns, null,
						null, null);
				c.moveToFirst();
				int columnIndex = c.getColumnIndex(filePathColumns[0]);
				String picturePath = c.getString(columnIndex);
				c.close();
				groupObject.setLogo(picturePath);
				imageLoader.displayImage(PREFIX_PATH + picturePath, groupAvatar,
						MyRadioApplication.getInstance().getDisplayImageOptions());
			} else {
				showMsg("获取图片失败");
			}
		} // 剪切照片并返回结果
		 else if (requestCode == CROP_REQUEST_CODE) {
			// The crop result's bitmap arrives in the "data" extra because startCrop requests
			// return-data.
			if (data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					Bitmap cutterBitmap = bundle.getParcelable("data");
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// Compresses to JPEG at quality 75 and writes to the same path as the camera
					// capture, so a camera photo is replaced by its cropped version.
					cutterBitmap.compress(Bitmap.CompressFormat.JPEG, 75, baos);
					String cropPath = Constant.IMAGE_PATH + IMAGE_FILE_NAME;
					try {
						FileOutputStream fos = new FileOutputStream(cropPath);
						fos.write(baos.toByteArray());
						fos.close();
						// The logo path is set only after the write succeeds. The avatar view
						// below shows the bitmap even when the write failed.
						groupObject.setLogo(cropPath);
					} catch (IOException e) {
						Log.e("msg", "" + e.getMessage());
					}
					groupAvatar.setImageBitmap(cutterBitmap);

				}
			}
		}
		// 调用相机后返回
		else if (requestCode == CODE_CAMERA_REQUEST) {
			// 没有照片，直接退出
			if (FileUtilsFactory.getFileUtilsInstance().fileIsExists(
					Constant.IMAGE_PATH + IMAGE_FILE_NAME)) {
				// Crops only when the captured file exists; a cancelled capture leaves no file, so
				// nothing happens.
				startCrop(Uri.fromFile(new File(Constant.IMAGE_PATH + IMAGE_FILE_NAME)));
			}
		}
		// 打开相册并选择照片
		else if (requestCode == CODE_GALLERY_REQUEST) {
			// The gallery URI is passed straight to the crop step.
			startCrop(data.getData());
		}
		// 调用裁剪功能
		else if (requestCode == CODE_RESULT_REQUEST) {
			if (data != null) {
				// Extras without a bitmap leave the avatar unchanged.
				setImageToHeadView(data);
			}
		}
	}

	/**
	 * 提取保存返回的HEAD图片
	 * 
	 * @param data
	 */
	@SuppressWarnings("deprecation")
	private void setImageToHeadView(Intent data) {
		// Only updates the avatar view from the "data" bitmap; the group's logo path is not
		// touched.
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			groupAvatar.setImageBitmap(photo);
		}
	}

	/**
	 * 调用图片裁剪功能
	 * 
	 * @param uri
	 */
	private void startCrop(Uri uri) {
		// Starts the system crop action with a 1:1 aspect ratio and return-data true. The result
		// comes back under CROP_REQUEST_CODE, with the bitmap in extras under "data".
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 500);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, CROP_REQUEST_CODE);
	}

	/**
	 * 更新标签面板
	 * 
	 * @param list
	 */
	private void updateLabel(List<String> list) {
		// All four tags are hidden first so a shorter list leaves no stale tags visible. A list of
		// two shows tag1 and tag2; a list longer than four matches no case and shows none.
		tag1.setVisibility(View.GONE);
		tag2.setVisibility(View.GONE);
		tag3.setVisibility(View.GONE);
		tag4.setVisibility(View.GONE);
		if (list != null && list.size() > 0) {
			switch (list.size()) {
			case 1:
				tag1.setVisibility(View.VISIBLE);
				tag1.setText(list.get(0));
				break;
			case 2:
				tag1.setVisibility(View.VISIBLE);
				tag1.setText(list.get(0));
				tag2.setVisibility(View.VISIBLE);
				tag2.setText(list.get(1));
				break;
			case 3:
				tag1.setVisibility(View.VISIBLE);
				tag1.setText(list.get(0));
				tag2.setVisibility(View.VISIBLE);
				tag2.setText(list.get(1));
				tag3.setVisibility(View.VISIBLE);
				tag3.setText(list.get(2));
				break;
			case 4:
				tag1.setVisibility(View.VISIBLE);
				tag1.setText(list.get(0));
				tag2.setVisibility(View.VISIBLE);
				tag2.setText(list.get(1));
				tag3.setVisibility(View.VISIBLE);
				tag3.setText(list.get(2));
				tag4.setVisibility(View.VISIBLE);
				tag4.setText(list.get(3));
				break;
			}
		}
	}

	/**
	 * 开始创建群
	 */
	private void startCreateGroup() {
		// Stores the trimmed name. If it is empty, only a message is shown and nothing is sent.
		groupObject.setName(ed_group_name.getText().toString().trim());
		if (TextUtils.isEmpty(groupObject.getName())) {
			showMsg("请输入群名称!");
		} else if (!needPassword || checkPasswordValid(ed_pwd.getText().toString().trim())) {
			groupObject.setPassword(needPassword ? ed_pwd.getText().toString().trim() : "");
			groupObject.setDescription(ed_group_introduce.getText().toString().trim());
			// The listener callbacks show a loading indicator on start, close it on end, and log
			// and display the message on failure.
			NearbyUtilsFactory.getNearbyUtilsInstance(this).createGroup(groupObject,
					new PublishListener() {

						@Override
						public void onStart() {
							super.onStart();
							showLoading();
						}

						@Override
						public void onEnd() {
							super.onEnd();
							closeLoading();
						}

						@Override
						public void onFailure(String msg) {
							super.onFailure(msg);
							Log.d("msg", msg);
							showMsg(msg);
						}

						@Override
						public void onCreateSuccess(GroupObject group) {
							// Opens the success screen with the group returned by createGroup.
							// setResult(10) lets a caller that used startActivityForResult detect
							// the creation.
							super.onCreateSuccess(group);
							// 处理文字等信息
							Intent intent = new Intent(CreateGroupActivity.this,
									CreateSucceedActivity.class);
							intent.putExtra("groupData", group);
							startActivity(intent);
							setResult(RESULT_CODE);
							finishActivity();
						}
					});
		}
	}

	/**
	 * 检查密码是否合法，可以设要求其他规则
	 * 
	 * @param pwd
	 * @return
	 */
	private boolean checkPasswordValid(String pwd) {
		// Rules are checked in order (non-empty, exactly six characters, numeric), and the first
		// failing rule shows its own message. For example, "12a456" passes the length rule and
		// fails the numeric one.
		if (TextUtils.isEmpty(pwd)) {
			showMsg("请输入群密码!");
			return false;
		} else if (pwd.length() != 6) {
			showMsg("密码长度需为6位!");
			return false;
		} else if (!PublicFunction.isNumeric(pwd)) {
			showMsg("密码需为数字!");
			return false;
		}
		return true;
	}
}
