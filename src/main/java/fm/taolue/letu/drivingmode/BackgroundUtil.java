/*
 * Paints a view's background with an image whose address comes from a server. changeBg first shows
 * the address cached in a file, then requests a fresh one; on success it stores the new address to
 * the same file and displays it again. The current BackgrondObject is kept in one field of a
 * shared singleton, so displayImg loads whatever that field holds when it runs.
 */
package fm.taolue.letu.drivingmode;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import cz.msebera.android.httpclient.Header;

import fm.taolue.letu.R;
import fm.taolue.letu.factory.FileUtilsFactory;
import fm.taolue.letu.util.Constant;
import fm.taolue.letu.util.MyRadioHttpClient;

import org.json.JSONObject;

public class BackgroundUtil {
    private BackgrondObject backgrondObject;

    /**
     * Cache file path: the data cache directory plus the hash code of a fixed string, appended as
     * a decimal int.
     */
    public final static String BACKGROUND_CATCH = Constant.DATA_CACHE_PATH + "background_catch".hashCode();

    private DisplayImageOptions options;
    private static BackgroundUtil util;

    /**
     * Image options use the block_bg drawable as loading, empty and error image, with memory and
     * disk caching enabled.
     */
    public BackgroundUtil() {
        options = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .showImageOnLoading(R.drawable.block_bg) // 设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.drawable.block_bg)// 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.block_bg) // 设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)// 设置图片以如何的编码方式显示
                .build();
    }

    /**
     * Lazily creates the single instance; the second null check inside the lock stops two threads
     * that both saw null from each creating one.
     */
    public static BackgroundUtil getInstance() {
        if (util == null){
            synchronized (BackgroundUtil.class){
                if (util == null)
                    util = new BackgroundUtil();
            }
        }
        return util;
    }

    public void changeBg(final View view) {
        backgrondObject = (BackgrondObject) FileUtilsFactory.getFileUtilsInstance().readObjectFromFile(BACKGROUND_CATCH);
        // With a cached address the view gets the last known image at once, without waiting for
        // the network.
        if (backgrondObject != null) {
            displayImg(view);
        }
        MyRadioHttpClient.get("http://api.radio.example/index/getBgImg", null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    JSONObject jsonObject = new JSONObject(new String(bytes));
                    backgrondObject = new BackgrondObject();
                    backgrondObject.setThumb(jsonObject.getString("thumb"));
                    backgrondObject.setDataUpdated();
                    FileUtilsFactory.getFileUtilsInstance().saveObject2File(backgrondObject, BACKGROUND_CATCH);
                    displayImg(view);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A failed request does nothing, so the cached image, if any, stays.
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }
        });
    }

    private void displayImg(final View view) {
        ImageLoader.getInstance().loadImage(backgrondObject.getThumb(), options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View v) {

            }

            @Override
            public void onLoadingFailed(String s, View v, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View v, Bitmap bitmap) {
                view.setBackground(new BitmapDrawable(bitmap));
            }

            @Override
            public void onLoadingCancelled(String s, View v) {

            }
        });
    }
}
