/*
 * Drives the message-settings screen through Robolectric in two steps. One activity instance turns
 * two push switches off, leaves by its back button and is torn down. A second, freshly built
 * instance must then show the changed state, so the switch values have to outlive the activity
 * that set them.
 */
package fm.taolue.letu.my;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ToggleButton;

import fm.taolue.letu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Message settings: the push switches a person turns are kept and shown again next time. */
@RunWith(RobolectricTestRunner.class)
public class MessageSettingTest {

	@Test
	public void theSwitchesAreSavedAndReadBack() {
		// setup() runs create, start and resume, so the switches are already bound to their stored
		// values before the first assertion reads them.
		ActivityController<MessageSettingActivity> first = Robolectric.buildActivity(MessageSettingActivity.class).setup();
		MessageSettingActivity screen = first.get();
		assertTrue(toggle(screen, R.id.tButton_Program).isChecked());
		toggle(screen, R.id.tButton_Program).performClick();
		toggle(screen, R.id.tButton_Illegal).performClick();
		// The back button is tapped before teardown, so storing the switches may happen on back,
		// on pause or on stop; the test only needs one of them to do it.
		screen.findViewById(R.id.img_Back_mSetting).performClick();
		first.pause().stop().destroy();

		MessageSettingActivity again = Robolectric.buildActivity(MessageSettingActivity.class).setup().get();
		// Program and Illegal were clicked once each and now read off; Article and Activity were
		// never touched and must still be on.
		assertFalse(toggle(again, R.id.tButton_Program).isChecked());
		assertTrue(toggle(again, R.id.tButton_Article).isChecked());
		assertTrue(toggle(again, R.id.tButton_Activity).isChecked());
		assertFalse(toggle(again, R.id.tButton_Illegal).isChecked());
	}

	private static ToggleButton toggle(MessageSettingActivity screen, int id) {
		return screen.findViewById(id);
	}
}
