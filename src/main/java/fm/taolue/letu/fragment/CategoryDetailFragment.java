/*
 * Shows one track of a category as a page with a square cover. The factory stores the category
 * name, track list and index in the arguments, and onCreate reads them back and works out the
 * cover size from the screen width. onCreateView gives that size to the cover, shadow, info and
 * control layers and fills in the texts. It then loads the cover image in the background while a
 * spinner shows.
 */
package fm.taolue.letu.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import fm.taolue.letu.R;
import fm.taolue.letu.object.Track;

import java.io.Serializable;
import java.util.List;

import org.cylenor.sdk.device.Device;

public class CategoryDetailFragment extends BaseFragment {

	private int position;
	private String categoryName;
	private List<Track> trackList;
	private ImageView coverView, shadowView;
	private FrameLayout.LayoutParams params;
	/**
	 * Caches each cover in memory and on disk and clears the view before each load. IN_SAMPLE_INT
	 * subsamples the decoded bitmap by an integer factor to fit the view.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.resetViewBeforeLoading(true).cacheInMemory(true)
			.cacheOnDisk(true).resetViewBeforeLoading(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.build();

	private FrameLayout parentLayout;

	/**
	 * The list is stored with a Serializable cast, so the List passed in must implement
	 * Serializable or the cast throws ClassCastException.
	 */
	public static CategoryDetailFragment newInstance(String categoryName, List<Track> trackList, int position) {
		CategoryDetailFragment f = new CategoryDetailFragment();
		Bundle args = new Bundle();
		args.putInt("position", position);
		args.putString("categoryName", categoryName);
		args.putSerializable("data", (Serializable) trackList);
		f.setArguments(args);
		return f;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// With no arguments the fields keep their defaults: position 0 and a null list.
		// onCreateView then returns the layout unfilled.
		if (getArguments() != null) {
			position = getArguments().getInt("position");
			categoryName = getArguments().getString("categoryName");
			trackList = (List<Track>) getArguments().getSerializable("data");
		}

		int screenWidth = Device.getDisplayWidth(getActivity());
		// The cover takes 425/640 of the screen width and is square. For example, 1080 * 425 / 640
		// is 717 after integer division, giving a 717x717 cover.
		int coverWidth = screenWidth * 425 / 640;
		int coverHeight = coverWidth;
		params = new FrameLayout.LayoutParams(coverWidth, coverHeight);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.track, container, false);

		// position must be a valid index into trackList, or get throws IndexOutOfBoundsException.
		if (trackList != null && trackList.size() > 0) {
			coverView = (ImageView) v.findViewById(R.id.coverView);
			coverView.setLayoutParams(params);
			shadowView = (ImageView) v.findViewById(R.id.shadowView);
			shadowView.setLayoutParams(params);
			// Sets the shadow to 70% opacity through nineoldandroids' ViewHelper, so the code
			// works where View.setAlpha is missing.
			ViewHelper.setAlpha(shadowView, 0.7F);
			TextView categoryView = (TextView) v.findViewById(R.id.categoryView);
			TextView nameView = (TextView) v.findViewById(R.id.nameView);
			final ProgressBar loading = (ProgressBar) v.findViewById(R.id.loading);
			parentLayout = (FrameLayout) v.findViewById(R.id.parentLayout);
			RelativeLayout infoLayout = (RelativeLayout) v.findViewById(R.id.infoLayout);
			infoLayout.setLayoutParams(params);
			RelativeLayout controlLayout = (RelativeLayout) v.findViewById(R.id.controlLayout);
			controlLayout.setLayoutParams(params);

			categoryView.setText(categoryName);
			nameView.setText(trackList.get(position).getName());
			// The spinner shows when loading starts and hides again on either failure or
			// completion.
			imageLoader.displayImage(trackList.get(position).getCoverUrl(), coverView, options, new SimpleImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
					loading.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					loading.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					loading.setVisibility(View.GONE);
				}
			});
		}

		return v;
	}

	/**
	 * Returns null until onCreateView has run with a non-empty track list; the same holds for
	 * getShadowView.
	 */
	public FrameLayout getParentLayout() {
		return parentLayout;
	}

	public ImageView getShadowView() {
		return shadowView;
	}
}
