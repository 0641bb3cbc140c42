package fm.taolue.letu;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECInitParams;
import com.yuntongxun.ecsdk.ECMeetingManager;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;

import fm.taolue.letu.user.User;
import fm.taolue.letu.ytxcore.SDKCoreHelper;

import java.net.URLEncoder;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * For the group-talk and chat job tests: a signed-in user whose app has started, which signs them
 * in to the Yuntongxun stand-in; and what other people do meanwhile, on the backend stand-in and
 * on the IM stand-in (which runs on this one device).
 */
public final class Talk {
	private static final String GROUPS = "http://api.groupradio.example/groupChatv2/";

	private Talk() {
	}

	/**
	 * Signs the phone in (SignedIn), then starts the app, whose start signs a signed-in user in to
	 * the IM stand-in (SDKCoreHelper); waits for that to be reported.
	 */
	public static User signedIn(String phone) throws Exception {
		User user = SignedIn.user(phone);
		// The returned intent is not opened; only the work Start sets off, the IM sign-in among
		// it, is needed.
		StartApp.runStart();
		Steps.until("the IM sign-in", Talk::imConnected);
		return user;
	}

	/** Whether SDKCoreHelper has reported a successful IM sign-in in this run of the app. */
	public static boolean imConnected() {
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			// A broadcast without the error extra reads -1 and does not count; only 200 marks
			// success.
			if (SDKCoreHelper.ACTION_SDK_CONNECT.equals(i.getAction()) && i.getIntExtra("error", -1) == 200) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Someone else's phone sends a text to the user: the IM stand-in is signed in as the sender for
	 * the sending, then as the user again.
	 */
	public static void messageFrom(String from, String to, String text) throws Exception {
		ECDevice.login(params(from));
		ECMessage msg = ECMessage.createECMessage(ECMessage.Type.TXT);
		msg.setTo(to);
		msg.setBody(new ECTextMessageBody(text));
		ECDevice.getECChatManager().sendMessage(msg, null);
		// Logging back in as the receiver before settling leaves the app connected when the
		// message arrives.
		ECDevice.login(params(to));
		Journey.settle();
	}

	private static ECInitParams params(String user) {
		ECInitParams p = ECInitParams.createParams();
		p.setUserid(user);
		// The key and token are the same for every user id.
		p.setAppKey("other-phone");
		p.setToken("other-phone");
		return p;
	}

	/**
	 * A group the creator made on their phone: its voice meeting in the IM stand-in and the group
	 * on the backend stand-in. Needs an IM sign-in (signedIn). Returns the group's id.
	 */
	public static String group(User creator, String title, String password, String label, double latitude,
			double longitude) throws Exception {
		// A one-slot array lets the callback hand out the meeting number, which a lambda could not
		// assign to a local.
		String[] meeting = new String[1];
		ECMeetingManager.ECCreateMeetingParams params = new ECMeetingManager.ECCreateMeetingParams.Builder()
				.setMeetingName(title).setMeetingPwd(password).create();
		ECDevice.getECMeetingManager().createMultiMeetingByType(params,
				ECMeetingManager.ECMeetingType.MEETING_MULTI_VOICE, (error, no) -> meeting[0] = no);
		// The group is posted only once the meeting exists, since its number goes to the backend
		// as confid.
		Steps.until("the group's meeting", () -> meeting[0] != null);
		// Title and label are URL-encoded; the password is sent as given, so it must hold only
		// characters safe in a form.
		JSONObject answer = new JSONObject(Steps.post(GROUPS + "createGroup", "token=" + creator.getToken()
				+ "&title=" + enc(title) + "&password=" + password + "&latitude=" + latitude + "&longitude="
				+ longitude + "&confid=" + meeting[0] + "&place=&label=" + enc(label) + "&description="));
		// The reply must carry groupid, or getString throws and the test fails.
		return answer.getString("groupid");
	}

	/** The member joins the group on their phone. */
	public static void join(User member, String groupId) throws Exception {
		Steps.post(GROUPS + "joinGroup", "id=" + groupId + "&token=" + member.getToken());
	}

	/** The person puts someone on their black list, on their phone. */
	public static void blacklist(User by, User whom) throws Exception {
		Steps.post("http://api.radio-app.example/socialv2/addBlack", "userid=" + by.getMemberId() + "&taruserid=" + whom.getMemberId());
	}

	private static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}
}
