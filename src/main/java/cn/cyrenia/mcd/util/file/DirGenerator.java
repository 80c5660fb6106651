/*
 * Makes a named folder, with any parents, under PublicUtil.getExternalDestination on every call
 * and returns its path.
 */
package cn.cyrenia.mcd.util.file;

import cn.cyrenia.mcd.util.PublicUtil;

import java.io.File;

/**
 * 在下载目录下生成子目录
 */
public class DirGenerator {
	public String getFoldPath(String name) {
		File dir = new File(PublicUtil.getExternalDestination(), name);
		dir.mkdirs();
		return dir.getPath();
	}
}
