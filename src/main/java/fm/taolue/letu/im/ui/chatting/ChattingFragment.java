/*
 * Takes "recipients" from the arguments in onCreate and lists that session's messages from a store
 * cursor. Each store change for this session swaps in a new cursor and scrolls to the bottom.
 * Text, voice, a picked image and resends all go through sendMessage, which checks the stored
 * beBlack flag, sends through the SDK and stores the message. The SDK callback later writes
 * SUCCESS or FAILED, which changes the store again. onPause unregisters, stops voice and clears
 * the playing row and the dialog; onDestroyView closes the cursor.
 */
package fm.taolue.letu.im.ui.chatting;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.ECMessageBody;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.ecsdk.im.ECVideoMessageBody;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;

import fm.taolue.letu.R;
import fm.taolue.letu.im.common.utils.MediaPlayTools;
import fm.taolue.letu.im.storage.ContactSqlManager;
import fm.taolue.letu.im.storage.IMessageSqlManager;
import fm.taolue.letu.im.storage.OnMessageChange;
import fm.taolue.letu.im.ui.chatting.view.CCPChattingFooter2;
import fm.taolue.letu.util.PublicFunction;
import fm.taolue.letu.ytxcore.SDKCoreHelper;

import java.io.File;

/**
 * 聊天主界面：与一个人（参数 "recipients"）的消息记录和输入栏，放在 ChattingActivity 中。Messages are
 * sent through the SDK and kept in IMessageSqlManager; the list follows the store, and the
 * received messages of this chat are marked read while it is shown.
 */
public class ChattingFragment extends Fragment implements OnMessageChange,
		CCPChattingFooter2.OnChattingFooterListener {

	/**
	 * The SDK error code counted as a successful send.
	 */
	private static final int SUCCESS = 200;
	/**
	 * Request code for the picture picker, matched in onActivityResult.
	 */
	private static final int REQUEST_IMAGE = 1;

	private String mRecipients;
	private ListView mListView;
	private CCPChattingFooter2 mFooter;
	private ChattingListAdapter2 mAdapter;
	private ProgressDialog mProcessDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// Null without arguments; onChanged then never matches any session.
		mRecipients = args == null ? null : args.getString("recipients");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.chatting_fragment, container, false);
		mListView = (ListView) view.findViewById(R.id.chattingHistoryLv);
		mFooter = (CCPChattingFooter2) view.findViewById(R.id.chattingFooter);
		mFooter.setOnChattingFooterListener(this);
		// The cast requires the host to be ChattingActivity; any other host throws
		// ClassCastException here.
		mAdapter = new ChattingListAdapter2((ChattingActivity) getActivity(), mRecipients,
				IMessageSqlManager.queryIMessageCursor(mRecipients));
		mListView.setAdapter(mAdapter);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		IMessageSqlManager.registerMsgObserver(this);
		// Reloading first shows messages that arrived while paused; they are then marked read.
		refresh();
		IMessageSqlManager.setIMessageRead(mRecipients);
	}

	@Override
	public void onPause() {
		super.onPause();
		IMessageSqlManager.unregisterMsgObserver(this);
		// Leaving the screen stops any voice, and resetting mVoicePosition keeps rows from still
		// showing as playing on return.
		MediaPlayTools.getInstance().stop();
		mAdapter.mVoicePosition = -1;
		dismissProcessDialog();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// changeCursor closes the old cursor; through the adapter's swapCursor override it also
		// rebuilds its click listener over null.
		mAdapter.changeCursor(null);
	}

	/**
	 * 对方的 id
	 */
	public String getAccount() {
		return mRecipients;
	}

	public ChattingListAdapter2 getChattingAdapter() {
		return mAdapter;
	}

	/**
	 * 返回键在录音时不起作用。
	 * @return whether the key was used here
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key only while the footer's static isRecodering flag says a recording
		// is under way.
		return keyCode == KeyEvent.KEYCODE_BACK && CCPChattingFooter2.isRecodering;
	}

	/**
	 * 显示等待对话框（下载文件时），消息库下次变化时关闭。
	 */
	public void showProcessDialog() {
		// Created once on first use and reused afterwards.
		if (mProcessDialog == null) {
			mProcessDialog = new ProgressDialog(getActivity());
			mProcessDialog.setMessage("正在加载...");
		}
		mProcessDialog.show();
	}

	private void dismissProcessDialog() {
		if (mProcessDialog != null && mProcessDialog.isShowing()) {
			mProcessDialog.dismiss();
		}
	}

	@Override
	public void onChanged(String sessionId) {
		// Changes to other sessions are ignored. Any change to this session dismisses the dialog,
		// not only the end of a download.
		if (mRecipients != null && mRecipients.equals(sessionId)) {
			dismissProcessDialog();
			refresh();
			// Messages are marked read only while the fragment is resumed, that is, on screen.
			if (isResumed()) {
				IMessageSqlManager.setIMessageRead(mRecipients);
			}
		}
	}

	private void refresh() {
		mAdapter.changeCursor(IMessageSqlManager.queryIMessageCursor(mRecipients));
		mListView.setSelection(mAdapter.getCount() - 1);
	}

	/**
	 * 发送失败的消息：询问是否重发，重发时原来那条删去。
	 */
	public void doResendMsgRetryTips(final ECMessage msg, final int position) {
		new AlertDialog.Builder(getActivity()).setMessage("重发该消息？")
				.setPositiveButton("重发", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						resendMessage(msg, position);
					}
				}).setNegativeButton("取消", null).show();
	}

	private void resendMessage(ECMessage msg, int position) {
		Cursor cursor = mAdapter.getCursor();
		// The position may be stale if the list changed while the dialog was open; when the cursor
		// can't reach it, nothing is resent.
		if (cursor == null || !cursor.moveToPosition(position)) {
			return;
		}
		// msgid comes from the row at position and is the row deleted later; the msg argument
		// supplies only the type and body.
		String msgId = cursor.getString(cursor.getColumnIndexOrThrow("msgid"));
		int duration = cursor.getInt(cursor.getColumnIndexOrThrow("duration"));
		// A new message is built instead of sending msg again, so it gets a new id; the old failed
		// row is deleted only once the new one has been handed over.
		ECMessage copy = ECMessage.createECMessage(msg.getType());
		copy.setTo(mRecipients);
		ECMessageBody body = msg.getBody();
		if (body instanceof ECFileMessageBody) {
			ECFileMessageBody file = (ECFileMessageBody) body;
			// A null local url becomes File(""), which is not a file, so the user sees the "no
			// longer exists" message.
			File local = new File(file.getLocalUrl() == null ? "" : file.getLocalUrl());
			if (!local.isFile()) {
				showMsg("文件已不存在");
				return;
			}
			// Each file kind gets a new body built from the local file; a text body is reused as
			// it is.
			if (msg.getType() == ECMessage.Type.VOICE) {
				body = new ECVoiceMessageBody(local);
			} else if (msg.getType() == ECMessage.Type.VIDEO) {
				body = new ECVideoMessageBody(local);
			} else {
				body = new ECFileMessageBody(local);
			}
		}
		copy.setBody(body);
		// When sendMessage refuses because of the black list, the failed original is kept.
		if (sendMessage(copy, duration)) {
			IMessageSqlManager.deleteIMessage(msgId);
		}
	}

	@Override
	public void onSendTextMessage(String text) {
		ECMessage msg = ECMessage.createECMessage(ECMessage.Type.TXT);
		msg.setTo(mRecipients);
		msg.setBody(new ECTextMessageBody(text));
		sendMessage(msg, 0);
	}

	@Override
	public void onSendVoiceMessage(String path, int seconds) {
		ECMessage msg = ECMessage.createECMessage(ECMessage.Type.VOICE);
		msg.setTo(mRecipients);
		msg.setBody(new ECVoiceMessageBody(new File(path)));
		// The recorded seconds go into the duration column, which the list shows as for example
		// 12''.
		sendMessage(msg, seconds);
	}

	@Override
	public void onSelectImage() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, REQUEST_IMAGE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_IMAGE && resultCode == android.app.Activity.RESULT_OK && data != null) {
			// PublicFunction.getUriPath turns the picked content Uri into a path; an empty path or
			// one that is not an existing file is refused.
			String path = PublicFunction.getUriPath(getActivity(), data.getData());
			if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
				showMsg("获取图片失败");
				return;
			}
			ECMessage msg = ECMessage.createECMessage(ECMessage.Type.IMAGE);
			msg.setTo(mRecipients);
			msg.setBody(new ECFileMessageBody(new File(path)));
			sendMessage(msg, 0);
		}
	}

	/**
	 * Sends the message and keeps it, unless the other person has put this user on the black list.
	 *
	 * @return whether it was sent
	 */
	private boolean sendMessage(ECMessage msg, int duration) {
		// Uses only the locally stored beBlack flag; a contact never recorded reads as not blocked
		// and the message goes out.
		if (ContactSqlManager.isBeBlack(mRecipients)) {
			showMsg("对方已将你拉黑，无法发送消息");
			return false;
		}
		SDKCoreHelper.getECChatManager().sendMessage(msg, new ECChatManager.OnSendMessageListener() {
			@Override
			public void onSendMessageComplete(ECError error, ECMessage message) {
				// Only a non-null error carrying code 200 counts as success; a null error is
				// stored as FAILED.
				ECMessage.MessageStatus status = error != null && error.errorCode == SUCCESS
						? ECMessage.MessageStatus.SUCCESS : ECMessage.MessageStatus.FAILED;
				// The row is found by the id of the message the callback returns.
				IMessageSqlManager.updateIMessageSendStatus(message.getMsgId(), status.ordinal());
			}
		});
		// The message is stored after being handed to the SDK, with duration 0 for text and
		// pictures.
		IMessageSqlManager.insertIMessage(msg, duration);
		return true;
	}

	private void showMsg(String msg) {
		// getActivity is null once detached, for example when a callback arrives after leaving,
		// and then no toast is shown.
		if (getActivity() != null) {
			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
		}
	}
}
