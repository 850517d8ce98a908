/*
 * Binds a RemarkablePlace to a list row in the same way as the place holder, but does the image
 * work inline in setData. The image URL is the place's first non-empty image. A cached thumbnail
 * is shown directly, a stored full image is cropped, masked and saved as the thumbnail, and
 * otherwise downloadImage runs after a 250 ms delay. The image view's tag holds the URL being
 * fetched, and the download callback applies its result only while the tag still matches. A failed
 * decode leaves the image empty rather than showing a placeholder.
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
import be.lorrifen.letsgo.db.dataobjects.RemarkablePlace;
import be.lorrifen.letsgo.list.ListAdaptable;
import be.lorrifen.letsgo.list.UnsupportedDataException;
import be.lorrifen.letsgo.misc.CitiesFilesManager;
import be.lorrifen.tools.Downloader;
import be.lorrifen.tools.ImageUtilities;
import be.lorrifen.tools.MapUtilities;
import be.lorrifen.tools.dlcallback.FileFinishedCallback;

import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class RemarkablePlaceHolder extends AbstractListHolder {
  private Context context;

  private TextView title;
  private TextView dist;
  private TextView hashtag;
  private ImageView imageView;
  private TextView textViewPlaceCategory;
  private ProgressBar progressBarImageLoading;

  private String currentImageURL;

  /**
   * Round mask shared by all instances of this class and decoded once by getMask.
   */
  private static Bitmap mask;

  private LatLng currentPos;

  /**
   * Delay timer for the pending download; setData cancels it, so a row rebound within 250 ms
   * starts no download for its previous place.
   */
  private Timer downloadDelayTimer;

  /**
   * The search-menu layout needs menu_search_xml to be Boolean.TRUE. The position setting is not
   * applied here, so the first binding shows no distance.
   */
  public RemarkablePlaceHolder(final LayoutInflater inflater, RemarkablePlace data, Map settings) throws UnsupportedDataException {
    super();
    View view;
    if(settings.containsKey("menu_search_xml") && Boolean.TRUE.equals(settings.get("menu_search_xml"))) {
      view = inflater.inflate(R.layout.item_remarkable_place_menu_search, null);
    } else {
      view = inflater.inflate(R.layout.item_remarkable_place, null);

    }
    setView(view);
    context = inflater.getContext();
    title = (TextView) view.findViewById(R.id.textViewPlaceName);
    dist = (TextView) view.findViewById(R.id.textViewPlaceDistance);
    hashtag = (TextView) view.findViewById(R.id.textViewPlaceHashtag);
    imageView = (ImageView) view.findViewById(R.id.imageViewPlaceImage);
    progressBarImageLoading = (ProgressBar)view.findViewById(R.id.progressBarImageLoading);
    textViewPlaceCategory = (TextView) view.findViewById(R.id.textViewPlaceCategory);

    setData(data);
  }

  /**
   * A wrong type under position is logged and ignored; a null value clears the position. It is
   * used from the next setData on.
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
    return data instanceof RemarkablePlace;
  }

  @Override public void setData(ListAdaptable data) throws UnsupportedDataException {
    if(!supportsData(data)) {
      throw new UnsupportedDataException("Only Place objects are supported by PlaceItemHolder");
    }
    if(downloadDelayTimer != null){
      downloadDelayTimer.cancel();
      downloadDelayTimer = null;
    }

    final RemarkablePlace pl = (RemarkablePlace) data;

    title.setText(pl.getName());
    // Distance from currentPos to the place's coordinates, formatted by distanceToString; blank
    // when no position is set.
    if(currentPos != null) {
      dist.setText(MapUtilities.distanceToString(MapUtilities.calculateDistance(
              MapUtilities.latLngToLocation(currentPos),
              pl.getCoordinates())));
    } else {
      dist.setText("");
    }
    hashtag.setText(String.valueOf(pl.getHashtag()));
    // The category id is resolved to its name with a database opened and closed for this one
    // lookup.
    DBObject db = DBObject.getCurrentCityDB(context);
    db.open();
    String category = db.getRemarkablePlaceCategory(pl.getCategory());
    db.close();
    textViewPlaceCategory.setText(category);

    // Kept in a field because downloadImage reads it after the delay.
    currentImageURL = pl.getFirstNonEmptyImage();
    imageView.setImageDrawable(null);
    // A late download of the previous place no longer matches the cleared tag.
    imageView.setTag(null);
    // With no image, only the progress bar is hidden; the image was already cleared above.
    if(currentImageURL == null || currentImageURL.isEmpty()) {
      progressBarImageLoading.setVisibility(View.GONE);
    } else {
      final File imageThumbnailFile = CitiesFilesManager.getRemarkablePlaceImageThumbnail(context, pl);
      final File imageFile = CitiesFilesManager.getRemarkablePlaceImage(context, pl);

      if(imageThumbnailFile.exists()) { //Check if we already have a thumbnail
        progressBarImageLoading.setVisibility(View.GONE);
        Bitmap image = BitmapFactory.decodeFile(imageThumbnailFile.getAbsolutePath());
        if(image != null) {
          imageView.setImageBitmap(image);
        } else {
          imageView.setImageDrawable(null);
        }

      } else {
        if (imageFile.exists()) { //Check if we have already the image

          progressBarImageLoading.setVisibility(View.GONE);
          Bitmap image = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
          if (image != null) {
            // Saving the masked result as the thumbnail lets the next binding skip decoding and
            // masking the full image.
            image = ImageUtilities.cropAndMask(image, getMask());
            ImageUtilities.saveBitmap(image, imageThumbnailFile);
            imageView.setImageBitmap(image);
          } else {
            imageView.setImageDrawable(null);
          }
        } else { //If not, download it

          progressBarImageLoading.setVisibility(View.VISIBLE);
          // Only this branch sets the tag, so only a scheduled download can be matched by the
          // callback.
          imageView.setTag(currentImageURL);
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
  }

  /**
   * Fetches into the cache as thumb_rpl_<id>.png, using currentImageURL as it stands when the
   * timer fires.
   */
  private void downloadImage(final RemarkablePlace pl, final File imageThumbnailFile) {
    Downloader imageDownloader = new Downloader(context);
    imageDownloader.setDownloadIfPresentInCache(true);
    imageDownloader.setDestination(Downloader.DEST_CACHE);
    imageDownloader.getFile(this.currentImageURL, "thumb_rpl_" + pl.getId() + ".png");
    imageDownloader.setFileFinishedCallback(new FileFinishedCallback() {
      @Override
      public void onFileFinished(String source, File dest) {
        // A callback whose source no longer equals the tag belongs to an earlier binding and is
        // dropped. Otherwise the file becomes a masked thumbnail that is saved and shown, and the
        // downloaded copy is deleted.
        if (dest.exists() && source.equals(imageView.getTag())) {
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
   * Decodes mask_round once, lazily, for all instances.
   */
  private Bitmap getMask() {
    if(mask == null) {
      mask = BitmapFactory.decodeResource(context.getResources(),R.drawable.mask_round);
    }
    return mask;
  }
}
