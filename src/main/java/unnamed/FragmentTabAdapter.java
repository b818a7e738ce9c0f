/*
 * Keeps ordered lists of fragments and their titles for a pager; addFragment appends to both, so
 * index i in one list matches index i in the other. removeAllFragments removes every fragment from
 * the FragmentManager in one transaction, then empties both lists and notifies the pager.
 */
package unnamed;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

public class FragmentTabAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    /**
     * Kept so removeAllFragments can open its own removal transaction.
     */
    private FragmentManager fragmentManager;

    public FragmentTabAdapter(FragmentManager fm) {
        super(fm);
        this.fragmentManager = fm;

    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Throws if position is not below getCount(), because titles grows in step with fragments.
        return titles.get(position);
    }

    public void removeAllFragments() {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        for (Fragment fragment : fragments) {
            fragmentTransaction.remove(fragment);
        }
        fragmentTransaction.commit();
        // Runs the committed removal right away, so the fragments are gone before the lists are
        // cleared and the pager rebuilds its pages.
        fragmentManager.executePendingTransactions();
        fragments.clear();
        titles.clear();
        notifyDataSetChanged();
    }
}
