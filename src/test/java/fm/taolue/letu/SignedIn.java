package fm.taolue.letu;

import android.content.Context;
import android.widget.EditText;

import fm.taolue.letu.factory.UserUtilsFactory;
import fm.taolue.letu.my.MD5;
import fm.taolue.letu.my.SignInActivity;
import fm.taolue.letu.user.User;

import java.net.URLEncoder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/**
 * For jobs that need a signed-in user: an account registered on the backend stand-in, signed in
 * through the app's own sign-in screen.
 */
public class SignedIn {
	public static final String PASSWORD = "secret1";

	/**
	 * Registers the phone (once per backend run) and signs it in; returns the signed-in user.
	 */
	public static User user(String phone) throws Exception {
		Backend.start();
		Steps.post("http://api.radio.example/memberapi/mbsendcode", "mobile=" + phone);
		String password = MD5.stringToMD5(PASSWORD);
		Steps.post("http://api.radio.example/memberapi/mbregister", "nickname=" + URLEncoder.encode("用户" + phone, "UTF-8")
				+ "&mobile=" + phone + "&password=" + password + "&password2=" + password
				+ "&validate=" + Backend.lastCode(phone) + "&invitecode=");
		SignInActivity screen = Robolectric.buildActivity(SignInActivity.class).setup().get();
		((EditText) screen.findViewById(R.id.ed_Phone_Si)).setText(phone);
		((EditText) screen.findViewById(R.id.ed_Pwd_Si)).setText(PASSWORD);
		screen.findViewById(R.id.btn_Login_Si).performClick();
		Context context = RuntimeEnvironment.getApplication();
		// Up to 100 rounds, about 5 s of app time, for the screen to finish after signing in.
		for (int i = 0; i < 100 && !screen.isFinishing(); i++) {
			StartApp.idle();
		}
		// The user is read from the app's own store, so null means the sign-in never completed.
		User user = UserUtilsFactory.getUserUtilsInstance(context).getUser();
		if (user == null) {
			throw new IllegalStateException("sign-in failed for " + phone);
		}
		return user;
	}
}
