/*
 * Renders message rows: the sender's avatar, name, gender icon, send time and message text, and a
 * preview of the post the message refers to. The preview shows one of three forms. An image URL on
 * the post gives an image thumbnail, an audio URL gives the voice layout, and a post with neither
 * shows its text over a tinted, empty thumbnail. Rows are recycled, so each branch sets the
 * visibility of all three preview views instead of relying on the state a previous row left
 * behind.
 */
package fm.taolue.letu.social;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import fm.taolue.letu.R;
import fm.taolue.letu.adapter.ListAdapter;
import fm.taolue.letu.util.MyRadioApplication;

import java.util.List;

public class SocialMsgAdapter extends ListAdapter<SocialMsgObject> {
	private ImageLoader imageLoader;

	public SocialMsgAdapter(Context context, List<SocialMsgObject> list,
			ImageLoader imageLoader) {
		super(context);
		setList(list);
		this.imageLoader = imageLoader;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// 系统优化，如果缓存convertView为空的话，就开始新建一个convertView
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.social_msg_item, null);
			holder = new ViewHolder(convertView);
		}
		// The holder is always read back from the tag, because the ViewHolder constructor stores
		// itself there.
		holder = (ViewHolder) convertView.getTag();
		String coverUrl = getItem(position).getSenderAvatar();
		String postImgUrl = null;
		String audioUrl = null;
		// With no avatar url, the loader shows the options' empty-uri image so a recycled row is reset.
		if (!TextUtils.isEmpty(coverUrl)) {
			imageLoader.displayImage(coverUrl, holder.userAvatar, MyRadioApplication.getInstance().getDisplayImageOptions(), null);
		} else {
			imageLoader.displayImage(null, holder.userAvatar, MyRadioApplication.getInstance().getDisplayImageOptions(), null);
		}
		holder.userName.setText(getItem(position).getSenderName());
		// Only the exact value "m" gives the boy icon; any other value, including an empty string,
		// shows the girl icon.
		if (getItem(position).getSenderGender().equals("m")) {
			holder.userGender.setImageResource(R.drawable.icon_boy);
		} else {
			holder.userGender.setImageResource(R.drawable.icon_girl);
		}
		holder.postTime.setText(getItem(position).getSendTime());
		holder.contentTV.setText(getItem(position).getContent());
		// The message is expected to carry a post object; its image and audio URLs pick the
		// preview form.
		PostObject newPost = getItem(position).getPostObject();
		postImgUrl = newPost.getImageUrl();
		audioUrl = newPost.getAudioUrl();
		holder.postText.setVisibility(View.GONE);
		// An image URL takes priority, so a post with both an image and audio shows only the
		// thumbnail.
		if (!TextUtils.isEmpty(postImgUrl)) {
			holder.voiceLayout.setVisibility(View.GONE);
			holder.postText.setVisibility(View.GONE);
			holder.thumbnail.setVisibility(View.VISIBLE);
			imageLoader.displayImage(postImgUrl, holder.thumbnail, MyRadioApplication.getInstance().getDisplayImageOptions(), null);
		} else if (!TextUtils.isEmpty(audioUrl)) {
			holder.thumbnail.setVisibility(View.GONE);
			holder.postText.setVisibility(View.GONE);
			holder.voiceLayout.setVisibility(View.VISIBLE);
		} else {
			// Text-only post: the thumbnail stays visible but is cleared and tinted with a
			// translucent black filter, serving as a backdrop for the post text.
			holder.thumbnail.setVisibility(View.VISIBLE);
			holder.thumbnail.setImageDrawable(null);
			holder.thumbnail.setColorFilter(Color.parseColor("#1f000000"));
			holder.voiceLayout.setVisibility(View.GONE);
			holder.postText.setVisibility(View.VISIBLE);
			holder.postText.setText(newPost.getContent());
		}
		return convertView;
	}

	/**
	 * Caches the row's child views so each bind skips findViewById; the constructor attaches
	 * itself to the row as its tag.
	 */
	static class ViewHolder {
		private ImageView userAvatar;
		private TextView userName;
		private ImageView userGender;
		private TextView postTime;
		private TextView contentTV;
		private ImageView thumbnail;
		private TextView postText;
		private RelativeLayout voiceLayout;

		public ViewHolder(View convertView) {
			userAvatar = (ImageView) convertView.findViewById(R.id.userAvatar);
			userName = (TextView) convertView.findViewById(R.id.userName);
			userGender = (ImageView) convertView.findViewById(R.id.userGender);
			postTime = (TextView) convertView.findViewById(R.id.postTime);
			contentTV = (TextView) convertView.findViewById(R.id.contentTV);
			thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
			postText = (TextView) convertView.findViewById(R.id.postText);
			voiceLayout = (RelativeLayout) convertView.findViewById(R.id.voiceLayout);
			convertView.setTag(this);
		}
	}

}
