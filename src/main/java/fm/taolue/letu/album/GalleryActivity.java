/*
 * Adapts the picker's extras to ImagePagerActivity: the photo list and the start index are copied
 * onto that class's keys in the same intent.
 */
package fm.taolue.letu.album;

import android.content.Intent;
import android.os.Bundle;

/**
 * Full-screen preview of the image picker's photos, opened from ImageSelectorAdapter with the
 * photo files under "photos" (a serializable List of File) and the tapped one under "position".
 * The paging itself is ImagePagerActivity's; this only hands those extras on under its keys.
 */
public class GalleryActivity extends ImagePagerActivity {

	public static final String EXTRA_PHOTOS = "photos";
	public static final String EXTRA_POSITION = "position";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		intent.putExtra(EXTRA_IMAGE_FILES, intent.getSerializableExtra(EXTRA_PHOTOS));
		// With no "position" extra the pager starts at index 0. The copying happens before
		// super.onCreate, so the keys are already in the intent when it runs.
		intent.putExtra(EXTRA_IMAGE_INDEX, intent.getIntExtra(EXTRA_POSITION, 0));
		super.onCreate(savedInstanceState);
	}
}
