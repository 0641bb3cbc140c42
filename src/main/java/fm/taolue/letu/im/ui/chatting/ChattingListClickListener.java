/*
 * Handles taps on chat rows by branching on the ViewHolderTag type: 1 opens or downloads a file or
 * video, 2 toggles voice playback, 3 opens the image viewer at the tapped picture, and 4 offers a
 * resend. It reaches the fragment and its adapter through mContext.mChattingFragment. The image
 * branch walks the message cursor handed in at construction.
 */
package fm.taolue.letu.im.ui.chatting;

import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;

import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECVideoMessageBody;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;

import fm.taolue.letu.album.ImagePagerActivity;
import fm.taolue.letu.im.common.CCPAppManager;
import fm.taolue.letu.im.common.utils.MediaPlayTools;
import fm.taolue.letu.im.storage.IMessageSqlManager;
import fm.taolue.letu.im.ui.chatting.model.ViewHolderTag;
import fm.taolue.letu.util.Constant;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 点击会话列表事件
 *  
 */
public class ChattingListClickListener implements View.OnClickListener {
	
	private ChattingActivity mContext;
	/**
	 * The adapter's message cursor; the image branch moves its position and leaves it past the
	 * last row.
	 */
	private Cursor cursor;
	
	public ChattingListClickListener(ChattingActivity context, Cursor cursor) {
		this.mContext = context;
		this.cursor = cursor;
	}
	@Override
	public void onClick(View v)
	{
		final ViewHolderTag holderTag = (ViewHolderTag) v.getTag();
		ECMessage msg = holderTag.detail;
		switch (holderTag.type) {
		case 1:
		{
			if(msg.getType() == ECMessage.Type.VIDEO) {
				ECVideoMessageBody videoBody = (ECVideoMessageBody) msg.getBody();
				// Null means the name resolved outside MSG_FILE_PATH or could not be resolved, and
				// the tap is ignored.
				File file = resolveMessageFile(videoBody.getFileName());
				if(file == null) {
					return;
				}
				if(file.exists()) {
					// A received video whose sender is the client user's own ID opens from the
					// resolved path; every other video opens from the body's local URL.
					if(msg.getDirection() == ECMessage.Direction.RECEIVE 
							&& CCPAppManager.getClientUser().getMemberId().equals(msg.getForm())) {
						CCPAppManager.doViewFilePrevieIntent(mContext, file.getAbsolutePath());
					} else {
						CCPAppManager.doViewFilePrevieIntent(mContext, videoBody.getLocalUrl());
					}
				} else {
					// For a missing file, a progress dialog is shown and the local URL is pointed
					// at the path under MSG_FILE_PATH before the download starts, with
					// IMChattingHelper as the listener.
					mContext.mChattingFragment.showProcessDialog();
					videoBody.setLocalUrl(file.getAbsolutePath());
					ECDevice.getECChatManager().
						downloadMediaMessage(msg, IMChattingHelper.getInstance());
				}
			} 
			else {
				ECFileMessageBody fileMsg = (ECFileMessageBody) holderTag.detail.getBody();
				CCPAppManager.doViewFilePrevieIntent(mContext, fileMsg.getLocalUrl());
			}
		}
		break;
		// 点击播放语音
		case 2: {
			if (msg == null) {
				return;
			}
			MediaPlayTools mediaPlayInstance = MediaPlayTools.getInstance();
			final ChattingListAdapter2 adapterForce = mContext.mChattingFragment.getChattingAdapter();
			//未播放完毕，停止播放
			if (mediaPlayInstance.isPlaying()) {
				mediaPlayInstance.stop();
			}
			if (adapterForce.mVoicePosition == holderTag.position) {
				//表示再次点击了同一个 item ，把voicePosition 赋值回初始值，表示现在没有音频播放在播放
				adapterForce.mVoicePosition = -1;
				adapterForce.notifyDataSetChanged();
				return;
			}
			// When playback ends on its own the highlighted row is cleared, and the adapter
			// redraws it as idle.
			mediaPlayInstance.setOnVoicePlayCompletionListener(new MediaPlayTools.OnVoicePlayCompletionListener() {
				@Override
				public void OnVoicePlayCompletion() {
					adapterForce.mVoicePosition = -1;
					adapterForce.notifyDataSetChanged();
				}
			});

			ECVoiceMessageBody voiceMsg = (ECVoiceMessageBody) holderTag.detail.getBody();
			String url = voiceMsg.getLocalUrl();
			
			mediaPlayInstance.playVoice(url, false);
			adapterForce.setVoicePosition(holderTag.position);
			adapterForce.notifyDataSetChanged();
		}
		break;
		//点击查看图片
		case 3: {
			if (msg == null) {
				return;
			}
			ArrayList<ViewImageInfo> viewImageinfos = new ArrayList<>();
			int index = 0;
			// Collects every image row in cursor order, taking url when it is non-empty and
			// localPath otherwise, so the viewer can page through all pictures in the chat.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				int m_msgType = cursor.getInt(cursor.getColumnIndexOrThrow("msgType"));
				if(m_msgType == ECMessage.Type.IMAGE.ordinal()) {
					ViewImageInfo pictureDetail = new ViewImageInfo();
					String msgLid = cursor.getString(cursor.getColumnIndexOrThrow("msgid"));
					String url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
					String localPaht = cursor.getString(cursor.getColumnIndexOrThrow("localPath"));
					pictureDetail.setMsgLocalId(msgLid);
					if(!TextUtils.isEmpty(url)) {
						pictureDetail.setPicurl(url);
					}else {
						pictureDetail.setPicurl(localPaht);
					}
					viewImageinfos.add(pictureDetail);
				}
				cursor.moveToNext();
			}
			// If the tapped message's ID matches no entry, index stays 0 and the viewer opens at
			// the first picture; with no image rows, nothing opens.
			if(viewImageinfos != null && !viewImageinfos.isEmpty()) {
				for(int i=0; i<viewImageinfos.size(); i++) {
					if(viewImageinfos.get(i).getMsgLocalId().equals(msg.getMsgId())) {
						index = i;
						break;
					}
				}
				CCPAppManager.startChattingImageViewAction(mContext, index, viewImageinfos);
				//添加阅后即焚标示
				ImagePagerActivity.isFireMsg = IMessageSqlManager.isFireMsg(msg.getMsgId());
			}
		}
		break;
		case 4: {
			mContext.mChattingFragment.doResendMsgRetryTips(msg, holderTag.position);
		}
		break;
		}
	}

	/**
	 * Joins fileName to MSG_FILE_PATH and returns the file only if its canonical path lies
	 * strictly inside that directory. For example, "a.mp4" passes, while "../a.mp4" or "." fails.
	 * The appended separator stops a sibling directory such as base2 from matching base, and an
	 * IOException also gives null.
	 */
	private static File resolveMessageFile(String fileName) {
		File file = new File(Constant.MSG_FILE_PATH, fileName);
		try {
			String basePath = new File(Constant.MSG_FILE_PATH, ".").getCanonicalPath();
			String filePath = file.getCanonicalPath();
			if (filePath.startsWith(basePath + File.separator)) {
				return file;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

}
