/*
 * Builds and fills a country row with the name, a localized city-count line and a flag cropped to
 * a round mask. The flag comes from a local file if one exists. Otherwise, if the country has a
 * flag uri, a Downloader fetches it into the country flag directory; if it has none, a placeholder
 * is shown. The view's tag holds the uri being waited for, so a late download for a recycled row
 * is dropped.
 */
package be.lorrifen.letsgo.list.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import be.lorrifen.letsgo.R;
import be.lorrifen.letsgo.db.dataobjects.Country;
import be.lorrifen.letsgo.list.ListAdaptable;
import be.lorrifen.letsgo.list.UnsupportedDataException;
import be.lorrifen.letsgo.utils.GlobalFileManager;
import be.lorrifen.tools.Downloader;
import be.lorrifen.tools.ImageUtilities;
import be.lorrifen.tools.dlcallback.FileFinishedCallback;

import java.io.File;
import java.util.Map;

public class CountryHolder extends AbstractListHolder {

	private Context context;	
	private TextView textViewCountryName;
	private TextView textViewCountryDetails;
	private ImageView imageViewCountryLogo;
	private ProgressBar progressBar;
	/**
	 * Decoded once and shared by every CountryHolder through getMask.
	 */
	private static Bitmap mask;

	public CountryHolder(LayoutInflater inflater, Country data) throws UnsupportedDataException {
		context = inflater.getContext();
		View v = inflater.inflate(R.layout.item_country_region, null);
		setView(v);

		textViewCountryName = (TextView) v.findViewById(R.id.textViewCountryName);
		textViewCountryDetails = (TextView) v.findViewById(R.id.textViewCountryDetail);
		imageViewCountryLogo = (ImageView) v.findViewById(R.id.imageViewCountryLogo);
		progressBar = (ProgressBar)v.findViewById(R.id.progressBarCountryFlagLoad);

		setData(data);
	}

	@Override
	public boolean supportsData(ListAdaptable data) {
		return (data instanceof Country);
	}

	@Override
	public void setData(ListAdaptable data) throws UnsupportedDataException {
		if(!supportsData(data)){
			throw(new UnsupportedDataException("CountryHolder only accepts country data !"));
		}
		Country country = (Country) data;
		textViewCountryName.setText(country.getName());
		// The label and the count are joined by one space, so a count of 12 gives the label
		// followed by " 12".
		textViewCountryDetails.setText(context.getResources().getString(R.string.welcome_country_number_of_cities)+" "+String.valueOf(country.getCityCount()));
		File logo = GlobalFileManager.getCountryFlagFile(context, country.getId());
		Log.d("LetsGO","Logo from disk=" + logo.getAbsolutePath());
		// Cleared so a late download for the row's previous country no longer matches.
		imageViewCountryLogo.setTag(null);
		if(logo.exists()){
			progressBar.setVisibility(View.GONE);
			try{
				imageViewCountryLogo.setImageBitmap(ImageUtilities.cropAndMask(BitmapFactory.decodeFile(logo.getAbsolutePath()),getMask()) );
			}
			catch(NullPointerException e){
				imageViewCountryLogo.setImageResource(R.drawable.logo_hashtag_128dp);
			}
		}else if((country.getFlag()!=null) && (!country.getFlag().equals(""))){
			imageViewCountryLogo.setImageBitmap(null);
			progressBar.setVisibility(View.VISIBLE);

			// The Downloader is set up with the flag directory and file name. Execute is called
			// last, after the tag is set, so the tag already holds the uri that the callback will
			// compare against.
			Downloader dl = new Downloader(context);
			dl.setDestination(Downloader.DEST_CUSTOM_DIR);
			dl.setCustomDestination(GlobalFileManager.getCountryFlagDir(context));
			dl.getFile(country.getFlag(), GlobalFileManager.getCountryFlagFilename(country.getId()));
			dl.setFileFinishedCallback(new FileFinishedCallback() {
				@Override
				public void onFileFinished(String uri, File f) {
					Log.d("LetsGO","Logo from dl=" + f.getAbsolutePath());
					// only apply if this view still shows the country that was downloaded
					if(uri.equals(imageViewCountryLogo.getTag())){
						progressBar.setVisibility(View.GONE);
						try{
							imageViewCountryLogo.setImageBitmap(ImageUtilities.cropAndMask(BitmapFactory.decodeFile(f.getAbsolutePath()),getMask()) );
						}
						catch(NullPointerException e){
							imageViewCountryLogo.setImageResource(R.drawable.logo_hashtag_128dp);
						}
					}
				}
			});
			imageViewCountryLogo.setTag(country.getFlag());
			dl.execute();
		}else{
			// With no local file and no flag uri, the spinner is hidden and the placeholder is
			// shown.
			progressBar.setVisibility(View.GONE);
			imageViewCountryLogo.setImageResource(R.drawable.logo_hashtag_128dp);
		}
	}

	@Override
	public void setSettings(Map settings) {

	}

	/**
	 * Decodes the round mask on first use and returns the static copy on later calls.
	 */
	private Bitmap getMask(){
		if(mask==null){
			mask = BitmapFactory.decodeResource(context.getResources(), R.drawable.mask_round);
		}
		return mask;
	}

}
