/*
 * Binds a list of image URL strings to grid cells and opens a full-screen pager or a post detail
 * page when a cell is tapped. Each cell is sized from maxWidth: a square third-width cell when the
 * post has several pictures, or a half-width cell of free height bounded by maxWidth when it has
 * one. A cell with a URL opens ImagePagerActivity over the non-empty entries of pics, starting at
 * the tapped picture. An empty cell opens CarCirclePostDetail with a link built from the post id
 * and userId. Only the second constructor supplies that post and user id.
 */
package fm.taolue.letu.social;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import fm.taolue.letu.R;
import fm.taolue.letu.adapter.ListAdapter;
import fm.taolue.letu.album.ImagePagerActivity;
import fm.taolue.letu.carcircle.CarCirclePostDetail;
import fm.taolue.letu.util.MyRadioApplication;

import java.util.ArrayList;
import java.util.List;

public class SocialImageAdapter extends ListAdapter<String> {
	private ImageLoader imageLoader;
	/**
	 * Full URL list handed to the pager; the tapped position is used as an index into it, so it is
	 * expected to line up with the adapter's items.
	 */
	private List<String> pics;
	/**
	 * Available width in pixels from which every cell size is derived.
	 */
	private int maxWidth;
	private boolean isMutiPics;
	private fm.taolue.letu.carcircle.PostObject postObject;
	private String userId;

	public SocialImageAdapter(Context context, List<String> list,
			List<String> picsArray, ImageLoader imageLoader, int width,
			boolean ismutiPics) {
		super(context);
		setList(list);
		this.imageLoader = imageLoader;
		this.maxWidth = width;
		this.pics = picsArray;
		this.isMutiPics = ismutiPics;
	}

	public SocialImageAdapter(Context context, List<String> list,
			List<String> picsArray, ImageLoader imageLoader, int width,
			boolean ismutiPics, fm.taolue.letu.carcircle.PostObject postObject, String value) {
		super(context);
		setList(list);
		this.imageLoader = imageLoader;
		this.maxWidth = width;
		this.pics = picsArray;
		this.isMutiPics = ismutiPics;
		this.postObject = postObject;
		this.userId = value;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.social_gridview_item,
					null);
			// The holder stores itself as the view's tag, so it needs no assignment here and is
			// read back below for both new and recycled views.
			new ViewHolder(convertView);
		}
		final ViewHolder holder = (ViewHolder) convertView.getTag();
		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) holder.pic.getLayoutParams();
		if (isMutiPics) {
			// Three cells per row less a margin, e.g. maxWidth 1080 gives 1080 / 3 - 9 = 351 px
			// square cells.
			param.width = maxWidth / 3 - 9;
			param.height = maxWidth / 3 - 9;
		} else {
			// Single picture: e.g. maxWidth 1080 gives a 540 px wide cell whose height follows the
			// image, capped at 1080 in both directions.
			param.width = maxWidth / 2;
			param.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			holder.pic.setMaxWidth(maxWidth);
			holder.pic.setMaxHeight(maxWidth);
		}
		holder.pic.setLayoutParams(param);
		// An empty URL shows the placeholder drawable, which also clears an image left on a
		// recycled cell.
		if (!TextUtils.isEmpty(getItem(position))) {
			imageLoader.displayImage(getItem(position), holder.pic, MyRadioApplication.getInstance().getDisplayImageOptions());
		} else {
			holder.pic.setImageResource(R.drawable.bg_while);
		}
		holder.pic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(getItem(position))) {
					// drop empty entries before handing the urls to the pager
					List<String> urlList = new ArrayList<String>(pics);
					// index follows the tapped entry as empties are removed: for pics ["a", "",
					// "b"] and position 2, removing slot 1 moves index to 1, so the pager gets
					// ["a", "b"] and opens on "b".
					int index = position;
					for (int i = 0; i < urlList.size(); i++) {
						if (urlList.get(i).equals("")) {
							urlList.remove(i);
							if (i < index) {
								index--;
							}
							// Re-checks slot i, which now holds the element that slid down;
							// without this, the second of two adjacent empty entries would be
							// kept.
							i--;
						}
					}
					String[] urls = urlList.toArray(new String[urlList.size()]);
					Intent intent = new Intent(context, ImagePagerActivity.class);
					intent.putExtra("image_urls", urls);
					intent.putExtra("image_index",
							index);
					// The shared-element transition needs API 21 or higher and casts context to
					// Activity, so this path needs an Activity context.
					if(Build.VERSION.SDK_INT>= 21){
						View v1 = holder.pic;
						String transitionName = context.getString(R.string.photo_transition);
						ActivityOptions options =
								ActivityOptions
										.makeSceneTransitionAnimation((Activity)context, v1, transitionName);
						context.startActivity(intent, options.toBundle());
					} else {
						context.startActivity(intent);
					}
				} else {
					// The empty-cell tap uses the post and user id from the second constructor to
					// build the detail page link.
					String id = postObject.getId();
					String link = "http://ad.example/apisocial/comment?id="
							+ id + "&from=Android&userid=" + userId;
					Intent intent = new Intent(context,
							CarCirclePostDetail.class);
					intent.putExtra("link", link);
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	public static class ViewHolder {
		private ImageView pic;

		public ViewHolder(View convertView) {
			pic = (ImageView) convertView.findViewById(R.id.pic);
			convertView.setTag(this);
		}
	}
}
