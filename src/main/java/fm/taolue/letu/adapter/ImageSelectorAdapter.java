/*
 * Backs a photo-picker grid of image files, with each cell a third of the screen width and an
 * optional camera cell at position 0. Each photo cell loads a thumbnail asynchronously, shows a
 * select toggle and darkens when chosen. Selections are kept as absolute paths in selectedImages,
 * capped at MAX_SELECTED_NUM minus the count chosen beforehand, and each accepted toggle is
 * reported to SelectedPicClickListener with the whole list. Tapping a photo opens GalleryActivity
 * at that photo, and tapping the camera cell calls CameraBtnClickListener.
 */
package fm.taolue.letu.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import fm.taolue.letu.R;
import fm.taolue.letu.activity.ImageSelectorActivity;
import fm.taolue.letu.album.GalleryActivity;
import fm.taolue.letu.album.MyImageLoader;

import java.io.File;
import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class ImageSelectorAdapter extends ListAdapter<File> {

	public static final int MAX_SELECTED_NUM = 9;
	private static final String PREFIX_PATH = "file:/";
	private ImageLoader imageLoader;
	private boolean hasCamera;
	private CameraBtnClickListener cameraBtnClickListener;
	private int screenWidth;
	/**
	 * Paths of the photos chosen in this adapter. A path is added only when contains finds no
	 * equal string, so the same file is not listed twice.
	 */
	private List<String> selectedImages = new LinkedList<String>();
	private SelectedPicClickListener selectedPicClickListener;
	/**
	 * Number of photos already chosen before this screen; it lowers the cap on how many more can
	 * be picked here.
	 */
	private int selectedNum;

	public ImageSelectorAdapter(Context context, List<File> imageList,
			int screenWidth, ImageLoader imageLoader, boolean hasCamera, int selectedNum) {
		super(context);
		setList(imageList);
		this.screenWidth = screenWidth;
		this.imageLoader = imageLoader;
		this.hasCamera = hasCamera;
		this.selectedNum = selectedNum;
	}

	public interface CameraBtnClickListener {
		void onCameraClickListener();
	}
	
	public interface SelectedPicClickListener {
		void onSelectedPicClickListener(int position, List<String> selectedImages);
	}
	
	public void setCameraBtnClickListener(
			CameraBtnClickListener cameraBtnClickListener) {
		this.cameraBtnClickListener = cameraBtnClickListener;
	}

	public void setSelectedPicClickListener(
			SelectedPicClickListener selectedPicClickListener) {
		this.selectedPicClickListener = selectedPicClickListener;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.image_selector_item,
					null);
			new ViewHolder(convertView);
		}
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		// Each cell is a third of the screen width, e.g. 1080 px gives 360 px.
		int width = screenWidth / 3;
		ViewGroup.LayoutParams lp = viewHolder.imageView.getLayoutParams();
		lp.width = width;
		viewHolder.imageView.setLayoutParams(lp);
		// A recycled cell may have been the camera cell, so the toggle is shown again and the
		// camera touch listener cleared before binding.
		viewHolder.imageSelectBtn.setVisibility(View.VISIBLE);
		viewHolder.imageView.setOnTouchListener(null);
		
		// With a camera, position 0 is the camera button and shows neither a photo nor a toggle;
		// the file list holds an entry at index 0 for it.
		if (hasCamera && position == 0) {
			viewHolder.imageSelectBtn.setVisibility(View.GONE);
			viewHolder.imageView.setImageResource(R.drawable.button_photograph);
			viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					cameraBtnClickListener.onCameraClickListener();
				}
			});
			
			viewHolder.imageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                        	Animation downAnimation = AnimationUtils.loadAnimation(context, R.anim.image_alpha_down);
                        	v.startAnimation(downAnimation);
                            break;
                        case MotionEvent.ACTION_UP:
                        	Animation upAnimation = AnimationUtils.loadAnimation(context, R.anim.image_alpha_up);
                        	v.startAnimation(upAnimation);
                            break;
                        case MotionEvent.ACTION_MOVE:
                        	Animation moveAnimation = AnimationUtils.loadAnimation(context, R.anim.image_alpha_move);
                        	v.startAnimation(moveAnimation);
                            break;
                    }
                    return false;
                }
			});
		} else {	

			String url = getItem(position).getAbsolutePath();
			
			// The placeholder is set before the asynchronous load so a recycled cell does not show
			// the previous photo meanwhile.
			viewHolder.imageView
					.setImageResource(R.drawable.default_photo);
			
			
			MyImageLoader.getInstance(3, 2).loadImage(
					url,
					viewHolder.imageView);

			// The toggle icon and the dark tint are rebound from selectedImages on every bind,
			// since the same views are reused for other photos.
			if (selectedImages.contains(getItem(position).getAbsolutePath())) {
				viewHolder.imageSelectBtn
						.setImageResource(R.drawable.button_add_choose);
				// An ARGB color with alpha 0x77 over black, so a selected photo appears dimmed.
				viewHolder.imageView.setColorFilter(Color.parseColor("#77000000"));
			} else {
				viewHolder.imageSelectBtn
						.setImageResource(R.drawable.button_add_new);
				viewHolder.imageView.setColorFilter(null);
			}

			viewHolder.imageSelectBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {					
					if (selectedImages.contains(getItem(position).getAbsolutePath())) {
						selectedImages.remove(getItem(position).getAbsolutePath());
						viewHolder.imageSelectBtn.setImageResource(R.drawable.button_add_new);
						viewHolder.imageView.setColorFilter(null);
					} else {
						// Cap check: with selectedNum 4 at most 5 more can be picked, and the
						// sixth tap shows a message through the hosting ImageSelectorActivity and
						// returns before the listener is called. The cast needs the context to be
						// that activity.
						if (selectedImages.size() == MAX_SELECTED_NUM - selectedNum) {
							((ImageSelectorActivity)context).showMsg("你最多只能选择" + (MAX_SELECTED_NUM - selectedNum) + "张照片");
							return ;
						} else {
							selectedImages.add(getItem(position).getAbsolutePath());
							viewHolder.imageSelectBtn.setImageResource(R.drawable.button_add_choose);
							viewHolder.imageView.setColorFilter(Color.parseColor("#77000000"));
						}
					}
					
					// Called after both adding and removing, so the listener must be set before a
					// toggle is tapped.
					selectedPicClickListener.onSelectedPicClickListener(position, selectedImages);
				}
			});

			viewHolder.imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// With a camera, the camera entry is dropped and the index shifted by one to
					// match the gallery list, e.g. tapped cell 4 opens photo 3.
					List<File> photos = getList();
					int pos = position;
					if (hasCamera) {
						photos.remove(0);
						pos--;
					}
					Intent intent = new Intent(context, GalleryActivity.class);
					intent.putExtra("photos", (Serializable) photos);
					intent.putExtra("position", pos);
					context.startActivity(intent);
				}
			});
		}

		
		return convertView;
	}

	/**
	 * Looks up the cell's two image views and stores itself as the cell's tag, which getView reads
	 * back.
	 */
	static class ViewHolder {
		private ImageView imageView;
		private ImageView imageSelectBtn;

		public ViewHolder(View convertView) {
			imageView = (ImageView) convertView
					.findViewById(R.id.imageSelectorView);
			imageSelectBtn = (ImageView) convertView
					.findViewById(R.id.imageSelectBtn);
			convertView.setTag(this);
		}
	}
}
