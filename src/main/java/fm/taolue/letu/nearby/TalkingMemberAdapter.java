/*
 * Shows the members of a conversation as square avatar cells whose side is one fifth of the screen
 * width minus 60dp. Each cell loads the user's photo through the ImageLoader it is given. A User
 * whose nickname equals INVITE_STR is drawn as the invite button instead. Taps go to the
 * TalkingMemberListener: inviteClickListener for that entry, memberListClickListener for every
 * other one.
 */
package fm.taolue.letu.nearby;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import fm.taolue.letu.R;
import fm.taolue.letu.adapter.ListAdapter;
import fm.taolue.letu.user.User;
import fm.taolue.letu.util.MyRadioApplication;
import fm.taolue.letu.util.PublicFunction;

import java.util.List;

import org.cylenor.sdk.device.Device;

public class TalkingMemberAdapter extends ListAdapter<User> {
	private int itemWidth;

	public TalkingMemberAdapter(Context context, List<User> userList,
			ImageLoader imageLoader) {
		super(context);
		this.setList(userList);
		this.imageLoader = imageLoader;
		int width = Device.getDisplayWidth(context)
				- PublicFunction.dip2px(context, 60);
		// For example, a 1080px-wide screen where 60dp is 180px gives (1080 - 180) / 5 = 180px per
		// avatar.
		itemWidth = width / 5;
	}

	private ImageLoader imageLoader;

	static class ViewHolder {
		private ImageView userAvatar;

		public ViewHolder(View view) {
			userAvatar = (ImageView) view.findViewById(R.id.userAvatar);
			view.setTag(this);
		}
	}

	private TalkingMemberListener talkingMemberListener;

	public void setTalkingMemberListener(
			TalkingMemberListener talkingMemberListener) {
		this.talkingMemberListener = talkingMemberListener;
	}

	public static interface TalkingMemberListener {
		void inviteClickListener();

		void memberListClickListener();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.talking_avatar_item,
					null);
			new ViewHolder(convertView);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		ViewGroup.LayoutParams lp = holder.userAvatar.getLayoutParams();
		// Width and height both get itemWidth, which keeps every avatar square.
		lp.width = itemWidth;
		lp.height = itemWidth;
		holder.userAvatar.setLayoutParams(lp);
		String avatar = getItem(position).getPhotoUrl();
		if (!TextUtils.isEmpty(avatar)) {
			imageLoader.displayImage(avatar, holder.userAvatar,
					MyRadioApplication.getInstance().getDisplayImageOptions());
		} else {
			// With no photo URL, any pending load for this recycled view is cancelled and the
			// image cleared, so an earlier user's avatar is not left showing.
			imageLoader.cancelDisplayTask(holder.userAvatar);
			holder.userAvatar.setImageDrawable(null);
		}
		// getNickName must be non-null for every item; the invite image is set after the photo
		// step and replaces whatever that step drew.
		if (getItem(position).getNickName().equals(INVITE_STR)) {
			holder.userAvatar.setImageResource(R.drawable.talk_invite_selector);
			holder.userAvatar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// talkingMemberListener has no null check here, so it must be set before any
					// avatar is tapped.
					talkingMemberListener.inviteClickListener();
				}
			});
		} else {
			holder.userAvatar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					talkingMemberListener.memberListClickListener();
				}
			});
		}
		return convertView;
	}

	public static final String INVITE_STR = "invite";
}
