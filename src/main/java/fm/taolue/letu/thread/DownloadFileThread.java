/*
 * Downloads one file from a URL into a save directory on its own thread, resuming from a partial
 * temp file and reporting every outcome to an optional DownloadListener. run calls downloadFile,
 * which checks the directory, an already finished file, connectivity and the URL, in that order.
 * It then probes the length with one GET, streams the body with a second GET into the temp file,
 * and renames the file once the byte count matches. stopDownload sets a flag that the copy loop
 * reads after each chunk. The listener should be set before start, since all callbacks fire on the
 * download thread.
 */
package fm.taolue.letu.thread;

import android.content.Context;
import android.webkit.URLUtil;

import fm.taolue.letu.factory.FileUtilsFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import org.cylenor.sdk.network.WebUtil;

/**
 * 功 能: 从服务器下载文件的线程
 */
public class DownloadFileThread extends Thread {
	// 下载监听器
	public interface DownloadListener {
		/**
		 * Sent on every run before any check, so it can come before any other callback, including
		 * onDownloadSuccess.
		 */
		void onStartDownload();

		void onUrlIsNotValid();

		void onCreateSavePathFailed();

		void onNetworkUnavailable();

		/**
		 * The value is a whole percentage of fileSize and is sent after every chunk written, bytes
		 * from earlier runs included.
		 */
		void onDownloadProgress(int progress);

		/**
		 * Sent when the loop ends with a byte count other than fileSize, for example after
		 * stopDownload; the temp file is kept.
		 */
		void onCancelDownload();

		/**
		 * Also sent without any network use when the finished file already exists.
		 */
		void onDownloadSuccess();

		void onDownloadException(String errMsg);
	}

	// 上下文
	private Context context;
	// 下载目标文件地址
	private String sourceUrl;
	// 保存文件的目录
	private String savePath;
	// 下载监听器
	private DownloadListener downloadListener;
	// 文件名称
	private String filename;
	// 临时文件名称
	private String tempFileName;
	// 目标文件大小，从sourceUrl获取得到
	private long fileSize;
	// 已下载的文件字节数
	private long downLoadFileSize;
	// 是否取消下载
	private boolean cancelDownload = false;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 * @param sourceUrl
	 *            下载文件的URL
	 * @param savePath
	 *            下载文件的保存目录
	 */
	public DownloadFileThread(Context context, String sourceUrl, String savePath) {
		this.context = context;
		this.sourceUrl = sourceUrl;
		this.savePath = savePath;
	}

	/**
	 * 设置下载监听器
	 * 
	 * @param downloadListener
	 */
	public void setDownloadListener(DownloadListener downloadListener) {
		this.downloadListener = downloadListener;
	}

	@Override
	public void run() {
		// Any IOException from connecting, reading or writing ends here and reaches the listener
		// as its message; no other exception type is caught.
		try {
			downloadFile();
		} catch (IOException e) {
			e.printStackTrace();
			if (downloadListener != null) {
				downloadListener.onDownloadException(e.getMessage());
			}
		}
	}

	/**
	 * 停止下载文件
	 */
	public void stopDownload() {
		// The flag is tested only inside the copy loop, and nothing ever clears it.
		cancelDownload = true;
	}

	/**
	 * 功 能: 测试URL文件的字节数，是否已下载了部分文件，如是并下载余下的文件
	 */
	@SuppressWarnings({ "resource" })
	public void downloadFile() throws IOException {
		// Both names come from the URL's hash code, so the same URL always maps to the same
		// finished and temp files, and a later run finds its own partial data; the number may
		// start with a minus sign.
		filename = sourceUrl.hashCode() + "";
		tempFileName = sourceUrl.hashCode() + "_temp";
		InputStream is;
		RandomAccessFile oSavedFile;

		if (downloadListener != null) {
			downloadListener.onStartDownload();
		}

		// savePath is joined to file names by plain concatenation, so it must end with a path
		// separator for the files to land inside it.
		if (!FileUtilsFactory.getFileUtilsInstance().mkdirs(savePath, true)) {
			if (downloadListener != null) {
				downloadListener.onCreateSavePathFailed();
			}
			return;
		} else {
			// 如果文件已经下载过了，则结束下载任务
			if (FileUtilsFactory.getFileUtilsInstance().fileIsExists(savePath + filename)) {
				if (downloadListener != null) {
					downloadListener.onDownloadSuccess();
				}
				return;
			}
		}

		// Connectivity is checked before the URL, so an invalid URL while offline reports
		// onNetworkUnavailable.
		if (!WebUtil.isConnected(context)) {
			if (downloadListener != null) {
				downloadListener.onNetworkUnavailable();
			}
			return;
		}

		if (!URLUtil.isNetworkUrl(sourceUrl)) {
			if (downloadListener != null) {
				downloadListener.onUrlIsNotValid();
			}
			return;
		}

		URL myURL = new URL(sourceUrl);

		/*
		 * 根据响应获取文件大小
		 */
		HttpURLConnection httpConnection = (HttpURLConnection) myURL.openConnection();
		httpConnection.setRequestMethod("GET");
		httpConnection.setReadTimeout(5 * 1000);
		// getContentLength gives -1 when the length is unknown or does not fit in an int; this
		// first connection is used only to learn the length.
		fileSize = httpConnection.getContentLength();
		httpConnection.disconnect();

		// Progress divides by fileSize and success compares against it, so without a positive
		// total the download stops here.
		if (fileSize <= 0) {
			if (downloadListener != null) {
				downloadListener.onDownloadException("需下载的目标文件长度小于0");
			}
			return;
		}

		/*
		 * 打开下载连接
		 */
		HttpURLConnection httpConnection1 = (HttpURLConnection) myURL.openConnection();
		httpConnection1.setRequestMethod("GET");
		httpConnection1.setReadTimeout(5 * 1000);

		/*
		 * 若文件存在设置下载区间
		 */
		downLoadFileSize = FileUtilsFactory.getFileUtilsInstance().getFileSize(savePath + tempFileName);
		// A non-empty temp file means an earlier run stopped partway, so the Range header asks
		// only for the rest; for example, 4096 saved bytes of 10000 gives bytes=4096-10000.
		if (downLoadFileSize > 0) {
			httpConnection1.setRequestProperty("RANGE", "bytes=" + downLoadFileSize + "-" + fileSize);
		}

		is = httpConnection1.getInputStream();
		if (is != null) {
			// Mode rw creates the temp file if it is missing and keeps any bytes already in it.
			oSavedFile = new RandomAccessFile(savePath + tempFileName, "rw");
			if (downLoadFileSize > 0) {
				// Seeking to the saved length makes new bytes follow the old ones instead of
				// overwriting them from offset 0.
				oSavedFile.seek(downLoadFileSize);
			}

			byte[] buf = new byte[1024];
			int numread;
			// Reads 1 KB chunks until the stream ends or the cancel flag is seen; the flag is
			// tested only after a chunk is written, so one more chunk may land after stopDownload.
			do {
				numread = is.read(buf);
				if (numread == -1) {
					break;
				}
				oSavedFile.write(buf, 0, numread);

				downLoadFileSize += numread;

				// 通知下载监听器下载进度
				if (downloadListener != null) {
					// The product is computed in long and then truncated; for example, 512 of 2048
					// bytes gives 512*100/2048 = 25.
					int progress = (int) (downLoadFileSize * 100 / fileSize);
					downloadListener.onDownloadProgress(progress);
				}
			} while (!cancelDownload);

			// Only an exact byte count counts as success; a stopped or short stream leaves the
			// temp file in place for a later resume.
			if (downLoadFileSize == fileSize) {
				// 下载成功后，将文件重新命名
				FileUtilsFactory.getFileUtilsInstance().renameFile(savePath, tempFileName, filename);
				if (downloadListener != null) {
					downloadListener.onDownloadSuccess();
				}
			} else {
				if (downloadListener != null) {
					downloadListener.onCancelDownload();
				}
			}

			// Closing happens after the outcome callback, so a failure here arrives as a second
			// callback.
			try {
				oSavedFile.close();
				is.close();

				httpConnection1.disconnect();

			} catch (Exception ex) {
				if (downloadListener != null) {
					downloadListener.onDownloadException(ex.getMessage());
				}
			}
		} else {
			if (downloadListener != null) {
				downloadListener.onDownloadException("发生异常");
			}
		}
	}
}
