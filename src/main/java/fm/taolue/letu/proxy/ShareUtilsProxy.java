/*
 * Hands each share request (Weibo, WeChat chat or WeChat Moments) with its ShareMsg unchanged to a
 * ShareUtilsImpl built from the given Context; none returns a result, so success or failure is not
 * reported back here.
 */
package fm.taolue.letu.proxy;

import android.content.Context;

import fm.taolue.letu.object.ShareMsg;
import fm.taolue.letu.util.ShareUtils;
import fm.taolue.letu.util.ShareUtilsImpl;

public class ShareUtilsProxy implements ShareUtils {
	private ShareUtils shareUtils;

	public ShareUtilsProxy(Context ctx) {
		shareUtils = new ShareUtilsImpl(ctx);
	}

	@Override
	public void shareToWeibo(ShareMsg shareMsg) {
		shareUtils.shareToWeibo(shareMsg);
	}

	@Override
	public void shareToWechat(ShareMsg shareMsg) {// 分享到微信
		shareUtils.shareToWechat(shareMsg);
	}

	@Override
	public void shareToWechatMoments(ShareMsg shareMsg) {// 分享到微信朋友圈
		shareUtils.shareToWechatMoments(shareMsg);
	}

}
