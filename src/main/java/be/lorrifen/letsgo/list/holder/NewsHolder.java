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
import be.lorrifen.letsgo.db.DBObject;
import be.lorrifen.letsgo.db.dataobjects.News;
import be.lorrifen.letsgo.list.ListAdaptable;
import be.lorrifen.letsgo.list.UnsupportedDataException;
import be.lorrifen.letsgo.misc.CitiesFilesManager;
import be.lorrifen.letsgo.misc.Constants;
import be.lorrifen.tools.DateTimeUtilities;
import be.lorrifen.tools.Downloader;
import be.lorrifen.tools.ImageUtilities;
import be.lorrifen.tools.dlcallback.FileFinishedCallback;

import java.io.File;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * View Holder document to store in the view tag
 * When the View is recycled the the setData is called again with the new informations of the item
 *
 */
public class NewsHolder extends AbstractListHolder {

    /**
     * URL of the bound item. It is compared, through the ImageView tag, when a download finishes.
     */
    private String currentImageURL;

    /**
     * Static, so all NewsHolders share one mask, decoded with the first holder's resources.
     */
    private static Bitmap mask;

    private Context context;

    private Timer downloadDelayTimer;

    private TextView title;
    private TextView category;
    private TextView date;
    private TextView hashtag;
    private ImageView imageView;
    private ProgressBar progressBarImageLoading;


    /**
     * No settings are taken, and the view is bound immediately.
     */
    public NewsHolder(LayoutInflater inflater, News data) throws UnsupportedDataException {
        // Create view
        View view = inflater.inflate(R.layout.item_news_bubble, null);
        setView(view);

        context = inflater.getContext();

        // Get views
        title = (TextView)  view.findViewById(R.id.textViewNewsTitle);
        category = (TextView)  view.findViewById(R.id.textViewNewsCategory);
        date = (TextView)  view.findViewById(R.id.textViewNewsDate);
        hashtag = (TextView)  view.findViewById(R.id.textViewNewsHashtag);
        imageView = (ImageView)  view.findViewById(R.id.imageViewNewsImage);
        progressBarImageLoading = (ProgressBar)view.findViewById(R.id.progressBarImageLoading);

        setData(data);
    }

    @Override
    public void setSettings(Map settings) {

    }

    public boolean supportsData(ListAdaptable data){
        return data instanceof News;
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
            // Stops a still-delayed download for the previous news item from starting after the
            // rebind.
            downloadDelayTimer.cancel();
            downloadDelayTimer = null;
        }

        final News news = (News) data;


        // Set name
        title.setText(news.getTitle());


        // Set category
        DBObject db = DBObject.getCurrentCityDB(context);
        // The city database is opened for a single category lookup and closed before any image
        // work, on every bind.
        db.open();
        this.category.setText(db.getNewsCategory(news.getCategory()).getName());
        db.close();


        // Set date
        this.date.setText(DateTimeUtilities.dateToDateTimeString(news.getDate()));

        // Set hashtag
        this.hashtag.setText(String.valueOf(news.getHashtag()));

        // Set image
        currentImageURL = news.getImage();

        // Clears the recycled view's old picture and tag. Unlike events, there is no placeholder, so
        // a failed decode leaves it blank.
        imageView.setImageDrawable(null);
        imageView.setTag(null);




        // Note : The "final" keyword is needed for use in nested code


        final File imageThumbnailFile = CitiesFilesManager.getNewsImageThumbnail(context, news);
        final File imageFile =  new File(CitiesFilesManager.getCurrentCityFilesDir(context), Constants.getNewsImageFileName(news.getImage()));


        // imageThumbnailFile exists, we need to load it into imageView
        if (imageThumbnailFile.exists()) {
            progressBarImageLoading.setVisibility(View.GONE);

            Bitmap image = BitmapFactory.decodeFile(imageThumbnailFile.getAbsolutePath());
            if (image != null) {
                imageView.setImageBitmap(image);
            } else {
                imageView.setImageDrawable(null);
            }
        }

        // Download of the image was done, but it wasn't croped
        else if (imageFile.exists()) {
            progressBarImageLoading.setVisibility(View.GONE);

            Bitmap image = BitmapFactory.decodeFile(imageFile.getAbsolutePath());

            if (image != null) {
                image = ImageUtilities.cropAndMask(image, getMask());

                // Saving the cropped result lets the next bind load the thumbnail directly.
                ImageUtilities.saveBitmap(image, imageThumbnailFile);
                imageView.setImageBitmap(image);

            } else {
                imageView.setImageDrawable(null);
            }
        }

        // No technique get the file, we need to download it
        else {
            // The callback keeps a result only while this tag still equals the requested URL.
            imageView.setTag(currentImageURL);
            progressBarImageLoading.setVisibility(View.VISIBLE);

            // Start the download after a short delay
            downloadDelayTimer = new Timer();
            // The 250 ms delay lets a quick rebind cancel the timer before any request is sent.
            downloadDelayTimer.schedule(new TimerTask() {
                public void run() {
                    downloadImage(news, imageThumbnailFile);
                }
            }, 250);

        }

    }


    private void downloadImage(News news, final File imageThumbnailFile) {
        Downloader imageDownloader = new Downloader(context);
        imageDownloader.setDownloadIfPresentInCache(true);
        imageDownloader.setDestination(Downloader.DEST_CACHE);
        // Temporary name per news id, e.g. id 7 gives "thumb_nw_7.png". It is deleted once
        // processed.
        imageDownloader.getFile(currentImageURL, "thumb_nw_"+news.getId()+".png");
        imageDownloader.setFileFinishedCallback(new FileFinishedCallback() {
            @Override
            public void onFileFinished(String source, File dest) {

                // Check if the source url was the same as the one attached to the ImageView
                // (if not, it means the user has scrolled and this is the wrong new image to display)
                if (dest.exists() && source.equals(imageView.getTag())) {
                    // Runs only when the file exists and the view still shows this URL.
                    progressBarImageLoading.setVisibility(View.GONE);

                    Bitmap image = BitmapFactory.decodeFile(dest.getAbsolutePath());

                    if (image != null) {
                        image = ImageUtilities.cropAndMask(image, getMask());

                        ImageUtilities.saveBitmap(image, imageThumbnailFile);
                        imageView.setImageBitmap(image);

                    } else {
                        imageView.setImageDrawable(null);
                    }

                    dest.delete();
                }
            }
        });
        imageDownloader.execute();
    }


    /**
     * Decoded once, then reused for every crop.
     */
    private Bitmap getMask(){
        if (mask == null) {
            mask = BitmapFactory.decodeResource(context.getResources(), R.drawable.mask_round);
        }
        return mask;
    }
}
