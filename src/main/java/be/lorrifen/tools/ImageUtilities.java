/*
 * Produces shaped images. centerCropResize scales a bitmap to cover a target size and trims the
 * overflow equally from both sides. cropAndMask fills a mask-sized canvas with that crop and cuts
 * it to the mask's shape, and saveBitmap writes a bitmap out as PNG.
 */
package be.lorrifen.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtilities {
	private static final String TAG = "ImageUtilities";
	public static Bitmap cropAndMask(Bitmap original, Bitmap mask) {
		
		Bitmap result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas mCanvas = new Canvas(result);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// DST_IN keeps the photo already drawn only where the mask has alpha, scaled by that
		// alpha, so transparent mask pixels become transparent in the result.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		
		mCanvas.drawBitmap( centerCropResize(original, mask.getWidth(), mask.getHeight()), 0, 0, null);
		mCanvas.drawBitmap(mask, 0, 0, paint);
		paint.setXfermode(null);
		
		return result;
	}
	
	public static Bitmap centerCropResize(Bitmap original, int width, int height) {

		boolean cropVertical = false;
		Bitmap scaled;

		float destRapport = (float)width/(float)height;
		float oriRapport = (float)original.getWidth()/(float)original.getHeight();
		// Example: a 400x200 original (ratio 2) into 100x100 (ratio 1) is not wider, so it is
		// scaled to height 100 and width 200, then the window starting at x 50 is kept.
		if (destRapport>oriRapport) {
			cropVertical = true;
		} else {
			cropVertical = false;
		}

		if (cropVertical) { // crop haut et bas
			scaled = Bitmap.createScaledBitmap(original, width, (int)((float)(original.getHeight() * width)/(float)original.getWidth()), false);
			scaled = Bitmap.createBitmap(scaled,0,(scaled.getHeight()-height)/2, width, height);
		} else { // crop right and left
			scaled = Bitmap.createScaledBitmap(original, (int)((float)(original.getWidth() * height)/(float)original.getHeight()), height, false);
			scaled = Bitmap.createBitmap(scaled,(scaled.getWidth()-width)/2, 0, width, height);
		}

		return scaled;

	}
	
	public static boolean saveBitmap(Bitmap bitmap,File destination) {
		boolean saved = false;
		try {			
			FileOutputStream fos;
			fos = new FileOutputStream(destination);
			// compress reports whether it wrote the image, and that flag becomes the result. PNG
			// is lossless, so the quality value 100 has no effect.
			boolean written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
			saved = written;
		} catch (IOException e) {
			Log.w(TAG, "Cannot save bitmap to file : "+destination.getAbsolutePath());
			saved = false;
		}
		return saved;
	}

}
