/*
 * Checks whether the saved login is still valid and reports one of three outcomes through
 * Callback. With no network, check() reports offline. If the last successful check was recent, it
 * reports connected without any request. If a user id is saved, it posts the id, token, current
 * city and platform to the isConnected endpoint. A response body of exactly "status=0" stores the
 * time and reports connected; any other body or any error reports disconnected. With no saved user
 * id, it reports disconnected at once.
 */
package be.lorrifen.letsgo.misc;

import android.content.Context;

import be.lorrifen.tools.DownloadCallback;
import be.lorrifen.tools.Downloader;
import be.lorrifen.tools.FileUtilities;
import be.lorrifen.tools.WebUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LoginChecker {
    
    /**
     * Only the offline branch checks for null. Every other outcome calls it directly, so a null
     * callback works only when offline.
     */
    private Callback callback;
    private Context context;
    
    public interface Callback {
        public void disconnected();
        public void offline();
        public void connected();
    }

    public LoginChecker(Context c, Callback cb) {
        callback = cb;
        context = c;
    }

    public void check() {
        if (!WebUtilities.isOnline(context)) {
            if (callback != null) {
                callback.offline();
            }
            return;
        }
        
        // Test prefs
        final PreferencesTool prefs = new PreferencesTool(context);

        // Fast path that skips the network; how recent counts as recent is decided in
        // PreferencesTool.
        if (prefs.hasLoginCheckRecently()) {
            callback.connected();
        }
        else if (prefs.hasUserId()) {

            Downloader connectTestDownloader = new Downloader(context);
            connectTestDownloader.setDestination(0);
            connectTestDownloader.setDownloadIfPresentInCache(true);
            connectTestDownloader.setCallback(new DownloadCallback() {

                @Override
                public void onFileDownloadProgress(int progress, int total) {                    
                }
                @Override
                public void onListDownloadProgress(int progress, int total) {
                }
                @Override
                public void onFileFinished(String URL, File downloadedFile) {
                    try {
                        String xmlString = FileUtilities.inputStreamToString(new FileInputStream(downloadedFile));
                        // Exact string match, so any other body, even one with trailing
                        // whitespace, counts as disconnected.
                        if (xmlString.equals("status=0")) {
                            PreferencesTool prefs = new PreferencesTool(context);
                            // Stores the time of this successful check in milliseconds.
                            prefs.setLastLoginTime(Calendar.getInstance().getTimeInMillis());
                            callback.connected();
                        }
                        else {
                            callback.disconnected();
                        }
                    } catch (IOException e) {
                        callback.disconnected();
                    }
                }
                @Override
                public void onError(String URL) {
                    callback.disconnected();
                }
                @Override
                public void onAllDownloadsFinished() {                
                }
                @Override
                public void onPostProgress(int progress, int total) {
                }
            });

            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            // The "" + turns the numeric id into the string value that the parameter pair needs.
            params.add(new BasicNameValuePair("id", "" + prefs.getUserId()));
            params.add(new BasicNameValuePair("token", prefs.getToken()));
            params.add(new BasicNameValuePair("city", "" + PreferencesTool.getCurrentCity(context)));
            params.add(Constants.getPlatformPair());
            // This only queues the request. execute() starts it, and the result arrives in the
            // callback after check() has already returned.
            connectTestDownloader.postFile(Constants.API_ISCONNECTED, "login", params);

            connectTestDownloader.execute();
        }
        else {
            callback.disconnected();
        }        
    }
}
