/*
 * Shows a zoomable picture and plays a sound, both picked by the "keyword" extra; an unknown
 * keyword, or no keyword, gets the same pair as "amour". One MediaPlayer serves the screen: it is
 * created on the first playMedia call, paused in onPause, started again in onResume and released
 * in onDestroy.
 */
package be.lorrifen.letsgo;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

public class EasterEgg extends Activity {
	
	private MediaPlayer mp = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_egg);
		
		// The default "amour" applies when the extras lack the "keyword" key.
		String keyword = getIntent().getExtras().getString("keyword", "amour");
		
		ImageViewTouch image = (ImageViewTouch) findViewById(R.id.imageViewEgg);
		
		// Several keywords share one picture and sound, by falling through to the next case.
		switch(keyword) {
		case "nextride":
			image.setImageResource(R.drawable.egg_nextride);
			playMedia(R.raw.egg_nirvana);
			break;
		case "android":
		case "bg":
			image.setImageResource(R.drawable.egg_pat);
			playMedia(R.raw.egg_smb);
			break;
		case "amour":
			image.setImageResource(R.drawable.egg_amour);
			playMedia(R.raw.egg_love);
			break;
		case "charbon":
		case "mariano":
			image.setImageResource(R.drawable.egg_charbon);
			playMedia(R.raw.egg_italy);
			break;
		case "vieille":
			image.setImageResource(R.drawable.egg_vieille);
			playMedia(R.raw.egg_death);
			break;
		case "iphone":
			image.setImageResource(R.drawable.egg_iphone);
			playMedia(R.raw.egg_sw);
			break;
		case "love":
			image.setImageResource(R.drawable.egg_love);
			playMedia(R.raw.egg_love);
			break;
		case "patron":
			image.setImageResource(R.drawable.egg_patron);
			playMedia(R.raw.egg_patron);
			break;
		case "badant":
			image.setImageResource(R.drawable.egg_badant);
			playMedia(R.raw.egg_parrain);
			break;
		default:
			image.setImageResource(R.drawable.egg_amour);
			playMedia(R.raw.egg_love);
			break;
		}
		
		// The picture starts fitted to the screen; the user can then zoom it.
		image.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
	}

	/**
	 * Only the first call creates a player, for the given sound; later calls restart that player
	 * and ignore the id, and errors from start are swallowed.
	 */
	private void playMedia(int id) {
		if(mp == null) {
			mp = MediaPlayer.create(this, id);
			mp.start();
		} else {
			try {
				mp.start();
			} catch(Exception e){}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Errors are ignored so a player in a bad state cannot crash the lifecycle call.
		try {
			if(mp != null)
				mp.pause();
		} catch(Exception e) {}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Resumes playback from the paused position when the screen comes back.
			if(mp != null)
				mp.start();
		} catch(Exception e) {}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The player is only paused in onPause, so its resources are given back here.
		if(mp != null)
			mp.release();
	}
}
