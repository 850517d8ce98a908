package be.lorrifen.letsgo.list.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import be.lorrifen.letsgo.R;
import be.lorrifen.letsgo.db.dataobjects.Event;
import be.lorrifen.letsgo.list.ListAdaptable;
import be.lorrifen.letsgo.list.UnsupportedDataException;
import be.lorrifen.letsgo.misc.CitiesFilesManager;
import be.lorrifen.letsgo.misc.Constants;
import be.lorrifen.letsgo.utils.BitmapUtils;
import be.lorrifen.tools.DateTimeUtilities;
import be.lorrifen.tools.Downloader;
import be.lorrifen.tools.ImageUtilities;
import be.lorrifen.tools.MapUtilities;
import be.lorrifen.tools.dlcallback.FileFinishedCallback;

import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * View Holder document to store in the view tag
 * When the View is recycled the the setData is called again with the new informations of the item
 *
 */
public class EventHolder extends AbstractListHolder {

    /**
     * Set only through setSettings. While it is null, setData leaves the distance label empty.
     */
    private LatLng currentPos;
    /**
     * URL of the item currently bound. The download request and the ImageView tag both read it, so
     * a rebind redirects later work to the new item.
     */
    private String currentImageURL;

    /**
     * Static, so one decoded mask is shared by every EventHolder and is decoded with the first
     * holder's resources.
     */
    private static Bitmap mask;

    private Context context;

    /**
     * Holds the pending delayed download so the next setData can cancel it before it starts.
     */
    private Timer downloadDelayTimer;

    private TextView title;
    private TextView dist;
    private TextView date;
    private TextView hashtag;
    private ImageView imageView;
    private ProgressBar progressBarImageLoading;


    /**
     * The settings here only pick the layout. Position is not read, so the first bind always shows
     * an empty distance until setSettings and a later setData run.
     */
    public EventHolder(LayoutInflater inflater, Event data, Map settings) throws UnsupportedDataException {
        // Create view
        View view;
        // Only a Boolean.TRUE value selects the search layout. A missing key, null or any other
        // value falls back to item_event.
        if (settings.containsKey("menu_search_xml") && Boolean.TRUE.equals(settings.get("menu_search_xml")) )
            view = inflater.inflate(R.layout.item_event_menu_search, null);
        else
            view = inflater.inflate(R.layout.item_event, null);
        setView(view);

        context = inflater.getContext();

        // Get views
        title = (TextView)  view.findViewById(R.id.textViewEventTitle);
        dist = (TextView)  view.findViewById(R.id.textViewEventDistance);
        date = (TextView)  view.findViewById(R.id.textViewEventDate);
        hashtag = (TextView)  view.findViewById(R.id.textViewEventHashtag);
        imageView = (ImageView)  view.findViewById(R.id.imageViewEventImage);
        progressBarImageLoading = (ProgressBar)view.findViewById(R.id.progressBarImageLoading);

        setData(data);
    }

    /**
     * A "position" value that is not a LatLng is logged and ignored, so the previous position
     * stays. A new position is shown only after the next setData.
     */
    @Override
    public void setSettings(Map settings) {
        if (settings.containsKey("position")){
            try {
                currentPos = (LatLng)settings.get("position");
            } catch (ClassCastException e){
                e.printStackTrace();
            }
        }
    }

    public boolean supportsData(ListAdaptable data){
        return data instanceof Event;
    }


    /**
     * Set the data coming from the database and set in to the concerned view
     *
     * @param data
     * @throws UnsupportedDataException
     */
    public void setData(ListAdaptable data) throws UnsupportedDataException {
        if (!supportsData(data)){
            throw new UnsupportedDataException("Only EventData objects are supported by EventItemHolder");
        }

        // Stop timer if active
        if (downloadDelayTimer != null){
            // Cancelling drops a download of the previous item that is still inside its 250 ms
            // delay. A download already started is not stopped here.
            downloadDelayTimer.cancel();
            downloadDelayTimer = null;
        }

        // Get Event
        final Event ev = (Event) data;

        // Set name
        title.setText(ev.getName());

        // Set distance
        if (currentPos != null) {
            dist.setText(MapUtilities.distanceToString(MapUtilities.calculateDistance(MapUtilities.latLngToLocation(this.currentPos), ev.getCoordinates())));
        } else {
            dist.setText("");
        }

        // Set date
        Calendar calendarStart = new GregorianCalendar();
        calendarStart.setTime(ev.getStartDate());
        // Shown as date-only when the start is at local 00:00 (seconds are not checked) and start
        // and end have the same remainder modulo 86,400,000 ms (one day), meaning the same UTC
        // time of day. Hour and minute use the default time zone; the remainder uses UTC.
        if (calendarStart.get(Calendar.MINUTE) == 0
                && calendarStart.get(Calendar.HOUR_OF_DAY) == 0
                && (ev.getStartDate().getTime() % (1000 * 60 * 60 * 24)) == (ev.getEndDate().getTime() % (1000 * 60 * 60 * 24))) { // event without hours, display only date
            this.date.setText(DateTimeUtilities.dateToString(ev.getStartDate(), true));
        } else { // event with dates and hours
            this.date.setText(DateTimeUtilities.dateToDateTimeString(ev.getStartDate()));
        }


        // Set hashtag
        this.hashtag.setText(String.valueOf(ev.getHashtag()));

        // Set image
        currentImageURL = ev.getImage();

        // Clears the previous item's picture and tag so a recycled view does not show it while the
        // new one loads, nor take a late download of the previous item.
        imageView.setImageDrawable(null);
        imageView.setTag(null);
        loadImage(ev);
    }


    /**
     * Tries the cropped thumbnail first, then the raw downloaded file, and only then schedules a
     * download.
     */
    private void loadImage(final Event ev) {

        // With no image, the spinner is hidden and a placeholder circle built from the hashtag is
        // drawn, without any file or network access.
        if(ev.getImage() == null || ev.getImage().isEmpty()) {
            progressBarImageLoading.setVisibility(View.GONE);
            BitmapUtils.setNullImageItemCircle(imageView, ev.getHashtag());
            return;
        }

        // Note : The "final" keyword is needed for use in nested code


        final File imageThumbnailFile = CitiesFilesManager.getEventImageThumbnail(context, ev);
        final File imageFile =  new File(CitiesFilesManager.getCurrentCityFilesDir(context), Constants.getEventFileName(ev.getImage()));


        // run() rather than start() executes the body on the calling thread, so these view updates
        // finish before loadImage returns.
        new Thread(new Runnable() {
            public void run() {

                // imageThumbnailFile exists, we need to load it into imageView

                if (imageThumbnailFile.exists()) {
                    progressBarImageLoading.setVisibility(View.GONE);

                    Bitmap image = BitmapFactory.decodeFile(imageThumbnailFile.getAbsolutePath());

                    if (image != null) {
                        // No need to crop the image, it was stored already cropped
                        imageView.setImageBitmap(image);
                    } else {
                        BitmapUtils.setNullImageItemCircle(imageView, ev.getHashtag());
                    }

                }

                // Download of the image was done, but it wasn't croped
                else if (imageFile.exists()) {
                    progressBarImageLoading.setVisibility(View.GONE);

                    Bitmap image = BitmapFactory.decodeFile(imageFile.getAbsolutePath());

                    if (image != null) {
                        // The raw file is cropped and masked once and saved as the thumbnail, so
                        // later binds take the first branch.
                        image = ImageUtilities.cropAndMask(image, getMask());

                        ImageUtilities.saveBitmap(image, imageThumbnailFile);
                        imageView.setImageBitmap(image);

                    } else {
                        BitmapUtils.setNullImageItemCircle(imageView, ev.getHashtag());
                    }
                }

                // No technique get the file, we need to download it
                else {
                    // The download callback compares against this tag to reject results for an
                    // item the view no longer shows.
                    imageView.setTag(currentImageURL);
                    progressBarImageLoading.setVisibility(View.VISIBLE);

                    // Start the download after a short delay
                    downloadDelayTimer = new Timer();
                    // The delay gives a fast scroll time to rebind the view and cancel this timer
                    // before any request is made.
                    downloadDelayTimer.schedule(new TimerTask() {
                        public void run() {
                            downloadImage(ev, imageThumbnailFile);
                        }
                    }, 250);

                }
            }
        }).run();
    }


    private void downloadImage(Event ev, final File imageThumbnailFile) {
        Downloader imageDownloader = new Downloader(context);
        imageDownloader.setDownloadIfPresentInCache(true);
        imageDownloader.setDestination(Downloader.DEST_CACHE);
        // The temporary name carries the event id, e.g. id 42 gives "thumb_ev_42.png".
        imageDownloader.getFile(currentImageURL, "thumb_ev_"+ev.getId()+".png");
        imageDownloader.setFileFinishedCallback(new FileFinishedCallback() {
            @Override
            public void onFileFinished(String source, File dest) {

                // Check if the source url was the same as the one attached to the ImageView
                // (if not, it means the user has scrolled and this is the wrong new image to display)
                if (dest.exists() && source.equals(imageView.getTag())) {
                    // Reached only when the file exists and the tag still equals the requested
                    // URL. Otherwise the downloaded file is left as is.
                    progressBarImageLoading.setVisibility(View.GONE);

                    Bitmap image = BitmapFactory.decodeFile(dest.getAbsolutePath());

                    if (image != null) {
                        image = ImageUtilities.cropAndMask(image, getMask());

                        ImageUtilities.saveBitmap(image, imageThumbnailFile);
                        imageView.setImageBitmap(image);

                    }else{
                        BitmapUtils.setNullImageItemCircle(imageView, ev.getHashtag());
                    }

                    // Only the cropped copy is kept, as imageThumbnailFile.
                    dest.delete();
                }
            }
        });
        imageDownloader.execute();
    }


    /**
     * Decoded on first use, then reused by every later crop.
     */
    private Bitmap getMask(){
        if (mask == null) {
            mask = BitmapFactory.decodeResource(context.getResources(), R.drawable.mask_round);
        }
        return mask;
    }
}
