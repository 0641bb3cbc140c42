/*
 * Shows one drawable resource, whose id comes from the launching intent, in a zoomable PhotoView.
 * The back button, a tap on the photo and a tap outside it all close the screen, and the attacher
 * created in initUI is released in onDestroy.
 */
package fm.taolue.letu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import fm.taolue.letu.R;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 用于显示图片界面
 */
public class PictureActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * 传递图片ID的字符串
	 */
	public static String IMG_ID = "img_url";

	private ImageView backBt;

	private PhotoView img;

	private PhotoViewAttacher photoViewAttacher;

	private int imgId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pictrue_activity);
		this.initUI();
		this.initData();
		this.displayData();
	}

	private void initUI() {
		backBt = (ImageView) findViewById(R.id.backBt);
		img = (PhotoView) findViewById(R.id.img);
		backBt.setOnClickListener(this);
		// Both tap callbacks finish the activity, so any single tap ends viewing.
		photoViewAttacher = new PhotoViewAttacher(img);
		photoViewAttacher
				.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

					@Override
					public void onPhotoTap(View view, float x, float y) {
						finishActivity();
					}

					public void onOutsidePhotoTap() {
						finishActivity();
					}
				});
	}

	private void initData() {
		Bundle bundle = getIntent().getExtras();
		// The launching intent must carry extras, because getExtras is dereferenced directly; if
		// the IMG_ID key is missing, getInt returns 0.
		imgId = bundle.getInt(IMG_ID);
	}

	private void displayData() {
		img.setImageResource(imgId);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBt:
			this.finishActivity();
			break;
		default:
			break;
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		// Releases the PhotoViewAttacher once the activity is being destroyed.
		photoViewAttacher.cleanup();
	}
}
