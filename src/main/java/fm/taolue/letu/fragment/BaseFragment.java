/*
 * Gives every fragment subclass the shared ImageLoader singleton for loading cover images.
 */
package fm.taolue.letu.fragment;

import android.support.v4.app.Fragment;

import com.nostra13.universalimageloader.core.ImageLoader;

public class BaseFragment extends Fragment {
	protected ImageLoader imageLoader = ImageLoader.getInstance();
}
