/*
 * Tests the settings screen and the feedback form reached from it. The cache test puts two image
 * files in the image cache, waits with Steps.until for the shown size, confirms the clear and
 * checks that the files are gone. The sign-out test signs a user in, confirms sign-out in the
 * dialog and checks that the user and its cache file are gone. The feedback tests fill the form,
 * submit it and wait for a toast. Steps.fresh runs before each test.
 */
package fm.taolue.letu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import fm.taolue.letu.R;
import fm.taolue.letu.SignedIn;
import fm.taolue.letu.Steps;
import fm.taolue.letu.factory.UserUtilsFactory;
import fm.taolue.letu.user.User;
import fm.taolue.letu.user.UserUtils;
import fm.taolue.letu.util.Constant;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Settings (clearing the image cache, signing out) and the feedback form they lead to. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {
	private static final String PHONE = "13800000603";
	/**
	 * Reads the signed-in state after sign-out; it is taken from the factory with the test
	 * application.
	 */
	private final UserUtils users = UserUtilsFactory.getUserUtilsInstance(RuntimeEnvironment.getApplication());

	@Before
	public void setUp() {
		Steps.fresh();
	}

	@Test
	public void clearingTheCacheDeletesTheCachedImages() throws Exception {
		// The device's storage card is in, as the app's caches need.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File images = new File(Constant.IMAGE_CACHE_PATH);
		images.mkdirs();
		// 3072 plus 2048 bytes is 5120 bytes, which the screen shows as 5.00KB.
		Files.write(new File(images, "a.jpg").toPath(), new byte[3072]);
		Files.write(new File(images, "b.jpg").toPath(), new byte[2048]);

		Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
		// The size is worked out after the screen opens, so the test waits until the text reads
		// 5.00KB rather than reading it once.
		Steps.until("the cache's size", () -> "5.00KB".equals(text(setting, R.id.cacheSizeView)));
		setting.findViewById(R.id.clearCacheLayout).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Clearing happens only after the positive button of the confirmation is pressed.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Steps.until("the clearing", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		// After clearing, the shown size is 0B.
		assertEquals("0B", text(setting, R.id.cacheSizeView));
		assertFalse(new File(images, "a.jpg").exists() || new File(images, "b.jpg").exists());
	}

	@Test
	public void signingOutForgetsTheUser() throws Exception {
		User user = SignedIn.user(PHONE);
		Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
		assertEquals(user.getNickName(), text(setting, R.id.userNameView));
		assertEquals(View.VISIBLE, setting.findViewById(R.id.logoutBt).getVisibility());

		setting.findViewById(R.id.logoutBt).performClick();
		// Sign-out is confirmed through a custom dialog's confirmBt, not an AlertDialog button.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirmBt).performClick();
		assertFalse(users.isLogin());
		assertNull(users.getUser());
		// Signing out also deletes the user's cache file.
		assertFalse(new File(User.CACHE_FILE_PATH).exists());
		assertEquals("点击登录", text(setting, R.id.userNameView));
		assertEquals(View.GONE, setting.findViewById(R.id.logoutBt).getVisibility());
	}

	@Test
	public void feedbackIsSentWithTheDeviceDetails() throws Exception {
		Feedback feedback = openFeedback();
		type(feedback, "收音机有时没有声音", "me@example.com");
		feedback.findViewById(R.id.submitBt).performClick();
		Steps.until("the answer", () -> ShadowToast.getTextOfLatestToast() != null);

		assertEquals("感谢您的反馈，我们会尽快处理", ShadowToast.getTextOfLatestToast());
		// After sending, the content box is cleared.
		assertEquals("", text(feedback, R.id.contentView));
		List<Map<String, String>> sent = Backend.received("/feedback/add");
		assertEquals(1, sent.size());
		String content = sent.get(0).get("content");
		// The content sent begins with the typed text on its first line, followed by device
		// details such as model, resolution, system version and network.
		assertEquals("收音机有时没有声音", content.substring(0, content.indexOf('\n')));
		assertTrue(content.contains("设备型号:") && content.contains("分辨率:") && content.contains("系统版本:")
				&& content.contains("使用网络:"));
		assertEquals("me@example.com", sent.get(0).get("email"));
		assertEquals("Android", sent.get(0).get("source"));
	}

	@Test
	public void feedbackTheServerRefusesIsKept() throws Exception {
		Feedback feedback = openFeedback();
		type(feedback, "收音机有时没有声音", "not an address");
		feedback.findViewById(R.id.submitBt).performClick();
		Steps.until("the answer", () -> ShadowToast.getTextOfLatestToast() != null);

		// A contact that is neither an email nor a phone is refused with this toast, and the typed
		// content is kept.
		assertEquals("请输入正确的邮箱或电话", ShadowToast.getTextOfLatestToast());
		assertEquals("收音机有时没有声音", text(feedback, R.id.contentView));
		// The submit button stays clickable, so the form can be sent again.
		assertTrue(feedback.findViewById(R.id.submitBt).isClickable());
	}

	/** Opens settings and taps its feedback row, as a person reaches the form. */
	private static Feedback openFeedback() {
		Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
		setting.findViewById(R.id.feedbackLayout).performClick();
		// Feedback is built from the intent the settings row actually started.
		return Robolectric.buildActivity(Feedback.class, shadowOf(setting).getNextStartedActivity()).setup().get();
	}

	private static void type(Feedback feedback, String content, String contact) {
		((EditText) feedback.findViewById(R.id.contentView)).setText(content);
		((EditText) feedback.findViewById(R.id.contactView)).setText(contact);
		// Clears earlier toasts, so the wait for a non-null toast after submitting sees only the
		// form's answer.
		ShadowToast.reset();
	}

	private static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
