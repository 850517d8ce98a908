/*
 * Binds a Place to a list row: its name, the distance from a stored position, its hashtag, its
 * category name looked up in the current city database, and a round thumbnail. setData handles
 * each binding. It cancels any pending delayed download, fills the text views, clears the image
 * and calls loadImage. loadImage first tries a cached thumbnail, then a stored full image that it
 * crops and masks into a thumbnail, and otherwise schedules downloadImage after 250 ms. The image
 * view's tag holds the URL being downloaded, so a callback that arrives after the row is rebound
 * is ignored.
 */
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
import be.lorrifen.letsgo.db.dataobjects.Place;
import be.lorrifen.letsgo.list.ListAdaptable;
import be.lorrifen.letsgo.list.UnsupportedDataException;
import be.lorrifen.letsgo.misc.CitiesFilesManager;
import be.lorrifen.letsgo.utils.BitmapUtils;
import be.lorrifen.tools.Downloader;
import be.lorrifen.tools.ImageUtilities;
import be.lorrifen.tools.MapUtilities;
import be.lorrifen.tools.dlcallback.FileFinishedCallback;

import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PlaceHolder extends AbstractListHolder {
  private Context context;

  private TextView title;
  private TextView dist;
  private TextView hashtag;
  private TextView textViewPlaceCategory;
  private ImageView imageView;
  private ProgressBar progressBarImageLoading;

  /**
   * URL of the image for the currently bound place; downloadImage reads it when the delayed
   * download starts, so it reflects the latest setData.
   */
  private String currentImageURL;

  /**
   * Static, so the round mask bitmap is decoded once and shared by every PlaceHolder; getMask
   * fills it lazily.
   */
  private static Bitmap mask;

  /**
   * Reference point for the distance text; while it is null the distance is left blank.
   */
  private LatLng currentPos;

  /**
   * Pending 250 ms delay before a download; the next setData cancels it, so a quickly rebound row
   * never starts a download for its old place.
   */
  private Timer downloadDelayTimer;

  /**
   * Only menu_search_xml is read from settings here, and it picks the search-menu layout only when
   * its value is Boolean.TRUE; a string "true" or any other value gives the default layout. The
   * position setting is not applied here, so the first binding shows an empty distance.
   */
  public PlaceHolder(final LayoutInflater inflater, Place data, Map settings) throws UnsupportedDataException {
    super();
    View view;
    if(settings.containsKey("menu_search_xml") && Boolean.TRUE.equals(settings.get("menu_search_xml"))) {
      view = inflater.inflate(R.layout.item_place_menu_search, null);
    } else {
      view= inflater.inflate(R.layout.item_place, null);
    }
    setView(view);
    context = inflater.getContext();
    title = (TextView) view.findViewById(R.id.textViewPlaceName);
    dist = (TextView) view.findViewById(R.id.textViewPlaceDistance);
    hashtag = (TextView) view.findViewById(R.id.textViewPlaceHashtag);
    textViewPlaceCategory = (TextView) view.findViewById(R.id.textViewPlaceCategory);
    imageView = (ImageView) view.findViewById(R.id.imageViewPlaceImage);
    progressBarImageLoading = (ProgressBar)view.findViewById(R.id.progressBarImageLoading);

    setData(data);
  }

  /**
   * A non-LatLng value under position is logged and leaves the previous position in place; a null
   * value clears it, since casting null succeeds. The change shows from the next setData on.
   */
  @Override public void setSettings(Map settings) {
    if(settings.containsKey("position")) {
      try {
        this.currentPos = ((LatLng) settings.get("position"));
      } catch (ClassCastException e) {
        e.printStackTrace();
      }
    }
  }

  @Override public boolean supportsData(ListAdaptable data) {
    return data instanceof Place;
  }

  @Override public void setData(ListAdaptable data) throws UnsupportedDataException {
    if(!supportsData(data)) {
      throw new UnsupportedDataException("Only Place objects are supported by PlaceItemHolder");
    }
    // Stops a delayed download still waiting from the previous binding before the fields it reads
    // are overwritten.
    if(downloadDelayTimer != null){
      downloadDelayTimer.cancel();
      downloadDelayTimer = null;
    }

    final Place pl = (Place) data;

                title.setText(pl.getName());
                // With a position set, the two points go through calculateDistance and
                // distanceToString formats the result; without one, the previous row's distance is
                // blanked.
                if(currentPos != null) {
                  dist.setText(MapUtilities.distanceToString(MapUtilities.calculateDistance(
                          MapUtilities.latLngToLocation(currentPos),
                          pl.getCoordinates())));
                } else {
                  dist.setText("");
                }
                hashtag.setText(String.valueOf(pl.getHashtag()));
    // Opens and closes the city database on each binding to resolve category_1 to its display
    // name.
    DBObject db = DBObject.getCurrentCityDB(context);
    db.open();
    String category = db.getPlaceCategory(pl.getCategory_1());
    db.close();
    textViewPlaceCategory.setText(category);

    currentImageURL = pl.getImage();
    // Clears the image and tag left from the previous binding, so a late download of the previous
    // place is dropped.
    imageView.setImageDrawable(null);
    imageView.setTag(null);
    loadImage(pl);
  }

  private void loadImage(final Place pl) {
    // With no image URL, the progress bar is hidden and a placeholder circle built from the
    // hashtag is shown instead.
    if(pl.getImage() == null || pl.getImage().isEmpty()) {
      progressBarImageLoading.setVisibility(View.GONE);
      BitmapUtils.setNullImageItemCircle(imageView, pl.getHashtag());
      return;
    }
    final File imageThumbnailFile = CitiesFilesManager.getPlaceImageThumbnail(context, pl);
    final File imageFile = CitiesFilesManager.getPlaceImage(context, pl);
    // run() is called directly rather than start(), so the body executes on the calling thread
    // before loadImage returns, and downloadDelayTimer is already set when setData can next run.
    new Thread(new Runnable() {
      @Override
      public void run() {
        if (imageThumbnailFile.exists()) { //Check if we already have a thumbnail
          // A thumbnail is already cropped and masked, so it is shown as decoded.
          progressBarImageLoading.setVisibility(View.GONE);
          Bitmap image = BitmapFactory.decodeFile(imageThumbnailFile.getAbsolutePath());
          if (image != null) {
            imageView.setImageBitmap(image);
          } else {
            BitmapUtils.setNullImageItemCircle(imageView, pl.getHashtag());
          }
        } else {
          if (imageFile.exists()) { //Check if we have already the image

            progressBarImageLoading.setVisibility(View.GONE);
            Bitmap image = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
            if (image != null) {
              // The full image is cropped to the round mask and saved as the thumbnail, so the
              // next binding of this place takes the first branch.
              image = ImageUtilities.cropAndMask(image, getMask());
              ImageUtilities.saveBitmap(image, imageThumbnailFile);
              imageView.setImageBitmap(image);
            } else {
              BitmapUtils.setNullImageItemCircle(imageView, pl.getHashtag());
            }
          } else { //If not, download it

            // Only this download path sets the tag, and the finished callback compares against it.
            imageView.setTag(currentImageURL);
            progressBarImageLoading.setVisibility(View.VISIBLE);
            // Example: if the row is rebound within 250 ms, setData cancels this timer and
            // downloadImage never runs for this place.
            downloadDelayTimer = new Timer();
            downloadDelayTimer.schedule(new TimerTask() {
              @Override
              public void run() {
                downloadImage(pl, imageThumbnailFile);
              }
            }, 250);

          }
        }
      }
    }).run();
  }

  /**
   * Downloads currentImageURL into the cache as thumb_pl_<id>.png; the callback is registered
   * before execute() starts the download.
   */
  private void downloadImage(final Place pl, final File imageThumbnailFile) {
    Downloader imageDownloader = new Downloader(context);
    imageDownloader.setDownloadIfPresentInCache(true);
    imageDownloader.setDestination(Downloader.DEST_CACHE);
    imageDownloader.getFile(currentImageURL, "thumb_pl_" + pl.getId() + ".png");
    imageDownloader.setFileFinishedCallback(new FileFinishedCallback() {
      @Override
      public void onFileFinished(String source, File dest) {
        // Drops the result once the row has been rebound, because setData cleared the tag or a
        // later download set a different URL. On a match, the file becomes a masked thumbnail that
        // is saved and shown, and the downloaded copy is deleted.
        if (dest.exists() && source.equals(imageView.getTag())) {
          progressBarImageLoading.setVisibility(View.GONE);
          Bitmap image = BitmapFactory.decodeFile(dest.getAbsolutePath());
          if (image != null) {
            image = ImageUtilities.cropAndMask(image, getMask());
            ImageUtilities.saveBitmap(image, imageThumbnailFile);
            imageView.setImageBitmap(image);
          } else {
            BitmapUtils.setNullImageItemCircle(imageView, pl.getHashtag());
          }
          dest.delete();
        }
      }
    });
    imageDownloader.execute();
  }

  /**
   * Decodes mask_round on first use; later calls from any instance reuse the static bitmap.
   */
  private Bitmap getMask() {
    if(mask == null) {
      mask = BitmapFactory.decodeResource(context.getResources(),R.drawable.mask_round);
    }
    return mask;
  }
}
