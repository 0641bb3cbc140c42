package fm.taolue.letu.album;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import fm.taolue.letu.R;
import fm.taolue.letu.activity.BaseFragmentActivity;
import fm.taolue.letu.widget.HackyViewPager;

import java.io.File;
import java.util.List;

public class ImagePagerActivity extends BaseFragmentActivity{
    /**
     * Intent extra keys: the index is the starting page (default 0), the URLs are a String[] and
     * the files a Serializable List<File>.
     */
    public static final String EXTRA_IMAGE_INDEX = "image_index";
    public static final String EXTRA_IMAGE_URLS = "image_urls";
    public static final String EXTRA_IMAGE_FILES = "image_files";

    /**
     * Set by the chat (ChattingListClickListener) as it opens a chat's pictures: whether the
     * picture's message is one to burn after reading (阅后即焚).
     */
    public static boolean isFireMsg;
	
    private static final String PREFIX_PATH = "file://";
    private static final String STATE_POSITION = "STATE_POSITION";

    private HackyViewPager mPager;
    private TextView indicator;
    private int pagerPosition;
    /**
     * Number of images; stays 0 when neither extra is present, which hides the indicator.
     */
    private int dataSize;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_pager);

        pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
        String[] urls = getIntent().getStringArrayExtra(EXTRA_IMAGE_URLS);
        @SuppressWarnings("unchecked")
		List<File> files = (List<File>) getIntent().getExtras().getSerializable(EXTRA_IMAGE_FILES);
		

        mPager = (HackyViewPager) findViewById(R.id.pager);
        ImagePagerAdapter mAdapter;
		// URLs are checked first, so the file list is ignored when both extras are given.
		if (urls != null) {
			mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), urls);
			mPager.setAdapter(mAdapter);
			dataSize = urls.length;
		} else if (files != null) {
			ImageFilePagerAdapter mImageFilePagerAdapter = new ImageFilePagerAdapter(
					getSupportFragmentManager(), files);
			mPager.setAdapter(mImageFilePagerAdapter);
			dataSize = files.size();
		}
        
        indicator = (TextView) findViewById(R.id.indicator);
        // With 0 or 1 image the indicator is hidden and no page listener is registered, so nothing
        // updates it.
        if(dataSize < 2){
        	indicator.setVisibility(View.GONE);
        } else{
        	CharSequence text = getString(R.string.viewpager_indicator, 1, mPager.getAdapter().getCount());
        	indicator.setText(text);
        	mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
        		
    			@Override
    			public void onPageSelected(int arg0) {
    				// arg0 is zero-based, so the third of five pages formats the string with 3 and
    				// 5.
    				CharSequence text = getString(R.string.viewpager_indicator, arg0 + 1, mPager.getAdapter().getCount());
    				indicator.setText(text);
    			}
    			
    			@Override
    			public void onPageScrolled(int arg0, float arg1, int arg2) {
    			}
    			
    			@Override
    			public void onPageScrollStateChanged(int arg0) {
    			}
    		});
        }
		

        // A saved position overrides the intent index, so recreation (e.g. rotation) returns to
        // the page the user was on rather than the first one opened.
        if (savedInstanceState != null) {
            pagerPosition = savedInstanceState.getInt(STATE_POSITION);
        }

        mPager.setCurrentItem(pagerPosition);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the visible page for onCreate to read back from savedInstanceState.
        outState.putInt(STATE_POSITION, mPager.getCurrentItem());
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		// The back key is consumed (true is returned) so the default back handling does not also
		// run; on Lollipop and later the exit uses the activity transition.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(Build.VERSION.SDK_INT  >= Build.VERSION_CODES.LOLLIPOP){
				finishAfterTransition();
			}else{
			    finishActivity();
			}
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		
		return ret;
	};

    /**
     * Pages over local files; FragmentStatePagerAdapter keeps only nearby fragments and saves the
     * state of the others.
     */
    private class ImageFilePagerAdapter extends FragmentStatePagerAdapter {

		List<File> fileList;
		
		public ImageFilePagerAdapter(FragmentManager fm,List<File> files) {
			super(fm);
			this.fileList = files;
		}
		
		@Override
		public android.support.v4.app.Fragment getItem(int position) {
			String url = PREFIX_PATH + fileList.get(position).getAbsolutePath();
			return ImageDetailFragment.newInstance(url);
		}
		
		@Override
		public int getCount() {
			return fileList.size();
		}
    	
    }

    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public String[] fileList;

        public ImagePagerAdapter(FragmentManager fm, String[] fileList) {
            super(fm);
            this.fileList = fileList;
        }

        @Override
        public int getCount() {
            // A null array counts as zero pages instead of failing.
            return fileList == null ? 0 : fileList.length;
        }

        @Override
        public Fragment getItem(int position) {
            String url = fileList[position];
            return ImageDetailFragment.newInstance(url);
        }

    }

}
