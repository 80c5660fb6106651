/*
 * Static helpers: Gson JSON from maps, hiding the keyboard, version lookup, recursive size, delete
 * and copy on folders, dp to pixels, MD5 hex, a time-based AES code and a network check. The file
 * helpers recurse through listFiles and treat a null listing, such as a missing path, as empty.
 * getExternalDestination needs HQCHApplication to be created first.
 */
package cn.cyrenia.mcd.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cn.cyrenia.ckj10555016.HQCHApplication;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 公共工具
 */
public class PublicUtil {
	/** 提交校验码的密钥 */
	private static final String AES_KEY = "cyrenia10555016k";

	public static String map2Json(Map<String, ?> map) {
		return new Gson().toJson(map);
	}

	public static void closeKeyBoard(Activity activity) {
		// Hiding the keyboard needs the window token of the focused view, so with no focus nothing
		// happens.
		View view = activity.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static String getVersionName(Context context, String pkg) {
		try {
			// Returns "" when no package with that name is installed.
			return context.getPackageManager().getPackageInfo(pkg, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** 下载文件和图片缓存的目录 */
	public static String getExternalDestination() {
		return HQCHApplication.getInstance().getExternalFilesDir(null).getPath();
	}

	/** 目录下所有文件的字节数 */
	public static double calculateFileSize(String path) {
		// Example: a folder holding files of 1000 and 2048 bytes gives 3048.0. A missing path is
		// neither a file nor listable, so it gives 0.
		File file = new File(path);
		if (file.isFile()) {
			return file.length();
		}
		double size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += calculateFileSize(child.getPath());
			}
		}
		return size;
	}

	/** 例如 1.5M */
	public static String formatSizeStr(double size) {
		// "0.#" keeps at most one decimal. Example: 500 gives "500B", 1536 gives "1.5K", and
		// 3145728 gives "3M".
		DecimalFormat format = new DecimalFormat("0.#");
		if (size < 1024) {
			return format.format(size) + "B";
		} else if (size < 1024 * 1024) {
			return format.format(size / 1024) + "K";
		}
		return format.format(size / 1024 / 1024) + "M";
	}

	/** 删除目录下的所有文件，保留目录本身 */
	public static void deleteFiles(String path) {
		// deleteFiles and delete call each other. A folder is emptied before it is deleted,
		// because File.delete removes only empty folders.
		File[] children = new File(path).listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child.getPath());
			}
		}
	}

	/** 删除文件或整个目录 */
	public static void delete(String path) {
		File file = new File(path);
		deleteFiles(path);
		// For a plain file, deleteFiles does nothing because listFiles returns null, so only this
		// line acts.
		file.delete();
	}

	public static int dip2px(int dip) {
		// Adding 0.5 before the cast rounds to the nearest pixel. Example: 3 dp at density 1.5
		// gives 4.5 + 0.5, which becomes 5.
		return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	public static String getMD5Str(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			// BigInteger drops leading zero bytes, and %032x pads the result back to 32 hex
			// digits.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			// Checked exceptions are wrapped as unchecked ones, so callers need no try block.
			throw new IllegalStateException(e);
		}
	}

	/** 提交用的校验码：当前时间的 AES 密文 */
	public static String getAESCode() {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes("UTF-8"), "AES"));
			// The plaintext is the current time in milliseconds as decimal text, so each call
			// gives a different code. NO_WRAP keeps the Base64 output on one line.
			byte[] code = cipher.doFinal(String.valueOf(System.currentTimeMillis()).getBytes("UTF-8"));
			return Base64.encodeToString(code, Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// With no active network the result is false.
		return info != null && info.isConnected();
	}

	/** 复制目录下的所有文件 */
	public static void copyFolder(String from, String to) {
		File[] children = new File(from).listFiles();
		// If the source is missing or not a folder, the method returns without creating the
		// target.
		if (children == null) {
			return;
		}
		new File(to).mkdirs();
		for (File child : children) {
			File target = new File(to, child.getName());
			if (child.isDirectory()) {
				// Subfolders are copied by recursion, which creates each one under the target.
				copyFolder(child.getPath(), target.getPath());
				continue;
			}
			try {
				InputStream in = new FileInputStream(child);
				OutputStream out = new FileOutputStream(target);
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				in.close();
				out.close();
			} catch (IOException e) {
				// A file that fails to copy is logged and skipped, and the loop goes on with the
				// others.
				e.printStackTrace();
			}
		}
	}
}
