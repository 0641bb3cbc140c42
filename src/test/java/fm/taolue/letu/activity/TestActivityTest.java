package fm.taolue.letu.activity;

import static org.junit.Assert.assertNull;

import android.os.Environment;
import android.widget.ImageView;

import fm.taolue.letu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/** The cover screen: the cover of a local or a network mp3. */
@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

	@Test
	public void aLocalFileThatIsNotThereShowsNoCover() {
		// As on a device, the retriever refuses a file that is not there.
		String path = Environment.getExternalStorageDirectory() + "/Download/houhuiwuqi.mp3";
		ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(path), new IllegalArgumentException("no such file"));
		TestActivity screen = Robolectric.buildActivity(TestActivity.class).setup().get();

		screen.findViewById(R.id.local_btn).performClick();
		assertNull(((ImageView) screen.findViewById(R.id.testCoverView)).getDrawable());
	}
}
