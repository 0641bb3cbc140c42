/*
 * Walks the account screens one at a time with Robolectric's activity builder, handing results
 * between them by hand. Each intent a screen starts is taken from its shadow and built into the
 * next screen, and the result is fed back with receiveResult. Steps.until waits for the server's
 * asynchronous answers. Checks look at toasts, the stored user from UserUtils and requests the
 * backend recorded. Every test starts from Steps.fresh, and most seed the account with
 * SignedIn.user, whose password is SignedIn.PASSWORD.
 */
package fm.taolue.letu.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import fm.taolue.letu.R;
import fm.taolue.letu.SignedIn;
import fm.taolue.letu.Steps;
import fm.taolue.letu.activity.UserCenter;
import fm.taolue.letu.factory.UserUtilsFactory;
import fm.taolue.letu.user.User;
import fm.taolue.letu.user.UserUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** The account: signing in, registering, the password, the nickname, the profile and signing out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * Every test uses the same number; each starts from the state Steps.fresh gives.
	 */
	private static final String PHONE = "13800000601";
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Reads the stored sign-in state the screens write, so checks see what the app itself would.
	 */
	private final UserUtils users = UserUtilsFactory.getUserUtilsInstance(context);

	@Before
	public void setUp() {
		Steps.fresh();
	}

	@Test
	public void aWrongPasswordIsRefusedAndTheRightOneSignsIn() throws Exception {
		SignedIn.user(PHONE);
		// Signs out after seeding so the sign-in screen starts from a signed-out state.
		users.logout();

		SignInActivity screen = signIn(PHONE, "wrong12");
		assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		assertFalse(users.isLogin());
		// After a refusal the button is enabled again, so the right password can be tried on the
		// same screen.
		assertTrue(screen.findViewById(R.id.btn_Login_Si).isEnabled());

		((EditText) screen.findViewById(R.id.ed_Pwd_Si)).setText(SignedIn.PASSWORD);
		screen.findViewById(R.id.btn_Login_Si).performClick();
		// Sign-in answers asynchronously; the screen finishes only on success.
		Steps.until("the sign-in", screen::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		User user = (User) shadowOf(screen).getResultIntent().getSerializableExtra("user");
		assertEquals("用户" + PHONE, user.getNickName());
		assertTrue(users.isLogin());
		assertEquals(user.getToken(), users.getUser().getToken());
		// Only the MD5 of the password leaves the phone.
		assertEquals(MD5.stringToMD5(SignedIn.PASSWORD), Backend.received("/user/login").get(2).get("password"));
	}

	@Test
	public void registeringFromSignInChecksThePhoneAndSignsIn() throws Exception {
		SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
		((EditText) signIn.findViewById(R.id.ed_Phone_Si)).setText(PHONE);
		signIn.findViewById(R.id.tv_Register_Si).performClick();

		// The phone check is started for a result; its intent is built into the next screen here,
		// since nothing launches it.
		Intent verify = shadowOf(signIn).getNextStartedActivityForResult().intent;
		BindingPhoneActivity check = Robolectric.buildActivity(BindingPhoneActivity.class, verify).setup().get();
		assertEquals(PHONE, text(check, R.id.ed_Phone_Bp));
		check.findViewById(R.id.btn_Get_Code_Bp).performClick();
		Steps.until("the code", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) check.findViewById(R.id.ed_Code_Bp)).setText(Backend.lastCode(PHONE));
		check.findViewById(R.id.btn_Confirm_Bp).performClick();
		assertTrue(check.isFinishing());
		// Handing back the check's result is what makes sign-in start the registration form.
		shadowOf(signIn).receiveResult(verify, shadowOf(check).getResultCode(), shadowOf(check).getResultIntent());

		Intent form = shadowOf(signIn).getNextStartedActivityForResult().intent;
		assertEquals(RegisterAccountActivity.class.getName(), form.getComponent().getClassName());
		RegisterAccountActivity register = Robolectric.buildActivity(RegisterAccountActivity.class, form).setup().get();
		((EditText) register.findViewById(R.id.ed_NickName_Ra)).setText("新用户");
		((EditText) register.findViewById(R.id.ed_Pwd1_Ra)).setText("mypass1");
		((EditText) register.findViewById(R.id.ed_Pwd2_Ra)).setText("mypass1");
		register.findViewById(R.id.btn_Regist_Ra).performClick();
		Steps.until("the registration", register::isFinishing);
		// The registration's result, handed back, makes sign-in finish with RESULT_OK.
		shadowOf(signIn).receiveResult(form, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());

		assertTrue(signIn.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
		assertTrue(users.isLogin());
		assertEquals("新用户", users.getUser().getNickName());
		// The account is kept with its password.
		users.logout();
		// Signing in again with the new password shows the account was kept.
		assertTrue(signIn(PHONE, "mypass1").isFinishing());
		assertTrue(users.isLogin());
	}

	@Test
	public void aChangedPasswordSignsInAndTheOldOneNoLonger() throws Exception {
		SignedIn.user(PHONE);
		SelfDataActivity self = selfData(userCenter());
		self.findViewById(R.id.rl_Modify_Pwd).performClick();
		// The password screen is started without a result, so the plain next started intent is
		// used.
		ModifyPwdActivity modify = Robolectric.buildActivity(ModifyPwdActivity.class, shadowOf(self).getNextStartedActivity())
				.setup().get();
		((EditText) modify.findViewById(R.id.ed_Old_Pwd_Mp)).setText(SignedIn.PASSWORD);
		((EditText) modify.findViewById(R.id.ed_New_Pwd1_Mp)).setText("newpass9");
		((EditText) modify.findViewById(R.id.ed_New_Pwd2_Mp)).setText("newpass9");
		modify.findViewById(R.id.btn_confirm).performClick();
		Steps.until("the change", modify::isFinishing);
		assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());

		users.logout();
		// The old password is now refused, so this screen stays open with the error toast.
		assertFalse(signIn(PHONE, SignedIn.PASSWORD).isFinishing());
		assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
		assertTrue(signIn(PHONE, "newpass9").isFinishing());
		assertTrue(users.isLogin());
	}

	@Test
	public void aNewNicknameIsSavedAndShown() throws Exception {
		SignedIn.user(PHONE);
		UserCenter center = userCenter();
		SelfDataActivity self = selfData(center);
		self.findViewById(R.id.ll_nickName).performClick();
		Intent edit = shadowOf(self).getNextStartedActivityForResult().intent;
		ModifyNickName screen = Robolectric.buildActivity(ModifyNickName.class, edit).setup().get();
		assertEquals("用户" + PHONE, text(screen, R.id.ed_NickName));
		((EditText) screen.findViewById(R.id.ed_NickName)).setText("小明");
		screen.findViewById(R.id.tv_Save_nickName).performClick();
		Steps.until("the save", screen::isFinishing);
		// Handing back the result is what updates the nickname on the profile screen.
		shadowOf(self).receiveResult(edit, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

		assertEquals("小明", text(self, R.id.tv_NickName_Sd));
		// The user center reloads the member info, which the server now gives with the new name.
		Steps.until("the user center's name", () -> "小明".equals(text(center, R.id.userNameView)));
		assertEquals("小明", users.getUser().getNickName());
	}

	@Test
	public void theProfileShowsTheAccountAndSignsOut() throws Exception {
		SignedIn.user(PHONE);
		UserCenter center = userCenter();
		SelfDataActivity self = selfData(center);
		assertEquals("用户" + PHONE, text(self, R.id.tv_NickName_Sd));
		assertEquals(PHONE, text(self, R.id.tv_Binding_State));
		assertTrue(self.findViewById(R.id.rl_Modify_Pwd).isEnabled());

		self.findViewById(R.id.btn_Exit_Login).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.leftBt).performClick();
		Steps.until("the sign-out", self::isFinishing);
		assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
		// Exactly one logout request, so signing out calls the server once.
		assertEquals(1, Backend.received("/memberapi/mblogout").size());
		Steps.until("the user center signed out", () -> "点击登录".equals(text(center, R.id.userNameView)));
		assertFalse(users.isLogin());
	}

	/** Types the phone and password on a new sign-in screen, taps sign-in and waits for its answer. */
	private static SignInActivity signIn(String phone, String password) throws Exception {
		// Clears earlier toasts so the wait below cannot end on one from a previous step.
		ShadowToast.reset();
		SignInActivity screen = Robolectric.buildActivity(SignInActivity.class).setup().get();
		((EditText) screen.findViewById(R.id.ed_Phone_Si)).setText(phone);
		((EditText) screen.findViewById(R.id.ed_Pwd_Si)).setText(password);
		screen.findViewById(R.id.btn_Login_Si).performClick();
		// The wait ends on either outcome: a finished screen on success, a toast on refusal;
		// callers tell which from isFinishing.
		Steps.until("the sign-in's answer", () -> screen.isFinishing() || ShadowToast.shownToastCount() > 0);
		return screen;
	}

	private static UserCenter userCenter() throws Exception {
		// Counts earlier requests so the wait is for this screen's own request, not an older one.
		int asked = Backend.received("/memberapi/mbgetinfo").size();
		UserCenter center = Robolectric.buildActivity(UserCenter.class).setup().get();
		Steps.until("the member info", () -> Backend.received("/memberapi/mbgetinfo").size() > asked);
		return center;
	}

	/** Taps the signed-in name on the user center and opens the profile it starts. */
	private static SelfDataActivity selfData(UserCenter center) {
		center.findViewById(R.id.userNameView).performClick();
		Intent intent = shadowOf(center).getNextStartedActivityForResult().intent;
		// Fails at once if tapping the name started nothing.
		assertNotNull(intent);
		return Robolectric.buildActivity(SelfDataActivity.class, intent).setup().get();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
