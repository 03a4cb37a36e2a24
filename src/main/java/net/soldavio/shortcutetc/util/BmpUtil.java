/*
 * Converts icons between Drawable, Bitmap and PNG byte arrays and decodes downscaled bitmaps. File
 * loading shrinks the image by power-of-two sampling until it fits under a target size, while byte
 * loading samples by the ratio of byte count to a fixed threshold. Every member is static, and the
 * private constructor blocks instances.
 */
package net.soldavio.shortcutetc.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;

public class BmpUtil {

	private BmpUtil() {
		// 生成不可
	}

	/**
	 * アプリアイコンからbyte配列を取得する
	 */
	public static byte[] getIconByte(Drawable drawable) {
		// Adaptive and other non-bitmap icons are drawn onto a bitmap of their own size.
		if (!(drawable instanceof BitmapDrawable)) {
			// Intrinsic sizes are -1 for drawables without one, and createBitmap rejects sizes
			// below 1, hence the clamp to 1.
			Bitmap bmp = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
					Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
			drawable.setBounds(0, 0, bmp.getWidth(), bmp.getHeight());
			drawable.draw(new Canvas(bmp));
			return getIconByte(bmp);
		}
		BitmapDrawable bd = (BitmapDrawable) drawable;
		Bitmap bmp = bd.getBitmap();
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
		// Detaches the drawable from any callback once its pixels have been copied out.
		bd.setCallback(null);
		return os.toByteArray();
	}

	/**
	 * Bitmapからbyte配列を取得する
	 */
	public static byte[] getIconByte(Bitmap bmp) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
		return os.toByteArray();
	}

	/**
	 * ファイル名からBitmapを取得する
	 */
	public static Bitmap getFileBmpInSize(String fileName, int sizeX, int sizeY) {
		Bitmap ret = null;
		try {

			BitmapFactory.Options optionsScale = new BitmapFactory.Options();
			// The first pass reads only the dimensions into outWidth and outHeight, without
			// allocating pixels.
			optionsScale.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(fileName, optionsScale);

			BitmapFactory.Options options = new BitmapFactory.Options();

			// Doubles until both sides fall below the target. For 500x300 against 128: 500 at
			// scale 1, 250 at 2, and 125 (height 75) at 4, so scale is 4.
			int scale = 1;
			while ((optionsScale.outWidth / scale >= sizeX)
					|| (optionsScale.outHeight / scale >= sizeY)) {
				scale *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = scale;
			ret = BitmapFactory.decodeFile(fileName, options);

		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * アイコンバイト配列からBitmapを取得する
	 */
	public static Bitmap getByteBmpIcon(byte[] appIcon) {
		BitmapFactory.decodeByteArray(appIcon, 0, appIcon.length);
		int IconSize = 10000;
		Bitmap bmp;
		// Icons up to 10000 bytes decode at full size. For 35000 bytes, inSampleSize is 3, which
		// the decoder rounds down to a power of two, 2.
		if (appIcon.length > IconSize) {
			BitmapFactory.Options optionsScale = new BitmapFactory.Options();
			optionsScale.inJustDecodeBounds = false;
			// バイト数がIconSizeより大きければ縮小して読み込む
			optionsScale.inSampleSize = appIcon.length / IconSize;
			bmp = BitmapFactory.decodeByteArray(appIcon, 0, appIcon.length,
					optionsScale);
		} else {
			bmp = BitmapFactory.decodeByteArray(appIcon, 0, appIcon.length);
		}

		return bmp;
	}

}
