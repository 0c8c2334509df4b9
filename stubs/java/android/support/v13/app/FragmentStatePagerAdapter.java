// Replacement for support-v13's FragmentStatePagerAdapter (not served at any version): a v4
// PagerAdapter whose pages are android.app fragments, removed when off screen and made again from
// getItem with their saved state when they come back.
package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class FragmentStatePagerAdapter extends FragmentPages {

    private final ArrayList<Fragment> fragments = new ArrayList<>();
    private final ArrayList<Fragment.SavedState> states = new ArrayList<>();

    public FragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (position < fragments.size() && fragments.get(position) != null)
            return fragments.get(position);
        Fragment fragment = getItem(position);
        if (position < states.size() && states.get(position) != null)
            fragment.setInitialSavedState(states.get(position));
        while (fragments.size() <= position)
            fragments.add(null);
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);
        fragments.set(position, fragment);
        transaction().add(container.getId(), fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        while (states.size() <= position)
            states.add(null);
        states.set(position, fragment.isAdded() ? fragmentManager.saveFragmentInstanceState(fragment) : null);
        if (position < fragments.size())
            fragments.set(position, null);
        transaction().remove(fragment);
    }
}
