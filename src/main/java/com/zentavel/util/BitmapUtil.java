/*
 * Writes bitmaps to files. savePicBitmap writes a timestamp-named JPEG under
 * ParamConfig.strImgPath and returns its path, or null on failure. saveBitmap writes a PNG with a
 * given name and lets errors reach the caller.
 */
package com.zentavel.util;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;

import com.zentavel.tool.ParamConfig;

import java.io.File;
import java.io.FileOutputStream;

public class BitmapUtil {

	/** 把图片保存到 ParamConfig.strImgPath，返回文件路径，失败返回null */
	public static String savePicBitmap(Bitmap bitmap) {
		try {
			File dir = new File(ParamConfig.strImgPath);
			dir.mkdirs();
			// Using the millisecond time as the name keeps saves made at different moments from
			// overwriting each other.
			File file = new File(dir, System.currentTimeMillis() + ".jpg");
			FileOutputStream fos = new FileOutputStream(file);
			bitmap.compress(CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 把图片以PNG保存为 dir/name */
	public static void saveBitmap(Bitmap bitmap, String dir, String name) throws Exception {
		File file = new File(dir, name);
		FileOutputStream fos = new FileOutputStream(file);
		bitmap.compress(CompressFormat.PNG, 100, fos);
		fos.flush();
		fos.close();
	}
}
