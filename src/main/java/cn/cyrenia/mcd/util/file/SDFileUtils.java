/*
 * Deletes only the plain files directly inside a folder. A missing folder changes nothing.
 */
package cn.cyrenia.mcd.util.file;

import java.io.File;

/** 存储卡文件操作 */
public class SDFileUtils {

    /** 删除文件夹里的文件 */
    public static void clearFoldeFile(String folder) {
        File[] files = new File(folder).listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            // Folders are skipped, so subfolders and their contents stay, unlike
            // PublicUtil.deleteFiles, which recurses.
            if (f.isFile()) {
                f.delete();
            }
        }
    }
}
