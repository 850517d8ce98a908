/*
 * Shows one local image file, cropped to fill the page. The path is kept in a field and in the
 * saved state, so the image is drawn again after recreation. Calling setImage before the view
 * exists only stores the path, and onCreateView then decodes it. A file that does not exist leaves
 * the image blank.
 */
package be.lorrifen.letsgo.component;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import be.lorrifen.letsgo.R;

import java.io.File;

public class SlideshowFragment extends Fragment {
    private RelativeLayout thisView;
    private ImageView image;

    private String file;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        thisView = (RelativeLayout) inflater.inflate(R.layout.item_eventpage, container, false);
        image = new ImageView(getActivity());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        thisView.addView(image);
        // A path in the saved state replaces any path set before creation.
        if (savedInstanceState != null)
        {
            file = savedInstanceState.getString("file");
        }
        setImage(file);
        if (new File(file).exists()) {
            Bitmap bmp = BitmapFactory.decodeFile(file);
            image.setImageBitmap(bmp);
        }
        return thisView;
    }

    public void setImage(String file)
    {
        // A null path is ignored and the previous one is kept.
        if (file != null) {
            this.file = file;
            if (thisView != null) {
                if (new File(file).exists()) {
                    Bitmap bmp = BitmapFactory.decodeFile(file);
                    image.setImageBitmap(bmp);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("file", file);
    }
}
