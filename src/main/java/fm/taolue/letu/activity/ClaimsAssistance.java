/*
 * Shows a claims-assistance screen with a title built from the static `AccidentType` fields and
 * two tabs. One tab holds a photo-evidence list; the other holds a claims-progress list. It also
 * keeps a photo slot that can be filled from the gallery or the camera. The slot starts with the
 * most recently modified JPEG or PNG in the external media store. A camera result is written as a
 * JPEG under `Constant.ACCIDENET_IMAGE_PATH`, shown in the slot and handed to the media scanner.
 * `onCreate` must call `initUI` first, because `displayData` and `showPicture` write to the views
 * it looks up.
 */
package fm.taolue.letu.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.download.ImageDownloader;

import fm.taolue.letu.R;
import fm.taolue.letu.adapter.ClaimsProgressAdapter;
import fm.taolue.letu.adapter.PhotoEvidenceAdapter;
import fm.taolue.letu.util.Constant;
import fm.taolue.letu.util.MyRadioApplication;
import fm.taolue.letu.util.PublicFunction;
import fm.taolue.letu.widget.FullListView;
import fm.taolue.letu.widget.MyImageButton;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * 理赔协助主页
 * 
 */
public class ClaimsAssistance extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code used to recognise the camera result in onActivityResult; a code with no case
	 * falls to the default branch and is ignored.
	 */
	private static final int CAMERA_REQUEST_CODE = 110;
	/**
	 * Request code used to recognise the gallery pick result in onActivityResult.
	 */
	private static final int PICK_REQUEST_CODE = 111;
	private ImageView backBt;
	/**
	 * `photoEvidence` and `claimsProgress` act as tab headers; `onClick` swaps their underline
	 * views, panels and text colours as a pair.
	 */
	private TextView photoEvidence;
	private View photoEvidenceLine;
	private TextView claimsProgress;
	private View claimsProgressLine;
	private ListView evidenceList;
	private LinearLayout claimsProgressLayout;
	private FullListView claimsList;
	private RelativeLayout bottomBar;

	/**
	 * Receives whichever image was last loaded: the newest stored image, a gallery pick or a fresh
	 * camera shot.
	 */
	private ImageView picture;
	private TextView pictureTv;
	private MyImageButton camera;
	private TextView claimsTitle;
	private TextView claimsInvolveBt;
	private LinearLayout cameraLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.claims_assistance);

		initUI();
		displayData();

		showPicture();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initUI() {
		backBt = (ImageView) findViewById(R.id.backBt);
		photoEvidence = (TextView) findViewById(R.id.photo_evidence_bt);
		photoEvidenceLine = findViewById(R.id.photo_evidence_line);
		claimsProgress = (TextView) findViewById(R.id.claims_progress_bt);
		claimsProgressLine = findViewById(R.id.claims_progress_line);
		evidenceList = (ListView) findViewById(R.id.evidence_listview);
		claimsProgressLayout = (LinearLayout) findViewById(R.id.claims_progress_layout);
		claimsList = (FullListView) findViewById(R.id.claims_listview);
		bottomBar = (RelativeLayout) findViewById(R.id.bottom_bar);

		picture = (ImageView) findViewById(R.id.picture);
		pictureTv = (TextView) findViewById(R.id.picture_tv);
		camera = (MyImageButton) findViewById(R.id.camera);
		claimsTitle = (TextView) findViewById(R.id.claims_title);
		claimsInvolveBt = (TextView) findViewById(R.id.claims_involve_bt);
		cameraLayout = (LinearLayout) findViewById(R.id.camera_layout);

		backBt.setOnClickListener(this);
		photoEvidence.setOnClickListener(this);
		claimsProgress.setOnClickListener(this);
		picture.setOnClickListener(this);
		pictureTv.setOnClickListener(this);
		camera.setOnClickListener(this);
		claimsInvolveBt.setOnClickListener(this);

		evidenceList.setAdapter(new PhotoEvidenceAdapter(this));
		claimsList.setAdapter(new ClaimsProgressAdapter());
	}

	/**
	 * Builds the title by appending the outputs of three switches in turn. For example,
	 * `accoutType` 2, `casualtyType` 1 and `dutyType` 1 give "追尾" + "无伤亡事故" + "，己方无责". A value
	 * with no case adds nothing, so an unknown `accoutType` leaves the text starting at the
	 * casualty part.
	 */
	private void displayData() {
		// Only `dutyType` 1 hides the involve button; every other value, including ones the
		// switches below don't handle, shows it.
		if (AccidentType.dutyType == 1) {// 无责
			claimsInvolveBt.setVisibility(View.GONE);
		} else {// 全责
			claimsInvolveBt.setVisibility(View.VISIBLE);
		}
		String result = "";
		switch (AccidentType.accoutType) {
			case 0:
				result = "单车";
				break;
			case 1:
				result = "并线";
				break;
			case 2:
				result = "追尾";
				break;
			case 3:
				result = "逆行";
				break;
			case 4:
				result = "有障碍物";
				break;
			case 5:
				result = "上下坡";
				break;
			case 6:
				result = "其他";
				break;
			default:
				break;
		}
		switch (AccidentType.casualtyType) {
			case 0:
				result = result + "有伤亡事故";
				break;
			case 1:
				result = result + "无伤亡事故";
				break;
			default:
				break;
		}
		switch (AccidentType.dutyType) {
			case 0:
				result = result + "，己方全责";
				break;
			case 1:
				result = result + "，己方无责";
				break;
			default:
				break;
		}
		claimsTitle.setText(result);
	}

	@Override
	public void onClick(View view) {
		// The two tab cases mirror each other. Each shows its own underline and panel and hides
		// the other's. Only the photo tab also reveals the bottom bar and the camera row.
		switch (view.getId()) {
			case R.id.backBt:
				finishActivity();
				break;
			case R.id.photo_evidence_bt:
				photoEvidenceLine.setVisibility(View.VISIBLE);
				claimsProgressLine.setVisibility(View.GONE);
				evidenceList.setVisibility(View.VISIBLE);
				claimsProgressLayout.setVisibility(View.GONE);
				bottomBar.setVisibility(View.VISIBLE);
				cameraLayout.setVisibility(View.VISIBLE);

				photoEvidence.setTextColor(getResources().getColor(R.color.main_color));
				claimsProgress.setTextColor(Color.parseColor("#727272"));
				break;
			case R.id.claims_progress_bt:
				photoEvidenceLine.setVisibility(View.GONE);
				claimsProgressLine.setVisibility(View.VISIBLE);
				evidenceList.setVisibility(View.GONE);
				claimsProgressLayout.setVisibility(View.VISIBLE);
				bottomBar.setVisibility(View.GONE);
				cameraLayout.setVisibility(View.GONE);

				photoEvidence.setTextColor(Color.parseColor("#727272"));
				claimsProgress.setTextColor(getResources().getColor(R.color.main_color));
				break;
			case R.id.claims_involve_bt:
				startActivity(new Intent(this, InvolveDocment.class));
				break;
			// The image and its caption share one handler, so tapping either opens the same
			// gallery picker.
			case R.id.picture:
			case R.id.picture_tv:
				Intent intentPic = new Intent(Intent.ACTION_PICK);
				intentPic.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intentPic, PICK_REQUEST_CODE);
				break;
			case R.id.camera:
				// No output URI is supplied, so the camera app returns its bitmap in the result's
				// "data" extra, which `onActivityResult` reads.
				Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(intentCamera, CAMERA_REQUEST_CODE);
				break;
			default:
				break;
		}
	}

	/**
	 * Queries external images whose size is above 0 and whose MIME type is JPEG or PNG, newest
	 * modification first, and uses only the first row. If nothing matches or the query throws, the
	 * image view keeps whatever it already shows. The cursor is closed in `finally` on every path.
	 */
	private void showPicture() {
		Cursor mCursor = null;
		try {
			mCursor = getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DATA },
					MediaStore.MediaColumns.SIZE + " > ?" + " AND("
							+ MediaStore.MediaColumns.MIME_TYPE + "=?"
							+ " OR " + MediaStore.MediaColumns.MIME_TYPE + "=?)",
					new String[] { String.valueOf(0), "image/jpeg", "image/png" },
					MediaStore.MediaColumns.DATE_MODIFIED + " DESC");

			// On a fresh cursor, `moveToNext` lands on the first row and returns false when the
			// result set is empty.
			if (mCursor.moveToNext()) {
				int columnIndex = mCursor.getColumnIndex(MediaStore.MediaColumns.DATA);
				// `FILE.wrap` turns the absolute path from the DATA column into a file-scheme URI
				// that the image loader can fetch.
				imageLoader.displayImage(ImageDownloader.Scheme.FILE.wrap(mCursor.getString(columnIndex)),
						picture,
						MyRadioApplication.getInstance().getDisplayImageOptions());
			}
		} catch (Exception e) {
		} finally {
			if (null != mCursor) {
				mCursor.close();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case PICK_REQUEST_CODE:
				// The content URI returned by the picker is passed to the loader as a string,
				// without resolving it to a file path.
				if (resultCode == RESULT_OK && data != null && data.getData() != null) {
					imageLoader.displayImage(data.getData().toString(), picture,
							MyRadioApplication.getInstance().getDisplayImageOptions());
				}
				break;
			case CAMERA_REQUEST_CODE:
				if (resultCode == RESULT_OK) {

					// The name comes from the current time, so successive captures normally get
					// separate files; if the name already exists, the stream below overwrites it.
					String imgPath = Constant.ACCIDENET_IMAGE_PATH + PublicFunction.getNowTime4FileName()
							+ ".jpg";
					Bitmap bm = (Bitmap) data.getExtras().get("data");
					// 创建图片文件
					File imgFile = new File(imgPath);
					try {
						// The directory is created only when the target file is missing, and
						// `mkdirs` also builds any missing parent folders.
						if (!imgFile.exists()) {
							File dir = new File(Constant.ACCIDENET_IMAGE_PATH);
							if (!dir.isDirectory()) {
								dir.mkdirs();
							}
							imgFile.createNewFile();
						}
						// The bitmap is written at JPEG quality 100. The stream is flushed and
						// closed before display so the loader reads a complete file.
						BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(imgFile));
						bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
						bos.flush();
						bos.close();

						Toast.makeText(ClaimsAssistance.this, "照片保存在" + imgPath, Toast.LENGTH_LONG).show();
						imageLoader.displayImage(ImageDownloader.Scheme.FILE.wrap(imgFile.getPath()),
								picture,
								MyRadioApplication.getInstance().getDisplayImageOptions());
						// Scanning registers the new file with the media store, so later queries
						// such as `showPicture`'s can find it.
						MediaScannerConnection.scanFile(ClaimsAssistance.this,
								new String[] { imgFile.getPath() }, null, null);
					} catch (Exception e) {
						e.printStackTrace();
						showMsg("保存照片失败");
					}
				}
				break;
			default:
				break;
		}
	}

}
