/*
 * Shows one event of the current city, read from the city database by the integer id in the launch
 * intent, spread over four tab views chosen by radio buttons. onCreate wires the views and
 * listeners, reads the event, then calls loadEvent, which fills texts, the price, the map, the
 * linked place and the header image using its own database handle. As the content scrolls, a
 * listener slides the header image up until only a banner-height strip remains. When an image
 * bitmap arrives, loadBitmap also enables a full-screen copy that fades in on click and fades out
 * on a second click. All share and calendar buttons go through one shared click listener.
 */
package be.lorrifen.letsgo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import be.lorrifen.letsgo.component.FixedRatioRelativeLayout;
import be.lorrifen.letsgo.component.ObservableScrollView;
import be.lorrifen.letsgo.component.ScrollableListener;
import be.lorrifen.letsgo.db.CityDBObject;
import be.lorrifen.letsgo.db.DBObject;
import be.lorrifen.letsgo.db.dataobjects.City;
import be.lorrifen.letsgo.db.dataobjects.Event;
import be.lorrifen.letsgo.db.dataobjects.Place;
import be.lorrifen.letsgo.db.dataobjects.RemarkablePlace;
import be.lorrifen.letsgo.db.utils.CityDBUtils;
import be.lorrifen.letsgo.misc.CitiesFilesManager;
import be.lorrifen.letsgo.misc.Constants;
import be.lorrifen.letsgo.misc.PreferencesTool;
import be.lorrifen.letsgo.misc.ScheduleConverter;
import be.lorrifen.letsgo.utils.BitmapUtils;
import be.lorrifen.letsgo.utils.DevelopUtils;
import be.lorrifen.tools.DateTimeUtilities;
import be.lorrifen.tools.Downloader;
import be.lorrifen.tools.ImageUtilities;
import be.lorrifen.tools.InterAppCommunicationUtilities;
import be.lorrifen.tools.MapUtilities;
import be.lorrifen.tools.MiscUtilities;
import be.lorrifen.tools.StringUtils;
import be.lorrifen.tools.dlcallback.ErrorCallback;
import be.lorrifen.tools.dlcallback.FileFinishedCallback;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EventDetailActivity2 extends Activity {

	/**
	 * Read from the database in onCreate, then used by loadEvent, the navigate button and the
	 * social click listener.
	 */
	private Event eventData;
	private int eventId;
	
	private RadioButton radioButtonHome;
	private RadioButton radioButtonInfos;
	private RadioButton radioButtonMap;
	private RadioButton radioButtonPlace;
	
	private ObservableScrollView scrollViewEventDetail;
	private FixedRatioRelativeLayout imageLayout;
	private ImageView imageViewEventImage;
	private ImageView imageViewEventImageFullScreen;
	
	/**
	 * Pixels the image layout may slide upward before only the banner height stays visible. Zero
	 * means not yet measured; the scroll listener computes it on its first call after layout.
	 */
	private int startDeltaHeight = 0;
	
	/**
	 * Number after the leading '#' of the event's linked location, or -1 if it does not parse. The
	 * linked-place click listeners read it later to look the place up again.
	 */
	private int linkedHashtag;
	
	private ScrollableListener scrollViewListener = new ScrollableListener() {
		@Override
		public void onScrollChanged(View scrollView, int x, int y, int oldx, int oldy) {
			// Computed lazily because the layout has no measured size until it has been drawn.
			if (startDeltaHeight == 0) {
				int imageLayoutHeight = imageLayout.getMeasuredHeight();
				if (imageLayoutHeight == 0)
					return; // wait until drawn

				// Example: a 600 px image layout with a 150 px banner dimension gives 450, so the
				// image may move up at most 450 px.
				startDeltaHeight = imageLayoutHeight - getResources().getDimensionPixelSize(R.dimen.event_detail_banner_height);
			}

			// Past the limit the margin is clamped, so the banner strip stays pinned at the top.
			if (y >= startDeltaHeight) {
				RelativeLayout.LayoutParams params = 
						(RelativeLayout.LayoutParams) imageLayout.getLayoutParams();

				// Because there is a small jump when finding startDeltaHeight, we must do that to avoid a little animation
				params.topMargin = -startDeltaHeight;
				imageLayout.setLayoutParams(params);		
			} else {
				RelativeLayout.LayoutParams params = 
						(RelativeLayout.LayoutParams) imageLayout.getLayoutParams();

				// Below the limit the image moves up exactly as far as the content has scrolled;
				// for example y = 200 gives a top margin of -200.
				params.topMargin = -y;
				imageLayout.setLayoutParams(params);
			}
		}
	};
	
	/**
	 * Tab content views in the order home, infos, map, place. The index must match the numbers
	 * passed to setTab by the radio buttons. It is filled in loadEvent.
	 */
	private List<View> detailViews = new ArrayList<View>();
	
	/**
	 * Index in detailViews of the visible tab; it starts at 0 (home) and that view is hidden when
	 * another tab is chosen.
	 */
	private int currentView = 0;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		Bundle params;
    	
        super.onCreate(savedInstanceState);
        
        params = getIntent().getExtras();
        // Without extras there is no event to show, so the activity closes and nothing else is set
        // up.
        if (params == null) { // Nothing to load
        	finish();
        } else {
        	getActionBar().setDisplayHomeAsUpEnabled(true);
        	setContentView(R.layout.activity_event_detail_v2);
        	
        	scrollViewEventDetail = (ObservableScrollView) findViewById(R.id.scrollViewEventDetail);
        	imageLayout = (FixedRatioRelativeLayout) findViewById(R.id.fixedRatioLayoutImage);
        	imageViewEventImage = (ImageView) findViewById(R.id.imageViewEventImage);
        	imageViewEventImageFullScreen = (ImageView) findViewById(R.id.imageViewEventImageFullScreen);
        	
        	// Tapping the full-screen image fades it out over 400 ms. The view is set to GONE only
        	// when the animation ends, so the fade stays visible.
        	imageViewEventImageFullScreen.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
		            Animation animation = new AlphaAnimation(1.0f, 0.0f);
		            animation.setDuration(400);
		            animation.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
							
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
							
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							imageViewEventImageFullScreen.setVisibility(View.GONE);
						}
					});
		            
		            imageViewEventImageFullScreen.startAnimation(animation);
				}
			});
        	
        	scrollViewEventDetail.setOnScrollListener(scrollViewListener);        		
        	
        	// An id of 0 counts as missing and closes the activity. The database handle is opened
        	// only for this single read.
        	if (params.containsKey("id")) {
	        	eventId = params.getInt("id", 0);
	        	if (eventId == 0) {
	        		finish();
	        		return;
	        	}
	        	
		        DBObject db = new DBObject(this, PreferencesTool.getCurrentCity(this));
		    	db.open();
		    	eventData = db.getEventFromId(eventId);
		    	db.close();
        	}
        	
        	// get the different radio buttons
        	radioButtonHome = (RadioButton) findViewById(R.id.radioButtonEventDetailHome);
        	radioButtonInfos = (RadioButton) findViewById(R.id.radioButtonEventDetailInfos);
        	radioButtonMap = (RadioButton) findViewById(R.id.radioButtonEventDetailMap);
        	radioButtonPlace = (RadioButton) findViewById(R.id.radioButtonEventDetailPlace);
        	
        	// set the onCheckedChangeListener for each of them
        	radioButtonHome.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked) {
						setTab(0);
					}
				}
			});
        	
        	radioButtonInfos.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked) {
						setTab(1);
					}
				}
			});
        	
        	radioButtonMap.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked) {
						setTab(2);
					}
				}
			});
        	
        	radioButtonPlace.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked) {
						setTab(3);
					}
				}
			});
        	
        	// Must run after the listeners are set and before any tab switch matters, since
        	// loadEvent fills detailViews and setTab ignores indexes while that list is empty.
        	loadEvent(eventData);
        	
        	// TODO not really elegant, find some other solution
			findViewById(R.id.imageViewTransparent).setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
				     int action = event.getAction();
				     switch (action) 
				     {
				     case MotionEvent.ACTION_DOWN:
				         // Disallow ScrollView to intercept touch events.
				         scrollViewEventDetail.requestDisallowInterceptTouchEvent(true);
				         break;

				     case MotionEvent.ACTION_UP:
				         // Allow ScrollView to intercept touch events.
				         scrollViewEventDetail.requestDisallowInterceptTouchEvent(false);
				         return true;
				     case MotionEvent.ACTION_MOVE:
				    	 scrollViewEventDetail.requestDisallowInterceptTouchEvent(true);
						 break;
				     default:
				    	 return true;
				     }
				
				     // Let the map underneath handle down and move events.
				     return false;
				}
			});
			
			// Asks the maps helper for a route to the event's coordinates.
			findViewById(R.id.button_navigate).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MapUtilities.showGoogleMapsRoute(eventData.getCoordinates(), EventDetailActivity2.this);			
				}
			});
    	}   	
    }
    
    /**
     * Fills every tab from the given event. It opens its own database handle for the category and
     * linked-place lookups and closes it before the header image is set.
     */
    private void loadEvent(Event event) {
    	DBObject db = new DBObject(this, PreferencesTool.getCurrentCity(this));
    	db.open();
    	
    	TextView tv;
    	 
    	tv = (TextView) findViewById(R.id.textViewEventName);
    	tv.setText(event.getName());
    	
    	// This text view receives the name of the event's first category; the action bar title is
    	// its hashtag number.
    	tv = ((TextView) findViewById(R.id.textViewEventLocation));
    	
    	getActionBar().setTitle(String.valueOf(event.getHashtag()));
    	
		tv.setText(db.getEventCategory(eventData.getCategory_1()));
		
		// The order added here defines the tab indexes used by setTab.
		detailViews.add(findViewById(R.id.relativeLayoutEventTabHome));
		detailViews.add(findViewById(R.id.linearLayoutEventTabInfos));
		detailViews.add(findViewById(R.id.relativeLayoutEventTabMap));
		detailViews.add(findViewById(R.id.relativeLayoutEventTabPlace));
    	
		LinearLayout layoutSchedule = (LinearLayout) findViewById(R.id.linearLayoutTableSchedule);
		layoutSchedule.addView(ScheduleConverter.makeRangeScheduleView(this, event.getStartDate(), event.getEndDate()));

		// hide if nothing
    	hideOrFillWithText(R.id.textViewEventDescription, R.id.textViewEventDescription, eventData.getDescription());

		findViewById(R.id.buttonEventAddToCalendar).setOnClickListener(socialButtonClickListener);
		findViewById(R.id.buttonEventShareOnFacebook).setOnClickListener(socialButtonClickListener);
		findViewById(R.id.buttonEventShareOnTwitter).setOnClickListener(socialButtonClickListener);
		findViewById(R.id.buttonEventShare).setOnClickListener(socialButtonClickListener);
		
		hideOrFillWithText(R.id.textViewEventInformations, R.id.linearLayoutInformations, eventData.getInformation());

		// Set price
		String priceStr;
		tv = ((TextView) findViewById(R.id.textViewEventPrice));
		// Cases are checked in order. Free for both gives the free label. Free for children shows
		// the adult price. Children forbidden shows the adult price or free. Free for adults shows
		// the child price. Otherwise both prices are shown. Because the free-for-children test
		// comes first, an event that is both free for children and forbidden to them shows
		// "Gratuit pour les enfants".
		if (eventData.isFreeForAdults() && eventData.isFreeForChild()) {
			priceStr = "Evénement gratuit";
		} else if (eventData.isFreeForChild()) {
			priceStr = "Adultes : " + MiscUtilities.formatMoneyEuro(eventData.getAdultPrice()) + "\nGratuit pour les enfants";
		} else if (eventData.areChildrenForbidden()) {
			if (eventData.isFreeForAdults())
				priceStr = "Evénement gratuit\nEnfants non admis";
			else
				priceStr = "Adultes : " + MiscUtilities.formatMoneyEuro(eventData.getAdultPrice()) + "\nEnfants non admis";
		} else if (eventData.isFreeForAdults()) {
			priceStr = "Enfants : " + MiscUtilities.formatMoneyEuro(eventData.getChildPrice()) + "\nGratuit pour les adultes";
		} else {
			priceStr = "Adultes : " + MiscUtilities.formatMoneyEuro(eventData.getAdultPrice()) + "\nEnfants : " + MiscUtilities.formatMoneyEuro(eventData.getChildPrice());
		}

		// Any extra price note is appended on its own line; null and empty notes are skipped.
		if (eventData.getPriceInfo() != null && !eventData.getPriceInfo().equals("")) {
			priceStr += "\n" + eventData.getPriceInfo();
		}
		tv.setText(priceStr);

    	hideOrFillWithText(R.id.textViewEventPhone, R.id.linearLayoutPhone, eventData.getContactPhone());

    	hideOrFillWithText(R.id.textViewEventMail, R.id.linearLayoutMail, eventData.getContactMail());

    	// A second category of 0 means none. Otherwise the names are joined, for example "Concert
    	// - Jazz".
    	String strCat = db.getEventCategory(eventData.getCategory_1());
    	if (eventData.getCategory_2() != 0) {
    		strCat += " - " + db.getEventCategory(eventData.getCategory_2());
    	}
    	hideOrFillWithText(R.id.textViewEventCategories, R.id.linearLayoutCategories, strCat);
    	
    	hideOrFillWithText(R.id.textViewEventAddress, R.id.linearLayoutAddress, eventData.getAddress());
    	
    	// setup the map
    	GoogleMap map = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
		CityDBObject cdb = new CityDBObject(this);
		cdb.open();
		City city = cdb.getCity(PreferencesTool.getCurrentCity(this));
		cdb.close();

		LatLng zoomCenter;

		// Check first if we have to display the place marker
		if (event.getCoordinates() != null) {
			zoomCenter = event.getCoordinates();

			MarkerOptions options = new MarkerOptions()
				.position(event.getCoordinates())
				.title(event.getName());

			map.addMarker(options).showInfoWindow();
		} else {
			// Use city center instead 
			zoomCenter = city.getLatLng();
		}

		// Create a circle based on the city radius
		Circle circle = map.addCircle(new CircleOptions()
		   .center(zoomCenter)
		   .radius(city.getRadiusInMeter()));
		
		// Hide it (we don't want to display it)
		circle.setVisible(false);

		map.moveCamera(CameraUpdateFactory.newLatLngZoom(zoomCenter, MapUtilities.calculateZoomLevel(circle)));
		
		// Preset to the name view so either place branch below can fill it before moving tv to
		// other fields.
		tv = (TextView) findViewById(R.id.textViewEventLinkedPlaceName); // in case not applicable, so we don't have to set it in multiple places
		
		// Does the place really exists?
		if (event.getLinkedLocation().startsWith("#")) {
			linkedHashtag = -1;
			try {
				linkedHashtag = Integer.parseInt(event.getLinkedLocation().substring(1));
			} catch (NumberFormatException e) {}

			boolean foundLinkedHashTag = false; // used to check for remarkable place later on
			
			Place place = db.getPlaceForHashTag(linkedHashtag);
			if (place != null) {
				foundLinkedHashTag = true;
				
				String locationName = place.getName();
				tv.setText(locationName);
				
				// The click looks the place up again with a fresh database handle, because the
				// handle used here is closed at the end of loadEvent.
				findViewById(R.id.buttonEventLinkedShowPlace).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(EventDetailActivity2.this, PlaceDetailActivity2.class);
					
				    	DBObject db = new DBObject(EventDetailActivity2.this, PreferencesTool.getCurrentCity(EventDetailActivity2.this));
				    	db.open();
				    	i.putExtra("id", db.getPlaceForHashTag(linkedHashtag).getId());
				    	db.close();
					    	
				    	startActivity(i);
					}
				});
				
				tv = (TextView) findViewById(R.id.textViewEventLinkedPlaceType);
				tv.setText(db.getPlaceCategory(place.getCategory_1()));
				
				tv = (TextView) findViewById(R.id.textViewEventLinkedPlaceHashtag);
				tv.setText(place.getStrHashtag());
				
				tv = (TextView) findViewById(R.id.textViewEventLinkedPlaceDescription);
				tv.setText(place.getDescription());

				final ImageView imageViewPlaceImage = ((ImageView) findViewById(R.id.imageViewEventLinkedPlaceImage));

				// An empty image name shows the default hashtag icon. A cached file is decoded and
				// cropped to the round mask. Otherwise the file is downloaded into the city's
				// files directory and masked when it finishes, or replaced by the icon on error.
				if (!place.getImage().equals("")) {
					File imageFile = new File(new CitiesFilesManager(this).getFilesDir(PreferencesTool.getCurrentCity(this)), Constants.getPlaceImageFileName(place.getImage()));
					if (imageFile.exists()) {

						imageViewPlaceImage.setImageBitmap(ImageUtilities.cropAndMask(BitmapFactory.decodeFile(imageFile.getAbsolutePath()), BitmapFactory.decodeResource(getResources(), R.drawable.mask_round)));
					} else {
						Downloader imageDownloader = new Downloader(this);
						imageDownloader.setFileFinishedCallback(new FileFinishedCallback() {
							@Override
							public void onFileFinished(String source, File dest) {
								imageViewPlaceImage.setImageBitmap(ImageUtilities.cropAndMask(BitmapFactory.decodeFile(dest.getAbsolutePath()), BitmapFactory.decodeResource(getResources(), R.drawable.mask_round)));
							}
						});

						imageDownloader.setErrorCallback(new ErrorCallback() {
							@Override
							public void onError(String source) {
								imageViewPlaceImage.setImageResource(R.drawable.icon_hashtag_color);
							}
						});
						imageDownloader.setCustomDestination(new CitiesFilesManager(this).getFilesDir(PreferencesTool.getCurrentCity(this)));
						imageDownloader.getFile(place.getImage(), Constants.getPlaceImageFileName(place.getImage()));
						imageDownloader.setDownloadIfPresentInCache(false);
						imageDownloader.execute();
					}
				} else {
					imageViewPlaceImage.setImageResource(R.drawable.icon_hashtag_color);
				}
			}

			// Only tried when no ordinary place matched. It fills the same fields but opens the
			// remarkable-place screen and shows the place information as its description.
			if (!foundLinkedHashTag) {
				RemarkablePlace rp = db.getRemarkablePlaceForHashtag(linkedHashtag);
				
				// If found, do the same as above but with the RemarkablePlaceDetailActivity
				if (rp != null) {
					foundLinkedHashTag = true;
					
					String locationName = rp.getName();
					tv.setText(locationName);
					
					findViewById(R.id.buttonEventLinkedShowPlace).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent i = new Intent(EventDetailActivity2.this, RemarkablePlaceDetailActivity.class);
						
					    	DBObject db = new DBObject(EventDetailActivity2.this, PreferencesTool.getCurrentCity(EventDetailActivity2.this));
					    	db.open();
					    	i.putExtra("id", db.getRemarkablePlaceForHashtag(linkedHashtag).getId());
					    	db.close();
						    	
					    	startActivity(i);
						}
					});
					
					tv = (TextView) findViewById(R.id.textViewEventLinkedPlaceType);
					tv.setText(db.getRemarkablePlaceCategory(rp.getCategory()));
					
					tv = (TextView) findViewById(R.id.textViewEventLinkedPlaceHashtag);
					tv.setText(rp.getStrHashtag());
					
					tv = (TextView) findViewById(R.id.textViewEventLinkedPlaceDescription);
					tv.setText(rp.getInformation());
				}
			}
			
			// No matching place or remarkable place
			if (!foundLinkedHashTag) {
				setNoLinkedPlace(event.getLinkedLocation());
			}
		} else {
			// A location without '#' is plain text and is never looked up.
			setNoLinkedPlace(event.getLinkedLocation());
		}
		// Closed here so the image handling below runs without the handle; the click listeners
		// open their own.
		db.close();

		// Set image
		if (!event.getImage().equals("")) {
			File imageFile = new File(CitiesFilesManager.getCurrentCityFilesDir(this), Constants.getEventFileName(event.getImage()));
			if (imageFile.exists()) {
				loadBitmap(BitmapFactory.decodeFile(imageFile.getAbsolutePath()));
			} else {
				BitmapUtils.setNullImageColor(imageViewEventImage, event.getHashtag());

				findViewById(R.id.progressBarEventImageLoading).setVisibility(View.VISIBLE);

				Downloader imageDownloader = new Downloader(this);

				imageDownloader.setFileFinishedCallback(new FileFinishedCallback() {
					@Override
					public void onFileFinished(String source, File dest) {
						loadBitmap(BitmapFactory.decodeFile(dest.getAbsolutePath()));

						findViewById(R.id.progressBarEventImageLoading).setVisibility(View.GONE);
					}
				});

				imageDownloader.setErrorCallback(new ErrorCallback() {
					@Override
					public void onError(String source) {
						findViewById(R.id.progressBarEventImageLoading).setVisibility(View.GONE);
					}
				});

				imageDownloader.setCustomDestination(CitiesFilesManager.getCurrentCityFilesDir(this));
				imageDownloader.getFile(event.getImage(), Constants.getEventFileName(event.getImage()));
				imageDownloader.setDownloadIfPresentInCache(false);
				imageDownloader.execute();
			}
		} else {
			BitmapUtils.setNullImageColor(imageViewEventImage, event.getHashtag());
		}
    }
    
    /**
     * Sets the same bitmap on the header and the full-screen view. The header only becomes
     * clickable here, so no full-screen view can open before a bitmap exists. It is called both
     * for cached files and from the download callback.
     */
    public void loadBitmap(Bitmap bitmap) {
		imageViewEventImage.setImageBitmap(bitmap); // right size bitmap
		imageViewEventImageFullScreen.setImageBitmap(bitmap);
		
		imageViewEventImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
	            // The view is made visible right after the 400 ms fade-in starts; the reverse fade
	            // in onCreate hides it again.
	            Animation animation = new AlphaAnimation(0.0f, 1.0f);
	            animation.setDuration(400);
	            
	            imageViewEventImageFullScreen.startAnimation(animation);
	            imageViewEventImageFullScreen.setVisibility(View.VISIBLE);
			}
		});
    }
    
    /**
     * Hides every linked-place widget and shows the given location text, followed on a new line by
     * the "no linked place" string resource.
     */
    private void setNoLinkedPlace(String locationName) {
		findViewById(R.id.linearLayoutEventLinkedLocationHashtagAlignment).setVisibility(View.GONE);
		findViewById(R.id.buttonEventLinkedShowPlace).setVisibility(View.GONE);
		findViewById(R.id.textViewEventLinkedPlaceName).setVisibility(View.GONE);
		findViewById(R.id.textViewEventLinkedPlaceDescription).setVisibility(View.GONE);
		findViewById(R.id.imageViewEventLinkedPlaceImage).setVisibility(View.GONE);
		
		TextView tv = (TextView) findViewById(R.id.textViewEventLinkedPlaceNotExisting);
		tv.setVisibility(View.VISIBLE);
		tv.setText(locationName + "\n" + getResources().getString(R.string.detailed_event_label_no_linked_place));
    }

    /**
     * When StringUtils.isEmpty reports the text empty, the container is hidden and the text view
     * is left untouched; otherwise only the text is set and visibility is unchanged.
     */
    private void hideOrFillWithText(int textViewId, int toHideId, String text) {
    	if (StringUtils.isEmpty(text)) {
    		findViewById(toHideId).setVisibility(View.GONE);
    	} else {
    		((TextView) findViewById(textViewId)).setText(text);
    	}
    }
    
    /**
     * Out-of-range indexes are ignored. The old tab is hidden and the new one shown. Then the
     * content scrolls to the top, and the scroll listener is called directly with y = 0, so the
     * header image margin resets without waiting for the scroll view to report the change.
     */
    private void setTab(int id) {
    	if (id < 0 || id >= detailViews.size()) {
    		return;
    	}
    	
    	if (currentView != -1) {
    		detailViews.get(currentView).setVisibility(View.GONE);
    	}
    		
    	currentView = id;
    	detailViews.get(currentView).setVisibility(View.VISIBLE);
    	
    	// reset scrolling view to top
		scrollViewEventDetail.scrollTo(0, 0);
    	scrollViewListener.onScrollChanged(scrollViewEventDetail, 0, 0, 0, 0);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home button closes this screen; the call still falls through to the
        // superclass, whose result is returned.
        switch (item.getItemId()) {
        	case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
	}
    
    /**
     * One listener for the calendar, Facebook, Twitter and generic share buttons, chosen by view
     * id. The current city supplies the name and id used in share titles and links.
     */
    private View.OnClickListener socialButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			City currentCity = CityDBUtils.getCurrentCity(EventDetailActivity2.this);
			
			switch (v.getId()) {
				case R.id.buttonEventAddToCalendar:
					DateTimeUtilities.insertEntryToAgenda(EventDetailActivity2.this, eventData.getName(), eventData.getStartDate(), eventData.getEndDate());
					break;
	
				case R.id.buttonEventShareOnFacebook:
					ShareDialog shareDialog = new ShareDialog(EventDetailActivity2.this);
					
					// Shares only when the dialog can show link content. The description is cut to
					// its first 100 characters plus "..."; for example, a 250-character
					// description becomes 103 characters.
					if (ShareDialog.canShow(ShareLinkContent.class)) {
						  ShareLinkContent linkContent = new ShareLinkContent.Builder()
						    .setContentTitle(Constants.makeShareTitle(eventData.getName(), currentCity.getName()))
						    .setContentDescription(eventData.getDescription().length() > 100 ? eventData.getDescription().substring(0, 100) + "..." : eventData.getDescription())
						    .setContentUrl(Uri.parse(Constants.makeShareURL(currentCity.getId(), eventData.getHashtag())))
						    .setImageUrl(Uri.parse(eventData.getImage()))
						    .build();

						  shareDialog.show(linkContent);
					}
	
					break;
				case R.id.buttonEventShareOnTwitter:
					InterAppCommunicationUtilities.sendTweet(EventDetailActivity2.this, 
				    	Constants.makeShareTitle(eventData.getName(), currentCity.getName()), 
				    	Constants.makeShareURL(currentCity.getId(), eventData.getHashtag()));
					break;
	
				case R.id.buttonEventShare:
					// Reloads the current city before building the full share text, which includes
					// the event name, city id and name, and hashtag.
					currentCity = CityDBUtils.getCurrentCity(EventDetailActivity2.this);
					String url = Constants.makeShareFullText(eventData.getName(), currentCity.getId(), currentCity.getName(), eventData.getHashtag());
	
					InterAppCommunicationUtilities.share(EventDetailActivity2.this, getResources().getString(R.string.detailed_event_button_share), null, url);
					break;

				// Any other id gets the not-yet-implemented notice.
				default:
					DevelopUtils.toBeImplemented(EventDetailActivity2.this);
					break;
			}
		}
	};
	
	@Override
	protected void onStart() {
		super.onStart();
		// Analytics tracking is started here and stopped in onStop, matching the visible lifetime
		// of the activity.
		EasyTracker.getInstance(this).activityStart(this);
	}

    @Override
    protected void onStop() {
    	super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
}
