package be.lorrifen.tools;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.Html;

public class WebUtilities {
	/**
	 * Returns true if the device has an active, connected network.
	 */
	public static boolean isOnline(Context c) {
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when there is no default network, which counts as offline.
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected())
			return true;
		else
			return false;
	}
	
	/**
	 * Removes HTML tags (bold, italic, h1, etc) from the given string, and decodes HTML-encoded characters
	 * (e.g. &amp;) to  plain characters (e.g. &).
	 * @param html The string we wish to 'prettify' by removing HTML and its HTML entities
	 * @param convertLineBreaks If set to true, the string is split on newline characters and each line is converted separately,
	 * so the newlines are kept in the result.
	 * @return A 'pretty' cleaned-up string, that can be used in-app.
	 */

	public static String removeHtmlChars(String html, boolean convertLineBreaks) {		
		String result = "";
		
		if (convertLineBreaks) {
			// Html.fromHtml treats newlines as plain whitespace, so each line is converted on its
			// own to keep them. String.split drops trailing empty strings, so "a\nb\n\n" comes
			// back as "a\nb".
			String[] broken = html.split("\\n");
			for (int i = 0; i < broken.length; i++)
				broken[i] = Html.fromHtml(broken[i]).toString();
			boolean first = true;
			for (int i = 0; i < broken.length; i++) {
				if (first)
					first = false;
				else
					result += "\n";
				result += broken[i];
			}
		}
		else {
			result = Html.fromHtml(html).toString();
		}
		
		return result;
	}
	
	/**
	 * Open a web address in the phone's default web browser.
	 */
	public static void openExternalUri(Context c, String uri) {
		// startActivity throws ActivityNotFoundException when no installed app handles the URI.
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		c.startActivity(i);
	}
	
	/**
	 * Displays an Android dialog prompting the user to share the given content with any application installed that can handle it.
	 */
	public static void createShareDialog(Context c, String content) {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Add data to the intent, the receiving app will decide
        // what to do with it.
        intent.putExtra(Intent.EXTRA_TEXT, content);

        // The chooser lists the matching apps every time, even if the user has a default for this
        // type.
        c.startActivity(Intent.createChooser(intent, "Share with"));
		
	}
	
}
