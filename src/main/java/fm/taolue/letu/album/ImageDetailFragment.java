/*
 * Builds one pager page from its argument. newInstance stores the url and onCreate reads it back.
 * onCreateView inflates the PhotoView and the progress bar, and onActivityCreated starts the load,
 * showing and hiding the progress bar through the loader's callbacks.
 */
package fm.taolue.letu.album;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import fm.taolue.letu.R;
import fm.taolue.letu.fragment.BaseFragment;
import fm.taolue.letu.util.MyRadioApplication;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * One page of ImagePagerActivity: a single image, zoomable with PhotoView. The url is an http
 * address or a file: url. A tap on the image closes the pager.
 */
public class ImageDetailFragment extends BaseFragment {

	private static final String ARG_URL = "url";

	private String imageUrl;
	private PhotoView imageView;
	private ProgressBar progressBar;

	/**
	 * The url travels in the arguments bundle, which the framework keeps when it recreates the
	 * fragment, so a recreated page loads the same image.
	 */
	public static ImageDetailFragment newInstance(String imageUrl) {
		ImageDetailFragment fragment = new ImageDetailFragment();
		Bundle args = new Bundle();
		args.putString(ARG_URL, imageUrl);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments imageUrl stays null and is passed to displayImage as null.
		if (getArguments() != null) {
			imageUrl = getArguments().getString(ARG_URL);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
		imageView = (PhotoView) v.findViewById(R.id.image);
		progressBar = (ProgressBar) v.findViewById(R.id.loading);
		imageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

			@Override
			public void onPhotoTap(View view, float x, float y) {
				// The tap may arrive after the fragment has been detached, when getActivity
				// returns null.
				if (getActivity() != null) {
					getActivity().finish();
				}
			}
		});
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so imageView and progressBar are already set.
		imageLoader.displayImage(imageUrl, imageView, MyRadioApplication.getInstance().getDisplayImageOptions(),
				new SimpleImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						progressBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						// Failure and cancellation hide the progress bar too, so it never stays
						// spinning over a finished or abandoned load.
						progressBar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						progressBar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						progressBar.setVisibility(View.GONE);
					}
				});
	}
}
