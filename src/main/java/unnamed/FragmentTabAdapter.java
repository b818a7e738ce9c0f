package unnamed;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class FragmentTabAdapter extends hj {

    /**
     * fragments and titles are parallel lists: index i of each belongs to the same tab.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    private hg fragmentManager;

    public FragmentTabAdapter(hg fm) {
        super(fm);
        this.fragmentManager = fm;

    }

    @Override
    public Fragment a(int position) {
        return fragments.get(position);
    }

    @Override
    public int b() {
        return fragments.size();
    }

    public void addFragment(Fragment fragment, String title) {
        // Both lists grow together so their positions stay aligned.
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public CharSequence c(int position) {
        return titles.get(position);
    }

    public void removeAllFragments() {
        hk fragmentTransaction = fragmentManager.a();
        for (Fragment fragment : fragments) {
            fragmentTransaction.a(fragment);
        }
        fragmentTransaction.c();
        // The lists are cleared only after the transaction has gone over every held fragment, so
        // the loop still sees them all.
        fragmentManager.b();
        fragments.clear();
        titles.clear();
        // The count is already zero when this runs.
        c();
    }
}
