/*
 * Screen-size helpers and a helper that saves a cached image. The metric methods read the
 * context's DisplayMetrics. saveImage looks the URL up in Universal Image Loader's disk cache and
 * copies that file into a "tiexue" folder on external storage, returning null when the image isn't
 * cached or the copy fails.
 */
package com.gallador.mobile.topnews.utils;

import android.content.Context;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * @desc 屏幕尺寸与图片保存工具类
 */
public class CommonUtil {

    /**
     * 屏幕宽高，{宽, 高}（像素）
     */
    public static int[] getDeviceWH(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[] { dm.widthPixels, dm.heightPixels };
    }

    public static int getDeviceWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive values to the nearest pixel: 3dp at density
        // 1.5 gives 4.5 + 0.5 = 5.0, so 5 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 把图片缓存中的图片复制到SD卡tiexue目录下；返回保存的文件，图片不在缓存中或保存失败时返回null
     */
    public static File saveImage(Context context, String url) {
        File cached = DiskCacheUtils.findInCache(url, ImageLoader.getInstance().getDiskCache());
        if (cached == null) {
            return null;
        }
        File dir = new File(Environment.getExternalStorageDirectory(), "tiexue");
        // The name is the URL's MD5 plus ".jpg", so saving the same URL again overwrites the same
        // file whatever the image's real format.
        File target = new File(dir, new Md5FileNameGenerator().generate(url) + ".jpg");
        InputStream in = null;
        OutputStream out = null;
        try {
            // The result of mkdirs isn't checked; if the folder can't be made, opening the output
            // stream throws and null is returned.
            dir.mkdirs();
            in = new FileInputStream(cached);
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int len;
            // Copies in 8 KB chunks until read returns -1 at the end of the file.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return target;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Close errors are ignored, so they never change the value already returned.
            try {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            } catch (Exception e) {
            }
        }
    }
}
