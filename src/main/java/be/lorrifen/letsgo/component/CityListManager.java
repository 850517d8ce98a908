/*
 * Drives a side list where the user picks a country and then a city. It wires the host activity's
 * search box, flag button and three filter icons to one ListView, which shows either countries or
 * cities. A mode field decides what a list tap or a text change means, and displayCountryList and
 * the country tap switch that mode. Picking a city goes through checkDefaultCity into
 * performSwitch, which works only when online: it clears stored data of cities it no longer keeps
 * and launches the update activity. updateCityList downloads and parses the city list that both
 * lists are read from.
 */
package be.lorrifen.letsgo.component;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import be.lorrifen.letsgo.R;
import be.lorrifen.letsgo.UpdateActivity;
import be.lorrifen.letsgo.db.CityDBObject;
import be.lorrifen.letsgo.db.DBLoader;
import be.lorrifen.letsgo.db.DBObject;
import be.lorrifen.letsgo.db.dataobjects.Country;
import be.lorrifen.letsgo.db.xml.XMLManager;
import be.lorrifen.letsgo.list.ListAdaptable;
import be.lorrifen.letsgo.list.SuperAdapter;
import be.lorrifen.letsgo.misc.CitiesFilesManager;
import be.lorrifen.letsgo.misc.Constants;
import be.lorrifen.letsgo.misc.PreferencesTool;
import be.lorrifen.letsgo.utils.GlobalFileManager;
import be.lorrifen.tools.ComponentUtilities;
import be.lorrifen.tools.Downloader;
import be.lorrifen.tools.WebUtilities;
import be.lorrifen.tools.dlcallback.ErrorCallback;
import be.lorrifen.tools.dlcallback.FileFinishedCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CityListManager
{
    /**
     * Values of currentSwitchList, the kind of row the list shows, so that taps and typed text are
     * routed to cities or to countries.
     */
    private static final int LIST_CITIES = 0, LIST_COUNTRIES = 2;
    private int currentSwitchList = LIST_CITIES;
    /**
     * Filter level picked with the icons, 1 to 3, or 0 for none; fillCityList applies it only when
     * the search text is blank.
     */
    private int switchFilterLevel = 0;

    /**
     * Request code sent with the UpdateActivity launch, so the host activity can tell that result
     * apart in onActivityResult.
     */
    public static final int REQUEST_UPDATE_CITIES = 53756980;


    private Activity activity;
    private PreferencesTool prefs;

    private ListView listViewCityList;
    private ImageView imageViewCountryFlag;
    private EditText editTextCitySearch;
    private ProgressBar progressBarSwitchLoading;
    private TextView textViewSwitchNoResult;

    private CityDBObject cityDBObject;
    private LinearLayout linearLayoutSwitchFilter;
    private ImageView imageViewSwitchFilter1, imageViewSwitchFilter2, imageViewSwitchFilter3;
    private LinearLayout linearLayoutSwitchFilter1, linearLayoutSwitchFilter2, linearLayoutSwitchFilter3;

    /**
     * Expects the activity's content view to be set already, since every view is looked up by id
     * here; a missing filter icon, flag, list or search box makes the listener setup below throw a
     * NullPointerException at once.
     */
    public CityListManager(final Activity activity)
    {
        this.activity = activity;
        prefs = new PreferencesTool(activity);

        listViewCityList = (ListView) activity.findViewById(R.id.listViewCityList);
        imageViewCountryFlag = (ImageView)activity.findViewById(R.id.imageViewCountryFlag);
        editTextCitySearch = (EditText)activity.findViewById(R.id.editTextCitySearch);
        progressBarSwitchLoading = (ProgressBar)activity.findViewById(R.id.progressBarSwitchLoading);
        textViewSwitchNoResult = (TextView) activity.findViewById(R.id.textViewSwitchNoResult);

        cityDBObject = DBLoader.getCityDB(activity);

        linearLayoutSwitchFilter = (LinearLayout)activity.findViewById(R.id.linearLayoutSwitchFilter);
        imageViewSwitchFilter1 = (ImageView)activity.findViewById(R.id.imageViewSwitchFilter1);
        imageViewSwitchFilter2 = (ImageView)activity.findViewById(R.id.imageViewSwitchFilter2);
        imageViewSwitchFilter3 = (ImageView)activity.findViewById(R.id.imageViewSwitchFilter3);
        linearLayoutSwitchFilter1 = (LinearLayout)activity.findViewById(R.id.linearLayoutSwitchFilter1);
        linearLayoutSwitchFilter2 = (LinearLayout)activity.findViewById(R.id.linearLayoutSwitchFilter2);
        linearLayoutSwitchFilter3 = (LinearLayout)activity.findViewById(R.id.linearLayoutSwitchFilter3);

        imageViewSwitchFilter1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateSwitchFilter(1);
            }
        });
        imageViewSwitchFilter2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateSwitchFilter(2);
            }
        });
        imageViewSwitchFilter3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateSwitchFilter(3);
            }
        });

        imageViewCountryFlag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayCountryList(null);
            }
        });
        // Paints the flag of the stored country when the manager is built.
        updateFlagButton(prefs.getCurrentCountry());

        listViewCityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (currentSwitchList)
                {
                    case LIST_CITIES:
                        // In city mode the row id is the city id, and it goes through the
                        // home-city question before any switch.
                        checkDefaultCity((int) id);
                        break;
                    case LIST_COUNTRIES:
                        // The search text is cleared while the mode is still countries, so a
                        // change event, if one fires, only redraws the country list. The city list
                        // drawn next replaces it, and the mode becomes cities only after that.
                        editTextCitySearch.getText().clear();
                        editTextCitySearch.clearFocus();
                        ComponentUtilities.hideKeyboard(editTextCitySearch);
                        // Stored before updateFlagButton runs, because that method looks for the
                        // cached flag file of the stored country rather than of its argument.
                        prefs.setCurrentCountry((int) id);
                        fillCityList((int) id, null);
                        currentSwitchList = LIST_CITIES;
                        updateFlagButton((int) id);
                        break;
                    default:
                        Toast.makeText(activity, "NOT IMPLEMENTED", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });



        editTextCitySearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                onEditTextFocusChanged(hasFocus);
            }
        });
        editTextCitySearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke queries the database again for the current mode; in city mode the
                // search is limited to the stored country.
                switch (currentSwitchList)
                {
                    case LIST_CITIES:
                        fillCityList(prefs.getCurrentCountry(), s.toString());
                        break;
                    case LIST_COUNTRIES:
                        displayCountryList(s.toString());
                        break;
                    default:
                        break;
                }
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    /**
     * A null or empty keyword lists all countries; otherwise only the matches are listed, and the
     * list switches to country mode. The level filter bar is hidden because it only applies to
     * cities. The flag button and updateCityList call this with null.
     */
    public void displayCountryList(String keyword)
    {
        linearLayoutSwitchFilter.setVisibility(View.GONE);
        List<ListAdaptable> countries;
        if (keyword == null || keyword.isEmpty())
            countries = cityDBObject.getCountries();
        else
            countries = cityDBObject.getCountries(keyword);

        SuperAdapter adapter;
        adapter = new SuperAdapter(activity, countries);


        listViewCityList.setAdapter(adapter);
        currentSwitchList = LIST_COUNTRIES;
        if (countries.size() == 0)
            textViewSwitchNoResult.setVisibility(View.VISIBLE);
        else
            textViewSwitchNoResult.setVisibility(View.GONE);

        editTextCitySearch.setHint(R.string.welcome_edit_search_hint_country);
    }

    /**
     * A flag file already on disk for the stored current country is used first. Otherwise the flag
     * URL of countryId is downloaded into the flag folder under a name built from the country id.
     * A country with no row or a blank flag URL gets the placeholder logo.
     */
    private void updateFlagButton(int countryId)
    {
        File flag = GlobalFileManager.getCountryFlagFile(activity, prefs.getCurrentCountry());
        if (flag.exists())
        {
            imageViewCountryFlag.setImageBitmap(BitmapFactory.decodeFile(flag.getAbsolutePath()));
        }
        else
        {
            Country country = cityDBObject.getCountry(countryId);
            if (country != null && country.getFlag() != null && !country.getFlag().isEmpty())
            {
                // Blanks the old flag while the download runs.
                imageViewCountryFlag.setImageBitmap(null);
                Downloader dl = new Downloader(activity);
                // custom destination
                dl.setDestination(Downloader.DEST_CUSTOM_DIR);
                dl.setCustomDestination(GlobalFileManager.getCountryFlagDir(activity));
                dl.getFile(country.getFlag(), GlobalFileManager.getCountryFlagFilename(country.getId()));
                dl.setFileFinishedCallback(new FileFinishedCallback() {
                    @Override
                    public void onFileFinished(String source, File dest) {
                        Log.d("LetsGO", "Logo from dl=" + dest.getAbsolutePath());
                        // The tag holds the URL of the latest request, so a download that finishes
                        // after a newer one has started cannot paint over the newer flag.
                        if (imageViewCountryFlag.getTag().equals(source))
                            try {
                                imageViewCountryFlag.setImageBitmap(BitmapFactory.decodeFile(dest.getAbsolutePath()));
                            }
                            catch (NullPointerException e)
                            {
                                imageViewCountryFlag.setImageResource(R.drawable.logo_hashtag_128dp);
                            }
                    }
                });
                dl.setErrorCallback(new ErrorCallback() {
                    @Override
                    public void onError(String source) {
                        imageViewCountryFlag.setImageResource(R.drawable.logo_hashtag_128dp);
                    }
                });
                // Set before execute, so the tag is already in place when the finish callback
                // compares it.
                imageViewCountryFlag.setTag(country.getFlag());
                dl.execute();
            }
            else
                imageViewCountryFlag.setImageResource(R.drawable.logo_hashtag_128dp);
        }
    }

    /**
     * Makes selectedCurrent the current city, keeping data only for the cities still needed. A
     * dropped city has its database cleared and is marked as having no data, and a dropped former
     * current or home city also loses its files. The home city is not chosen here: selectedDefault
     * is the stored value, so a new home must be stored before the call, as the dialog's yes
     * button does. Offline, nothing changes and only a toast is shown.
     */
    public void performSwitch(int selectedCurrent)
    {
        CitiesFilesManager cfm = new CitiesFilesManager(activity);
        PreferencesTool prefs = new PreferencesTool(activity);

        if (WebUtilities.isOnline(activity)) {
            int prevCurrent = prefs.getCurrentCity();
            int prevDefault = prefs.getDefaultCity();
            int selectedDefault = prevDefault;

            DBObject db;

            /**
             * deletes old saved actuel if different than current or default
             */
            int prevSaved = prefs.getSavedOldActual();
            // Example: saved 3, new current 7, home 5. City 3 is cleared and the saved slot goes
            // back to -1. Had 3 been selected again or been the home city, it would be kept.
            if (prevSaved != -1 && prevSaved != selectedCurrent && prevSaved != selectedDefault)
            {
                db = new DBObject(activity, prevSaved);
                db.open();
                db.clear();
                db.close();
                prefs.setHasData(prevSaved, false);
                prefs.setSavedOldActuel(-1);
            }


            // A former current city that is not the home city is either parked or dropped.
            // Example: current 5, and the yes button has just stored 7 as home before 7 is
            // selected. Because the selection equals the home city, 5 is remembered as the saved
            // city instead of being cleared, and the saved-city check above clears it on a later
            // switch to some other city.
            if (prevCurrent != selectedCurrent && prevCurrent != selectedDefault)
            {
                if (selectedCurrent == selectedDefault)
                {//saving files
                    prefs.setSavedOldActuel(prevCurrent);
                }
                else {
                    //deletes data
                    cfm.deleteCity(prevCurrent);
                    db = new DBObject(activity, prevCurrent);
                    db.open();
                    db.clear();
                    db.close();
                    prefs.setHasData(prevCurrent, false);
                }
            }

            if (prevDefault != selectedCurrent && prevDefault != selectedDefault) {
                //deletes data
                cfm.deleteCity(prevDefault);
                db = new DBObject(activity, prevDefault);
                db.open();
                db.clear();
                db.close();
                prefs.setHasData(prevDefault, false);
            }

            prefs.setDefaultCity(selectedDefault);
            prefs.setCurrentCity(selectedCurrent);

            // Picking the city that is already current starts no download. A real change clears
            // the data timestamps and launches the updater for the new city.
            if (prevCurrent != selectedCurrent)
            {
                prefs.clearDataTimestamps();
                startUpdater(selectedCurrent);
            }
        }
        else
        {
            Toast.makeText(activity, R.string.welcome_offline_message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Picking the home city switches at once. Otherwise the user is asked whether it should become
     * home, and either answer switches. "Yes" stores the home city first, so performSwitch sees
     * it; offline, where performSwitch changes nothing, it stores nothing either.
     */
    public void checkDefaultCity(final int selectedCurrent)
    {
        if (prefs.getDefaultCity() == selectedCurrent)
            performSwitch(selectedCurrent);
        else
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            // The selected id must exist in the city database, because its name is read into the
            // question.
            builder.setMessage(activity.getString(R.string.welcome_ask_home_message_android, cityDBObject.getCity(selectedCurrent).getName()));
            builder.setTitle(R.string.welcome_ask_home_title);

            builder.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (WebUtilities.isOnline(activity))
                        prefs.setDefaultCity(selectedCurrent);
                    performSwitch(selectedCurrent);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    performSwitch(selectedCurrent);
                    dialog.dismiss();
                }
            });

            builder.show();
        }
    }

    /**
     * Opens UpdateActivity for the city with an extra that asks it to open the menu afterwards;
     * the result returns to the host activity under REQUEST_UPDATE_CITIES.
     */
    private void startUpdater(int cityId)
    {
        Log.d("LetsGO", "START UPDATER");
        Intent i = new Intent(activity, UpdateActivity.class);
        i.putExtra("city", cityId);
        i.putExtra("openMenuAfter", true);

        activity.startActivityForResult(i, REQUEST_UPDATE_CITIES);
    }

    /**
     * Detaches the adapter, which empties the list; the no-result text and the mode are left as
     * they are.
     */
    public void emptyCityList()
    {
        listViewCityList.setAdapter(null);
    }

    /**
     * A keyword that is non-blank after trimming searches the country's cities and ignores the
     * level filter. A blank keyword lists every city at level 0, or only those of the chosen level
     * otherwise; for example, level 2 with keyword "  " calls getCities(country, 2). The filter
     * bar shows only without a keyword. The loading spinner is hidden here too, even while
     * updateCityList is still running.
     */
    public void fillCityList(int country, String keyword)
    {
        List<ListAdaptable> cities;
        SuperAdapter adapter;
        if (keyword == null || keyword.trim().isEmpty())
            linearLayoutSwitchFilter.setVisibility(View.VISIBLE);
        else
            linearLayoutSwitchFilter.setVisibility(View.GONE);
        if (keyword == null || keyword.trim().equals(""))
            if (switchFilterLevel == 0)
                cities = cityDBObject.getCities(country);
            else
                cities = cityDBObject.getCities(country, switchFilterLevel);
        else
            cities = cityDBObject.getCities(country, keyword.trim());


        adapter = new SuperAdapter(activity, cities);

        listViewCityList.setAdapter(adapter);
        if (cities.size() == 0)
            textViewSwitchNoResult.setVisibility(View.VISIBLE);
        else
            textViewSwitchNoResult.setVisibility(View.GONE);
        progressBarSwitchLoading.setVisibility(View.GONE);

        editTextCitySearch.setHint(R.string.welcome_edit_search_hint_town);
    }

    /**
     * Shows the spinner and posts for cities.xml into the cache. When the file arrives, it is
     * parsed into the city database, and the list is marked as present with the current time.
     */
    public void updateCityList()
    {
        progressBarSwitchLoading.setVisibility(View.VISIBLE);
        Log.d("LetsGO", "Lateral list updating cities");
        Downloader dl = new Downloader(activity);
        // cache destination
        dl.setDestination(Downloader.DEST_CACHE);
        dl.setDownloadIfPresentInCache(true);

        // for POST params
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(Constants.getPlatformPair());
        // Sends at most two letters of the default locale's language, upper-cased: "fr" becomes
        // "FR", and a three-letter code such as "fil" becomes "FI".
        String lang = Locale.getDefault().getLanguage();
        if (lang.length() > 2)
            lang = lang.substring(0, 2);
        params.add(new BasicNameValuePair("language", lang.toUpperCase()));
        dl.postFile(Constants.CITIES_URL, "cities.xml", params);

        dl.setDownloadIfPresentInCache(true);
        dl.setFileFinishedCallback(new FileFinishedCallback() {
            @Override
            public void onFileFinished(String source, File dest) {
                progressBarSwitchLoading.setVisibility(View.GONE);
                // If the downloaded file cannot be opened, the method stops here, so hasCities and
                // the update time keep their old values; the spinner is already hidden.
                try {
                    XMLManager.parseCities(activity, DBLoader.getCityDB(activity), new FileInputStream(dest));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return;
                }
                prefs.setHasCities(true);
                prefs.setCityListLastUpdateTime(Calendar.getInstance().getTimeInMillis());

                // Only when no country has been chosen yet (-1): a lone country is selected
                // automatically, otherwise the country list is shown, empty when there is none.
                if (prefs.getCurrentCountry() == -1)
                {
                    if (cityDBObject.countCountries() == 1) {
                        // With exactly one country, it is stored, its flag is painted and its
                        // cities are listed without showing the country step.
                        Country country = (Country) cityDBObject.getCountries().get(0);
                        prefs.setCurrentCountry(country.getId());

                        updateFlagButton(country.getId());
                        fillCityList(country.getId(), null);
                    }
                    else
                        displayCountryList(null);
                }

            }
        });
        dl.execute();
    }

    public void onEditTextFocusChanged(boolean focused)
    {
    }


    /**
     * 1 to 3
     * @param level
     */
    private void updateSwitchFilter(int level)
    {
        if (level == switchFilterLevel)
            switchFilterLevel = 0;
        else
            switchFilterLevel = level;

        linearLayoutSwitchFilter1.setBackgroundResource(R.color.switch_fitler_unselected);
        linearLayoutSwitchFilter2.setBackgroundResource(R.color.switch_fitler_unselected);
        linearLayoutSwitchFilter3.setBackgroundResource(R.color.switch_fitler_unselected);
        switch (switchFilterLevel)
        {
            case 1:
                linearLayoutSwitchFilter1.setBackgroundResource(R.color.switch_fitler_selected);
                break;
            case 2:
                linearLayoutSwitchFilter2.setBackgroundResource(R.color.switch_fitler_selected);
                break;
            case 3:
                linearLayoutSwitchFilter3.setBackgroundResource(R.color.switch_fitler_selected);
                break;
        }
        fillCityList(prefs.getCurrentCountry(), null);
    }
}
