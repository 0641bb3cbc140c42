/*
 * Runs the first-run guide: a ViewPager fed by GuidePagerAdapter shows one inflated page per entry
 * of the image and text arrays. Every page change goes through showPage, which moves the
 * PositionBar and shows the enter button on the last page only. The enter button stores the seen
 * flag, then starts the screen chosen from the stored app mode and finishes the guide.
 */
package fm.taolue.letu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import fm.taolue.letu.R;
import fm.taolue.letu.drivingmode.CarDriveMode;
import fm.taolue.letu.drivingmode.ModelEnum;
import fm.taolue.letu.factory.PreferenceUtilsFactory;
import fm.taolue.letu.widget.PositionBar;

/**
 * First-run guide opened by Start: a few pages the user swipes through. The button on the last page
 * marks the guide as seen (Start reads "guide_activity" and shows the guide again unless it is
 * "false") and opens the screen Start would have opened.
 */
public class GuideActivity extends Activity implements View.OnClickListener {

	private final static String GUIDE_ACTIVITY_KEY = "guide_activity";
	/**
	 * PAGE_IMAGES and PAGE_TEXTS are read by the same index, and the page count comes from
	 * PAGE_IMAGES, so PAGE_TEXTS needs at least as many entries; adding a page means adding to
	 * both.
	 */
	private final static int[] PAGE_IMAGES = { R.drawable.guide_page1, R.drawable.guide_page2, R.drawable.guide_page3 };
	private final static int[] PAGE_TEXTS = { R.string.guide_page1, R.string.guide_page2, R.string.guide_page3 };

	private ViewPager viewPager;
	private PositionBar positionBar;
	private Button enterBt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_activity);
		viewPager = (ViewPager) findViewById(R.id.guidePager);
		positionBar = (PositionBar) findViewById(R.id.positionBar);
		enterBt = (Button) findViewById(R.id.enterBt);
		enterBt.setOnClickListener(this);

		viewPager.setAdapter(new GuidePagerAdapter());
		positionBar.setPageCount(PAGE_IMAGES.length);
		// The listener does not fire for the page shown at start, so page 0 is set up by hand.
		// With a single page the button shows at once, since 0 equals the length minus one.
		showPage(0);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * The enter button shows only on the last page.
	 */
	private void showPage(int position) {
		positionBar.setCurrentPage(position);
		enterBt.setVisibility(position == PAGE_IMAGES.length - 1 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.enterBt:
			// Stored before the next screen starts. The value is the string "false", not a
			// boolean, because Start reads it as a string.
			PreferenceUtilsFactory.getPreferenceUtilsInstance(this).saveStr(GUIDE_ACTIVITY_KEY, "false");
			startNextActivity();
			break;
		default:
			break;
		}
	}

	/**
	 * Same choice as Start: the stored app mode decides, and with none the user picks a mode. The
	 * next screen reads the data Start cached.
	 */
	private void startNextActivity() {
		// A missing "app_model" reads as NONE and leads to ModelSelect. The stored int is an
		// ordinal, so reordering ModelEnum would change which screen a stored value opens.
		int modelEnum = PreferenceUtilsFactory.getPreferenceUtilsInstance(this).getInt("app_model", ModelEnum.NONE.ordinal());
		Intent intent;
		if (modelEnum == ModelEnum.CAR_DRIVE_MODEL.ordinal()) {
			intent = new Intent(this, CarDriveMode.class);
		} else if (modelEnum == ModelEnum.NORMAL_MODEL.ordinal()) {
			intent = new Intent(this, Home.class);
		} else {
			intent = new Intent(this, ModelSelect.class);
		}
		startActivity(intent);
		overridePendingTransition(R.anim.in, R.anim.out);
		// Finished after the next screen is started, so pressing back there does not return to the
		// guide.
		finish();
	}

	private class GuidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return PAGE_IMAGES.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Inflated with attachToRoot false and then added by hand, because instantiateItem
			// itself must put the page in the container. The page is also returned as its own key,
			// which isViewFromObject compares by identity.
			View page = LayoutInflater.from(GuideActivity.this).inflate(R.layout.guide_page, container, false);
			ImageView imageView = (ImageView) page.findViewById(R.id.guideImage);
			TextView textView = (TextView) page.findViewById(R.id.guideText);
			imageView.setImageResource(PAGE_IMAGES[position]);
			textView.setText(PAGE_TEXTS[position]);
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
