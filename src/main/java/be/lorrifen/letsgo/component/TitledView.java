/*
 * Lets a view supply its title, resolved with a Context.
 */
package be.lorrifen.letsgo.component;

import android.content.Context;

public interface TitledView {
    public String getTitle(Context context);
}
