/*
 * Builds and fills a city row with the name, a comma-separated list of villages, a certification
 * icon and a logo. The logo is read from a local file when one exists. Otherwise a download is
 * requested through GlobalFileManager, and a progress bar shows until the callback delivers the
 * file. The image view's tag records which download the row is waiting for, so a callback that
 * arrives after the row was rebound to another city is ignored.
 */
package be.lorrifen.letsgo.list.holder;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import be.lorrifen.letsgo.R;
import be.lorrifen.letsgo.db.dataobjects.City;
import be.lorrifen.letsgo.list.ListAdaptable;
import be.lorrifen.letsgo.list.UnsupportedDataException;
import be.lorrifen.letsgo.utils.GlobalFileManager;
import be.lorrifen.tools.dlcallback.FileFinishedCallback;

import java.io.File;
import java.util.Map;

public class CityHolder extends AbstractListHolder {

	private Context context;	
	private TextView textViewCountryName;
	private TextView textViewCountryDetails;
	private ImageView imageViewCityLogo;
	private ProgressBar progressBarImageLoading;
	private ImageView imageViewCityStatus;


	/**
	 * Inflates the layout without a parent, caches the child views and binds the first item. A
	 * non-City item throws here as well.
	 */
	public CityHolder(LayoutInflater inflater, City data) throws UnsupportedDataException {
		context = inflater.getContext();
		View v = inflater.inflate(R.layout.item_city, null);
		setView(v);

		textViewCountryName = (TextView) v.findViewById(R.id.textViewCountryName);
		textViewCountryDetails = (TextView) v.findViewById(R.id.textViewCountryDetail);
		imageViewCityLogo = (ImageView) v.findViewById(R.id.imageViewCountryLogo);
		progressBarImageLoading = (ProgressBar)v.findViewById(R.id.progressBarCountryFlagLoad);
		imageViewCityStatus = (ImageView) v.findViewById(R.id.imageViewCityStatus);
		setData(data);
	}

	@Override
	public boolean supportsData(ListAdaptable data) {
		return (data instanceof City);
	}

	@Override
	public void setData(ListAdaptable data) throws UnsupportedDataException {
		if(!supportsData(data)){
			throw(new UnsupportedDataException("CityHolder only accepts city data !"));
		}
		City city = (City) data;
		textViewCountryName.setText(city.getName());
		StringBuilder builder = new StringBuilder();

		// The separator is written before every element except the first, so villages A and B give
		// "A, B" and an empty list gives an empty line.
		boolean first = true;
		for(String village:city.getVillages()){
			if(first){
				first = false;
			}else{
				builder.append(", ");
			}
			builder.append(village);
		}
		textViewCountryDetails.setText(builder.toString());
		
		// Levels 0 to 3 each pick an icon. Any other value leaves whatever icon the view showed
		// before, which on a recycled row belongs to the previous city.
		switch (city.getCertificationLevel()) {
		case 0:
			imageViewCityStatus.setImageResource(R.drawable.icon_city_status_0);
			break;
		case 1:
			imageViewCityStatus.setImageResource(R.drawable.icon_city_status_1);
			break;
		case 2:
			imageViewCityStatus.setImageResource(R.drawable.icon_city_status_2);
			break;
		case 3:
			imageViewCityStatus.setImageResource(R.drawable.icon_city_status_3);
			break;

		default:
			break;
		}
		
		File cityLogoFile = GlobalFileManager.getCityLogoFile(context, city.getId()); 
		Log.d("LetsGO","Logo from disk=" + cityLogoFile.getAbsolutePath());
		// Cleared so a late download for the row's previous city no longer matches.
		imageViewCityLogo.setTag(null);
		if(cityLogoFile.exists()){
			progressBarImageLoading.setVisibility(View.GONE);
			try{
				// If a NullPointerException is raised while decoding or setting the bitmap, the
				// placeholder logo is shown instead.
				imageViewCityLogo.setImageBitmap(BitmapFactory.decodeFile(cityLogoFile.getAbsolutePath()));	
			}
			catch(NullPointerException e){
				imageViewCityLogo.setImageResource(R.drawable.logo_hashtag_128dp);
			}
		}else{
			final FileFinishedCallback fileFinishedCallback = new FileFinishedCallback() {
				@Override
				public void onFileFinished(String uri, File f) {
					// only apply if this view still shows the city that was downloaded
					if(uri.equals(imageViewCityLogo.getTag())){
						progressBarImageLoading.setVisibility(View.GONE);
						try{
							imageViewCityLogo.setImageBitmap(BitmapFactory.decodeFile(f.getAbsolutePath()));	
						}
						catch(NullPointerException e){
							imageViewCityLogo.setImageResource(R.drawable.logo_hashtag_128dp);
						}
					}
				}
			};
			// When downloadCityLogo returns true, the row clears its image, shows the spinner and
			// tags the view with the city's flag value, which the callback compares with its uri.
			// When it returns false, the placeholder is shown at once.
			if(GlobalFileManager.downloadCityLogo(city, context, fileFinishedCallback, null)){
				imageViewCityLogo.setImageBitmap(null);
				progressBarImageLoading.setVisibility(View.VISIBLE);
				imageViewCityLogo.setTag(city.getFlag());
			}else{
				progressBarImageLoading.setVisibility(View.GONE);
				imageViewCityLogo.setImageResource(R.drawable.logo_hashtag_128dp);
			}
		}
	}

	/**
	 * City rows take no settings.
	 */
	@Override
	public void setSettings(Map settings) {

	}

}
