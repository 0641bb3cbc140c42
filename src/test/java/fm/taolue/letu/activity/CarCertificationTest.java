package fm.taolue.letu.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import fm.taolue.letu.Journey;
import fm.taolue.letu.R;
import fm.taolue.letu.Screens;
import fm.taolue.letu.SignedIn;
import fm.taolue.letu.StartApp;
import fm.taolue.letu.Steps;
import fm.taolue.letu.user.User;
import fm.taolue.letu.widget.SideBar;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Car certification: the car's brand and model, chosen from the server's lists, and the certification sent. */
@RunWith(RobolectricTestRunner.class)
public class CarCertificationTest {

	@Before
	public void setUp() {
		Steps.fresh();
	}

	@Test
	public void theCarsBrandAndModelArePicked() throws Exception {
		Activity certify = StartApp.open(new Intent(RuntimeEnvironment.getApplication(), CarAuthenticateNew.class));
		certify.findViewById(R.id.model_layout).performClick();
		// The queued request shows where the model row leads, and its intent is later the key for
		// the reply.
		ShadowActivity.IntentForResult toBrands = shadowOf(certify).getNextStartedActivityForResult();
		assertEquals(CarBrand.class.getName(), toBrands.intent.getComponent().getClassName());

		Activity brands = StartApp.open(toBrands.intent);
		ListView brandList = brands.findViewById(R.id.brand_list);
		Steps.until("the brands", () -> brandList.getAdapter() != null && brandList.getAdapter().getCount() > 0);
		assertEquals(Arrays.asList("奥迪", "宝马", "本田", "比亚迪", "大众", "丰田", "吉利", "日产"), Screens.rows(brandList, R.id.name));
		// The side bar holds each first letter once; touching one goes to its first brand.
		SideBar sideBar = brands.findViewById(R.id.sideBar);
		assertArrayEquals(new String[] {"A", "B", "D", "F", "J", "R"}, sideBar.getWords());
		// Six letters split the side bar into equal bands; F is index 3, so its band's centre lies
		// at 3.5 / 6 of the height.
		float letterF = sideBar.getHeight() * 3.5f / 6;
		sideBar.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, letterF, 0));
		// The brands are grouped by letter, and F's first brand is the sixth row, position 5.
		assertEquals(5, brandList.getSelectedItemPosition());

		// Position 1 is the second brand.
		brandList.performItemClick(null, 1, 0);
		ShadowActivity.IntentForResult toModels = shadowOf(brands).getNextStartedActivityForResult();
		assertEquals(CarModel.class.getName(), toModels.intent.getComponent().getClassName());
		Activity models = StartApp.open(toModels.intent);
		ListView modelList = models.findViewById(R.id.model_list);
		Steps.until("the models", () -> modelList.getAdapter() != null && modelList.getAdapter().getCount() > 0);
		assertEquals(Arrays.asList("3系", "X3"), Screens.rows(modelList, R.id.name));

		modelList.performItemClick(null, 1, 0);
		// Picking a model finishes CarModel at once with its result.
		assertTrue(models.isFinishing());
		// The model screen's result goes to the brand screen under the intent it was started with,
		// and the brand screen then finishes with both choices.
		shadowOf(brands).receiveResult(toModels.intent, shadowOf(models).getResultCode(), shadowOf(models).getResultIntent());
		assertTrue(brands.isFinishing());
		Intent chosen = shadowOf(brands).getResultIntent();
		assertEquals("宝马", chosen.getStringExtra(CarBrand.VALUE_CAR_BRAND));
		assertEquals("X3", chosen.getStringExtra(CarBrand.VALUE_CAR_MODEL));
		// The brand screen's combined result goes back to the form, which then shows the model.
		shadowOf(certify).receiveResult(toBrands.intent, shadowOf(brands).getResultCode(), chosen);
		assertEquals("X3", ((TextView) certify.findViewById(R.id.car_model)).getText().toString());
	}

	@Test
	public void theCarIsCertifiedWithItsLicencePhotoAndItsPlateCorrected() throws Exception {
		User user = SignedIn.user("13800138041");
		Activity certify = StartApp.open(new Intent(RuntimeEnvironment.getApplication(), CarAuthenticateNew.class));
		Intent chosen = new Intent().putExtra(CarBrand.VALUE_CAR_BRAND, "宝马").putExtra(CarBrand.VALUE_CAR_MODEL, "X3");
		certify.findViewById(R.id.model_layout).performClick();
		// The picker screens are skipped: the form's pending request gets a ready result with both
		// choices.
		shadowOf(certify).receiveResult(shadowOf(certify).getNextStartedActivityForResult().intent, CarBrand.CAR_BRAND_REQUEST, chosen);

		certify.findViewById(R.id.capital).performClick();
		// The plate-prefix sheet is the latest dialog; its content's first child is the grid, and
		// position 24 is tapped.
		ViewGroup sheet = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		((GridView) sheet.getChildAt(0)).performItemClick(null, 24, 0);
		assertEquals("沪", text(certify, R.id.capital));
		((EditText) certify.findViewById(R.id.frame_num)).setText("LBV3A5108GMG12345");
		((EditText) certify.findViewById(R.id.engine_num)).setText("N20B20A");
		certify.findViewById(R.id.date).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so 2 appears as the third month in the field.
		date.updateDate(2019, 2, 8);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// One idle round lets the dialog's callback fill the field.
		StartApp.idle();
		assertEquals("2019-03-08", text(certify, R.id.date));

		// The licence photo comes from the gallery.
		certify.findViewById(R.id.drive_img).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_Gallery).performClick();
		// The gallery choice starts a GET_CONTENT request, answered with the photo's file Uri.
		ShadowActivity.IntentForResult gallery = shadowOf(certify).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		shadowOf(certify).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
		// About a second of app time for the picked photo to load.
		Journey.settle();

		// A plate must start with a capital letter.
		((EditText) certify.findViewById(R.id.car_num)).setText("a12345");
		// A plate starting with a lowercase letter is refused with a toast before anything is
		// sent.
		certify.findViewById(R.id.commit).performClick();
		assertEquals("车牌号码格式不正确", ShadowToast.getTextOfLatestToast());
		((EditText) certify.findViewById(R.id.car_num)).setText("A12345");
		certify.findViewById(R.id.commit).performClick();
		// Up to about 6 s for the upload to finish and the screen to close.
		Steps.until("the certification sent", certify::isFinishing);
		assertEquals("提交成功，请等待审核", ShadowToast.getTextOfLatestToast());
		assertEquals("success", shadowOf(certify).getResultIntent().getStringExtra("result"));
		Map<String, Object> sent = Backend.certifications().get(Integer.valueOf(user.getMemberId()));
		assertEquals("宝马 X3", sent.get("carmodel"));
		// The sent licence joins the prefix picked from the sheet with the typed plate.
		assertEquals("沪A12345", sent.get("license"));
		assertEquals("LBV3A5108GMG12345", sent.get("frame"));
		assertEquals("N20B20A", sent.get("engine"));
		assertEquals("2019-03-08", sent.get("register"));
		assertTrue((Integer) sent.get("photoSize") > 0);

		// Later the car's page shows the certification waiting, and the plate can be corrected.
		Activity car = StartApp.open(new Intent(RuntimeEnvironment.getApplication(), CarAuthenticate.class));
		// The status comes from the server's record, so it is waited on.
		Steps.until("the certification", () -> text(car, R.id.authen_status).equals("认证中"));
		assertEquals("X3", text(car, R.id.car_model));
		assertEquals("沪A12345", text(car, R.id.car_num));
		((EditText) car.findViewById(R.id.car_num)).setText("沪A54321");
		// The save button shows only once the plate has been edited.
		assertEquals(View.VISIBLE, car.findViewById(R.id.save).getVisibility());
		car.findViewById(R.id.save).performClick();
		Steps.until("the correction sent", car::isFinishing);
		assertEquals("沪A54321", Backend.certifications().get(Integer.valueOf(user.getMemberId())).get("license"));
	}

	/** A photo of the driving licence on the storage card. */
	private static File photo() throws Exception {
		// 640 × 480 at JPEG quality 90, written to external storage so the app can read it through
		// a file Uri.
		File file = new File(Environment.getExternalStorageDirectory(), "licence.jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	private static String text(Activity screen, int id) {
		// The id must name a TextView on the screen, or the cast fails.
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
