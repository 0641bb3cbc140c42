// Stand-in for the Yuntongxun SDK class ECChatManager: IM messaging, in-process. A sent message is
// reported as sent (code 200) and a copy of it is delivered to the ECDevice.OnChatReceiveListener of
// this device. Attached files stay where they are; a download copies the sender's file to the
// receiver's local path.
package com.yuntongxun.ecsdk;

import com.yuntongxun.ecsdk.im.ECFileMessageBody;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class ECChatManager {

    public interface OnSendMessageListener {
        void onSendMessageComplete(ECError error, ECMessage message);
    }

    public interface OnDownloadMessageListener {
        void onDownloadMessageComplete(ECError error, ECMessage message);
    }

    /** Reported when a download has no file to copy from or the copy fails. */
    static final int ERROR_DOWNLOAD = 404;

    ECChatManager() {
    }

    public void sendMessage(final ECMessage message, final OnSendMessageListener listener) {
        String user = ECDevice.getUserId();
        if (user == null) {
            message.sent(null, ECMessage.MessageStatus.FAILED);
            ECDevice.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onSendMessageComplete(
                                new ECError(ECDevice.ERROR_NOT_LOGGED_IN, "not logged in"), message);
                    }
                }
            });
            return;
        }
        if (message.getBody() instanceof ECFileMessageBody) {
            ECFileMessageBody file = (ECFileMessageBody) message.getBody();
            // Unlike the Yuntongxun SDK, which uploads an attached file and gives the body a
            // server URL, this stub copies the sender's local path into the remote URL, and
            // downloadMediaMessage later copies from that path.
            file.setRemoteUrl(file.getLocalUrl());
        }
        message.sent(user, ECMessage.MessageStatus.SUCCESS);
        final ECMessage delivered = message.received();
        ECDevice.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSendMessageComplete(new ECError(ECDevice.SUCCESS, ""), message);
                }
                ECDevice.OnChatReceiveListener receiver = ECDevice.getChatReceiveListener();
                if (receiver != null) {
                    receiver.onReceivedMessage(delivered);
                }
            }
        });
    }

    /** Copies the file body's remote file to its local path (if that is not the same file). */
    public void downloadMediaMessage(final ECMessage message, final OnDownloadMessageListener listener) {
        ECError result = new ECError(ECDevice.SUCCESS, "");
        ECMessageBody body = message.getBody();
        ECFileMessageBody file = body instanceof ECFileMessageBody ? (ECFileMessageBody) body : null;
        if (file == null || file.getRemoteUrl() == null || file.getLocalUrl() == null
                || !new File(file.getRemoteUrl()).isFile()) {
            result = new ECError(ERROR_DOWNLOAD, "nothing to download");
        } else if (!new File(file.getRemoteUrl()).getAbsoluteFile()
                .equals(new File(file.getLocalUrl()).getAbsoluteFile())) {
            try {
                File target = new File(file.getLocalUrl());
                if (target.getParentFile() != null) {
                    target.getParentFile().mkdirs();
                }
                Files.copy(new File(file.getRemoteUrl()).toPath(), target.toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                result = new ECError(ERROR_DOWNLOAD, e.toString());
            }
        }
        final ECError error = result;
        ECDevice.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onDownloadMessageComplete(error, message);
                }
            }
        });
    }
}
