/*
 * Holds app-wide settings: backend endpoint URLs derived from BASE_URL, outside links, a
 * geographic bounding box, image sizes and delays. It also has small helpers. They build cache
 * file names by prefixing the last path segment of an image URL, check coordinates against the
 * box, and choose where a taken photo is written. They also build share texts and the "platform"
 * and "language" request parameters sent with API calls.
 */
package be.lorrifen.letsgo.misc;

import android.content.Context;

import be.lorrifen.tools.FileUtilities;

import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;

public class Constants {
    
    public static final String TAG = "LetsGO";
   
    /**
     * Every API endpoint, the share links and the contact form are built on this base, so changing
     * it moves all of them. The system property "letsgo.base_url" sets it, e.g. to a local backend.
     */
    public static final String BASE_URL = System.getProperty("letsgo.base_url", "https://www.letsgo.example/");
    /**
     * Every API script URL below appends a script name to this, so they all stay under BASE_URL.
     */
    public static final String API_URL = BASE_URL + "backoffice/API/";

    public static final String CITIES_URL = API_URL + "getCities.php";
    public static final String EVENT_URL = API_URL + "getEvents.php";
    public static final String NEWS_URL = API_URL + "getNews.php";
    
    public static final String API_LOGIN = API_URL + "logIn.php";
    public static final String API_LOGOUT = API_URL + "logOut.php";
    public static final String API_ISCONNECTED = API_URL + "isConnected.php";
    public static final String API_SIGNUP = API_URL + "signUp.php";
    public static final String API_PUT_TOKEN = API_URL + "putToken.php";
    public static final String API_REMOVE_TOKEN = API_URL + "removeToken.php";
    public static final String API_REMARKABLE_PLACE_COMMENT = API_URL + "postRemarkablePlaceComment.php";
    public static final String API_REMARKABLE_COMMENT_VOTE = API_URL + "voteRemarkablePlaceComment.php";
    public static final String XML_INFORMATIONS = API_URL + "getCommunalInformation.php";
    public static final String XML_PLACES = API_URL + "getPlacesAndShops.php";
    public static final String XML_PLACES_PROMOTED = API_URL + "getPlaceAndShopPromotions.php";
    public static final String XML_REMARKABLE = API_URL + "getRemarkablePlaces.php";
    public static final String XML_EVENT_PROMOTED = API_URL + "getEventPromotions.php";
    public static final String XML_TIMESTAMPS = API_URL + "getDataTimestamps.php";
    public static final String XML_RECENT = API_URL + "getRecent.php";
    public static final String XML_SLIDESHOW = API_URL + "getHomeSlideshowSettings.php";
    public static final String XML_COMMENTS = API_URL + "getRemarkablePlaceComments.php";
    
    public static final String API_NOTIFICATIONS = API_URL + "getPushNotifications.php";
    
    public static final String URL_ADS_ORDER = "http://www.orders.example/commandes/ep.php";
    public static final String URL_HASHTAG_PANEL_ORDER = "http://www.orders.example/commandes/ph.php";
    public static final String URL_CONTACT_FORM = BASE_URL + "contactapps/index.php";
 
    public static final String LINK_SOCIAL_FACEBOOK = "https://www.facebook.com/examplecity";
    public static final String LINK_SOCIAL_TWITTER = "https://twitter.com/example_city";
    public static final String LINK_SOCIAL_INSTAGRAM = "http://instagram.com/example_city";

    /**
     * Bounding box used by inLimits; the bounds themselves count as outside.
     */
    public static final double latLimitMax = 51.531542;
    public static final double latLimitMin = 49.457811;
    public static final double lngLimitMax = 6.717822;
    public static final double lngLimitMin = 2.432289;
    
    public static final int MENU_IMAGE_WIDTH = 4;
	public static final int MENU_IMAGE_HEIGHT = 3;
    public static final int VISITS_IMAGE_WIDTH = 4;
    public static final int VISITS_IMAGE_HEIGHT = 3;
    public static final int AD_IMAGE_WIDTH = 4;
    public static final int AD_IMAGE_HEIGHT = 3;
    
    public static final int EVENT_IMAGE_WIDTH = 160;
    public static final int EVENT_IMAGE_HEIGHT = 100;
    public static final int NEWS_IMAGE_WIDTH = 160;
    public static final int NEWS_IMAGE_HEIGHT = 100;
    
    public static final int IMAGE_FADE_DELAY = 400;
    
    public static final String SENDER_ID = "YOUR_SENDER_ID";

	public static final long LIST_IMAGE_DOWNLOAD_DELAY = 250;

    public static boolean inLimits (double latitude, double longitude)
    {
        // Strict comparisons on all four sides. For example, (50.85, 4.35) passes, while latitude
        // 51.531542 exactly fails.
        return (latitude > latLimitMin
                && latitude < latLimitMax
                && longitude > lngLimitMin
                && longitude < lngLimitMax
                );
    }

    public static boolean inLimits (LatLng coord)
    {
        // Delegates with the LatLng's latitude and longitude fields.
        return inLimits (coord.latitude, coord.longitude);
    }
    
    @Deprecated
    public static String getEventAdFileName(String URL) {
        return "eventad_" + extractFileName(URL);
    }

    public static String getEventFileName(String URL) {
        return "event_" + extractFileName(URL);
    }
    
    public static String getNewsImageFileName(String URL) {
        return "news_" + extractFileName(URL);
    }
    
    public static String getPlaceImageFileName(String URL) {
        return "place_" + extractFileName(URL);
    }
    
    @Deprecated
    public static String getPlaceAdFileName(String URL) {
    	return "placead_" + extractFileName(URL);
    }
    
    /**
     * Unlike the other name builders, the result contains a folder part. The file therefore lands
     * in a "slideshow" subfolder of whatever directory it is joined to.
     */
    public static String getSlideshowFileName(String url) {
        return "slideshow/" + extractFileName(url);
    }
    
    public static String getRemarkableSlideImageName(String URL) {
        return "slide_"+extractFileName(URL);
    }
    
    public static String getInformationsImageName(String URL) {
        return "infos_"+extractFileName(URL);
    }
    
    public static File getPhotoPath(Context c) {

        File mFile;
        // With an SD card, the photo goes to DCIM/LetsGO and is named "P" plus seconds since the
        // epoch, so two photos taken in the same second get the same name. Without one, the same
        // cache file "event.jpg" is reused each time and overwritten.
        if(FileUtilities.isSDavailable()) {
            File targetDir = new File(FileUtilities.getSDpath(), "DCIM/LetsGO");
            // Creates any missing parent folders; the result is not checked.
            targetDir.mkdirs();
            
            Calendar cal = Calendar.getInstance();
            long time = cal.getTimeInMillis()/1000;
            mFile = new File(targetDir, "P"+time+".jpg"); 
        }
        else {
            mFile = new File(c.getCacheDir(), "event.jpg");
        }
        return mFile;
    }
    
    /**
     * Same cut as the private helper in CitiesFilesManager, but without its null check, so a null
     * URL throws NullPointerException. Example: "a/b.png" gives "b.png", and "a/" stays "a/".
     */
    public static String extractFileName(String URL) {
        int lastIndex = URL.lastIndexOf("/");
        if (lastIndex >= 0 && lastIndex+1 != URL.length()) {
            URL = URL.substring(lastIndex+1);
        }
        return URL;
    }

    /**
     * LoginChecker adds this pair to its isConnected request.
     */
    public static BasicNameValuePair getPlatformPair() {
        return new BasicNameValuePair ("platform", "ANDROID");
    }
    
    public static String makeShareTitle (String eventName, String cityName)
    {
        // Example: ("Concert", "Namur") gives "Concert - LetsGO Namur".
        eventName += " - LetsGO " + cityName;
        return eventName;
    }
    
    public static String makeShareFullText (String eventName, int cityId, String cityName, int hashTag)
    {
        // Title, then " - ", then the share URL. Example: "Concert - LetsGO Namur - " + BASE_URL +
        // "backoffice/consultation/index.php?city=3&hashTag=12".
        eventName = makeShareTitle (eventName, cityName);
        eventName += " - "+makeShareURL(cityId, hashTag);
        return eventName;
    }
    
    public static String makeShareURL (int cityId, int hashTag)
    {
        return BASE_URL+"backoffice/consultation/index.php?city="+cityId+"&hashTag="+hashTag;
    }
    
    public static String getLanguageCode() {
    	String lang = Locale.getDefault().getLanguage();
    	// Language codes longer than two letters are cut to two, and the result is upper-cased.
    	// For example, "fr" gives "FR" and "fil" gives "FI".
    	if (lang.length() > 2) {
    		lang = lang.substring(0, 2);
    	}
    	return lang.toUpperCase();
    }
    
    public static BasicNameValuePair getLanguagePair() {
    	return new BasicNameValuePair ("language", getLanguageCode());
    }
}
