/* A plain stand-in for the Facebook SDK, which no registry serves in a usable form (see README). */
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;

/**
 * A plain stand-in for the Facebook ShareDialog: no Facebook app or web dialog is opened; show
 * writes the content it was given to the log.
 */
public final class ShareDialog {

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /** Every kind of content can be shown (that is, logged). */
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return true;
    }

    public void show(ShareContent content) {
        if (content instanceof ShareLinkContent) {
            ShareLinkContent link = (ShareLinkContent) content;
            Log.i("LetsGO", "Facebook share from " + activity.getClass().getSimpleName()
                    + ": title=" + link.getContentTitle()
                    + ", description=" + link.getContentDescription()
                    + ", url=" + link.getContentUrl()
                    + ", image=" + link.getImageUrl());
        } else {
            Log.i("LetsGO", "Facebook share from " + activity.getClass().getSimpleName()
                    + ": url=" + content.getContentUrl());
        }
    }
}
