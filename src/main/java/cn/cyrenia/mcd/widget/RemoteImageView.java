/*
 * ImageView that shows an image from a URL. It reads the image from a file cache named by the
 * URL's MD5, or downloads it on a new thread first. setImageUrl records the latest URL, and the
 * main-thread callback compares against it, so a recycled view ignores the result for an older
 * URL. download writes to a .tmp file and renames it only after a complete HTTP 200 body.
 */
package cn.cyrenia.mcd.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.cyrenia.mcd.util.PublicUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** 网络图片：在后台线程下载，缓存到 外部目录/images/URL的MD5，再在主线程显示 */
public class RemoteImageView extends ImageView {
	/**
	 * Most recent URL requested; it is written on the main thread and read back there in the
	 * posted callback.
	 */
	private String url;

	public RemoteImageView(Context context) {
		super(context);
	}

	public RemoteImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageUrl(final String imageUrl) {
		if (TextUtils.isEmpty(imageUrl)) {
			// An empty or null URL leaves the current image unchanged.
			return;
		}
		url = imageUrl;
		final File file = new File(PublicUtil.getExternalDestination() + "/images", PublicUtil.getMD5Str(imageUrl));
		// A cache hit is decoded synchronously on the calling thread.
		if (file.exists()) {
			setImageWithFile(file.getPath());
			return;
		}
		new Thread() {
			@Override
			public void run() {
				if (download(imageUrl, file)) {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							// 列表复用时，只显示仍属于本视图的图片
							if (imageUrl.equals(url)) {
								setImageWithFile(file.getPath());
							}
						}
					});
				}
			}
		}.start();
	}

	public void setImageWithFile(String path) {
		// decodeFile returns null for a file it cannot decode, and the old image then stays.
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap != null) {
			setImageBitmap(bitmap);
		}
	}

	/** 先写入临时文件再改名，半截的文件不会被当作缓存 */
	private static boolean download(String imageUrl, File file) {
		File temp = new File(file.getPath() + ".tmp");
		try {
			file.getParentFile().mkdirs();
			HttpURLConnection conn = (HttpURLConnection) new URL(imageUrl).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			try {
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return false;
				}
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(temp);
				try {
					byte[] buf = new byte[8192];
					// Copies in 8 KB chunks until read reports end of stream.
					for (int n; (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
					}
				} finally {
					out.close();
					in.close();
				}
			} finally {
				conn.disconnect();
			}
			return temp.renameTo(file);
		} catch (Exception e) {
			// Any failure, such as a bad URL or an I/O error, deletes the partial temp file.
			temp.delete();
			return false;
		}
	}
}
