/*
 * Binds ArticleListItem rows through a ViewHolder kept as the row view's tag, so a recycled row
 * skips the findViewById lookups.
 */
package fm.taolue.letu.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import fm.taolue.letu.R;
import fm.taolue.letu.carkeeper.ArticleListItem;
import fm.taolue.letu.util.MyRadioApplication;

import java.util.List;

/**
 * 文章列表Adapter: each row shows the article's picture, title, summary and publish time. The list
 * is the caller's own, so items it appends show after notifyDataSetChanged.
 */
public class ArticleListAdapter extends BaseAdapter {

	private List<ArticleListItem> articleListItems;

	public ArticleListAdapter(List<ArticleListItem> articleListItems) {
		this.articleListItems = articleListItems;
	}

	@Override
	public int getCount() {
		// A null list shows as an empty list.
		return articleListItems == null ? 0 : articleListItems.size();
	}

	@Override
	public ArticleListItem getItem(int position) {
		// Not null-checked: the list view asks only for positions below getCount, which is 0 for a
		// null list.
		return articleListItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.article_list_item, parent, false);
			// The holder is not kept in a variable here because its constructor stores itself as
			// the view's tag, where the next line reads it back for new and recycled rows alike.
			new ViewHolder(convertView);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		ArticleListItem item = getItem(position);
		holder.title.setText(item.getTitle());
		holder.desc.setText(item.getDesc());
		holder.time.setText(item.getCreatetime());
		if (TextUtils.isEmpty(item.getPhoto())) {
			// No picture: the cover is hidden so a recycled row shows no other article's picture.
			holder.photo.setVisibility(View.GONE);
		} else {
			// Made visible again because this recycled row may have been hidden for an article
			// without a picture.
			holder.photo.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(item.getPhoto(), holder.photo,
					MyRadioApplication.getInstance().getDisplayImageOptions());
		}
		return convertView;
	}

	/**
	 * Looks up the four child views once per inflated row and attaches itself to that row.
	 */
	static class ViewHolder {
		ImageView photo;
		TextView title;
		TextView desc;
		TextView time;

		ViewHolder(View view) {
			photo = (ImageView) view.findViewById(R.id.photo);
			title = (TextView) view.findViewById(R.id.title);
			desc = (TextView) view.findViewById(R.id.desc);
			time = (TextView) view.findViewById(R.id.time);
			view.setTag(this);
		}
	}

}
