/*
 * Contract for sending a ShareMsg to WeChat chats, WeChat Moments or Weibo.
 */
package fm.taolue.letu.util;

import fm.taolue.letu.object.ShareMsg;

public interface ShareUtils {
    public void shareToWechat(ShareMsg message);
    public void shareToWechatMoments(ShareMsg message);
    public void shareToWeibo(ShareMsg message);
}
