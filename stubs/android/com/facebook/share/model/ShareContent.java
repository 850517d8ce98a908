/* A plain stand-in for the Facebook SDK, which no registry serves in a usable form (see README). */
package com.facebook.share.model;

import android.net.Uri;

/**
 * A plain stand-in for the Facebook ShareContent: the base of shareable content, with its link.
 */
public abstract class ShareContent {

    private final Uri contentUrl;

    protected ShareContent(Uri contentUrl) {
        this.contentUrl = contentUrl;
    }

    public Uri getContentUrl() {
        return contentUrl;
    }
}
