/*
 * Checks the photo picker both as the post screen opens it and on its own. setUp gives a fresh
 * state, a media store and three photos on the card, kept in photos in the order made. openPicker
 * builds ImageSelectorActivity with the num extra, the count already chosen, and waits for its
 * grid. select taps a cell's mark, where cell 0 is the camera and the photos follow newest first.
 * The picker's result, a list of paths under "data", is fed back into SocialPost to check the
 * chosen grid and the post button.
 */
package fm.taolue.letu.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import fm.taolue.letu.CarCircle;
import fm.taolue.letu.R;
import fm.taolue.letu.Steps;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Choosing photos for a post: the picker the post screen's add tile opens, with the photos on the storage card. */
@RunWith(RobolectricTestRunner.class)
public class ImageSelectorTest {
	private File[] photos;

	@Before
	public void setUp() throws Exception {
		Steps.fresh();
		CarCircle.mediaStore();
		// photos[0] is IMG_1 and photos[2] is IMG_3; the grid shows them in reverse after the
		// camera.
		photos = CarCircle.photos("IMG_1.jpg", "IMG_2.jpg", "IMG_3.jpg");
	}

	/** Opens the picker as the post screen does with that many photos already chosen; waits for its grid. */
	private static ImageSelectorActivity openPicker(int chosen) throws Exception {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), ImageSelectorActivity.class).putExtra("num", chosen);
		// setup runs the full create-to-resume lifecycle, after which the test waits for the
		// grid's adapter.
		ImageSelectorActivity picker = Robolectric.buildActivity(ImageSelectorActivity.class, open).setup().get();
		GridView grid = picker.findViewById(R.id.imageGridView);
		Steps.until("the photos shown", () -> grid.getAdapter() != null);
		return picker;
	}

	/** Taps the select mark of the grid's cell (0 is the camera). */
	private static void select(ImageSelectorActivity picker, int cell) {
		GridView grid = picker.findViewById(R.id.imageGridView);
		// The view is built through the adapter rather than read from the grid's children, so the
		// tap works whether or not the cell was laid out.
		grid.getAdapter().getView(cell, null, grid).findViewById(R.id.imageSelectBtn).performClick();
	}

	@Test
	public void choosingPhotosHandsTheirPathsBackToThePost() throws Exception {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), SocialPost.class).putExtra("dynType", "1");
		SocialPost post = Robolectric.buildActivity(SocialPost.class, open).setup().get();
		GridView chosen = post.findViewById(R.id.reviewGV);
		// While no photo is chosen, child 0 of the chosen grid is the add tile. Its tap starts the
		// picker for a result, and the num it passes is handed straight to openPicker.
		chosen.getChildAt(0).findViewById(R.id.thumbnail).performClick();
		Intent pick = shadowOf(post).getNextStartedActivityForResult().intent;
		assertEquals(ImageSelectorActivity.class.getName(), pick.getComponent().getClassName());
		ImageSelectorActivity picker = openPicker(pick.getIntExtra("num", -1));

		GridView grid = picker.findViewById(R.id.imageGridView);
		// Four cells: the camera plus the three photos, while the total counts photos only.
		assertEquals(4, grid.getAdapter().getCount());
		assertEquals("3张", ((TextView) picker.findViewById(R.id.totalCount)).getText().toString());
		// Newest first, after the camera: IMG_3, IMG_2, IMG_1.
		select(picker, 1);
		select(picker, 3);
		Button ok = picker.findViewById(R.id.okBtn);
		// The button shows the chosen count over the limit; with none chosen before, the limit is
		// 9.
		assertEquals("完成(2/9)", ok.getText().toString());
		ok.performClick();

		assertEquals(ImageSelectorActivity.SELECTED_IMAGE, shadowOf(picker).getResultCode());
		Intent result = shadowOf(picker).getResultIntent();
		// Cells 1 and 3 are IMG_3 and IMG_1, so the paths come back in tap order: photos[2], then
		// photos[0].
		assertEquals(Arrays.asList(photos[2].getAbsolutePath(), photos[0].getAbsolutePath()), result.getSerializableExtra("data"));
		// Passing the picker's own result code and Intent to the post stands in for the picker
		// returning.
		shadowOf(post).receiveResult(pick, shadowOf(picker).getResultCode(), result);
		// The two photos and the add tile.
		assertEquals(3, chosen.getAdapter().getCount());
		assertEquals(true, post.findViewById(R.id.socialPostBtn).isEnabled());
	}

	@Test
	public void noMoreThanNinePhotosInAllCanBeChosen() throws Exception {
		// With 8 already chosen, only one more is allowed: 9 minus 8.
		ImageSelectorActivity picker = openPicker(8);

		select(picker, 1);
		select(picker, 2);

		// The second tap is refused with this toast, and the button shows 1 of 1.
		assertEquals("你最多只能选择1张照片", ShadowToast.getTextOfLatestToast());
		assertEquals("完成(1/1)", ((Button) picker.findViewById(R.id.okBtn)).getText().toString());
		picker.findViewById(R.id.okBtn).performClick();
		// Only the first tapped photo, IMG_3 at cell 1, is returned.
		List<String> paths = new ArrayList<>();
		paths.add(photos[2].getAbsolutePath());
		assertEquals(paths, shadowOf(picker).getResultIntent().getSerializableExtra("data"));
	}
}
