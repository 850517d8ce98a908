/*
 * Lists the current city's remarkable places under a header showing one of them chosen at random,
 * with its pitch and hashtag. onCreateView loads the list from the city database, puts a spacer
 * first, and sends both list taps and header-image taps to the remarkable place detail screen by
 * id. Each onResume picks a new random place and shows its first image from the city's visits
 * folder if it is on disk. Otherwise it downloads the image and shows a spinner until the
 * download's finished or error callback replaces it. slideshowId ties the place in the header to
 * what a header tap opens.
 */
package be.lorrifen.letsgo.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import be.lorrifen.letsgo.R;
import be.lorrifen.letsgo.RemarkablePlaceDetailActivity;
import be.lorrifen.letsgo.component.AdaptAdHeightListViewScrollListener;
import be.lorrifen.letsgo.component.FixedRatioRelativeLayout;
import be.lorrifen.letsgo.component.TitledView;
import be.lorrifen.letsgo.db.DBObject;
import be.lorrifen.letsgo.db.dataobjects.RemarkablePlace;
import be.lorrifen.letsgo.list.ListAdaptable;
import be.lorrifen.letsgo.list.ListUtils;
import be.lorrifen.letsgo.list.SuperAdapter;
import be.lorrifen.letsgo.list.items.FixedRatioSpacer;
import be.lorrifen.letsgo.misc.CitiesFilesManager;
import be.lorrifen.letsgo.misc.Constants;
import be.lorrifen.letsgo.misc.PreferencesTool;
import be.lorrifen.tools.Downloader;
import be.lorrifen.tools.ScreenUtilities;
import be.lorrifen.tools.dlcallback.ErrorCallback;
import be.lorrifen.tools.dlcallback.FileFinishedCallback;

import java.io.File;
import java.util.List;

public class VisitsFragment extends LetsGoTrackingFragment implements TitledView {
    /**
     * Header above the list, resized by the scroll listener as the list moves.
     */
    private FixedRatioRelativeLayout fixedRatioHeaderLayout;
    private Activity activity;

    private TextView textViewRemarkablePitch;
    private TextView textViewRemarkablePitchHashtag;

    private ImageView imageViewRemarkable;
    private ProgressBar progressBarRemarkableLoading;

    /**
     * Id of the place now in the header; -1 means none, and header taps are ignored.
     */
    private int slideshowId = -1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.activity_visits,null);
        activity = getActivity();

        fixedRatioHeaderLayout = (FixedRatioRelativeLayout) view.findViewById(R.id.fixedRatioHeaderLayout);
        imageViewRemarkable = (ImageView) view.findViewById(R.id.imageViewRemarkable);
        progressBarRemarkableLoading = (ProgressBar) view.findViewById(R.id.progressBarRemarkableLoading);
        imageViewRemarkable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores taps when there is no place, or before onResume has set one.
                if (slideshowId != -1){
                    Intent i = new Intent(activity, RemarkablePlaceDetailActivity.class);
                    i.putExtra("id", slideshowId);
                    startActivity(i);
                }
            }
        });

        ListView listView = (ListView) view.findViewById(R.id.listViewRemarkablePlaces);
        DBObject db = DBObject.getCurrentCityDB(activity);
        db.open();
        // Wraps the database objects in ListAdaptable so the generic adapter can show them.
        List<ListAdaptable> items = ListUtils.convertToListAdaptable(db.getRemarkablePlaces());
        db.close();

        TypedValue outValue = new TypedValue();
        getResources().getValue(R.dimen.ads_aspect, outValue, true);
        // Spacer at the top of the list leaves room for the header
        items.add(0, new FixedRatioSpacer(outValue.getFloat()));
        listView.setAdapter(new SuperAdapter(activity, items));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent toDetail = new Intent(activity, RemarkablePlaceDetailActivity.class);
                toDetail.putExtra("id", (int) id);
                startActivity(toDetail);
            }
        });

        AdaptAdHeightListViewScrollListener adaptAdHeightListViewScrollListener = new AdaptAdHeightListViewScrollListener(fixedRatioHeaderLayout);
        // Gives the scroll listener a forced margin of 60 dp, converted to this screen's pixels.
        adaptAdHeightListViewScrollListener.setForcedMarginPixels((int) ScreenUtilities.dpToPx(getActivity(), 60.0F));
        listView.setOnScrollListener(adaptAdHeightListViewScrollListener);

        textViewRemarkablePitch = (TextView) view.findViewById(R.id.textViewRemarkablePitch);
        textViewRemarkablePitchHashtag = (TextView) view.findViewById(R.id.textViewRemarkablePitchHashtag);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Opened again on every resume, so returning to the fragment can show a different random
        // place.
        DBObject db = new DBObject(activity, PreferencesTool.getCurrentCity(activity));
        db.open();
        final RemarkablePlace slideshowPlace = db.getRandomRemarkablePlace();
        db.close();

        // No remarkable place: show the not-found image, clear both texts and hide the spinner;
        // header taps then open nothing.
        if (slideshowPlace == null) {
            slideshowId = -1;
            imageViewRemarkable.setImageResource(R.drawable.image_not_found);
            textViewRemarkablePitch.setText("");
            textViewRemarkablePitchHashtag.setText("");
            progressBarRemarkableLoading.setVisibility(View.GONE);
        } else {

            // Clears the previous place's image so it is not shown while the new one loads.
            imageViewRemarkable.setImageResource(R.drawable.transparentpixel);
            textViewRemarkablePitch.setText(slideshowPlace.getPitch());
            textViewRemarkablePitchHashtag.setText(String.valueOf(slideshowPlace.getHashtag()));

            // Set before the image loads, so a tap opens this place even while the spinner is
            // still up.
            slideshowId = slideshowPlace.getId();

            File slideImage = CitiesFilesManager.getRemarkablePlaceImage(activity, slideshowPlace);

            // Only image 0 is shown in the header; a file already on disk is decoded at once with
            // no download.
            if (slideImage.exists()) {
                Bitmap bmp = BitmapFactory.decodeFile(slideImage.getAbsolutePath());

                imageViewRemarkable.setImageBitmap(bmp);
                progressBarRemarkableLoading.setVisibility(View.GONE);
            } else {
                Downloader dl = new Downloader(activity);
                dl.setCustomDestination(CitiesFilesManager.getCurrentCityVisitsDir(activity));
                // Same Downloader setup as downloadAllMissingPics: visits folder as destination
                // and the cache flag off.
                dl.setDownloadIfPresentInCache(false);
                dl.setFileFinishedCallback(new FileFinishedCallback() {
                    @Override
                    public void onFileFinished(String s, File file) {
                        // Decodes the file the downloader reports as finished, not the path looked
                        // up earlier.
                        Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
                        imageViewRemarkable.setImageBitmap(bmp);
                        progressBarRemarkableLoading.setVisibility(View.GONE);
                    }
                });
                dl.setErrorCallback(new ErrorCallback() {
                    @Override
                    public void onError(String s) {
                        progressBarRemarkableLoading.setVisibility(View.GONE);
                        imageViewRemarkable.setImageResource(R.drawable.image_not_found);
                    }
                });
                dl.getFile(slideshowPlace.getImage(0), Constants.getRemarkableSlideImageName(slideshowPlace.getImage(0)));

                dl.execute();
                // The spinner is shown after execute is called; the finished and error callbacks
                // both hide it.
                progressBarRemarkableLoading.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Checks image slots 0 to 9 of every place and skips null or empty entries, so a place with
     * images only in slots 0 and 1 adds two files. Everything goes into one Downloader and a
     * single execute.
     */
    private void downloadAllMissingPics() {
        DBObject db = new DBObject(activity, PreferencesTool.getCurrentCity(activity));
        db.open();
        List<RemarkablePlace> places = db.getRemarkablePlaces();
        db.close();

        Downloader dl = new Downloader(activity);
        dl.setCustomDestination(CitiesFilesManager.getCurrentCityVisitsDir(getActivity()));
        dl.setDownloadIfPresentInCache(false);

        for (RemarkablePlace d : places) {
            for (int i = 0; i < 10; i++) {
                if (d.getImage(i) != null && !d.getImage(i).equals(""))
                    dl.getFile(d.getImage(i), Constants.getRemarkableSlideImageName(d.getImage(i)));
            }
        }
        dl.execute();
    }

    /**
     * Returns the tab title from a string resource through the given context.
     */
    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.event_button_list);
    }
}
