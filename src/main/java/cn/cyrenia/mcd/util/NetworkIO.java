/*
 * Downloads one URL into a directory and names the file after the last segment of the URL path.
 */
package cn.cyrenia.mcd.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载
 */
public class NetworkIO {
	/**
	 * 把 url 的文件以原名存入 dir；服务器没有该文件时抛出 FileNotFoundException，url 有误时抛出 MalformedURLException
	 */
	public static void downFilesToSdcard(String url, String dir) throws IOException {
		URL fileUrl = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) fileUrl.openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		String path = fileUrl.getPath();
		// Example: the path /a/b/app.zip saved into dir gives dir/app.zip. The query string is not
		// part of getPath, and a file with the same name is overwritten.
		File target = new File(dir, path.substring(path.lastIndexOf('/') + 1));
		new File(dir).mkdirs();
		// The request is sent here, under the 10-second connect and 30-second read limits set
		// above.
		InputStream in = conn.getInputStream();
		OutputStream out = new FileOutputStream(target);
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			// Reached on both success and failure of the copy, so the streams are closed and the
			// connection is released either way.
			in.close();
			out.close();
			conn.disconnect();
		}
	}
}
