/*
 * Hosts two tab fragments in one container and keeps the chat tab's label in step with the unread
 * chat count. curTab is the shared state: onCreate restores it, showTab writes it and swaps the
 * fragments by tag, and onSaveInstanceState stores it again. onResume sets the IM client user
 * before counting unread messages, and ConversationListFragment calls OnUpdateMsgUnreadCounts
 * whenever its counts change.
 */
package fm.taolue.letu.carcircle;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import fm.taolue.letu.R;
import fm.taolue.letu.activity.BaseFragmentActivity;
import fm.taolue.letu.factory.UserUtilsFactory;
import fm.taolue.letu.im.common.CCPAppManager;
import fm.taolue.letu.im.storage.IMessageSqlManager;
import fm.taolue.letu.im.ui.ConversationListFragment;

/**
 * 我的消息: the car-circle messages (SocialMsgList) and the private chats
 * (ConversationListFragment) under two tabs, the two kinds the new-message count of SocialCircle
 * and UserCenter adds up. Opened only when logged in.
 */
public class MyMsgActivity extends BaseFragmentActivity implements View.OnClickListener,
		ConversationListFragment.OnUpdateMsgUnreadCountsListener {

	/**
	 * With these tags, showTab finds fragments the fragment manager has re-created after a restart
	 * and shows them, instead of adding duplicates.
	 */
	private static final String TAG_SOCIAL_MSG = "social_msg";
	private static final String TAG_CONVERSATION = "conversation";
	private static final String STATE_TAB = "tab";

	private TextView socialMsgTab;
	private TextView chatTab;
	private int curTab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_msg_activity);
		socialMsgTab = (TextView) findViewById(R.id.socialMsgTab);
		chatTab = (TextView) findViewById(R.id.chatTab);
		socialMsgTab.setOnClickListener(this);
		chatTab.setOnClickListener(this);
		// After recreation the same tab is shown again. On a fresh start curTab stays 0, which is
		// the messages tab.
		if (savedInstanceState != null) {
			curTab = savedInstanceState.getInt(STATE_TAB);
		}
		showTab(curTab);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Sets the IM client user from the logged-in user on every resume, before the unread count
		// below is read.
		CCPAppManager.setClientUser(UserUtilsFactory.getUserUtilsInstance(this).getUser());
		OnUpdateMsgUnreadCounts();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_TAB, curTab);
	}

	/**
	 * Shows tab 0 (messages) or 1 (private chats). Each fragment is made the first time its tab is
	 * shown and is then only hidden, so its list stays as it was.
	 */
	private void showTab(int tab) {
		curTab = tab;
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Fragment socialMsg = fm.findFragmentByTag(TAG_SOCIAL_MSG);
		Fragment conversation = fm.findFragmentByTag(TAG_CONVERSATION);
		if (tab == 0) {
			if (conversation != null) {
				ft.hide(conversation);
			}
			if (socialMsg == null) {
				ft.add(R.id.msgContainer, new SocialMsgList(), TAG_SOCIAL_MSG);
			} else {
				ft.show(socialMsg);
			}
		} else {
			if (socialMsg != null) {
				ft.hide(socialMsg);
			}
			if (conversation == null) {
				ft.add(R.id.msgContainer, Fragment.instantiate(this, ConversationListFragment.class.getName(), null),
						TAG_CONVERSATION);
			} else {
				ft.show(conversation);
			}
		}
		// The transaction is committed, not executed at once. The tab selection below changes
		// immediately.
		ft.commit();
		// Exactly one tab is selected; for example, tab 1 selects chatTab and clears socialMsgTab.
		socialMsgTab.setSelected(tab == 0);
		chatTab.setSelected(tab == 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.socialMsgTab:
			showTab(0);
			break;
		case R.id.chatTab:
			showTab(1);
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the number of unread chat messages on the chat tab.
	 */
	@Override
	public void OnUpdateMsgUnreadCounts() {
		// For example, 3 unread messages give "私信(3)", while 0 gives the bare label.
		int unread = IMessageSqlManager.qureyAllSessionUnreadCount();
		chatTab.setText(unread > 0 ? "私信(" + unread + ")" : "私信");
	}
}
