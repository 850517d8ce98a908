package be.lorrifen.tools;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class ScreenUtilities {
	/**
	 * Scale factor from the resources of c, 1.0 at baseline density.
	 */
	public static float getDensity(Context c) {
		DisplayMetrics metrics = c.getResources().getDisplayMetrics();
		return metrics.density;
	}
	
	/**
	 * Density is pixels per dp, so at 2.0, 16 dp becomes 32 px.
	 */
	public static float dpToPx(Context c, float dpUnits) {
		return dpUnits * getDensity(c);
	}
	
	/**
	 * Inverse of dpToPx: 32 px at density 2.0 gives 16 dp.
	 */
	public static float pxToDp(Context c, float pixels) {
		return pixels / getDensity(c);
	}
	
	/**
	 * Returns the width of the default display in pixels, using the deprecated Display.getWidth().
	 */
	public static int getScreenWidth(Context c) {
		WindowManager w = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
		Display display = w.getDefaultDisplay();
		
		return display.getWidth();
	}
	
	/**
	 * Returns the height of the default display in pixels, using the deprecated Display.getHeight().
	 */
	public static int getScreenHeight(Context c) {
		WindowManager w = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
		Display display = w.getDefaultDisplay();
		
		return display.getHeight();
	}
}
