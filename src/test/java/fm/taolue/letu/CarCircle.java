package fm.taolue.letu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import fm.taolue.letu.activity.ImageSelectorActivity;
import fm.taolue.letu.activity.SocialCircle;
import fm.taolue.letu.activity.SocialPost;
import fm.taolue.letu.carcircle.PostObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Shared steps of the car-circle job tests: the circle and its rows, a person's photos and the media store that finds them, a post written as the signed-in user. */
public final class CarCircle {

	private CarCircle() {
	}

	/** Opens the car circle and waits for its posts. */
	public static SocialCircle open() throws Exception {
		SocialCircle circle = Robolectric.buildActivity(SocialCircle.class).setup().get();
		shown(circle.findViewById(R.id.listView), R.id.contentTV);
		return circle;
	}

	/** Waits until the list shows rows, then gives the text of the view textId in each (Screens.rows). */
	public static List<String> shown(AdapterView<?> list, int textId) throws Exception {
		Steps.until("the list shown", () -> !Screens.rows(list, textId).isEmpty());
		return Screens.rows(list, textId);
	}

	/** The row the circle shows for its post at index (0 the newest). */
	public static View row(Activity screen, int index) {
		return ((ListView) screen.findViewById(R.id.listView)).getChildAt(index);
	}

	/**
	 * The system's media store, which Robolectric has none of: it lists the photos in the storage
	 * card's DCIM/Camera folder (path, type, date added), newest first.
	 */
	public static class MediaStoreStandIn extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA,
					MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DATE_ADDED});
			File[] files = cameraFolder().listFiles();
			if (files != null) {
				Arrays.sort(files, Comparator.comparingLong(File::lastModified).reversed());
				for (File f : files) {
					cursor.addRow(new Object[] {f.getAbsolutePath(), "image/jpeg", f.lastModified() / 1000});
				}
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The storage card mounted and the media store stand-in up, as a phone has them. */
	public static void mediaStore() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
	}

	private static File cameraFolder() {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
	}

	/**
	 * The photos the camera took, and no others: small JPEGs in the storage card's DCIM/Camera
	 * folder, each taken a minute after the one before.
	 */
	public static File[] photos(String... names) throws Exception {
		File dir = cameraFolder();
		File[] old = dir.listFiles();
		for (int i = 0; old != null && i < old.length; i++) {
			old[i].delete();
		}
		dir.mkdirs();
		File[] files = new File[names.length];
		for (int n = 0; n < names.length; n++) {
			BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
			for (int y = 0; y < 240; y++) {
				for (int x = 0; x < 320; x++) {
					image.setRGB(x, y, new Color((x + n * 60) % 256, y, (x + y) % 256).getRGB());
				}
			}
			files[n] = new File(dir, names[n]);
			ImageIO.write(image, "jpg", files[n]);
			files[n].setLastModified(1_500_000_000_000L + n * 60_000L);
		}
		return files;
	}

	/**
	 * Writes a post on the post screen as the signed-in user: the text typed, the photos handed
	 * back by the picker its add tile opens, the post button tapped. Returns the screen, finished
	 * once the server took the post.
	 */
	public static SocialPost post(Intent open, String text, File... photos) throws Exception {
		SocialPost screen = Robolectric.buildActivity(SocialPost.class, open).setup().get();
		((EditText) screen.findViewById(R.id.postText)).setText(text);
		if (photos.length > 0) {
			choose(screen, photos);
		}
		screen.findViewById(R.id.socialPostBtn).performClick();
		Steps.until("the post sent", screen::isFinishing);
		return screen;
	}

	/** On the post screen, taps the add tile and hands back the photos as the picker it opens does. */
	public static void choose(SocialPost screen, File... photos) {
		GridView grid = screen.findViewById(R.id.reviewGV);
		grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.thumbnail).performClick();
		Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
		ArrayList<String> paths = new ArrayList<>();
		for (File photo : photos) {
			paths.add(photo.getAbsolutePath());
		}
		shadowOf(screen).receiveResult(picker, ImageSelectorActivity.SELECTED_IMAGE, new Intent().putExtra("data", paths));
	}

	/** Writes a post as the signed-in user, as the circle's post button opens the post screen. */
	public static PostObject post(String text, File... photos) throws Exception {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), SocialPost.class).putExtra("dynType", "1");
		SocialPost screen = post(open, text, photos);
		return (PostObject) shadowOf(screen).getResultIntent().getSerializableExtra("post");
	}
}
