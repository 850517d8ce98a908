/*
 * Brings one city's locally stored data up to date and reports the outcome through the activity
 * result. onCreate checks the city id passed in the intent. getCityTimestamps then uses stored
 * preferences, a force flag and the network state to decide whether to fetch the server's
 * per-data-set timestamps, and it queues the data sets whose timestamps are newer in
 * filesToDownload. getCityData posts one download per queued set and starts a parse thread for
 * each finished file. Every download, parse, error or timeout adds steps through updateProgress,
 * and the run ends once performedActions reaches twice the queue size.
 */
package be.lorrifen.letsgo;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import be.lorrifen.letsgo.db.CityDBObject;
import be.lorrifen.letsgo.db.DBObject;
import be.lorrifen.letsgo.db.ParseRunner;
import be.lorrifen.letsgo.db.dataobjects.City;
import be.lorrifen.letsgo.db.xml.XMLManager;
import be.lorrifen.letsgo.misc.Constants;
import be.lorrifen.letsgo.misc.PreferencesTool;
import be.lorrifen.tools.DownloadCallback;
import be.lorrifen.tools.Downloader;
import be.lorrifen.tools.WebUtilities;
import be.lorrifen.tools.dlcallback.ErrorCallback;
import be.lorrifen.tools.dlcallback.FileFinishedCallback;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UpdateActivity extends Activity {
    /**
     * Bounds the whole download-and-parse run: 10 * 60 * 1000 = 600000 ms, ten minutes.
     */
    private static final int TIMEOUT_GLOBAL_TIME = 10 * 60 * 1000;
    /**
     * Bounds the wait between two counted steps: 60000 ms, one minute, restarted after each step
     * that does not end the run.
     */
    private static final int TIMEOUT_FILE_TIME = 1 * 60 * 1000;
    private int cityId;
    /**
     * Names of the data sets to fetch; twice its size is the number of steps updateProgress waits
     * for.
     */
    private List<String> filesToDownload = new ArrayList<String>();
    /**
     * Server timestamps keyed by data set name, or null when the timestamp file parsed to null;
     * onParseFinished stores each one once its set is parsed.
     */
    private Map<String, String> recentTimestamps;
    /**
     * Steps counted so far: one per finished download, one per finished parse, two per error and
     * 9999 per timeout.
     */
    private int performedActions = 0;
    /**
     * Set to true when downloads start; an error with a resource or any timeout clears it, and
     * updateProgress reads it to pick the outcome.
     */
    private boolean updatedWithNoError;
    /**
     * Opened in onCreate and shared by every parse thread; updateProgress closes it only on the
     * success path.
     */
    private DBObject db;
    private PreferencesTool prefs;
    private Timer globalTimeout, fileTimeout;
    private Downloader dl;

    /**
     * Taken from the intent's "force" extra; it makes the timestamp check run even when the city
     * was updated recently.
     */
    private boolean forceUpdate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        getActionBar().hide();

        // Each invalid start (no extras, no "city" extra, or an id with no stored city) ends the
        // activity with RESULT_CANCELED before anything is opened.
        if (getIntent().getExtras() == null)
        {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
        else
        {

            // The default of -1 marks a missing extra, so -1 is never treated as a real city id.
            this.cityId = getIntent().getExtras().getInt("city", -1);
            if (this.cityId == -1)
            {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
            else
            {
                // The city database is opened only long enough to look up the name shown on
                // screen.
                CityDBObject cdb = new CityDBObject(this);
                cdb.open();
                City city = cdb.getCity(cityId);
                cdb.close();
                if (city == null)
                {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
                else
                {
                    TextView tv = (TextView) this.findViewById(R.id.textViewCityName);
                    tv.setText(city.getName());

                    this.forceUpdate = getIntent().getExtras().getBoolean("force", false);

                    this.prefs = new PreferencesTool(this);
                    this.db = new DBObject(this, cityId);
                    this.db.open();

                    this.globalTimeout = new Timer();
                    this.fileTimeout = new Timer();

                    // The update starts only after the preferences, the city's data database and
                    // both timers exist, because every later step uses them.
                    this.getCityTimestamps(cityId);
                }
            }
        }
    }

    private void getCityTimestamps(int cityId)
    {
        // A city needs an update when it has no stored data yet or was not updated recently.
        boolean hasToUpdate = true;

        if (hasToUpdate)
        {
            if (!this.prefs.hasData(cityId) || !this.prefs.hasUpdatedRecently(cityId))
            {
                hasToUpdate = true;
            }
            else
            {
                hasToUpdate = false;
            }
        }

        boolean downloadTimestamps = false;
        // Forcing also sets hasToUpdate, so a forced run that finds no network ends with
        // RESULT_CANCELED rather than RESULT_OK.
        if (hasToUpdate || this.forceUpdate)
        {
            downloadTimestamps = true;
            hasToUpdate = true;
        }
        else
        {
            downloadTimestamps = false;
        }

        if (WebUtilities.isOnline(this))
        {
            if (downloadTimestamps)
            {

                Downloader timestampDownloader = new Downloader(this);

                ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                // The same city, platform and language parameters are sent with the data downloads
                // in getCityData.
                params.add(new BasicNameValuePair("city", cityId + ""));
                params.add(Constants.getPlatformPair());
                params.add(Constants.getLanguagePair());
                timestampDownloader.setDestination(Downloader.DEST_CACHE);
                timestampDownloader.postFile(Constants.XML_TIMESTAMPS, "ts.xml", params);
                timestampDownloader.setDownloadIfPresentInCache(true);

                timestampDownloader.setFileFinishedCallback(new FileFinishedCallback()
                {
                    @Override
                    public void onFileFinished(String source, File dest)
                    {
                        try
                        {
                            // A fresh list is built on each timestamp result, so sets queued by an
                            // earlier result are dropped.
                            filesToDownload = new ArrayList<String>();
                            FileInputStream fis = new FileInputStream(dest);
                            recentTimestamps = XMLManager.parseTimestamps(fis);
                            // Without usable timestamps all eight data sets are queued; otherwise
                            // only the sets whose server timestamp prefs reports as more recent
                            // are queued.
                            if (recentTimestamps == null)
                            {
                                filesToDownload.add("events");
                                filesToDownload.add("eventPromotions");
                                filesToDownload.add("places");
                                filesToDownload.add("placePromotions");
                                filesToDownload.add("remarkablePlaces");
                                filesToDownload.add("news");
                                filesToDownload.add("slideshow");
                                filesToDownload.add("informations");
                            }
                            else
                            {
                                if (prefs.isMoreRecentDataTimestamp("events", recentTimestamps.get("events")))
                                {
                                    filesToDownload.add("events");
                                }
                                if (prefs.isMoreRecentDataTimestamp("eventPromotions", recentTimestamps.get("eventPromotions")))
                                {
                                    filesToDownload.add("eventPromotions");
                                }
                                if (prefs.isMoreRecentDataTimestamp("informations", recentTimestamps.get("informations")))
                                {
                                    filesToDownload.add("informations");
                                }
                                if (prefs.isMoreRecentDataTimestamp("remarkablePlaces", recentTimestamps.get("remarkablePlaces")))
                                {
                                    filesToDownload.add("remarkablePlaces");
                                }
                                if (prefs.isMoreRecentDataTimestamp("places", recentTimestamps.get("places")))
                                {
                                    filesToDownload.add("places");
                                }
                                if (prefs.isMoreRecentDataTimestamp("placePromotions", recentTimestamps.get("placePromotions")))
                                {
                                    filesToDownload.add("placePromotions");
                                }
                                if (prefs.isMoreRecentDataTimestamp("news", recentTimestamps.get("news")))
                                {
                                    filesToDownload.add("news");
                                }
                                if (prefs.isMoreRecentDataTimestamp("slideshow", recentTimestamps.get("slideshow")))
                                {
                                    filesToDownload.add("slideshow");
                                }
                            }

                            // The data downloads start from inside this callback, only after the
                            // queue is filled.
                            getCityData(cityId);
                        }
                        catch (Exception e)
                        {
                            // Any exception while reading or parsing the timestamp file, such as a
                            // file that cannot be opened, ends the run with RESULT_CANCELED.
                            setResult(Activity.RESULT_CANCELED);
                            finish();
                        }
                    }
                });
                // A failed timestamp download ends the update as a failed parse does; no timer
                // runs yet to end it.
                timestampDownloader.setErrorCallback(new ErrorCallback()
                {
                    @Override
                    public void onError(String resource)
                    {
                        setResult(Activity.RESULT_CANCELED);
                        finish();
                    }
                });

                timestampDownloader.execute();
            }
            else
            {
                // Recent data and no force flag: the run ends with RESULT_OK without using the
                // network.
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
        else
        {
            // Offline, the run succeeds only when no update was needed. For example, a city with
            // stored data that was updated recently gives RESULT_OK, while a city with no stored
            // data gives RESULT_CANCELED.
            if (hasToUpdate)
            {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
            else
            {
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
    }

    private void getCityData(int cityId)
    {
        // With an empty queue the step total is 0 * 2 = 0, so updateProgress(1) ends the run at
        // once through the success path.
        if (this.filesToDownload.isEmpty())
        {
            // No data set is newer: the stored data is current, and the run counts as a success.
            updatedWithNoError = true;
            updateProgress(1);
        }
        else
        {
            Log.d("LetsGO", "city id is" + cityId);
            updatedWithNoError = true;

            // The global timer limits the whole run, while the file timer is replaced after every
            // step by updateProgress; either one firing ends the run as a failure.
            this.globalTimeout.schedule(makeTimeoutHandler(), TIMEOUT_GLOBAL_TIME);
            this.fileTimeout.schedule(makeTimeoutHandler(), TIMEOUT_FILE_TIME);

            // Counting restarts at zero, so that only this run's steps reach the total.
            performedActions = 0;

            dl = new Downloader(this);
            dl.setCallback(new DownloadCallback()
            {
                @Override
                public void onListDownloadProgress(int currentItem, int items)
                {
                }

                @Override
                public void onFileDownloadProgress(int progress, int maxProgress)
                {
                }

                @Override
                public void onFileFinished(String source, File dest)
                {
                    // The source is matched against the URL passed to postFile below to pick the
                    // data set name. Each parse runs on its own thread, writes through the shared
                    // db, and reports back through an XMLParsedHandler.
                    if (source.equals(Constants.EVENT_URL))
                    {
                        Runnable r = new ParseRunner(UpdateActivity.this, "events", dest, new XMLParsedHandler(UpdateActivity.this), db);
                        new Thread(r).start();
                    }
                    else if (source.equals(Constants.NEWS_URL))
                    {
                        Runnable r = new ParseRunner(UpdateActivity.this, "news", dest, new XMLParsedHandler(UpdateActivity.this), db);
                        new Thread(r).start();
                    }
                    else if (source.equals(Constants.XML_EVENT_PROMOTED))
                    {
                        Runnable r = new ParseRunner(UpdateActivity.this, "eventPromotions", dest, new XMLParsedHandler(UpdateActivity.this), db);
                        new Thread(r).start();
                    }
                    else if (source.equals(Constants.XML_PLACES))
                    {
                        Runnable r = new ParseRunner(UpdateActivity.this, "places", dest, new XMLParsedHandler(UpdateActivity.this), db);
                        new Thread(r).start();
                    }
                    else if (source.equals(Constants.XML_PLACES_PROMOTED))
                    {
                        Runnable r = new ParseRunner(UpdateActivity.this, "placePromotions", dest, new XMLParsedHandler(UpdateActivity.this), db);
                        new Thread(r).start();
                    }
                    else if (source.equals(Constants.XML_SLIDESHOW))
                    {
                        Runnable r = new ParseRunner(UpdateActivity.this, "slideshow", dest, new XMLParsedHandler(UpdateActivity.this), db);
                        new Thread(r).start();
                    }
                    else if (source.equals(Constants.XML_REMARKABLE))
                    {
                        Runnable r = new ParseRunner(UpdateActivity.this, "remarkablePlaces", dest, new XMLParsedHandler(UpdateActivity.this), db);
                        new Thread(r).start();
                    }
                    else if (source.equals(Constants.XML_INFORMATIONS))
                    {
                        Runnable r = new ParseRunner(UpdateActivity.this, "informations", dest, new XMLParsedHandler(UpdateActivity.this), db);
                        new Thread(r).start();
                    }
                    else
                    {
                        // A file from an unknown source gets no parse, so it takes this extra step
                        // to still count two.
                        updateProgress(1);
                    }
                    // This is the download half of the file's two steps; the parse handler adds
                    // the other half.
                    updateProgress(1);
                }

                @Override
                public void onPostProgress(int progress, int maxProgress)
                {
                }

                @Override
                public void onError(String resource)
                {
                    // A null resource still adds the file's steps but leaves the run marked as
                    // successful.
                    if (resource != null)
                    {
                        updatedWithNoError = false;
                    }
                    // Two steps because no parse follows a failed download. For example, with
                    // three queued sets, one error plus two good files gives 2 + 2 + 2 = 6, which
                    // reaches the total of 6.
                    updateProgress(2);
                }

                @Override
                public void onAllDownloadsFinished()
                {
                }
            });

            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("city", cityId + ""));
            params.add(Constants.getPlatformPair());
            params.add(Constants.getLanguagePair());
            dl.setDestination(Downloader.DEST_CACHE);

            // Each queued set becomes one POST with the shared parameters and its own cache file
            // name; the matching branch in onFileFinished relies on the same URL.
            if (this.filesToDownload.contains("events"))
            {
                dl.postFile(Constants.EVENT_URL, "events.xml", params);
            }
            if (this.filesToDownload.contains("news"))
            {
                dl.postFile(Constants.NEWS_URL, "news.xml", params);
            }
            if (this.filesToDownload.contains("eventPromotions"))
            {
                dl.postFile(Constants.XML_EVENT_PROMOTED, "events_ads.xml", params);
            }
            if (this.filesToDownload.contains("places"))
            {
                dl.postFile(Constants.XML_PLACES, "places.xml", params);
            }
            if (this.filesToDownload.contains("placePromotions"))
            {
                dl.postFile(Constants.XML_PLACES_PROMOTED, "places_ads.xml", params);
            }
            if (this.filesToDownload.contains("slideshow"))
            {
                dl.postFile(Constants.XML_SLIDESHOW, "slideshow.xml", params);
            }
            if (this.filesToDownload.contains("remarkablePlaces"))
            {
                dl.postFile(Constants.XML_REMARKABLE, "remarkable.xml", params);
            }
            if (this.filesToDownload.contains("informations"))
            {
                dl.postFile(Constants.XML_INFORMATIONS, "informations.xml", params);
            }

            dl.setDownloadIfPresentInCache(true);

            dl.execute();
        }
    }

    private void updateProgress(int steps)
    {
        this.performedActions += steps;
        Log.d("LetsGO", "performed update steps : " + performedActions);
        // The total is two steps per queued set; the 9999 added by a timeout passes any total and
        // ends the run at once.
        if (this.performedActions >= this.filesToDownload.size() * 2)
        {
            // Both timers are cancelled first, so no timeout can fire after the run has ended.
            this.globalTimeout.cancel();
            this.fileTimeout.cancel();
            if (!this.updatedWithNoError)
            {
                // After a failed run, a city that already has stored data ends with RESULT_OK
                // whether or not it is the default city; only a city without data ends with
                // RESULT_CANCELED.
                if (this.prefs.isDefaultCity(this.cityId) && this.prefs.hasData(this.cityId))
                {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
                else if (!this.prefs.isDefaultCity(this.cityId) && this.prefs.hasData(this.cityId))
                {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
                else
                {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
            }
            else
            {
                // On success the database is closed and the update time and has-data flag are
                // saved, so later runs treat the city as up to date.
                db.close();
                this.prefs.setLastUpdateTime(cityId, Calendar.getInstance().getTimeInMillis());
                this.prefs.setHasData(this.cityId, true);
                this.prefs.setLastRecentUpdateTime(0);

                setResult(Activity.RESULT_OK);
                finish();
            }
        }
        else
        {
            // A cancelled java.util.Timer cannot schedule again, so a new Timer is made to restart
            // the one-minute wait from this step.
            this.fileTimeout.cancel();
            this.fileTimeout = new Timer();
            this.fileTimeout.schedule(this.makeTimeoutHandler(), TIMEOUT_FILE_TIME);
        }
    }

    /**
     * Called on the handler's thread once a parse thread reports. The step is counted first, and
     * because finish() does not return early, the timestamp is still stored even when this step
     * ends the run.
     */
    private void onParseFinished(Message message)
    {
        updateProgress(1);
        // The message's "data" string is read as the data set name, the same key used in
        // recentTimestamps. Its timestamp is saved only when a non-null value exists, so the next
        // check compares against it.
        String data = message.getData().getString("data");
        if (recentTimestamps != null && recentTimestamps.containsKey(data) && recentTimestamps.get(data) != null)
        {
            prefs.putDataTimestamp(data, recentTimestamps.get(data));
        }
    }

    /**
     * A static nested class holds no implicit reference to the activity, and the WeakReference
     * lets the activity be collected while parse messages are still pending. The handler is bound
     * to the looper of the thread that constructs it.
     */
    private static class XMLParsedHandler extends Handler
    {
        private final WeakReference<UpdateActivity> callback;

        public XMLParsedHandler(UpdateActivity dCallback)
        {
            super();
            this.callback = new WeakReference<UpdateActivity>(dCallback);
        }

        @Override
        public void handleMessage(Message msg)
        {
            obtainMessage();
            // Forwards each parse result to the activity, whose onParseFinished counts it as a
            // step.
            UpdateActivity activity = this.callback.get();
            activity.onParseFinished(msg);
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Reports the activity start and stop to analytics, paired in onStart and onStop.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    /**
     * Back presses are ignored, so the screen closes only through the finish() calls made when the
     * run ends.
     */
    @Override
    public void onBackPressed()
    {
    }

    /**
     * This task runs on the Timer's own thread, not the main thread, so it hands its step to the
     * main thread, where the downloads and parses count theirs.
     */
    private TimerTask makeTimeoutHandler()
    {
        return new TimerTask()
        {
            public void run()
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Marks the update as failed and pushes the step count past any total to
                        // end it
                        updatedWithNoError = false;
                        updateProgress(9999);
                    }
                });
            }
        };
    }
}
