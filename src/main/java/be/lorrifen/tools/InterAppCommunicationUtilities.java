/*
 * Hands user actions to other apps through intents: email through a chooser, dialing, tweeting
 * through Twitter's web intent URL, and generic text sharing. Each method builds one intent from
 * the given values, starts it from the given context and returns nothing.
 */
package be.lorrifen.tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class InterAppCommunicationUtilities {
	
	public static void sendMail(Context c,String dest,String object, String message) {
		
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
	    sendIntent.setType("text/text");
	    sendIntent.putExtra(Intent.EXTRA_SUBJECT,object);
	    // EXTRA_EMAIL expects a String array, so the single recipient is wrapped in a one-element
	    // array.
	    sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {dest});
	    sendIntent.putExtra(Intent.EXTRA_TEXT, message);
	    
	    c.startActivity(Intent.createChooser(sendIntent, "Email:"));
	    
	
	}
	
	public static void sendMail(Context c,String dest,String object, String message, Uri attachment) {
		
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
	    sendIntent.setType("text/text");
	    sendIntent.putExtra(Intent.EXTRA_SUBJECT,object);
	    sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {dest});
	    sendIntent.putExtra(Intent.EXTRA_TEXT, message);
	    // This builds the same email intent as the plain overload, plus the attachment Uri under
	    // EXTRA_STREAM.
	    sendIntent.putExtra(Intent.EXTRA_STREAM, attachment);
	    
	    c.startActivity(Intent.createChooser(sendIntent, "Email:"));
	    
	
	}
	
	public static void call(Context context,String phone) {
		String uri = "tel:"+phone.trim();
		// ACTION_DIAL only opens the dialer with the number filled in and places no call; trimming
		// turns " 0123 " into "tel:0123".
		Intent intent = new Intent(Intent.ACTION_DIAL);
		intent.setData(Uri.parse(uri));
		context.startActivity(intent);
	}
	
	
	public static void sendTweet(Context c,String tweet,String URL) {
		String tweetUrl;
		// UTF-8 is supported on every Java platform, so this catch exists only because encode
		// declares a checked exception.
		try {
			if (URL != null) {
				// URLEncoder uses form encoding, so "a b&c" becomes "a+b%26c" and the text cannot
				// break the query into extra parameters.
				tweetUrl = "https://twitter.com/intent/tweet?text=" + URLEncoder.encode(tweet, "UTF-8") + "&url=" + URLEncoder.encode(URL, "UTF-8");
			} else {
				// String.valueOf turns a null tweet into the text "null" rather than passing null
				// to encode.
				tweetUrl = "https://twitter.com/intent/tweet?text=" + URLEncoder.encode(String.valueOf(tweet), "UTF-8");
			}
			

			Uri uri = Uri.parse(tweetUrl);
			c.startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} catch (UnsupportedEncodingException e) {
		}
	}
	
	public static void share(Context c, String dialogTitle, String subject,String text) {
		 Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		 sharingIntent.setType("text/plain");
		 // The subject is optional; null leaves EXTRA_SUBJECT unset, and only the text is shared.
		 if (subject != null) {
			 sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		 }
		 sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
		 c.startActivity(Intent.createChooser(sharingIntent, dialogTitle));
	}
}
