/*
 * Shows one row per conversation from IMessageSqlManager.queryConversations. The store observer is
 * registered only between onResume and onPause. So the list reloads on resume and on every store
 * change while it is visible, and changes made while paused are picked up by the next resume. Each
 * change also notifies the host activity when it implements OnUpdateMsgUnreadCountsListener; that
 * link is set in onAttach and dropped in onDetach. A click opens the chat through ChattingUtils,
 * using the same display name as the row.
 */
package fm.taolue.letu.im.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.yuntongxun.ecsdk.ECMessage;

import fm.taolue.letu.R;
import fm.taolue.letu.im.common.utils.ChattingUtils;
import fm.taolue.letu.im.storage.IMessageSqlManager;
import fm.taolue.letu.im.storage.OnMessageChange;
import fm.taolue.letu.im.ui.chatting.model.Conversation;
import fm.taolue.letu.util.MyRadioApplication;
import fm.taolue.letu.util.TimeHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话列表：与每个人的最后一条消息和未读数，点击进入聊天。It follows the message store and tells its
 * activity (an OnUpdateMsgUnreadCountsListener) whenever the messages change.
 */
public class ConversationListFragment extends Fragment implements OnMessageChange, AdapterView.OnItemClickListener {

	/**
	 * Implemented by the host activity and called after each store change, so it can recount
	 * unread messages elsewhere on screen.
	 */
	public interface OnUpdateMsgUnreadCountsListener {
		void OnUpdateMsgUnreadCounts();
	}

	private ListView listView;
	private TextView emptyView;
	private ConversationAdapter adapter;
	/**
	 * Starts empty so getCount works before the first refresh; refresh replaces the whole list and
	 * the adapter reads this field directly.
	 */
	private List<Conversation> conversations = new ArrayList<Conversation>();
	private OnUpdateMsgUnreadCountsListener unreadCountsListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host that doesn't implement the interface is allowed and simply gets no notifications.
		if (activity instanceof OnUpdateMsgUnreadCountsListener) {
			unreadCountsListener = (OnUpdateMsgUnreadCountsListener) activity;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		unreadCountsListener = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.conversation_list_fragment, container, false);
		listView = (ListView) view.findViewById(R.id.conversationLv);
		emptyView = (TextView) view.findViewById(R.id.conversationEmptyTv);
		// The ListView shows emptyView in place of the rows whenever the adapter count is 0.
		listView.setEmptyView(emptyView);
		adapter = new ConversationAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registering and then refreshing picks up anything that changed while the fragment was
		// paused.
		IMessageSqlManager.registerMsgObserver(this);
		refresh();
	}

	@Override
	public void onPause() {
		super.onPause();
		// While paused no onChanged arrives, so a hidden list is never reloaded.
		IMessageSqlManager.unregisterMsgObserver(this);
	}

	@Override
	public void onChanged(String sessionId) {
		refresh();
		if (unreadCountsListener != null) {
			unreadCountsListener.OnUpdateMsgUnreadCounts();
		}
	}

	private void refresh() {
		// Needs the adapter built in onCreateView, which the lifecycle runs before onResume and
		// before the observer is registered.
		conversations = IMessageSqlManager.queryConversations();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// No header views are added to the list, so a click position indexes conversations
		// directly.
		Conversation conversation = conversations.get(position);
		ChattingUtils.getInstance().startChattingAction(getActivity(), conversation.getSessionId(),
				getDisplayName(conversation));
	}

	private static String getDisplayName(Conversation conversation) {
		// Falls back to the session id: a null or empty username shows the id itself, and the chat
		// title gets the same text.
		return TextUtils.isEmpty(conversation.getUsername()) ? conversation.getSessionId()
				: conversation.getUsername();
	}

	private class ConversationAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return conversations.size();
		}

		@Override
		public Conversation getItem(int position) {
			return conversations.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is just the position, so it does not follow a conversation across refreshes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: an inflated view and its holder are reused, and every field is
			// set again below.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.conversation_item, parent, false);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Conversation conversation = getItem(position);
			holder.nameTv.setText(getDisplayName(conversation));
			holder.contentTv.setText(conversation.getContent());
			// The stored status is compared with the SDK enum's ordinal; a conversation still
			// sending shows this text whatever its time.
			if (conversation.getSendStatus() == ECMessage.MessageStatus.SENDING.ordinal()) {
				holder.timeTv.setText("正在发送中");
			} else if (conversation.getDateTime() > 0) {
				holder.timeTv.setText(TimeHelper.fromNow(conversation.getDateTime()));
			} else {
				holder.timeTv.setText("");
			}
			if (conversation.getUnreadCount() > 0) {
				holder.unreadTv.setVisibility(View.VISIBLE);
				// Counts above 99 are capped, so 150 shows "99+".
				holder.unreadTv.setText(conversation.getUnreadCount() > 99 ? "99+"
						: String.valueOf(conversation.getUnreadCount()));
			} else {
				holder.unreadTv.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(conversation.getAvatar())) {
				ImageLoader.getInstance().displayImage(conversation.getAvatar(), holder.avatarIv,
						MyRadioApplication.getInstance().getDisplayImageOptions());
			} else {
				// Setting the default is needed on recycled rows, otherwise the previous row's
				// avatar would remain.
				holder.avatarIv.setImageResource(R.drawable.default_photo);
			}
			return convertView;
		}
	}

	/**
	 * Holds the view lookups done once per inflated row, stored as the row's tag.
	 */
	private static class ViewHolder {
		ImageView avatarIv;
		TextView nameTv;
		TextView contentTv;
		TextView timeTv;
		TextView unreadTv;

		ViewHolder(View view) {
			avatarIv = (ImageView) view.findViewById(R.id.conversationAvatarIv);
			nameTv = (TextView) view.findViewById(R.id.conversationNameTv);
			contentTv = (TextView) view.findViewById(R.id.conversationContentTv);
			timeTv = (TextView) view.findViewById(R.id.conversationTimeTv);
			unreadTv = (TextView) view.findViewById(R.id.conversationUnreadTv);
		}
	}
}
