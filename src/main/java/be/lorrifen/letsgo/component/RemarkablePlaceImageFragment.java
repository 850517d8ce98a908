/*
 * Shows one zoomable image on a page, with a centered spinner. The image comes from a file in the
 * current city's visits folder, or is downloaded there from its URL. setImageData may run before
 * or after the view exists; before, it only stores the URL, which onCreateView then loads. The URL
 * survives recreation through the saved state. The fragment serves as its own download callback
 * and uses the image tag to ignore results for an earlier URL.
 */
package be.lorrifen.letsgo.component;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import be.lorrifen.letsgo.R;
import be.lorrifen.letsgo.misc.CitiesFilesManager;
import be.lorrifen.letsgo.misc.Constants;
import be.lorrifen.tools.DownloadCallback;
import be.lorrifen.tools.Downloader;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.io.File;

public class RemarkablePlaceImageFragment extends Fragment implements DownloadCallback {
    private RelativeLayout thisView;
    private ImageViewTouch image;

    private ProgressBar progressBar;

    private String imageUrl;
    private Downloader downloader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        thisView = (RelativeLayout) inflater.inflate(R.layout.item_eventpage, container, false);
        image = new ImageViewTouch(getActivity(), null);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        thisView.addView(image);

        progressBar = new ProgressBar(getActivity());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Centers the spinner over the image.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        progressBar.setLayoutParams(layoutParams);
        thisView.addView(progressBar);

        // A URL in the saved state replaces any URL set before the view was created.
        if (savedInstanceState != null && savedInstanceState.containsKey("image"))
            imageUrl = savedInstanceState.getString("image");

        setImageData(imageUrl);
        return thisView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("image", imageUrl);
    }

    public void setImageData(String url)
    {
        // A null URL is ignored and the previous one is kept.
        if (url != null) {
            imageUrl = url;
            if (thisView != null) {
                File f = new File(CitiesFilesManager.getCurrentCityVisitsDir(getActivity()),
                        Constants.getRemarkableSlideImageName(url));
                // The download below writes the same name into the same folder, so a finished
                // download is found here next time without fetching again.
                if (f.exists())
                {
                    Bitmap bmp = BitmapFactory.decodeFile(f.getAbsolutePath());
                    image.setImageBitmap(bmp);
                    progressBar.setVisibility(View.GONE);
                }
                else {
                    // The tag is set before the download starts, so onFileFinished can match the
                    // result to this URL.
                    image.setTag(url);
                    downloader = new Downloader(thisView.getContext());
                    downloader.getFile(url, Constants.getRemarkableSlideImageName(url));
                    downloader.setDownloadIfPresentInCache(false);
                    downloader.setCallback(this);
                    downloader.setCustomDestination(CitiesFilesManager.getCurrentCityVisitsDir(getActivity()));
                    downloader.execute();
                }
            }
        }
    }

    @Override
    public void onFileDownloadProgress(int pos, int total) {

    }

    @Override
    public void onListDownloadProgress(int currentItem, int items) {

    }

    @Override
    public void onFileFinished(String source, File dest) {
        // Results for any URL other than the last one requested are dropped.
        if (source.equals(image.getTag())) {
            progressBar.setVisibility(View.GONE);
            if (!dest.exists())
            {
                image.setImageResource(R.drawable.image_not_found);
            }
            else {
                Bitmap bmp = BitmapFactory.decodeFile(dest.getAbsolutePath());
                image.setImageBitmap(bmp);
            }
        }
    }

    @Override
    public void onAllDownloadsFinished() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onError(String source) {
        image.setImageResource(R.drawable.image_not_found);
    }

    @Override
    public void onPostProgress(int pos, int total) {

    }
}
