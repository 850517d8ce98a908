package be.lorrifen.letsgo.component;

import android.view.View;

// Notified when the scroll position of a view changes.
public interface ScrollableListener {

	/**
	 * l and t are the new scroll offsets; oldl and oldt are the previous ones.
	 */
	public abstract void onScrollChanged(View who, int l, int t, int oldl, int oldt);
	
}
