/*
 * CursorAdapter over one session's message cursor, reading every column by name. The view type
 * comes from message type and direction through ChattingsRowUtils, while the layout is picked by
 * direction alone. bindView shows a time header, the avatar and one content view (text, picture,
 * voice or file), plus a sending spinner or fail icon on sent rows. Each clickable view carries a
 * ViewHolderTag of message, position and kind. They all share one ChattingListClickListener,
 * rebuilt on every cursor swap so it reads the current cursor. The fragment sets mVoicePosition to
 * mark the playing voice row.
 */
package fm.taolue.letu.im.ui.chatting;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.yuntongxun.ecsdk.ECMessage;

import fm.taolue.letu.R;
import fm.taolue.letu.im.common.CCPAppManager;
import fm.taolue.letu.im.storage.ContactSqlManager;
import fm.taolue.letu.im.storage.IMessageSqlManager;
import fm.taolue.letu.im.ui.chatting.model.ChattingRowType;
import fm.taolue.letu.im.ui.chatting.model.ViewHolderTag;
import fm.taolue.letu.im.ui.contact.ECContacts;
import fm.taolue.letu.util.MyRadioApplication;
import fm.taolue.letu.util.PublicFunction;

import java.io.File;

/**
 * 聊天记录列表：一次会话的消息（IMessageSqlManager.queryIMessageCursor 的结果），收到的在左边，
 * 发出的在右边。Clicks on a voice, picture, file or failed message go to a
 * ChattingListClickListener over the same cursor.
 */
public class ChattingListAdapter2 extends CursorAdapter {

	/** A time is shown above a message sent this long after the one before it. */
	private static final long TIME_GAP = 3 * 60 * 1000;

	/** 正在播放的语音消息的位置，-1 表示没有在播放 */
	public int mVoicePosition = -1;

	private final ChattingActivity activity;
	private final LayoutInflater inflater;
	private final ImageLoader imageLoader = ImageLoader.getInstance();
	private ChattingListClickListener clickListener;
	/**
	 * Read once in the constructor, so an avatar stored later appears only with a new adapter.
	 */
	private String contactAvatar;

	public ChattingListAdapter2(ChattingActivity activity, String account, Cursor cursor) {
		// Flags 0 register no content observer and no auto-requery; the fragment supplies fresh
		// cursors itself.
		super(activity, cursor, 0);
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);
		// The click listener looks rows up by position, so it must wrap the same cursor as the
		// adapter.
		this.clickListener = new ChattingListClickListener(activity, cursor);
		ECContacts contact = ContactSqlManager.getContact(account);
		this.contactAvatar = contact == null ? null : contact.getAvatar();
	}

	public void setVoicePosition(int position) {
		mVoicePosition = position;
	}

	@Override
	public Cursor swapCursor(Cursor newCursor) {
		// CursorAdapter.changeCursor goes through swapCursor, so both ways of replacing the cursor
		// rebuild the listener.
		Cursor old = super.swapCursor(newCursor);
		clickListener = new ChattingListClickListener(activity, newCursor);
		return old;
	}

	@Override
	public int getViewTypeCount() {
		// Android requires every value from getItemViewType to lie from 0 to this count minus 1,
		// so the ChattingRowType ids must stay in that range.
		return ChattingRowType.values().length;
	}

	@Override
	public int getItemViewType(int position) {
		Cursor cursor = getCursor();
		if (cursor == null || !cursor.moveToPosition(position)) {
			// A missing cursor or an unreachable position falls back to the sent-text row type.
			return ChattingRowType.DESCRIPTION_ROW_TRANSMIT.getId();
		}
		return getRowType(cursor);
	}

	private static int getRowType(Cursor cursor) {
		// msgType and direction hold enum ordinals, turned back with values()[...]; a stored
		// number outside the enum would throw.
		ECMessage.Type type = ECMessage.Type.values()[cursor.getInt(cursor.getColumnIndexOrThrow("msgType"))];
		ECMessage.Direction direction = ECMessage.Direction.values()[cursor.getInt(cursor.getColumnIndexOrThrow("direction"))];
		int rowType = ChattingsRowUtils.getMessageRowType(type, direction);
		// A negative result means ChattingsRowUtils has no row type for this type and direction.
		if (rowType < 0) {
			// a kind of message without its own row is shown as text
			rowType = direction == ECMessage.Direction.RECEIVE ? ChattingRowType.DESCRIPTION_ROW_RECEIVED.getId()
					: ChattingRowType.DESCRIPTION_ROW_TRANSMIT.getId();
		}
		return rowType;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Views are recycled only within one view type, and every type has a single direction, so
		// a reused view always has the right layout.
		boolean received = cursor.getInt(cursor.getColumnIndexOrThrow("direction")) == ECMessage.Direction.RECEIVE.ordinal();
		View view = inflater.inflate(received ? R.layout.chatting_item_from : R.layout.chatting_item_to, parent, false);
		view.setTag(new ViewHolder(view));
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ViewHolder holder = (ViewHolder) view.getTag();
		// Kept because moveToPrevious below moves the adapter's shared cursor.
		int position = cursor.getPosition();
		ECMessage msg = IMessageSqlManager.getMessage(cursor);
		ECMessage.Type type = ECMessage.Type.values()[cursor.getInt(cursor.getColumnIndexOrThrow("msgType"))];
		boolean received = cursor.getInt(cursor.getColumnIndexOrThrow("direction")) == ECMessage.Direction.RECEIVE.ordinal();
		long time = cursor.getLong(cursor.getColumnIndexOrThrow("serverTime"));
		String text = cursor.getString(cursor.getColumnIndexOrThrow("text"));
		String url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
		String localPath = cursor.getString(cursor.getColumnIndexOrThrow("localPath"));
		String fileName = cursor.getString(cursor.getColumnIndexOrThrow("fileName"));
		int duration = cursor.getInt(cursor.getColumnIndexOrThrow("duration"));
		int sendStatus = cursor.getInt(cursor.getColumnIndexOrThrow("sendStatus"));

		// the time of the message, when it is the first or long after the one before
		long previousTime = 0;
		// On the first row moveToPrevious fails and previousTime stays 0.
		if (cursor.moveToPrevious()) {
			previousTime = cursor.getLong(cursor.getColumnIndexOrThrow("serverTime"));
		}
		// Puts the cursor back on this row before anything else reads it.
		cursor.moveToPosition(position);
		// Times are in milliseconds: a message 200000 ms after the previous one shows its time
		// (more than 180000), one 120000 ms after does not.
		if (position == 0 || time - previousTime > TIME_GAP) {
			holder.timeTv.setVisibility(View.VISIBLE);
			holder.timeTv.setText(PublicFunction.getDateToString(time));
		} else {
			holder.timeTv.setVisibility(View.GONE);
		}

		String avatar = received ? contactAvatar
				: (CCPAppManager.getClientUser() == null ? null : CCPAppManager.getClientUser().getPhotoUrl());
		if (!TextUtils.isEmpty(avatar)) {
			imageLoader.displayImage(avatar, holder.avatarIv, MyRadioApplication.getInstance().getDisplayImageOptions());
		} else {
			holder.avatarIv.setImageResource(R.drawable.default_photo);
		}

		// Rows are recycled across message kinds, so all content views are hidden and the text
		// click is cleared before one is chosen.
		holder.contentTv.setVisibility(View.GONE);
		holder.imageIv.setVisibility(View.GONE);
		holder.voiceLayout.setVisibility(View.GONE);
		holder.contentTv.setOnClickListener(null);
		if (type == ECMessage.Type.VOICE) {
			holder.voiceLayout.setVisibility(View.VISIBLE);
			// Only the row at mVoicePosition shows the playing text; the others show seconds, so
			// 12 gives "12''" and 0 gives nothing.
			if (position == mVoicePosition) {
				holder.voiceTv.setText(R.string.chatting_voice_playing);
			} else {
				holder.voiceTv.setText(duration > 0 ? duration + "''" : "");
			}
			holder.voiceLayout.setTag(new ViewHolderTag(msg, position, ViewHolderTag.TYPE_VOICE));
			holder.voiceLayout.setOnClickListener(clickListener);
		} else if (type == ECMessage.Type.IMAGE) {
			holder.imageIv.setVisibility(View.VISIBLE);
			String picture = !TextUtils.isEmpty(url) ? url : localPath;
			if (picture != null && picture.startsWith("/")) {
				picture = "file://" + picture;
			}
			imageLoader.displayImage(picture, holder.imageIv, MyRadioApplication.getInstance().getDisplayImageOptions());
			holder.imageIv.setTag(new ViewHolderTag(msg, position, ViewHolderTag.TYPE_IMAGE));
			holder.imageIv.setOnClickListener(clickListener);
		} else if (type == ECMessage.Type.FILE || type == ECMessage.Type.VIDEO) {
			holder.contentTv.setVisibility(View.VISIBLE);
			String name = !TextUtils.isEmpty(fileName) ? fileName
					: (localPath == null ? "" : new File(localPath).getName());
			holder.contentTv.setText((type == ECMessage.Type.VIDEO ? "[视频] " : "[文件] ") + name);
			holder.contentTv.setTag(new ViewHolderTag(msg, position, ViewHolderTag.TYPE_FILE));
			holder.contentTv.setOnClickListener(clickListener);
		} else {
			// Text and any other type show plain text; the click listener was cleared above, so
			// these rows don't react.
			holder.contentTv.setVisibility(View.VISIBLE);
			holder.contentTv.setText(text);
		}

		// Views missing from the received layout are null, so both status views are checked first.
		if (holder.sendingPb != null) {
			holder.sendingPb.setVisibility(sendStatus == ECMessage.MessageStatus.SENDING.ordinal() ? View.VISIBLE : View.GONE);
		}
		if (holder.failIv != null) {
			if (sendStatus == ECMessage.MessageStatus.FAILED.ordinal()) {
				holder.failIv.setVisibility(View.VISIBLE);
				// The tag's position lets the click listener find the failed row for the resend
				// prompt.
				holder.failIv.setTag(new ViewHolderTag(msg, position, ViewHolderTag.TYPE_RESEND));
				holder.failIv.setOnClickListener(clickListener);
			} else {
				holder.failIv.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * One per inflated row, kept as the view's tag so bindView skips the findViewById lookups.
	 */
	static class ViewHolder {
		TextView timeTv;
		ImageView avatarIv;
		TextView contentTv;
		ImageView imageIv;
		LinearLayout voiceLayout;
		TextView voiceTv;
		/** Only on a sent message's row. */
		ProgressBar sendingPb;
		/** Only on a sent message's row. */
		ImageView failIv;

		ViewHolder(View view) {
			timeTv = (TextView) view.findViewById(R.id.chattingTimeTv);
			avatarIv = (ImageView) view.findViewById(R.id.chattingAvatarIv);
			contentTv = (TextView) view.findViewById(R.id.chattingContentTv);
			imageIv = (ImageView) view.findViewById(R.id.chattingImageIv);
			voiceLayout = (LinearLayout) view.findViewById(R.id.chattingVoiceLayout);
			voiceTv = (TextView) view.findViewById(R.id.chattingVoiceTv);
			sendingPb = (ProgressBar) view.findViewById(R.id.chattingSendingPb);
			failIv = (ImageView) view.findViewById(R.id.chattingFailIv);
		}
	}
}
