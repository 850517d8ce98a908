package be.lorrifen.letsgo.component;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;

import be.lorrifen.letsgo.R;

/**
 * RelativeLayout whose height follows its width: height = width * aspect ratio, whatever its
 * content or layout height asks for. The ratio starts as R.dimen.ads_aspect, so a header inflated
 * from XML and the FixedRatioSpacer row that reserves its room at the top of a list get the same
 * height. For example, 1080 px of width and a ratio of 0.75 give 810 px.
 */
public class FixedRatioRelativeLayout extends RelativeLayout {

    private float aspectRatio;

    public FixedRatioRelativeLayout(Context context) {
        super(context);
        init();
    }

    public FixedRatioRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FixedRatioRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        TypedValue outValue = new TypedValue();
        getResources().getValue(R.dimen.ads_aspect, outValue, true);
        aspectRatio = outValue.getFloat();
    }

    /**
     * Height divided by width.
     */
    public void setAspectRatio(float ratio) {
        aspectRatio = ratio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height depends on the width only, so a negative top margin that slides the layout
        // up does not change it.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = (int) (width * aspectRatio);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
