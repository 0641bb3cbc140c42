/*
 * Checks that the app's start logs the signed-in user into the Yuntongxun IM. The test waits for
 * the connection, then compares the connect state and the client user's member id, and finally
 * asks ECDevice for that user's online state.
 */
package fm.taolue.letu.ytxcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.yuntongxun.ecsdk.ECDevice;

import fm.taolue.letu.SignedIn;
import fm.taolue.letu.StartApp;
import fm.taolue.letu.Steps;
import fm.taolue.letu.Talk;
import fm.taolue.letu.im.common.CCPAppManager;
import fm.taolue.letu.user.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/** The IM sign-in: the app's start signs the signed-in user in to the Yuntongxun stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SDKCoreHelperTest {

	@Test
	public void theAppsStartSignsTheSignedInUserInToTheIm() throws Exception {
		Backend.start();
		User me = SignedIn.user("13800005701");

		StartApp.runStart();
		Steps.until("the IM sign-in", Talk::imConnected);

		assertEquals(ECDevice.ECConnectState.CONNECT_SUCCESS, SDKCoreHelper.getConnectState());
		assertEquals(me.getMemberId(), CCPAppManager.getClientUser().getMemberId());
		// online[0] marks that the callback ran and online[1] holds its answer; Steps.until waits
		// on the first before the second is asserted.
		boolean[] online = new boolean[2];
		ECDevice.getUserState(me.getMemberId(), (error, state) -> {
			online[0] = true;
			online[1] = state.isOnline();
		});
		Steps.until("the user's state", () -> online[0]);
		assertTrue(online[1]);
	}
}
