/*
 * Shows one remarkable place, looked up by the integer "id" extra in the current city's local
 * database, with its name, address, hashtag and history text, a map centred on it with a marker,
 * and a horizontal strip of up to ten slideshow images. The activity is its own DownloadCallback:
 * onCreate queues each non-empty image URL, and onFileFinished matches every finished file back to
 * its slot in the parallel images and imageViews arrays and decodes a down-scaled bitmap into it.
 * Tapping an image opens a full-screen ViewPager diaporama at that index, and its open state and
 * page are kept across recreation by onSaveInstanceState and onRestoreInstanceState. Commenting
 * passes a login check, then posts to the server and raises the comment count both on screen and
 * in the local database, which onResume reads back. The options menu holds text zoom buttons and a
 * 'more' dialog for sharing, a GPS route, linked events, and mailing a photo or a history
 * contribution to the city's communal address.
 */
package be.lorrifen.letsgo;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import be.lorrifen.letsgo.adapters.EventAdsAdapter;
import be.lorrifen.letsgo.component.RemarkablePlaceImageFragment;
import be.lorrifen.letsgo.db.CityDBObject;
import be.lorrifen.letsgo.db.DBObject;
import be.lorrifen.letsgo.db.dataobjects.RemarkablePlace;
import be.lorrifen.letsgo.misc.CitiesFilesManager;
import be.lorrifen.letsgo.misc.Constants;
import be.lorrifen.letsgo.misc.LoginChecker;
import be.lorrifen.letsgo.misc.PreferencesTool;
import be.lorrifen.tools.ComponentUtilities;
import be.lorrifen.tools.DownloadCallback;
import be.lorrifen.tools.Downloader;
import be.lorrifen.tools.FileUtilities;
import be.lorrifen.tools.MapUtilities;
import be.lorrifen.tools.ScreenUtilities;
import be.lorrifen.tools.WebUtilities;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/*
 * Activity to display the full history details for a remarkable place
 */
public class RemarkablePlaceDetailActivity extends Activity implements DownloadCallback
{
    // Constants for activity callback
    private static final int REQUEST_LOGIN = 42;
    /**
     * Request codes for startActivityForResult; onActivityResult compares the returned code with
     * these and with REQUEST_LOGIN to decide between showing the comment dialog and mailing a
     * gallery or camera photo.
     */
    private static final int REQUEST_GALLERY = 43;
    private static final int REQUEST_CAMERA = 44;

    // Remarkable place to display
    private RemarkablePlace place;

    /**
     * Outer scroll view, kept as a field so the transparent image's touch listener can turn its
     * touch interception off and on.
     */
    private ScrollView sv;
    /**
     * The comment dialog is built once in onCreate and the menu dialog in onCreateOptionsMenu, and
     * both are reused; the photo-pick dialog is rebuilt on each 'send picture' click.
     */
    private Dialog commentDlg;
    private Dialog menuDialog;
    private Dialog photoPickDlg;

    // Google MAp
    private GoogleMap map;

    // Current zoom level for text views
    private float currentZoom;
    /**
     * Kept as fields because changeZoom resizes both of these; the name and hashtag views keep
     * their layout size.
     */
    private TextView textViewAddress;
    private TextView textViewHistory;

    // Array of the image urls to be displayed in the diaporama
    private String[] images = new String[10];
    /**
     * Parallel to images: imageViews[k] shows images[k], and k is also the view's tag and the
     * diaporama page for that image. Entries from imageCount upward stay null.
     */
    private ImageView[] imageViews = new ImageView[10];
    /**
     * Number of filled entries in images and imageViews; only the place's non-empty slots are
     * counted, so gaps are compacted away. For example, images in slots 0 and 3 end up at indices
     * 0 and 1 and imageCount becomes 2.
     */
    private int imageCount = 0;

    // Flag to store whether the diaporama is enabled
    private boolean diaporamaEnabled = false;
    // Current image of the diaporama
    private int currentDiaporama = 0;

    // Temporary photo dest
    private File photoDest;

    /**
     * Builds the whole screen from the place loaded by id. If the intent has no extras or no "id"
     * key, finish() is called and all the later steps are skipped, so place, the text view fields,
     * commentDlg and the image arrays stay unset.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remarkable_place_detail);

        // Activity supports the home button for an easy navigation
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // Get map pointer and center the map on the place
        // Adds a marker as well
        MapFragment mMapFragment;
        // The map comes from the layout's MapFragment and is fetched before the id check; moving
        // the camera and adding the marker wait until place has been loaded.
        mMapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        map = mMapFragment.getMap();

        // Check if the place Id has been provided
        if (getIntent().getExtras() == null) finish();
        else if (!getIntent().getExtras().containsKey("id")) finish();
        else
        {
            // The database is opened only around the single lookup and closed right after it.
            int id = getIntent().getExtras().getInt("id");
            // Get remarkable place from id in db
            DBObject db = new DBObject(this, PreferencesTool.getCurrentCity(this));
            db.open();
            place = db.getRemarkablePlace(id);
            db.close();

            // Name of the remarkable place
            TextView tv = (TextView) findViewById(R.id.textViewName);
            tv.setText(place.getName());
            // Address of the remarkable place
            textViewAddress = (TextView) findViewById(R.id.textViewAddress);
            textViewAddress.setText(place.getAddress());

            // Hashtag of the object
            TextView tv1 = (TextView) findViewById(R.id.textViewHashtag);
            // Concatenating with an empty string hands setText a String whatever type getHashtag
            // returns, so the CharSequence overload is used rather than setText(int), which takes
            // a resource id.
            tv1.setText("" + place.getHashtag());

            // History of the remarkable place
            textViewHistory = (TextView) findViewById(R.id.textViewHistory);
            textViewHistory.setText(place.getHistorical());

            // Initialize current zoom on text
            currentZoom = ScreenUtilities.pxToDp(this, textViewHistory.getTextSize());

            // The zoom level comes from CityDBObject for the current city; the camera and the
            // marker both use the place's coordinates.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(place.getCoordinates(), CityDBObject.getCurrentCityMapZoom(this)));
            map.addMarker(new MarkerOptions().position(place.getCoordinates()).title(place.getName()));

            new CitiesFilesManager(this);
            // Downloader for dynamic list of images, stored in the visits folder of the current city
            Downloader dl = new Downloader(this);
            dl.setDownloadIfPresentInCache(false);
            // Downloaded images are written to the current city's visits directory, each under the
            // name Constants.getRemarkableSlideImageName derives from its URL.
            dl.setCustomDestination(CitiesFilesManager.getCurrentCityVisitsDir(this));

            /*
             * Loop through available images of the place
             */

            LinearLayout llImages = (LinearLayout) findViewById(R.id.linearLayoutSlideshow);

            // All ten slots of the place are checked; null and empty strings are skipped, so
            // imageCount may stay 0, in which case no views are added to the strip.
            imageCount = 0;
            for (int i = 0; i < 10; i++)
            {
                // If image present
                if (place.getImage(i) != null && !place.getImage(i).equals(""))
                {
                    // Do as many image view creation as needed

                    // Store the image url
                    images[imageCount] = place.getImage(i);

                    // Instantiate the imageview
                    imageViews[imageCount] = new ImageView(this);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT
                    );
                    // Only images after the first get a left margin of 10 dp converted to pixels
                    // with the screen density, e.g. 15 px at density 1.5, so the strip has gaps
                    // between images but none before the first.
                    if (imageCount > 0) lp.setMargins((int) (10 * ScreenUtilities.getDensity(this)), 0, 0, 0);
                    imageViews[imageCount].setLayoutParams(lp);
                    // FIT_CENTER together with adjustViewBounds keeps each image's aspect ratio
                    // inside the strip's full height, while the width wraps the content.
                    imageViews[imageCount].setScaleType(ImageView.ScaleType.FIT_CENTER);
                    imageViews[imageCount].setAdjustViewBounds(true);
                    llImages.addView(imageViews[imageCount]);
                    // Queue the image for download
                    dl.getFile(images[imageCount], Constants.getRemarkableSlideImageName(images[imageCount]));

                    // The tag holds the compacted index, which is also the pager position
                    // showDiapo gives this image, because the pager's fragments are built from
                    // images in the same order.
                    imageViews[imageCount].setTag(imageCount);
                    imageViews[imageCount].setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // Show diaporama at the clicked image
                            showDiapo((Integer) v.getTag());
                        }
                    });
                    // Incremented only after the view, the queued download, the tag and the
                    // listener are set up, so all of them share one index.
                    imageCount++;
                }
            }

            // The callback is set after every file is queued and before execute() starts them, so
            // each finished file reaches onFileFinished on this activity.
            dl.setCallback(this);
            // Start image download, the download callback displays each image once it is downloaded
            dl.execute();

            // Init comment dialog

            commentDlg = new Dialog(this);
            // Built once and reused; buttonCommentClick clears its text before each show, while
            // the login-result path in onActivityResult shows it as it was.
            commentDlg.setContentView(R.layout.dialog_new_comment);
            commentDlg.setTitle(R.string.dialog_title_comment);

            Button bCancel = (Button) commentDlg.findViewById(R.id.buttonCancelComment);
            bCancel.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    commentDlg.dismiss();
                }
            });

            Button bSend = (Button) commentDlg.findViewById(R.id.buttonPublishComment);
            bSend.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    EditText text = (EditText) commentDlg
                            .findViewById(R.id.editTextComment);
                    String comment = text.getText().toString();

                    // Only an exactly empty string is refused; a comment made only of spaces
                    // passes and is posted.
                    if (comment.equals(""))
                    {
                        // Empty comment: nothing is sent
                        Toast.makeText(commentDlg.getContext(), R.string.message_comment_empty, Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        // User id and token come from the saved preferences; the send handler
                        // itself does not check login, that happens in buttonCommentClick before
                        // the dialog is shown.
                        PreferencesTool prefs = new PreferencesTool(RemarkablePlaceDetailActivity.this);
                        Downloader dl = new Downloader(RemarkablePlaceDetailActivity.this);
                        dl.setDownloadIfPresentInCache(true);
                        // We build a list of parameters that have to be posted on the server for the
                        // current user
                        List<NameValuePair> params = new ArrayList<NameValuePair>();
                        // The five form fields sent with the post are city, user id, token, place
                        // id and comment text; numbers are turned into strings by concatenating
                        // with an empty string.
                        params.add(new BasicNameValuePair("city", "" + PreferencesTool.getCurrentCity(RemarkablePlaceDetailActivity.this)));
                        params.add(new BasicNameValuePair("user_id", "" + prefs.getUserId()));
                        params.add(new BasicNameValuePair("token", prefs.getToken()));
                        params.add(new BasicNameValuePair("place_id", "" + place.getId()));
                        params.add(new BasicNameValuePair("comment", comment));

                        // Post the comment to the server
                        dl.postFile(Constants.API_REMARKABLE_PLACE_COMMENT, "comment", params);
                        // The callback is set after postFile has queued the request but before
                        // execute(), so the server's answer reaches onFileFinished or onError
                        // below; the progress methods are left empty.
                        dl.setCallback(new DownloadCallback()
                        {
                            @Override
                            public void onAllDownloadsFinished()
                            {
                            }

                            @Override
                            public void onError(String source)
                            {
                                // On failure the comment dialog stays open with its text, so the
                                // user can send again.
                                ComponentUtilities.makeSimpleAlertDialog(RemarkablePlaceDetailActivity.this,
                                        R.string.dialog_title_error,
                                        R.string.message_error_unknown_try_again_later,
                                        R.string.button_ok
                                ).show();
                            }

                            @Override
                            public void onFileFinished(String source, File dest)
                            {
                                // This part of code is executed when the server response is acquired
                                ComponentUtilities.makeSimpleAlertDialog(RemarkablePlaceDetailActivity.this,
                                        R.string.dialog_title_done,
                                        R.string.message_comment_send,
                                        R.string.button_ok
                                ).show();
                                // The dialog is dismissed only after the server has answered.
                                commentDlg.dismiss();
                                // For better user interaction, we increment by one the number of comments and change button text
                                Button buttonCommentCount = (Button) findViewById(R.id.buttonCommentCount);
                                // The count is raised locally without asking the server: 0 becomes
                                // 1 and the button reads "1 " plus the singular string, while 4
                                // becomes 5 and uses the plural string.
                                place.setCommentsCount(place.getCommentsCount() + 1);
                                if (place.getCommentsCount() == 1) buttonCommentCount.setText(place.getCommentsCount() + " " + getResources().getString(R.string.button_comment_count_one));
                                else buttonCommentCount.setText(place.getCommentsCount() + " " + getResources().getString(R.string.button_comment_count));

                                // Comment count is also incremented in local db
                                DBObject db = new DBObject(RemarkablePlaceDetailActivity.this, PreferencesTool.getCurrentCity(RemarkablePlaceDetailActivity.this));
                                db.open();
                                // The database row is raised as well, so onResume, which reloads
                                // the count from the database, shows the same number when the user
                                // comes back from another screen.
                                db.incRemarkableCommentCount(place.getId());
                                db.close();


                                // Reading received file
                                // Get input stream from downloaded file
                                try
                                {
                                    // The server's reply saved in dest is only read and logged; an
                                    // IOException while reading is printed and does not undo the
                                    // count already raised above.
                                    FileInputStream in = new FileInputStream(dest);
                                    // Store file as String
                                    String s = FileUtilities.inputStreamToString(in);
                                    Log.d("LetsGO", s);
                                }
                                catch (IOException e)
                                {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFileDownloadProgress(int pos, int total)
                            {
                            }

                            @Override
                            public void onListDownloadProgress(int currentItem, int items)
                            {
                            }

                            @Override
                            public void onPostProgress(int pos, int total)
                            {
                            }
                        });
                        // Launch it
                        dl.execute();
                    }
                }
            });

            sv = (ScrollView) findViewById(R.id.scrollView1);
            // Deal with scroll interception
            ImageView transparentImage = (ImageView) findViewById(R.id.imageViewTransparent);
            // On down and move the scroll view is told not to intercept, and false is returned so
            // the event is not consumed and can reach views underneath; on up interception is
            // allowed again and the event is consumed. Other actions are consumed without changing
            // interception.
            transparentImage.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    int action = event.getAction();
                    switch (action)
                    {
                        case MotionEvent.ACTION_DOWN:
                            sv.requestDisallowInterceptTouchEvent(true);
                            return false;

                        case MotionEvent.ACTION_UP:
                            sv.requestDisallowInterceptTouchEvent(false);
                            return true;

                        case MotionEvent.ACTION_MOVE:
                            sv.requestDisallowInterceptTouchEvent(true);
                            return false;

                        default:
                            return true;
                    }
                }
            });

            // Check if information icon has to be displayed
            if (place.getInformation() != null)
            {
                // The information icon is hidden only when the text is an empty string; when it is
                // null this check is skipped and the icon stays visible.
                if (place.getInformation().equals("")) findViewById(R.id.imageViewInformations).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs after onCreate and again on every return to this screen, such as back from the comments
     * activity, reloading the place from the database only to refresh its comment count.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        // Retrieve db place for comments count
        DBObject db = new DBObject(this, PreferencesTool.getCurrentCity(this));
        db.open();
        place.setCommentsCount(db.getRemarkablePlace(place.getId()).getCommentsCount());
        db.close();

        // Display the number of comments on the button
        Button buttonCommentCount = (Button) findViewById(R.id.buttonCommentCount);
        // Counts of 0 and 1 both get the singular string here, so 0 shows "0 " plus it, while the
        // send callback in onCreate uses it only for exactly 1; counts above 1 use the plural
        // string.
        if (place.getCommentsCount() <= 1) buttonCommentCount.setText(place.getCommentsCount() + " " + getResources().getString(R.string.button_comment_count_one));
        else buttonCommentCount.setText(place.getCommentsCount() + " " + getResources().getString(R.string.button_comment_count));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Only the action bar home item is handled, and it just finishes this activity; the call
        // still goes on to the superclass.
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Progress callbacks of the image downloader are not used; each image appears only once its
     * file is complete.
     */
    @Override
    public void onFileDownloadProgress(int pos, int total)
    {
    }

    @Override
    public void onPostProgress(int pos, int total)
    {
    }

    @Override
    public void onListDownloadProgress(int currentItem, int items)
    {
    }

    @Override
    public void onFileFinished(String source, File dest)
    {
        // If the file downloaded is present in slideshow images, display it
        for (int i = 0; i < 10; i++)
        {
            // Matched by URL against all ten entries; unfilled entries are null and never equal
            // source. If the same URL was queued for two slots, only the first matching view gets
            // the bitmap, because of the return.
            if (source.equals(images[i]))
            {
                // Decode bitmap, down-scaled to a height of 150dp and twice that width,
                // so that we do not use too much memory
                int height = (int) ScreenUtilities.dpToPx(this, 150);
                int width = height * 2;
                Bitmap bitmap = FileUtilities.decodeSampledBitmapFromFile(dest.getAbsolutePath(), width, height);
                imageViews[i].setImageBitmap(bitmap);
                return;
            }
        }
    }

    /**
     * Nothing is done when all images finish or when one fails; a failed image leaves its view
     * empty but still clickable.
     */
    @Override
    public void onAllDownloadsFinished()
    {
    }

    @Override
    public void onError(String source)
    {

    }

    /*
     * Click the number of comments
     * Jumps to comments activity
     */
    public void buttonCommentCountClick(View v)
    {
        // The comments screen receives the place id under the key "place_id".
        Intent i = new Intent(this, RemarkableCommentsActivity.class);
        i.putExtra("place_id", place.getId());
        startActivity(i);
    }

    // Click the 'comment' button, which leads to the comment dialog
    // If user is not logged in, the activity asks for login and shows the dialog when the
    // login is successful
    public void buttonCommentClick(View v)
    {
        // LoginChecker reports through one of three callbacks: offline shows a toast, disconnected
        // launches LoginActivity with REQUEST_LOGIN, whose OK result shows the dialog from
        // onActivityResult, and connected clears the text and shows the dialog at once.
        LoginChecker lc = new LoginChecker(this, new LoginChecker.Callback()
        {
            @Override
            public void offline()
            {
                // Offline, propose to try again later
                Toast.makeText(RemarkablePlaceDetailActivity.this, R.string.message_offline, Toast.LENGTH_LONG).show();
            }

            @Override
            public void disconnected()
            {
                Intent i = new Intent(RemarkablePlaceDetailActivity.this, LoginActivity.class);
                startActivityForResult(i, REQUEST_LOGIN);
            }

            @Override
            public void connected()
            {
                // Eventually reset text
                EditText text = (EditText) commentDlg.findViewById(R.id.editTextComment);
                text.setText("");
                commentDlg.show();
            }
        }
        );
        // The check starts only here, once all the callbacks are in place.
        lc.check();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        // Every branch needs RESULT_OK, so a cancelled login, gallery pick or camera shot does
        // nothing.
        if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK) commentDlg.show();
        else if (requestCode == REQUEST_GALLERY && resultCode == RESULT_OK)
        {
            Uri selectedImage = intent.getData();
            sendPicMail(selectedImage);
        }
        else if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK)
        {
            // The camera path uses photoDest, set when the camera intent was launched, because
            // that intent was told through EXTRA_OUTPUT to write the photo to that file.
            sendPicMail(Uri.fromFile(photoDest));
        }
    }

    /*
     * Open an email activity addressed to the communal mail address of the city
     * The photo which is given as parameter will be attached
     * @param Uri selectedImage - Selected image Uri
     */
    private void sendPicMail(Uri selectedImage)
    {
        // Open the mail activity
        // Retrieve mail addresses from db
        DBObject db = new DBObject(this, PreferencesTool.getCurrentCity(this));
        // The database is opened first because the recipient address is read from it while the
        // intent is built; it is closed only after the chooser has been started.
        db.open();

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        // The photo goes as EXTRA_STREAM, the subject is the text_history_of string plus the place
        // name, and the recipient is passed as a one-element array, the form EXTRA_EMAIL takes.
        sendIntent.setType("image/jpg");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.text_history_of) + " " + place.getName());
        // Add communal mail address for the city
        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{db.getCommunnalMailAddress()});
        sendIntent.putExtra(Intent.EXTRA_STREAM, selectedImage);
        // The chooser lets the user pick the mail app on each send.
        startActivity(Intent.createChooser(sendIntent, "Email:"));

        db.close();
    }

    /*
     * Place the actionbar buttons when options menu is created (menu button on the actionbar)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Menu creation
        menuDialog = new Dialog(this);
        // The action dialog reuses the event-detail share layout, so buttons that do not apply to
        // places are hidden below; every remaining button except share dismisses menuDialog after
        // acting.
        menuDialog.setTitle(R.string.dialog_title_do_what);
        menuDialog.setContentView(R.layout.dialog_event_detail_share);

        // Remove some useless buttons
        menuDialog.findViewById(R.id.buttonFavorite).setVisibility(View.GONE);
        menuDialog.findViewById(R.id.buttonVoteNeg).setVisibility(View.GONE);
        menuDialog.findViewById(R.id.buttonCalendar).setVisibility(View.GONE);

        Button shareButton = (Button) menuDialog.findViewById(R.id.buttonShare);
        // The shared text is the place name, the app name and place.getImage(0), read straight
        // from the place rather than from the compacted images array.
        shareButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Share activity
                WebUtilities.createShareDialog(RemarkablePlaceDetailActivity.this, place.getName() + " - LetsGO - " + place.getImage(0));
            }
        });
        Button gpsButton = (Button) menuDialog.findViewById(R.id.buttonGPS);
        gpsButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Request gps data
                LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                // Routing uses only the GPS provider: when it is enabled its last known location
                // is the start and the place coordinates the end; when it is disabled an alert
                // asks for GPS. The menu dialog is dismissed in both cases.
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                {
                    // Grab gps data, pass it to the google maps navigation activity
                    Location loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    MapUtilities.showGoogleMapsRoute(MapUtilities.locationToLatLng(loc), place.getCoordinates(), RemarkablePlaceDetailActivity.this);
                }
                else
                {
                    ComponentUtilities.makeSimpleAlertDialog(RemarkablePlaceDetailActivity.this,
                            R.string.dialog_title_error,
                            R.string.message_error_need_gps, R.string.button_ok
                    ).show();
                }
                menuDialog.dismiss();
            }
        });
        Button linkedEvents = (Button) menuDialog.findViewById(R.id.buttonLinkedEvents);
        linkedEvents.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent(RemarkablePlaceDetailActivity.this, EventsForHashtagActivity.class);
                // Opens the events list for this place's hashtag, passed under the "hashtag"
                // extra.
                i.putExtra("hashtag", place.getHashtag());
                startActivity(i);
                menuDialog.dismiss();
            }
        });


        Button sendPictureButton = (Button) menuDialog.findViewById(R.id.buttonSendPicture);
        sendPictureButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A new photo-pick dialog is built on each click; its three buttons launch the
                // camera, cancel, or launch the gallery, and the menu dialog is closed once this
                // one is shown.
                photoPickDlg = new Dialog(RemarkablePlaceDetailActivity.this);
                photoPickDlg.setContentView(R.layout.dialog_photo_pick);
                Button buttonPickCamera = (Button) photoPickDlg.findViewById(R.id.buttonPickCamera);
                buttonPickCamera.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        //define the file-name to save photo taken by Camera activity
                        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // photoDest has to be set before launching, because onActivityResult reads
                        // it for REQUEST_CAMERA to mail the captured file.
                        photoDest = Constants.getPhotoPath(RemarkablePlaceDetailActivity.this);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoDest));
                        startActivityForResult(takePictureIntent, REQUEST_CAMERA);
                        photoPickDlg.dismiss();
                    }
                });

                Button buttonPickCancel = (Button) photoPickDlg.findViewById(R.id.buttonPickCancel);
                buttonPickCancel.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        photoPickDlg.dismiss();
                    }
                });

                Button buttonPickGallery = (Button) photoPickDlg.findViewById(R.id.buttonPickGallery);
                buttonPickGallery.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                        // The pick is limited to images; the chosen URI comes back as the result
                        // intent's data and is mailed as it is.
                        photoPickerIntent.setType("image/*");
                        startActivityForResult(photoPickerIntent, REQUEST_GALLERY);
                        photoPickDlg.dismiss();
                    }
                });

                photoPickDlg.setTitle(R.string.dialog_title_which_photo_source);
                photoPickDlg.show();
                menuDialog.dismiss();
            }
        });

        Button contributeToHistory = (Button) menuDialog.findViewById(R.id.buttonContribute);
        contributeToHistory.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Open the mail activity
                DBObject db = new DBObject(RemarkablePlaceDetailActivity.this, PreferencesTool.getCurrentCity(RemarkablePlaceDetailActivity.this));
                db.open();

                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                // Unlike sendPicMail, this mail carries only the subject and recipient and no
                // attachment, so the user writes the contribution in the mail app.
                sendIntent.setType("text/text");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.text_history_of) + " " + place.getName());
                // Add communal mail address for the city
                sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{db.getCommunnalMailAddress()});
                startActivity(Intent.createChooser(sendIntent, "Email:"));
                menuDialog.dismiss();
                db.close();
            }
        });

        // -------------------------------- Finished menu creation ---------------------------------

        // Modify zoom Button
        MenuItem me = menu.add("").setIcon(R.drawable.icon_zoom_minus).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
                                                                                                  {
                                                                                                      @Override
                                                                                                      public boolean onMenuItemClick(MenuItem item)
                                                                                                      {
                                                                                                          // Zoom-out item: changeZoom(true) lowers the text
                                                                                                          // size by 1 dp, never below 1.
                                                                                                          changeZoom(true);
                                                                                                          // Returning false leaves the click unconsumed, so
                                                                                                          // onOptionsItemSelected still runs; it only acts on
                                                                                                          // the home item, which these added items are not.
                                                                                                          return false;
                                                                                                      }
                                                                                                  }
        );
        // All three items are always shown in the action bar; their titles are empty, so only the
        // icons appear.
        me.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);

        me = menu.add("").setIcon(R.drawable.icon_zoom_plus).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
                                                                                        {
                                                                                            @Override
                                                                                            public boolean onMenuItemClick(MenuItem item)
                                                                                            {
                                                                                                changeZoom(false);
                                                                                                return false;
                                                                                            }
                                                                                        }
        );
        me.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);

        // The 'more' menu item, opening the menu dialog
        me = menu.add("").setIcon(R.drawable.icon_more).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
                                                                                   {
                                                                                       @Override
                                                                                       public boolean onMenuItemClick(MenuItem item)
                                                                                       {
                                                                                           // The 'more' item only shows the dialog built
                                                                                           // earlier in this method; each new call of this
                                                                                           // method builds a new dialog.
                                                                                           menuDialog.show();
                                                                                           return false;
                                                                                       }
                                                                                   }
        );
        me.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);


        // Returning true lets the menu be displayed.
        return true;
    }

    /*
     * This method displays the fullscreen view pager with the diaporama
     */
    private void showDiapo(int image)
    {
        // Marks the diaporama as open so onSaveInstanceState records it together with the current
        // page.
        diaporamaEnabled = true;
        getActionBar().hide();

        if (imageCount != 0)
        {
            // Init pager
            ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
            pager.setVisibility(View.VISIBLE);

            // Generate a list of fragments based on the images present in the remarkable place object
            List<Fragment> fragments = new ArrayList<Fragment>();
            for (int i = 0; i < imageCount; i++)
            {
                // Fragment with a subclass which display full size picture
                RemarkablePlaceImageFragment item = (RemarkablePlaceImageFragment) Fragment.instantiate(this, RemarkablePlaceImageFragment.class.getName());
                item.setImageData(images[i]);
                fragments.add(item);
            }

            // Set adapter for list of fragments
            EventAdsAdapter itemAdapter = new EventAdsAdapter(getFragmentManager(), fragments);
            pager.setAdapter(itemAdapter);
            // setCurrentItem runs before the page listener is attached, so currentDiaporama is
            // also assigned directly below; later swipes keep it up to date through
            // onPageSelected.
            pager.setCurrentItem(image);
            pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
            {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
                {
                }

                @Override
                public void onPageSelected(int position)
                {
                    currentDiaporama = position;
                }

                @Override
                public void onPageScrollStateChanged(int state)
                {
                }
            });
            currentDiaporama = image;

            // Display close button
            findViewById(R.id.imageButtonClosePager).setVisibility(View.VISIBLE);
        }
    }

    /*
     * This method changes the current zoom, and also changes the text
     */
    private void changeZoom(boolean reduce)
    {
        if (reduce)
        {
            // Zooming out stops at 1 dp, so 14 goes to 13 and 1 stays 1, while zooming in has no
            // upper limit; the address and history views both get the same new size even if they
            // started at different sizes.
            currentZoom--;
            if (currentZoom < 1) currentZoom = 1;
        }
        else
        {
            currentZoom++;
        }
        // Zoom current textSize, in dp like currentZoom
        textViewAddress.setTextSize(TypedValue.COMPLEX_UNIT_DIP, currentZoom);
        textViewHistory.setTextSize(TypedValue.COMPLEX_UNIT_DIP, currentZoom);
    }

    /*
     * Click the 'close' button on the diaporama
     */
    public void imageButtonClosePagerClick(View v)
    {
        // Undoes what showDiapo made visible and clears the flag, so the next saved state no
        // longer reopens the diaporama; v is not read, which is why onBackPressed can pass null.
        findViewById(R.id.imageButtonClosePager).setVisibility(View.GONE);
        findViewById(R.id.viewpager).setVisibility(View.GONE);
        getActionBar().show();
        diaporamaEnabled = false;
    }

    /*
     * Click the information button, opens an alert box with the place information
     */
    public void informationButtonClick(View v)
    {
        // Shows the place's information text in a simple alert; the icon that leads here is hidden
        // in onCreate when that text is empty.
        ComponentUtilities.makeSimpleAlertDialog(
                this,
                getResources().getString(R.string.text_informations),
                place.getInformation(),
                getResources().getString(R.string.button_back)
        ).show();
    }

    /*
     * If the user presses back, the diaporama has to be closed if it is displayed
     */
    @Override
    public void onBackPressed()
    {
        // Pager visibility decides whether back closes the diaporama or leaves the activity.
        if (findViewById(R.id.viewpager).getVisibility() == View.VISIBLE)
        {
            imageButtonClosePagerClick(null);
        }
        else
        {
            super.onBackPressed();
        }
    }

    /*
     * On changing screen orientation, store the status and the current image
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Check status of the flag. If present, add a variable to this Bundle
        if (diaporamaEnabled)
        {
            // Keys are written only while the diaporama is open; onRestoreInstanceState tests for
            // the "diaporama" key, so its absence means it was closed.
            outState.putBoolean("diaporama", true);
            outState.putInt("image", currentDiaporama);
        }
    }

    /*
     * On changing screen orientation, restore the status and the current image
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // Check is diaporama present, and display it
        if (savedInstanceState.containsKey("diaporama"))
        {
            // Restoring runs after onCreate has rebuilt images and imageCount, so showDiapo can
            // reopen the pager at the saved page.
            showDiapo(savedInstanceState.getInt("image"));
        }
    }

    /*
     * Google analytics logs
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        // activityStart here and activityStop in onStop are paired for this activity, so the
        // analytics tracker sees when the screen starts and stops.
        EasyTracker.getInstance(this).activityStart(this);
    }
    @Override
    protected void onStop()
    {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
}
