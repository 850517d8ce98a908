/*
 * Feeds a ViewPager with one page per Ad, inflating item_ad for each position and wiring taps to
 * an activity chosen by the ad's type. instantiateItem stores the new page's views in instance
 * fields and then calls setAdData, which reads those same fields, so the two must run in that
 * order before the next page is built. setAdData shows a locally stored image when the ad's file
 * already exists; otherwise it starts a Downloader into the current city's files directory and
 * updates the page through callbacks. Each page is keyed by its own root view, which destroyItem
 * removes from the container.
 */
package be.lorrifen.letsgo.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import be.lorrifen.letsgo.AdsActivity;
import be.lorrifen.letsgo.EventDetailActivity2;
import be.lorrifen.letsgo.PlaceDetailActivity2;
import be.lorrifen.letsgo.R;
import be.lorrifen.letsgo.db.dataobjects.Ad;
import be.lorrifen.letsgo.misc.CitiesFilesManager;
import be.lorrifen.tools.Downloader;
import be.lorrifen.tools.StringUtils;
import be.lorrifen.tools.dlcallback.AllDownloadsFinishedCallback;
import be.lorrifen.tools.dlcallback.ErrorCallback;
import be.lorrifen.tools.dlcallback.FileFinishedCallback;

import java.io.File;
import java.util.List;

public class AdPagerAdapter extends PagerAdapter {

    /**
     * The caller's list is kept by reference, and getCount reads its size on every call.
     */
    private List<Ad> adList;
    /**
     * This field and the four view fields below hold the views of the most recently instantiated
     * page only, and each instantiateItem call overwrites them.
     */
    private TextView textViewAdTitle;
    private TextView textViewAdSubtitle;
    private RelativeLayout view;
    private ImageView image;
    private ProgressBar progressBar;

    public AdPagerAdapter(List<Ad> adSrc) {
        adList = adSrc;
    }

    @Override
    public int getCount() {
        return adList.size();
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        final Ad ad = adList.get(position);
        view = (RelativeLayout) View.inflate(container.getContext(), R.layout.item_ad, null);
        image = (ImageView) view.findViewById(R.id.imageViewAd);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBarAds);
        textViewAdTitle = (TextView) view.findViewById(R.id.textViewAdTitle);
        textViewAdSubtitle = (TextView) view.findViewById(R.id.textViewAdSubtitle);
        // The placeholder ad gets a fixed drawable that opens AdsActivity, its title block and
        // spinner are hidden, and it never reaches setAdData.
        if(Ad.AdType.YOUR_AD_HERE.equals(ad.getAdType())) {
            //Our Ad
            image.setImageResource(R.drawable.image_your_ad_here);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(v.getContext(), AdsActivity.class);
                    v.getContext().startActivity(i);
                }
            });
            view.findViewById(R.id.relativeLayoutAdTitle).setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
        else {
            // The type is read at tap time: EVENT opens EventDetailActivity2 and PLACE opens
            // PlaceDetailActivity2, each with the ad's source id under the "id" extra, and any
            // other type makes the tap do nothing.
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i;
                    switch(ad.getAdType()) {
                        case EVENT:
                            i = new Intent(container.getContext(), EventDetailActivity2.class);
                            break;
                        case PLACE:
                            i = new Intent(container.getContext(), PlaceDetailActivity2.class);
                            break;
                        default:
                            return;
                    }
                    i.putExtra("id", ad.getSourceId());
                    container.getContext().startActivity(i);
                }
            });
            setAdData(container.getContext(), ad);
        }
        // The returned view is also the key object that the pager later passes to isViewFromObject
        // and destroyItem.
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // An identity comparison is enough because instantiateItem returns the page view itself as
        // its key.
        return view==(View)object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    /**
     * Relies on view, image, the two title views and progressBar having just been set by
     * instantiateItem for this same ad. The title block is hidden only when both title and
     * subtitle are empty; otherwise both texts are set, even if one of them is empty.
     */
    public void setAdData(Context context, Ad ad) {
        if(StringUtils.isEmpty(ad.getTitle()) && StringUtils.isEmpty(ad.getSubTitle())) {
            view.findViewById(R.id.relativeLayoutAdTitle).setVisibility(View.GONE);
        }
        else {
            textViewAdTitle.setText(ad.getTitle());
            textViewAdSubtitle.setText(ad.getSubTitle());
        }
        File f;
        // EVENT and PLACE ads use separate files from CitiesFilesManager, keyed by source id. When
        // the file exists it is decoded straight into the image and the method returns without
        // downloading, and any other type returns before a download is started.
        if(ad.getAdType().equals(Ad.AdType.EVENT)) {
            f = CitiesFilesManager.getEventAdFile(context, ad.getSourceId());
            if(f.exists()) {
                Bitmap bmp = BitmapFactory.decodeFile(f.getAbsolutePath());
                image.setImageBitmap(bmp);
                progressBar.setVisibility(View.GONE);
                return;
            }
        }
        else if(ad.getAdType().equals(Ad.AdType.PLACE)) {
            f = CitiesFilesManager.getPlaceAdFile(context, ad.getSourceId());
            if(f.exists()) {
                Bitmap bmp = BitmapFactory.decodeFile(f.getAbsolutePath());
                image.setImageBitmap(bmp);
                progressBar.setVisibility(View.GONE);
                return;
            }
        }
        else {
            return;
        }

        // Reached only for an EVENT or PLACE ad whose file is missing, so the name queued below
        // matches the file checked above.
        Downloader downloader = new Downloader(context);

        if(ad.getAdType().equals(Ad.AdType.EVENT)) {
            downloader.getFile(ad.getURL(), CitiesFilesManager.getEventAdFile(context, ad.getSourceId()).getName());
        }
        else if(ad.getAdType().equals(Ad.AdType.PLACE)) {
            downloader.getFile(ad.getURL(), CitiesFilesManager.getPlaceAdFile(context, ad.getSourceId()).getName());
        }

        // The final copies pin the callbacks to this page's views, because the fields are replaced
        // if the pager builds another page before the download ends.
        final ImageView currentDownloadImage = image;
        final ProgressBar currentProgressBar = progressBar;

        downloader.setDownloadIfPresentInCache(false);
        downloader.setAllDownloadsFinishedCallback(new AllDownloadsFinishedCallback() {
            @Override
            public void onAllDownloadsFinished() {
                currentProgressBar.setVisibility(View.GONE);
            }
        });
        // A finished transfer that left no file on disk shows image_not_found, as does the error
        // callback below.
        downloader.setFileFinishedCallback(new FileFinishedCallback() {
            @Override
            public void onFileFinished(String source, File dest) {
                if(!dest.exists()) {
                    currentDownloadImage.setImageResource(R.drawable.image_not_found);
                }
                else {
                    Bitmap bmp = BitmapFactory.decodeFile(dest.getAbsolutePath());
                    currentDownloadImage.setImageBitmap(bmp);
                }
            }
        });
        downloader.setErrorCallback(new ErrorCallback() {
            @Override
            public void onError(String source) {
                currentDownloadImage.setImageResource(R.drawable.image_not_found);
            }
        });
        // Only the bare file name was queued, so the directory the file lands in comes from this
        // call, which is the current city's files directory.
        downloader.setCustomDestination(CitiesFilesManager.getCurrentCityFilesDir(context));
        downloader.execute();
    }
}
