package be.lorrifen.letsgo.utils;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.widget.ImageView;

/**
 * Placeholders for items without an image: a flat colour derived from the hashtag, drawn without
 * any file or network access. The colour fill has no size of its own, so it fills the view.
 */
public class BitmapUtils {

	/**
	 * The same hashtag always gives the same colour; nearby hashtags get distant hues.
	 */
	private static int hashtagColor(int hashtag) {
		float hue = ((hashtag * 47) % 360 + 360) % 360;
		return Color.HSVToColor(new float[]{hue, 0.5f, 0.8f});
	}

	/**
	 * Fills the image with the hashtag colour.
	 */
	public static void setNullImageColor(ImageView imageView, int hashtag) {
		imageView.setImageDrawable(new ColorDrawable(hashtagColor(hashtag)));
	}

	/**
	 * Shows a disc of the hashtag colour, round like the masked thumbnails. ImageView draws
	 * nothing for a drawable of size 0, so the disc gets one, which the view scales to its own.
	 */
	public static void setNullImageItemCircle(ImageView imageView, int hashtag) {
		ShapeDrawable circle = new ShapeDrawable(new OvalShape());
		circle.getPaint().setColor(hashtagColor(hashtag));
		circle.setIntrinsicWidth(64);
		circle.setIntrinsicHeight(64);
		imageView.setImageDrawable(circle);
	}
}
