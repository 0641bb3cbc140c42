/*
 * Shows car-circle notification messages in a list, one row per MsgObject, with the sender's
 * avatar, name and relative send time. A type of "1" shows the message text, and any other type
 * shows a like icon instead. Each row also shows the related post, either as an image thumbnail
 * or, when there is no image, as text over a tinted box. Rows reuse views through a ViewHolder
 * kept in the view's tag, and images load through the ImageLoader passed in.
 */
package fm.taolue.letu.carcircle;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.yuntongxun.ecsdk.ECMessage;

import fm.taolue.letu.R;
import fm.taolue.letu.adapter.ListAdapter;
import fm.taolue.letu.im.ui.chatting.model.Conversation;
import fm.taolue.letu.util.MyRadioApplication;
import fm.taolue.letu.util.TimeHelper;

import java.util.List;

public class CarCircleMsgAdapter extends ListAdapter<MsgObject> {

	private ImageLoader imageLoader = null;

	/**
	 * getView calls the given ImageLoader for every non-empty avatar or post image URL, so passing
	 * null would fail there.
	 */
	public CarCircleMsgAdapter(Context context, List<MsgObject> list,
			ImageLoader imageLoader) {
		super(context);
		setList(list);
		this.imageLoader = imageLoader;
	}

	/**
	 * Returns a fixed sending label while the conversation's status equals the SENDING ordinal.
	 * Otherwise it returns an empty string when the time is zero or negative, and a relative time
	 * from TimeHelper in all other cases.
	 */
	protected final CharSequence getConversationTime(Conversation conversation) {
		String strTime = "";
		if (conversation.getSendStatus() == ECMessage.MessageStatus.SENDING
				.ordinal()) {
			strTime = "正在发送中";
		} else if (conversation.getDateTime() <= 0) {
			strTime = "";
		} else {
			strTime = TimeHelper.fromNow(conversation.getDateTime());
		}
		return strTime;
	}

	static class ViewHolder {
		private ImageView userAvatar;
		private TextView userName;
		private TextView postTime;
		private TextView contentTV;
		private ImageView thumbnail;
		private TextView postText;
		private ImageView likeView;

		/**
		 * Looks up the row's child views once and stores itself as the view's tag, which is how
		 * getView finds it again when a row is recycled.
		 */
		public ViewHolder(View view) {
			userAvatar = ((ImageView) view.findViewById(R.id.userAvatar));
			userName = ((TextView) view.findViewById(R.id.userName));
			postTime = ((TextView) view.findViewById(R.id.postTime));
			contentTV = (TextView) view.findViewById(R.id.contentTV);
			thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
			postText = (TextView) view.findViewById(R.id.postText);
			likeView = (ImageView) view.findViewById(R.id.likeView);
			view.setTag(this);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a freshly inflated view gets a new ViewHolder; a recycled convertView already
		// carries one in its tag.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.car_circle_msg_item,
					null);
			new ViewHolder(convertView);
		}
		ViewHolder myholder = (ViewHolder) convertView.getTag();
		String strCover = getItem(position).getSenderAvatar();
		if (!TextUtils.isEmpty(strCover)) {
			imageLoader.displayImage(strCover, myholder.userAvatar,
					MyRadioApplication.getInstance().getDisplayImageOptions(),
					null);
		}
		myholder.userName.setText(getItem(position).getSenderName());
		// getSendTime must be a decimal number, because Long.parseLong throws
		// NumberFormatException otherwise, both here and when the time is shown. For example,
		// "120" seconds becomes 120000 milliseconds before it reaches TimeHelper.fromNow.
		Log.d("aaaaa",
				System.currentTimeMillis() - Long.parseLong(getItem(position)
						.getSendTime()) + "");
		// send time is given in seconds
		myholder.postTime.setText(TimeHelper.fromNow(Long.parseLong(getItem(position)
						.getSendTime()) * 1000));
		// Type "1" rows show the message text and hide the like icon. Every other type is shown as
		// a like, with the text hidden.
		if (getItem(position).getType().equals("1")) {
			myholder.contentTV.setText(getItem(position).getContent());
			myholder.contentTV.setVisibility(View.VISIBLE);
			myholder.likeView.setVisibility(View.GONE);
		} else {
			myholder.contentTV.setVisibility(View.GONE);
			myholder.likeView.setVisibility(View.VISIBLE);
		}
		// Messages built by CarCircleMsgBuilder always carry a PostObject. Whether its image URL
		// is empty decides between the thumbnail and the text view.
		PostObject postObject = getItem(position).getPostObject();
		String imageUrl = postObject.getImageUrl();
		myholder.postText.setVisibility(View.GONE);
		if (!TextUtils.isEmpty(imageUrl)) {
			myholder.postText.setVisibility(View.GONE);
			myholder.thumbnail.setVisibility(View.VISIBLE);
			imageLoader.displayImage(imageUrl, myholder.thumbnail,
					MyRadioApplication.getInstance().getDisplayImageOptions(),
					null);
		} else {
			// With no image, the thumbnail stays visible as a cleared box with a translucent dark
			// filter (#1f000000), and the post's text is shown over it.
			myholder.thumbnail.setVisibility(View.VISIBLE);
			myholder.thumbnail.setImageDrawable(null);
			myholder.thumbnail.setColorFilter(Color.parseColor("#1f000000"));
			myholder.postText.setVisibility(View.VISIBLE);
			myholder.postText.setText(postObject.getContent());
		}
		return convertView;
	}

}
