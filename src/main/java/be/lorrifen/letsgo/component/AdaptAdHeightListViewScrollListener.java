/*
 * Slides an ads layout upward as a list scrolls by giving it a negative top margin, capped at a
 * limit. On the first usable scroll it measures the ad height and the first row's height, then
 * guesses the scroll offset from these.
 */
package be.lorrifen.letsgo.component;

import android.view.View;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

public class AdaptAdHeightListViewScrollListener implements AbsListView.OnScrollListener {
	
	/**
	 * A value below 1 means not measured yet; the onScroll method fills it in on demand.
	 */
	private int maxMargin = -1;
	private int forcedMarginPixels = -1;
	private View adsLayout;
	private int itemHeight = 0;
	
	public AdaptAdHeightListViewScrollListener(View adsLayout) {
		this.adsLayout = adsLayout;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// An empty list puts the ad back at its full position.
		if (visibleItemCount == 0) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)adsLayout.getLayoutParams();
			params.topMargin = 0;
			adsLayout.setLayoutParams(params);
			((RelativeLayout)adsLayout.getParent()).invalidate();
		}
		else {
			if (maxMargin < 1) {
				maxMargin = adsLayout.getMeasuredHeight();
				// The layout is not measured yet, so the margin is left unchanged and measuring is
				// tried again on the next scroll.
				if (maxMargin < 1)
					return;
				// For an ad 90 px high, the default cap is 90*2/3 = 60 px; with a forced value of
				// 20, the cap is 90-20 = 70 px, leaving 20 px visible.
				if (forcedMarginPixels > 0)
					maxMargin = maxMargin - forcedMarginPixels;
				else
					maxMargin = (maxMargin*2)/3;
			}
			View currentItem = view.getChildAt(0);
			// The height of the first measured row is used for every row, so rows of different
			// heights make the estimate approximate.
			if (itemHeight < 1) {
				itemHeight = currentItem.getHeight();
				if (itemHeight == 0)
					return;
			}
			
			// If rows are 100 px high, firstVisibleItem is 2 and the top child is at -30, this
			// gives 230, capped at 60, so the top margin becomes -60.
			int newHeight = (itemHeight*firstVisibleItem) - currentItem.getTop();
			if (newHeight > maxMargin) {
				newHeight = maxMargin;
			}
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)adsLayout.getLayoutParams();
			params.topMargin = -newHeight;
			adsLayout.setLayoutParams(params);
			((RelativeLayout)adsLayout.getParent()).invalidate();
		}
	}
	
	public void setForcedMarginPixels(int forcedMarginPixels) {
		this.forcedMarginPixels = forcedMarginPixels;
	}

}
