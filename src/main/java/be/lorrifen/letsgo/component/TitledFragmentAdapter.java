package be.lorrifen.letsgo.component;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;

import be.lorrifen.letsgo.adapters.EventAdsAdapter;

import java.util.List;

/**
 * Fragment pager adapter whose page titles, shown by the tab strip, come from TitledView pages.
 */
public class TitledFragmentAdapter extends EventAdsAdapter {

    private Context context;

    public TitledFragmentAdapter(FragmentManager fragmentManager, List<Fragment> fragments, Context context) {
        super(fragmentManager, fragments);
        this.context = context;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Fragment fragment = getItem(position);
        // Pages that are not TitledView (home, notifications) have no title. They are shown alone,
        // with the tab strip hidden, but the strip still asks.
        if (fragment instanceof TitledView) {
            return ((TitledView) fragment).getTitle(context);
        }
        return null;
    }
}
