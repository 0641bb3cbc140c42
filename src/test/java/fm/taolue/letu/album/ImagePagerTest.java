/*
 * Drives two screens that page through photos one at a time and checks where each one opens.
 * Tapping a post's second photo in the circle opens ImagePagerActivity, and tapping a cell in the
 * image picker opens GalleryActivity. Each test taps a view built by the grid's adapter, reads the
 * started intent with Screens.next and starts that activity through StartApp.open. It then checks
 * the pager's page count, its current page and the indicator text.
 */
package fm.taolue.letu.album;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.TextView;

import fm.taolue.letu.CarCircle;
import fm.taolue.letu.R;
import fm.taolue.letu.Screens;
import fm.taolue.letu.SignedIn;
import fm.taolue.letu.StartApp;
import fm.taolue.letu.Steps;
import fm.taolue.letu.activity.ImageSelectorActivity;
import fm.taolue.letu.activity.SocialCircle;
import fm.taolue.letu.carcircle.PostObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/** Photos full screen, one page each: a post's photos from the circle, the picker's photos from the storage card. */
@RunWith(RobolectricTestRunner.class)
public class ImagePagerTest {

	/**
	 * Runs before each test, so both tests start from the state that Steps.fresh sets up.
	 */
	@Before
	public void setUp() {
		Steps.fresh();
	}

	@Test
	public void tappingAPostsPhotoShowsThePostsPhotosFromThatOne() throws Exception {
		SignedIn.user("13800000361");
		PostObject post = CarCircle.post("洗车前后对比", CarCircle.photos("before.jpg", "after.jpg"));
		SocialCircle circle = CarCircle.open();

		GridView photos = CarCircle.row(circle, 0).findViewById(R.id.pics);
		// Position 1 is the second of the post's two photos, so the pager must open on page index
		// 1 rather than on the first photo.
		photos.getAdapter().getView(1, null, photos).findViewById(R.id.pic).performClick();
		Intent open = Screens.next();
		assertEquals(ImagePagerActivity.class.getName(), open.getComponent().getClassName());
		ImagePagerActivity pager = (ImagePagerActivity) StartApp.open(open);

		ViewPager pages = pager.findViewById(R.id.pager);
		assertEquals(2, pages.getAdapter().getCount());
		assertEquals(1, pages.getCurrentItem());
		// The indicator is one-based over the page count: current item 1 of 2 photos reads 2/2.
		assertEquals("2/2", ((TextView) pager.findViewById(R.id.indicator)).getText().toString());
		// The page shown fetches the full photo from the server.
		Steps.until("the photo fetched", () -> !Backend.received("/socialv2/media/" + post.getId() + "/2.jpg").isEmpty());
	}

	@Test
	public void tappingAPhotoInThePickerShowsThePhotosFromThatOne() throws Exception {
		CarCircle.mediaStore();
		CarCircle.photos("IMG_1.jpg", "IMG_2.jpg", "IMG_3.jpg");
		Intent pick = new Intent(RuntimeEnvironment.getApplication(), ImageSelectorActivity.class).putExtra("num", 0);
		ImageSelectorActivity picker = Robolectric.buildActivity(ImageSelectorActivity.class, pick).setup().get();
		GridView grid = picker.findViewById(R.id.imageGridView);
		// Right after setup the grid's adapter may still be null, so no cell can be built until
		// this wait passes.
		Steps.until("the photos shown", () -> grid.getAdapter() != null);

		// Cell 2, after the camera, is the second newest photo.
		grid.getAdapter().getView(2, null, grid).findViewById(R.id.imageSelectorView).performClick();
		Intent open = Screens.next();
		assertEquals(GalleryActivity.class.getName(), open.getComponent().getClassName());
		GalleryActivity gallery = (GalleryActivity) StartApp.open(open);

		ViewPager pages = gallery.findViewById(R.id.pager);
		assertEquals(3, pages.getAdapter().getCount());
		assertEquals(1, pages.getCurrentItem());
		// Cell 2 maps to photo index 1 because cell 0 holds the camera. So the current page is 1,
		// and with three photos the indicator reads 2/3.
		assertEquals("2/3", ((TextView) gallery.findViewById(R.id.indicator)).getText().toString());
	}
}
