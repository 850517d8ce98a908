/*
 * Launches SwitchActivity with a launcher intent against a running TestBackend and waits until its
 * city list has rows. It then prints the visible texts of the whole window and draws the window
 * into a PNG under target. The texts helper walks the view tree depth-first and collects each
 * visible text, one per line.
 */
package be.lorrifen.letsgo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): starts the backend replacement, then SwitchActivity as the
 * launcher would, prints the texts on the screen it reaches and saves a PNG of it.
 * Not part of the test run: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        System.out.println("Backend replacement at " + TestBackend.start().getBaseUrl());
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() takes the activity through create, start and resume, so the decor view is
        // attached and laid out before it is measured or drawn.
        SwitchActivity activity = Robolectric.buildActivity(SwitchActivity.class, launch).setup().get();
        View root = activity.getWindow().getDecorView();
        // The wait makes sure the dump and the picture show the loaded cities and not an empty
        // list.
        TestBackend.await(() -> ((ListView) root.findViewById(R.id.listViewCityList)).getCount() > 0);
        System.out.println("Screen: " + activity.getClass().getSimpleName() + "\n" + texts(root, new StringBuilder()));
        // The bitmap takes the laid-out size of the decor view, and createBitmap rejects a zero
        // width or height. NATIVE graphics mode is what lets draw() paint real pixels.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/start.png");
    }

    /**
     * Walks the tree in pre-order, so the texts come out in layout order. It returns the same
     * builder it was given, which lets the call sit inside the print statement.
     */
    private static StringBuilder texts(View v, StringBuilder out) {
        // A view that is INVISIBLE or GONE is cut off together with its whole subtree, because
        // none of those children are shown either.
        if (v.getVisibility() != View.VISIBLE) {
            return out;
        }
        // Buttons and edit fields are TextViews too, so their labels are collected. Empty texts
        // are skipped so they don't add blank lines.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }
}
