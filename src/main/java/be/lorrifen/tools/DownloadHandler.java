/*
 * Relays download progress, completion and error messages to a DownloadCallback on the thread
 * whose Looper created this handler. Senders put one of the MESSAGE_ codes in msg.what, counts in
 * arg1 and arg2, and strings under "url" and "file" in the data bundle.
 */
package be.lorrifen.tools;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.lang.ref.SoftReference;

public class DownloadHandler extends Handler{

	public static final int MESSAGE_FILE_PROGRESS = 0;
	public static final int MESSAGE_LIST_PROGRESS = 1;
	public static final int MESSAGE_FINISHED = 2;
	public static final int MESSAGE_ERROR = 3;
	public static final int MESSAGE_FILE_COMPLETE = 4;
	public static final int MESSAGE_POST_PROGRESS = 5;
	
    /**
     * Held softly, so the callback can be reclaimed under memory pressure; once it is cleared,
     * incoming messages are dropped without effect.
     */
    private final SoftReference<DownloadCallback> callback;
	
	public DownloadHandler(DownloadCallback dCallback) {
		super();
		this.callback = new SoftReference<DownloadCallback>(dCallback);
	}
	
	public void handleMessage(Message msg) {
		obtainMessage();
		DownloadCallback c = callback.get();
		if (c != null) {
			// Progress codes read arg1 as the downloaded amount and arg2 as the total; unknown
			// codes are ignored.
			switch (msg.what) {
			case MESSAGE_FILE_PROGRESS:
				c.onFileDownloadProgress(msg.arg1, msg.arg2);
				break;
			case MESSAGE_LIST_PROGRESS:
				c.onListDownloadProgress(msg.arg1, msg.arg2);
				break;
			case MESSAGE_FINISHED:
				c.onAllDownloadsFinished();
				break;
			case MESSAGE_ERROR:
				c.onError(msg.getData().getString("url"));
				break;
			case MESSAGE_FILE_COMPLETE:
				Bundle b = msg.getData();
				c.onFileFinished(b.getString("url"), new File(b.getString("file")));
				break;
			case MESSAGE_POST_PROGRESS:
				c.onPostProgress(msg.arg1, msg.arg2);
				break;
			default:
				break;
			}
		}
	}
}
