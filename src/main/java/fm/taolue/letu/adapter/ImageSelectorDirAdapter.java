/*
 * Backs the list of image folders in the picker: each row shows the folder's first image as a
 * cover, its name, its image count and a marker on the row whose index equals selectedItem.
 */
package fm.taolue.letu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import fm.taolue.letu.R;
import fm.taolue.letu.album.MyImageLoader;
import fm.taolue.letu.imageselector.ImageFolderObject;

import java.util.List;

public class ImageSelectorDirAdapter extends ListAdapter<ImageFolderObject> {

	private static final String PREFIX_PATH = "file://";
	/**
	 * Index of the highlighted folder. A row picks up a change made through setSelectedItem only
	 * when getView runs for it again.
	 */
	private int selectedItem;
	private ImageLoader imageLoader;
	public ImageSelectorDirAdapter(Context context, List<ImageFolderObject> data, int selectedItem, ImageLoader imageLoader) {
		super(context);
		setList(data);
		this.selectedItem = selectedItem;
		this.imageLoader = imageLoader;
	}
	
	public void setSelectedItem(int selectedItem) {
		this.selectedItem = selectedItem;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.image_selector_list_dir_item, null);
			new ViewHolder(convertView);
		}
		
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		
		String url = 
				getItem(position).getFirstImagePath();
		
		// The placeholder covers the row until the asynchronous load finishes, so a recycled row
		// does not show another folder's cover meanwhile.
		viewHolder.folderCover.setImageResource(R.drawable.default_photo);
		
		MyImageLoader.getInstance(3, 2).loadImage(
				url,
				viewHolder.folderCover);
		
		viewHolder.folderName.setText(getItem(position).getFolderName());
		viewHolder.folderSize.setText(getItem(position).getImageCount() + "张");
		// INVISIBLE rather than GONE keeps the marker's space, so the row layout does not shift
		// when the selection changes.
		if (position == selectedItem) {
			viewHolder.selectedView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.selectedView.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}
	
	/**
	 * Caches the row's views and attaches itself as the row's tag, which getView reads back for
	 * recycled rows.
	 */
	static class ViewHolder {
		private ImageView folderCover;
		private TextView folderName;
		private TextView folderSize;
		private ImageView selectedView;
		
		public ViewHolder(View view) {
			folderCover = (ImageView) view.findViewById(R.id.folderCover);
			folderName = (TextView) view.findViewById(R.id.folderName);
			folderSize = (TextView) view.findViewById(R.id.folderSize);
			selectedView = (ImageView) view.findViewById(R.id.selectedView);
			
			view.setTag(this);
		}
	}
}
