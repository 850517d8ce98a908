/*
 * Shows a short toast saying a function is not implemented yet, quoting the given detail, which
 * the one-argument form leaves blank.
 */
package be.lorrifen.letsgo.utils;

import android.content.Context;
import android.widget.Toast;

public class DevelopUtils {
	
	public static void toBeImplemented(Context context) {
		toBeImplemented(context, "");
	}
	
	public static void toBeImplemented(Context context, String detail) {
		Toast.makeText(context, String.format("Function '%s' not implemented yet !",detail), Toast.LENGTH_SHORT).show();
	}
}
