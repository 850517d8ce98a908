package be.lorrifen.letsgo.adapters;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages a list of framework fragments on a support ViewPager. A page is added to the pager when it
 * is instantiated and removed when it is destroyed, like FragmentStatePagerAdapter does, so a new
 * adapter set on the same pager and FragmentManager shows only its own fragments. The list holds
 * the instances: a page destroyed and instantiated again adds the same fragment back.
 */
public class EventAdsAdapter extends PagerAdapter {

    private FragmentManager fragmentManager;
    private List<Fragment> fragments;
    private FragmentTransaction currentTransaction = null;

    public EventAdsAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
        this.fragmentManager = fragmentManager;
        this.fragments = fragments;
    }

    /**
     * The fragment instance held in the list at this position.
     */
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
        Fragment fragment = getItem(position);
        currentTransaction.add(container.getId(), fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
        currentTransaction.remove((Fragment) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (currentTransaction != null) {
            currentTransaction.commitAllowingStateLoss();
            currentTransaction = null;
            // Runs the removals and additions now, so a fragment removed here is free to be added
            // again by the next update.
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
