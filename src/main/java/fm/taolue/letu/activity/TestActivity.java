/*
 * Reads tag metadata and the embedded cover picture from an audio file and shows that cover in a
 * rounded image view. One button reads a file on external storage and the other reads a stream
 * over HTTP. For both, onClick builds the path and hands it to getAlbumCover: the local case runs
 * on the UI thread and the network case on a new thread. getAlbumCover logs the tag fields, then
 * posts the decoded bitmap to the UI thread, because views may only be changed there.
 */
package fm.taolue.letu.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.github.siyamed.shapeimageview.RoundedImageView;

import fm.taolue.letu.R;

import java.util.HashMap;

public class TestActivity extends BaseActivity implements View.OnClickListener {
	
	private final static String TAG = TestActivity.class.getSimpleName();
	
	private RoundedImageView imageView;
	private Button localBtn;
	private Button networkBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_activity);
		imageView = (RoundedImageView) findViewById(R.id.testCoverView);
		localBtn = (Button) findViewById(R.id.local_btn);
		networkBtn = (Button) findViewById(R.id.network_btn);
		
		localBtn.setOnClickListener(this);
		networkBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Clicks from views other than the two buttons match no case and are ignored.
		switch (v.getId()) {
			case R.id.local_btn:
				// The path is built from the external storage root without checking that the file
				// exists; a missing file is caught inside getAlbumCover.
				String localPath = Environment.getExternalStorageDirectory() + "/Download/houhuiwuqi.mp3";
				System.out.println(localPath);
				getAlbumCover(localPath, false);
				break;
			case R.id.network_btn:
				final String networkPath = "http://qzone.haoduoge.com/music2/2015-07-08/1436325973.mp3";
				// The download runs off the UI thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						getAlbumCover(networkPath, true);
					}
				}).start();
				break;
		}
	}
	
	@SuppressLint("NewApi")
	private void getAlbumCover(String uri, boolean isNet) {
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		// A missing file or an unreachable or unreadable source is refused with a runtime exception.
		try {
			if (isNet) {
				// From API 14 the overload with a request-header map is used for the URL, here
				// with an empty map; older devices use the single-argument form.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					mmr.setDataSource(uri, new HashMap<String, String>());
				} else {
					mmr.setDataSource(uri);
				}
			} else {
				mmr.setDataSource(uri);
			}
		} catch (RuntimeException e) {
			Log.d(TAG, "no cover from " + uri + ": " + e);
			return;
		}
		// Each extractMetadata call returns null for a field the source lacks, so the log then
		// shows "null".
		String title = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
		Log.d(TAG, "title:" + title);
		String album = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
		Log.d(TAG, "album:" + album);
		String mime = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
		Log.d(TAG, "mime:" + mime);
		String artist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
		Log.d(TAG, "artist:" + artist);
		String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		Log.d(TAG, "duration:" + duration);
		String bitrate = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
		Log.d(TAG, "bitrate:" + bitrate);
		String date = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE);
		Log.d(TAG, "date:" + date);
		byte[] data = mmr.getEmbeddedPicture();
		// With no embedded picture the image view keeps whatever it showed before.
		if (data != null) {
			final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					imageView.setImageBitmap(bitmap);
					imageView.setAdjustViewBounds(true);
					// The size is 500 by 500 pixels.
					imageView.setLayoutParams(new LinearLayout.LayoutParams(500, 500));
				}
			});
		} 
	}
	
}
