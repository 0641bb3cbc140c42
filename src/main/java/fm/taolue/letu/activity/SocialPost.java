/*
 * Lets the user compose a post of text and images and upload it. When launched with dynType "2",
 * the same screen becomes a question form. A text watcher and the image grid callbacks keep
 * hasTextMsg, hasImageMsg and isTextValid current, and enablePostBtn turns these flags into the
 * post button's state. selectedImages holds the chosen image paths followed by an "添加" entry,
 * which the grid shows as the add tile. Posting compresses the images on a worker thread, then
 * hands control back through the handler to executePost on the main thread, which uploads the post
 * and returns it to the caller under POST_RETURN.
 */
package fm.taolue.letu.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fm.taolue.letu.R;
import fm.taolue.letu.carcircle.CarCirclePostListener;
import fm.taolue.letu.carcircle.CarCirclePostUtilsFactory;
import fm.taolue.letu.carcircle.PostObject;
import fm.taolue.letu.factory.UserUtilsFactory;
import fm.taolue.letu.listener.DialogButtonClickListener;
import fm.taolue.letu.social.SocialImgReviewAdapter;
import fm.taolue.letu.user.User;
import fm.taolue.letu.util.MyRadioApplication;
import fm.taolue.letu.util.PublicFunction;
import fm.taolue.letu.widget.QuitEditDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import org.cylenor.sdk.device.Device;

public class SocialPost extends BaseActivity implements View.OnClickListener,
		SocialImgReviewAdapter.ReviewItemClickListener, DialogButtonClickListener {

	private static final String PREFIX_PATH = "file:/";

	/**
	 * Request code used both to launch the image selector and to recognise its result in
	 * onActivityResult.
	 */
	private static final int SELECT_IMAGE_REQUEST = 0;
	
	/**
	 * Result code set on success, so the caller can read the created PostObject from the "post"
	 * extra.
	 */
	public static final int POST_RETURN = 1;

	private ImageView backBt;
	private TextView categoryView;
	private RelativeLayout mainLayout;
	private EditText postText;
	private Button socialPostBtn;
	private GridView reviewGV;
	private SocialImgReviewAdapter reviewAdapter;
	private TextView textTip;
	private ColorStateList oldColors;

	/**
	 * "1" is the plain post; initUI checks for "2" to switch titles and hint, and executePost
	 * forwards the value with the upload.
	 */
	private String dynType = "1";
	private boolean hasTextMsg = false;
	/**
	 * Separate from hasTextMsg: text over the limit still counts as content, so the quit dialog
	 * still appears, but it keeps the post button disabled.
	 */
	private boolean isTextValid = true;
	private boolean hasImageMsg = false;
	/**
	 * Image paths in display order, kept with the "添加" add tile as the last entry until nine real
	 * images are chosen.
	 */
	private List<String> selectedImages = new LinkedList<String>();
	private PostObject postObject;
	private User user;

	private int voiceLayoutMaxWidth;
	private int widthPerSecond;
	private int MAX_LENGTH = 200;
	private int nowLength = 0;

	/**
	 * Runs on every edit: onTextChanged measures the new length and afterTextChanged redraws the
	 * "n/200" counter and the validity flags.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			nowLength = postText.getText().length();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			textTip.setText(nowLength + "/" + MAX_LENGTH);
		}

		@Override
		public void afterTextChanged(Editable s) {
			textTip.setText(nowLength + "/" + MAX_LENGTH);
			// For example, 201 characters shows "201/200" in red and disables posting while
			// keeping hasTextMsg true.
			if (nowLength > MAX_LENGTH) {
				textTip.setTextColor(Color.RED);
				hasTextMsg = true;
				isTextValid = false;
			} else {
				// The emptiness check of the text itself stops an empty field from counting as
				// content.
				if (nowLength > 0 && !TextUtils.isEmpty(s.toString())) {
					Log.d("text", s.toString());
					hasTextMsg = true;
					isTextValid = true;
					textTip.setTextColor(oldColors);
				} else {
					hasTextMsg = false;
					isTextValid = true;
				}
			}
			enablePostBtn();
		}
	};

	private List<File> compressedFiles = new LinkedList<File>();
	/**
	 * Created on the main thread, so the worker in post() can route its outcome back here, where
	 * views may be touched: 0 means images are ready, 1 means a file could not be found.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				executePost();
				break;

			// Re-enables the button that post() disabled, so the user can retry.
			case 1:
				showMsg("文件不存在");
				closeLoading();
				socialPostBtn.setTextColor(Color.WHITE);
				socialPostBtn.setEnabled(true);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.social_post);
		// The launching intent must carry extras; "2" switches the screen to the question form. The
		// social map sends no dynType (only its fix), which keeps the plain post "1".
		dynType = getIntent().getExtras().getString("dynType", dynType);
		initUI();
		// Seeds the list with the add tile before the adapter is built, so an empty post still
		// shows a tile to tap.
		selectedImages.add("添加");
		if (savedInstanceState != null) {
			hasTextMsg = savedInstanceState.getBoolean("hasTextMsg");
			hasImageMsg = savedInstanceState.getBoolean("hasImageMsg");
			selectedImages = (List<String>) savedInstanceState
					.getSerializable("selectedImages");
		}
		reviewAdapter = new SocialImgReviewAdapter(this, selectedImages,
				imageLoader);
		reviewGV.setAdapter(reviewAdapter);
		reviewAdapter.setReviewItemClickListener(this);
	}

	private void initUI() {
		backBt = (ImageView) findViewById(R.id.backBt);
		backBt.setOnClickListener(this);
		categoryView = (TextView) findViewById(R.id.categoryView);
		postText = (EditText) findViewById(R.id.postText);
		postText.addTextChangedListener(textWatcher);
		if (dynType.equals("2")) {
			categoryView.setText("发表提问");
			postText.setHint("描述你的用车问题，问得好，答得更好");
		}

		socialPostBtn = (Button) findViewById(R.id.socialPostBtn);
		socialPostBtn.setOnClickListener(this);

		mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
		mainLayout.setOnClickListener(this);

		reviewGV = (GridView) findViewById(R.id.reviewGV);
		textTip = (TextView) findViewById(R.id.textTip);
		oldColors = textTip.getTextColors();
		
		int screenWidth = Device.getDisplayWidth(this);
		// Screen width minus 155dp; on a 1080px screen at density 3 this is 1080 − 465 = 615px.
		voiceLayoutMaxWidth = screenWidth - PublicFunction.dip2px(this, 155);
		widthPerSecond = PublicFunction.dip2px(this, 10);
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putString("dynType", dynType);
		savedInstanceState.putBoolean("hasTextMsg", hasTextMsg);
		savedInstanceState.putBoolean("hasImageMsg", hasImageMsg);
		savedInstanceState.putSerializable("selectedImages",
				(Serializable) selectedImages);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// Restored before super so the fields match the saved state when the restored views are
		// bound again.
		dynType = savedInstanceState.getString("dynType");
		hasTextMsg = savedInstanceState.getBoolean("hasTextMsg");
		hasImageMsg = savedInstanceState.getBoolean("hasImageMsg");
		selectedImages = (List<String>) savedInstanceState
				.getSerializable("selectedImages");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void hideSoftInput() {
		InputMethodManager inputMethodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(postText.getWindowToken(), 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBt:
			quitPost();
			break;
		case R.id.mainLayout:
			hideSoftInput();
			break;
		case R.id.socialPostBtn:
			post();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles only the first press, so holding the key doesn't open the quit dialog
		// repeatedly.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) { // 监控/拦截/屏蔽返回键
			quitPost();
		}
		return false;
	}

	private void quitPost() {
		// Asks for confirmation only when there is unsent text or images; an empty draft closes at
		// once.
		if (hasImageMsg || hasTextMsg) {
			QuitEditDialog dialog = new QuitEditDialog(this, false);
			dialog.setMsg("是否退出此次编辑？");
			dialog.setButtonClickListener(this);
			dialog.showDialog(0, 0);
			int width = Device.getDisplayWidth(this);
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			// Sizes the dialog to 70% of the screen width, e.g. 756px on a 1080px screen.
			lp.width = (int) (width * 0.7);
			dialog.getWindow().setAttributes(lp);
		} else {
			finishActivity();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 delivers a list of paths in "data", and result code 2 delivers one path in
		// "image". Both are inserted at size − 1, just before the add tile.
		if (requestCode == SELECT_IMAGE_REQUEST && resultCode == 1) {
			selectedImages.addAll(selectedImages.size() - 1,
					(List<String>) data.getSerializableExtra("data"));
		} else if (requestCode == SELECT_IMAGE_REQUEST && resultCode == 2) {
			selectedImages.add(selectedImages.size() - 1,
					data.getStringExtra("image"));
		}
		if (selectedImages.size() != 1) {
			// Nine real images plus the add tile make ten entries, so the tile is dropped to stop
			// further selection.
			if (selectedImages.size() - 1 == 9) {
				selectedImages.remove(selectedImages.size() - 1);
			}
			reviewAdapter.notifyDataSetChanged();
			hasImageMsg = true;
			enablePostBtn();
		}
	}

	private void enablePostBtn() {
		if ((hasImageMsg || hasTextMsg) && isTextValid) {
			socialPostBtn.setTextColor(Color.WHITE);
			socialPostBtn.setEnabled(true);
		} else {
			// Disables the button and sets the colour value Integer.MAX_VALUE on its text.
			socialPostBtn.setTextColor(Integer.MAX_VALUE);
			socialPostBtn.setEnabled(false);
		}
	}

	private void post() {
		postObject = new PostObject();
		user = UserUtilsFactory.getUserUtilsInstance(this).getUser();
		postObject.setUserId(user.getMemberId());
		postObject.setUserName(user.getNickName());
		postObject.setUserAvatar(user.getPhotoUrl());
		if (hasTextMsg) {
			postObject.setContent(postText.getText().toString());
		}
		// Works on a copy, so stripping the add tile and the background compression don't change
		// the list the grid displays.
		final List<String> images = new LinkedList<String>(selectedImages);
		if (hasImageMsg) {
			if (images.get(images.size() - 1).equals("添加")) {
				images.remove(images.size() - 1);
			}
			postObject.setImagesUrl(images);
		} 
		// Disabled for the duration of the upload to prevent a second submission; the failure
		// paths turn it back on.
		socialPostBtn.setTextColor(Integer.MAX_VALUE);
		socialPostBtn.setEnabled(false);
		showLoading("上传中...");
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Each path is compressed through PublicFunction.getSmallBitmap, and the
					// resulting files replace the paths as the upload payload. A missing file
					// aborts the whole loop with message 1.
					if (hasImageMsg && images.size() > 0) {
						compressedFiles.clear();
						for (String url : images) {
							File file = PublicFunction
									.getSmallBitmap(url);
							compressedFiles.add(file);
						}
						postObject.setImages(compressedFiles);
					}
					handler.sendEmptyMessage(0);
				} catch (FileNotFoundException e) {
					handler.sendEmptyMessage(1);
				}
			}
		}).start();

	}

	private void executePost() {
		// Sends the post with the application's current city and dynType. The listener's callbacks
		// close the loading indicator, and on success they finish the screen with the returned
		// post.
		CarCirclePostUtilsFactory.getCarCirclePostUtilsInstance(this).post(
				postObject,
				MyRadioApplication.getInstance().getCity(), dynType,
				new CarCirclePostListener() {

					@Override
					public void onStart() {
					}

					@Override
					public void onEnd() {
						closeLoading();
					}

					// Restores the button so the same draft can be submitted again.
					@Override
					public void onFailure(String msg) {
						showMsg(msg);
						closeLoading();
						socialPostBtn.setTextColor(Color.WHITE);
						socialPostBtn.setEnabled(true);
					}

					@Override
					public void onPostSuccess(PostObject postObject) {
						showMsg("发表成功");
						hideSoftInput();
						Intent intent = new Intent();
						intent.putExtra("post", postObject);
						setResult(POST_RETURN, intent);
						finishActivity();
					}
				});
	}

	@Override
	public void onConfirmBtClick() {
		finishActivity();
	}

	@Override
	public void onCancelBtClick() {
	}

	@Override
	public void OnDeleImgListener(int position) {
		selectedImages.remove(position);
		if (selectedImages.size() == 1) {
			hasImageMsg = false;
			enablePostBtn();
		}
		if (!selectedImages.get(selectedImages.size() - 1).equals("添加")) {
			selectedImages.add(selectedImages.size(), "添加");
		}
		reviewAdapter.notifyDataSetChanged();
	}

	@Override
	public void OnSeleImgListener(int position) {
		// Only the add tile opens the selector; tapping a real image does nothing here.
		if (selectedImages.get(position).equals("添加")) {
			Intent intent = new Intent(this, ImageSelectorActivity.class);
			// Tells the selector how many images are already chosen, e.g. 3 when the list holds
			// three paths and the tile.
			intent.putExtra("num", selectedImages.size() - 1);
			startActivityForResult(intent, SELECT_IMAGE_REQUEST);
		}
	}
}
