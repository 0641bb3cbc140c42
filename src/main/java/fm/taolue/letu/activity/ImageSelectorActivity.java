/*
 * Lets the user pick local JPEG and PNG images, or take a new photo, and hands the choice back to
 * the calling activity. getImages queries MediaStore on a worker thread, groups results by parent
 * folder and fills folderList, whose first entry is a synthetic all-images folder. The worker then
 * signals handler, which on the main thread fills the grid with every folder's images, puts a
 * camera cell first, and builds the folder popup. Selection changes arrive through the adapter
 * callback and update the OK button. Finishing returns the chosen paths under result code
 * SELECTED_IMAGE, or a new photo's path under SELECTED_CAMERA_IMAGE; cameraPath is kept in saved
 * state so it survives recreation during capture.
 */
package fm.taolue.letu.activity;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fm.taolue.letu.R;
import fm.taolue.letu.adapter.ImageSelectorAdapter;
import fm.taolue.letu.album.MyImageLoader;
import fm.taolue.letu.factory.FileUtilsFactory;
import fm.taolue.letu.imageselector.ImageFolderObject;
import fm.taolue.letu.imageselector.ListImageDirPopupWindow;
import fm.taolue.letu.util.Constant;
import fm.taolue.letu.util.PublicFunction;

import java.io.File;
import java.io.FilenameFilter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import org.cylenor.sdk.device.Device;

public class ImageSelectorActivity extends BaseActivity implements
		View.OnClickListener, ListImageDirPopupWindow.OnImageDirSelected,
		ImageSelectorAdapter.CameraBtnClickListener, ImageSelectorAdapter.SelectedPicClickListener {

	/**
	 * Request code for the camera intent; it is matched in onActivityResult.
	 */
	private static final int TAKE_PICTURE_REQUEST = 3;//相机
	/**
	 * The two public constants are passed to setResult as result codes, not request codes, so the
	 * caller tells gallery picks from camera shots by resultCode.
	 */
	public static final int SELECTED_IMAGE = 1;//选中文件夹中已选中of图片
	public static final int SELECTED_CAMERA_IMAGE = 2;//从相机过来
	private int screenWidth;
	private int screenHeight;
	private GridView imageGridView;
	/**
	 * Replaced by the adapter's list on each selection callback; selectedDone returns whatever
	 * list is held here.
	 */
	private List<String> selectedImages = new LinkedList<String>();
	private File curImageFolder;
	/**
	 * Worker-thread only. It records folders already counted and is set to null once the scan
	 * ends.
	 */
	private HashSet<String> pathSet = new HashSet<String>();
	/**
	 * Largest per-folder image count seen during the scan. curImageFolder follows the folder that
	 * holds it.
	 */
	private int imageCount;
	private ListImageDirPopupWindow dirPopWindow;
	private RelativeLayout chooseDirLayout;
	private List<ImageFolderObject> folderList = new ArrayList<ImageFolderObject>();
	private TextView chooseDir;
	private TextView totalCountView;
	private int totalCount = 0;
	private ImageView backBt;
	private Button okBtn;
	private View shadowView;
	/**
	 * Flattened image list for the all-images view, grouped folder by folder. After displayData,
	 * index 0 holds null, which the adapter shows as the camera cell.
	 */
	private List<File> allFiles = new ArrayList<File>();

	private ImageFolderObject allFolder;
	private ImageSelectorAdapter adapter;
	/**
	 * Number of images the caller already has. The OK label shows the remaining room as 9 minus
	 * this value.
	 */
	private int selectedNum;

	private String cameraPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_selector);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Without extras, selectedNum stays 0 and the full limit of 9 applies.
			selectedNum = bundle.getInt("num");
		}

		// The all-images entry is added before the scan, so it is always at index 0 and the
		// scanned folders start at index 1.
		allFolder = new ImageFolderObject();
		allFolder.setFolderName("所有图片");
		allFolder.setAllFolder(true);
		folderList.add(allFolder);

		initUI();
		getImages();

		// The camera path is restored here as well as in onRestoreInstanceState, so it is set even
		// before the restore callback runs.
		if (savedInstanceState != null) {
			cameraPath = savedInstanceState.getString("path");
		}

	}

	private void initUI() {
		screenHeight = Device.getDisplayHeight(this);
		screenWidth = Device.getDisplayWidth(this);

		backBt = (ImageView) findViewById(R.id.backBt);
		okBtn = (Button) findViewById(R.id.okBtn);

		imageGridView = (GridView) findViewById(R.id.imageGridView);
		chooseDirLayout = (RelativeLayout) findViewById(R.id.chooseDirLayout);
		chooseDir = (TextView) findViewById(R.id.chooseDir);
		totalCountView = (TextView) findViewById(R.id.totalCount);
		shadowView = (View) findViewById(R.id.shadowView);

		chooseDirLayout.setOnClickListener(this);
		backBt.setOnClickListener(this);
		okBtn.setOnClickListener(this);
	}

	/**
	 * Without mounted external storage nothing is scanned, and the loading view is never shown.
	 */
	private void getImages() {
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			showMsg("没有存储卡！");
			return;
		}
		showLoading();
		// 子线程扫描
		new Thread(new Runnable() {
			@Override
			public void run() {
				Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				ContentResolver mContentResolver = ImageSelectorActivity.this.getContentResolver();

				// 获得所有的jpeg和png格式的图片
				Cursor mCursor = mContentResolver
						.query(mImageUri,
								null,
								MediaStore.Images.Media.MIME_TYPE + "=? or "
										+ MediaStore.Images.Media.MIME_TYPE
										+ "=?", new String[]{"image/jpeg",
								"image/png"},
								MediaStore.Images.Media.DATE_ADDED + " DESC");

				// 判断是否有图片
				while (mCursor.moveToNext()) {
					/**
					 * 获得图片的路径
					 */
					String path = mCursor.getString(mCursor
							.getColumnIndex(MediaStore.Images.Media.DATA));

					/**
					 * 获得该图片的父路径名
					 */
					File parentFile = new File(path).getParentFile();

					// A path with no parent directory cannot be grouped into a folder, so it is
					// skipped.
					if (parentFile == null) {
						continue;
					}

					String parentPath = parentFile.getAbsolutePath();
					/**
					 * 利用一个HashSet防止多次扫描同一个文件夹（比较高效）
					 */
					if (pathSet.contains(parentPath)) {
						continue;
					} else {
						pathSet.add(parentPath);
					}

					/**
					 * 初始化imageFolder
					 */
					ImageFolderObject imageFolder = new ImageFolderObject();

					imageFolder.setFirstImagePath(path);
					imageFolder.setFolderPath(parentPath);

					try {
						// The count comes from listing the directory by file extension, not from
						// MediaStore, so it includes files the query missed. If list returns null,
						// the resulting exception is logged and that folder is left out of
						// folderList and the totals.
						int picSize = parentFile.list(new ImagesFilter()).length;
						totalCount += picSize;

						imageFolder.setImageCount(picSize);
						folderList.add(imageFolder);

						if (picSize > imageCount) {
							imageCount = picSize;
							curImageFolder = parentFile;
						}
					} catch (Exception e) {
						Log.d("error", e.toString());
					}

				}
				mCursor.close();
				allFolder.setImageCount(totalCount);
				// Index 1 is the first scanned folder, the one holding the newest image overall,
				// so its cover becomes the all-images cover. With only the synthetic entry
				// present, no cover is set.
				if (!folderList.isEmpty() && folderList.size() > 1) {
					allFolder.setFirstImagePath(folderList.get(1)
							.getFirstImagePath());
				}

				// 扫描完成
				pathSet = null;
				handler.sendEmptyMessage(0);

			}
		}).start();

	}

	/**
	 * Created in a field initializer on the main thread, so it uses the main looper and
	 * handleMessage runs on the UI thread after the worker's signal.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			closeLoading();
			// 为grid view显示所有的图片
			displayData();
			// 初始化图片文件夹选择框
			initFoldersPopWindow();
		}
	};

	private void displayData() {
		// curImageFolder is set only when some folder counted at least one image, so null here
		// means the scan found nothing to show.
		if (curImageFolder == null) {
			showMsg("没有找到图片！");
			return;
		}

		// 默认文件夹为所有图片
		for (ImageFolderObject folderObject : folderList) {
			// Entries with no folder path are skipped. Each folder is sorted newest-modified first
			// before being appended, so allFiles is ordered within each folder, not across the
			// whole list.
			if (folderObject.getFolderPath() != null) {
				curImageFolder = new File(folderObject.getFolderPath());
				File[] files = curImageFolder
						.listFiles(new ImagesFilter());
				List<File> tempFiles = new ArrayList<File>();
				for (File file : files) {
					tempFiles.add(file);
				}
				Collections.sort(tempFiles, new FileComparator());
				allFiles.addAll(tempFiles);
			}
		}

		// The null at the front is the camera cell. Passing true tells the adapter this list is
		// the all-images view.
		allFiles.add(0, null); // 加一个相机按钮
		adapter = new ImageSelectorAdapter(this, allFiles, screenWidth, imageLoader,
				true, selectedNum);
		adapter.setCameraBtnClickListener(this);
		adapter.setSelectedPicClickListener(this);
		imageGridView.setAdapter(adapter);
		// The total is the sum of every folder's extension-based count. It can differ from the
		// grid size, because the grid relists each folder from disk.
		totalCountView.setText(totalCount + "张");
	}

	/**
	 * Accepts names ending in .jpg, .png or .jpeg in any letter case. For example, "IMG_01.JPG"
	 * passes and "clip.gif" does not.
	 */
	private class ImagesFilter implements FilenameFilter {
		@SuppressLint("DefaultLocale")
		@Override
		public boolean accept(File dir, String filename) {
			if (filename.toLowerCase().endsWith(".jpg")
					|| filename.toLowerCase().endsWith(".png")
					|| filename.toLowerCase().endsWith(".jpeg")) {
				return true;
			}
			return false;
		}

	}

	private void initFoldersPopWindow() {
		// The popup spans the full width and 70% of the screen height; for a 1920-pixel screen
		// that is (int)(1920 * 0.7) = 1344.
		dirPopWindow = new ListImageDirPopupWindow(this, LayoutParams.MATCH_PARENT,
				(int) (screenHeight * 0.7), folderList, 0, imageLoader);
		// The shadow overlay is shown when the popup opens and hidden here however the popup is
		// closed.
		dirPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				shadowView.setVisibility(View.GONE);
			}
		});

		dirPopWindow.setOnImageDirSelected(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared image loader when the picker goes away.
		MyImageLoader.getInstance().reset();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.backBt:
				finishActivity();
				break;
			case R.id.okBtn:
				selectedDone();
				break;
			case R.id.chooseDirLayout:
				// 文件夹选择框在扫描完成后才创建
				if (dirPopWindow == null) {
					break;
				}
				dirPopWindow.showAsDropDown(chooseDirLayout, 0, 0);
				shadowView.setVisibility(View.VISIBLE);
				break;
			default:
				break;
		}
	}

	@Override
	public void selected(ImageFolderObject folder) {
		List<File> tempFiles = new ArrayList<File>();
		boolean isAllFolder = false;

		// The all-images choice reuses allFiles, null camera cell included. A single folder is
		// listed fresh from disk and sorted, and it has no camera cell.
		if (folder.isAllFolder()) {
			tempFiles = allFiles;
			isAllFolder = true;
		} else {
			curImageFolder = new File(folder.getFolderPath());
			File[] files = curImageFolder
					.listFiles(new ImagesFilter());
			for (File file : files) {
				tempFiles.add(file);
			}
			Collections.sort(tempFiles, new FileComparator());
		}

		adapter = new ImageSelectorAdapter(this, tempFiles, screenWidth, imageLoader,
				isAllFolder, selectedNum);
		adapter.setCameraBtnClickListener(this);
		adapter.setSelectedPicClickListener(this);
		imageGridView.setAdapter(adapter);
		chooseDir.setText(folder.getFolderName());
		totalCountView.setText(folder.getImageCount() + "张");
		dirPopWindow.dismiss();
	}

	/**
	 * Orders files by last-modified time, newest first. For example, file1 at 100 and file2 at 200
	 * returns 1, so file2 comes first. A null second argument also returns 1.
	 */
	private class FileComparator implements Comparator<File> {

		@Override
		public int compare(File file1, File file2) {
			if (file2 == null
					|| file1.lastModified() < file2.lastModified()) {
				return 1;
			} else if (file1.lastModified() > file2.lastModified()) {
				return -1;
			} else {
				return 0;
			}
		}

	}

	@Override
	public void onSelectedPicClickListener(int picPos, List<String> selectedImages) {
		this.selectedImages = selectedImages;
		int temp = selectedImages.size();
		// Any selection enables OK and shows the count against the remaining room. For example,
		// with selectedNum 3 and two picks the label reads "完成(2/6)".
		if (temp > 0) {
			okBtn.setEnabled(true);
			okBtn.setTextColor(Color.WHITE);
			okBtn.setText("完成(" + temp + "/" + (9 - selectedNum) + ")");
		} else {
			okBtn.setEnabled(false);
			// Integer.MAX_VALUE as an ARGB color is 0x7FFFFFFF, which is half-transparent white
			// for the disabled state.
			okBtn.setTextColor(Integer.MAX_VALUE);
			okBtn.setText("完成");
		}
	}

	private void selectedDone() {
		Intent intent = new Intent();
		// The list is put in the extra through a Serializable cast, so the list held here must be
		// serializable. The initial LinkedList is.
		intent.putExtra("data", (Serializable) selectedImages);
		setResult(SELECTED_IMAGE, intent);
		finishActivity();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The camera app may cause this activity to be destroyed and rebuilt, so the pending photo
		// path is saved for onActivityResult to read back.
		outState.putString("path", cameraPath);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		cameraPath = savedInstanceState.getString("path");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onCameraClickListener() {
		// The capture is started only when the image directory exists or can be created. Otherwise
		// the user is asked to check the storage card.
		if (FileUtilsFactory.getFileUtilsInstance().mkdirs(Constant.IMAGE_PATH, false)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			// The file name comes from the current time, and the camera writes its result straight
			// to this path through EXTRA_OUTPUT.
			cameraPath = Constant.IMAGE_PATH + PublicFunction.getNowTime4FileName() + ".jpg";
			File myCaptureFile = new File(cameraPath);

			Uri uri = Uri.fromFile(myCaptureFile);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(intent, TAKE_PICTURE_REQUEST);
		} else {
			showMsg("请检查SD卡");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == TAKE_PICTURE_REQUEST) {
			// Only a confirmed capture returns the photo path and closes the picker. A cancelled
			// capture leaves the grid open.
			if (resultCode == RESULT_OK) {
				Intent intent = new Intent();
				intent.putExtra("image", cameraPath);
				setResult(SELECTED_CAMERA_IMAGE, intent);
				finishActivity();
			}
		}
	}

}
