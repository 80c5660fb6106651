/*
 * Shrinks an image file to a maximum width in two stages and saves bitmaps to disk.
 * compressBywidth first reads only the image size to choose a power-of-two sample size, then
 * decodes and scales to the exact width while keeping the aspect ratio. saveMyBitmap picks JPEG or
 * PNG from the extension.
 */
package cn.cyrenia.mcd.util.imge;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** 图片压缩与保存 */
public class ImgUtil {

    /** 按宽度缩小图片（不比 width 宽）；quality 在保存时才用得上，这里不用；读不出图片时为 null */
    public static Bitmap compressBywidth(String path, int width, int quality) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        // Doubles the sample while halving again still stays at or above the width. Example: 4000
        // wide with target 800 gives 2, then 4; 4000/8 = 500 is too small, so the sample is 4,
        // which decodes to about 1000 wide.
        while (opts.outWidth / (sample * 2) >= width) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        if (bitmap == null || bitmap.getWidth() <= width) {
            return bitmap;
        }
        // Integer math keeps the ratio and the height is at least 1. Example: 1000x750 scaled to
        // width 800 becomes 800x600.
        int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** 保存到 dir/name，".jpg" 存 JPEG，其他存 PNG；返回保存的路径 */
    public static String saveMyBitmap(Bitmap bitmap, String dir, String name, String ext) throws IOException {
        if (bitmap == null) {
            throw new IOException("没有图片可保存");
        }
        new File(dir).mkdirs();
        File file = new File(dir, name);
        // ext includes the dot and the test ignores case, so ".JPEG" also gives JPEG.
        boolean jpg = ".jpg".equalsIgnoreCase(ext) || ".jpeg".equalsIgnoreCase(ext);
        FileOutputStream out = new FileOutputStream(file);
        try {
            // Quality 90 matters only for JPEG; PNG is lossless and ignores it.
            bitmap.compress(jpg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 90, out);
        } finally {
            out.close();
        }
        // An existing file with the same name has been overwritten.
        return file.getAbsolutePath();
    }
}
