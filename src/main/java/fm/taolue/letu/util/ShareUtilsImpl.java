/*
 * Launches the share SDK's one-key share UI for Sina Weibo, WeChat chat or WeChat Moments from a
 * ShareMsg. It checks connectivity first and shows a no-network message instead when offline. Each
 * share method builds a fresh OnekeyShare, fills it from the message and registers this object as
 * the platform callback, so the three listener methods at the bottom receive every outcome. Those
 * callbacks post their user messages through a Handler created in the constructor, which ties them
 * to the thread that built this object.
 */
package fm.taolue.letu.util;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import fm.taolue.letu.factory.FileUtilsFactory;
import fm.taolue.letu.object.ShareMsg;

import java.util.HashMap;

import org.cylenor.sdk.network.WebUtil;

public class ShareUtilsImpl implements ShareUtils,PlatformActionListener {
	
	private Context context;
	private Handler handler;
	
	public ShareUtilsImpl(Context context) {
		this.context = context;
		// The no-argument Handler binds to the constructing thread's Looper, so this object must
		// be built on a thread that has one, normally the UI thread.
		this.handler = new Handler();
	}

	@Override
	public void shareToWeibo(ShareMsg shareMsg) {
		if (!WebUtil.isConnected(this.context)) {
			PublicFunction.showMsg(this.context, "没有可用的网络连接，请稍后重试");
		} else {
			OnekeyShare oks = new OnekeyShare();  
			oks.setTheme(OnekeyShareTheme.CLASSIC);
			oks.setPlatform(SinaWeibo.NAME);
			oks.setText(shareMsg.getContent());  
			// Weibo gets only text and an image URL; no title, site URL, music URL or local image
			// path is set here.
			oks.setImageUrl(shareMsg.getImageUrl());  
			oks.setSilent(false);
			
			// 启动分享GUI  
			oks.setCallback(this);
			 oks.show(this.context);
		}
	}

	@Override
	public void shareToWechat(ShareMsg shareMsg) {
		if (!WebUtil.isConnected(this.context)) {
			PublicFunction.showMsg(this.context, "没有可用的网络连接，请稍后重试");
		} else {
			OnekeyShare oks = new OnekeyShare();
			oks.setPlatform(Wechat.NAME);
			oks.setText(shareMsg.getContent());
			oks.setTitle(shareMsg.getTitle());
			/** 音乐Url。请填写音乐文件地址。 */
			if(!TextUtils.isEmpty(shareMsg.getMusicUrl())) {
				oks.setMusicUrl(shareMsg.getMusicUrl());
			}
			// A local image file wins over the remote URL; the image URL is used only when
			// fileIsExists reports no file at getImagePath.
			if (FileUtilsFactory.getFileUtilsInstance().fileIsExists(shareMsg.getImagePath())) {
				oks.setImagePath(shareMsg.getImagePath());
			} else {
				oks.setImageUrl(shareMsg.getImageUrl());
			}
			oks.setUrl(shareMsg.getSiteUrl());
			
			oks.setSilent(false);
			oks.setCallback(this);
			oks.show(this.context);
		}
	}

	@Override
	public void shareToWechatMoments(ShareMsg shareMsg) {
		if (!WebUtil.isConnected(this.context)) {
			PublicFunction.showMsg(this.context, "没有可用的网络连接，请稍后重试");
		} else {
			OnekeyShare oks = new OnekeyShare();
			oks.setPlatform(WechatMoments.NAME);
			oks.setText(shareMsg.getContent());
			oks.setTitle(shareMsg.getTitle());
			/** 音乐Url。请填写音乐文件地址。 */
			if(!TextUtils.isEmpty(shareMsg.getMusicUrl())) {
				oks.setMusicUrl(shareMsg.getMusicUrl());
			}
			if (FileUtilsFactory.getFileUtilsInstance().fileIsExists(shareMsg.getImagePath())) {
				oks.setImagePath(shareMsg.getImagePath());
			} else {
				oks.setImageUrl(shareMsg.getImageUrl());
			}
			oks.setUrl(shareMsg.getSiteUrl());
			
			oks.setSilent(false);
			oks.setCallback(this);
			oks.show(this.context);
		}
	}

	@Override
	public void onCancel(Platform arg0, int arg1) {
		// Posted rather than shown directly so the message appears on the Handler's thread
		// whichever thread invokes this callback.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				PublicFunction.showMsg(context, "分享已取消");
			}
		});
	}

	@Override
	public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				PublicFunction.showMsg(context, "分享成功");
			}
		});
	}

	@Override
	public void onError(Platform arg0, int arg1, final Throwable throwable) {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				PublicFunction.showMsg(context, "分享失败");
				System.out.println("分享失败 ======" + throwable.toString());
			}
		});
	}

}
