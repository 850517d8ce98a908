package be.lorrifen.tools;

import java.io.File;

/**
 * Each method is invoked by DownloadHandler for its matching message code, on the handler's
 * thread.
 */
@Deprecated
public interface DownloadCallback {

	/*
	 * This callbacks needs to be called in the UI thread of the activity
	 * The callback should be called by sending a Handler.
	 */
	public void onListDownloadProgress(int downloaded,int total);
	public void onFileDownloadProgress(int downloaded,int total);
	public void onPostProgress(int Downloaded,int total);
	public void onFileFinished(String url,File f);
	public void onAllDownloadsFinished();
	public void onError(String url);
}
