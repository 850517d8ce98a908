package be.lorrifen.tools;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

public class ComponentUtilities {

	/**
	 * Hides the soft keyboard shown for the window of the given view.
	 */
	public static void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Sets the height of a laid-out view from its current width, keeping the ratio width:height.
	 * For example, 4, 3 on a view 1080 px wide gives 810 px.
	 */
	public static void adaptViewHeight(View view, int width, int height) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.height = view.getWidth() * height / width;
		view.setLayoutParams(params);
	}

	/**
	 * An alert with a title, a message and one button that closes it. The caller shows it.
	 */
	public static Dialog makeSimpleAlertDialog(Context context, int titleRes, int messageRes, int buttonRes) {
		return makeSimpleAlertDialog(context, context.getString(titleRes), context.getString(messageRes), context.getString(buttonRes));
	}

	public static Dialog makeSimpleAlertDialog(Context context, String title, String message, String button) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		// A button without listener dismisses the dialog
		builder.setPositiveButton(button, null);
		return builder.create();
	}
}
