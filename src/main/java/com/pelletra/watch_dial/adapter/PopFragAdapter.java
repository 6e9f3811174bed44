/*
 * Supplies ViewPager2 pages from a list of Fragment instances. createFragment hands back the
 * list's own fragment at a position, getItemId keys that fragment by its identity hash, and
 * containsItem looks the key up in the current list. This lets FragmentStateAdapter drop pages
 * whose fragment has left the list after setFragmentList.
 */
package com.pelletra.watch_dial.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

public class PopFragAdapter extends FragmentStateAdapter {
    private List<Fragment> fragmentList;

    /**
     * Constructors without a list leave fragmentList null, so getItemCount reports 0 until
     * setFragmentList is called.
     */
    public PopFragAdapter(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    public PopFragAdapter(@NonNull FragmentActivity fragmentActivity, List<Fragment> fragmentList) {
        super(fragmentActivity);
        this.fragmentList = fragmentList;
    }

    public PopFragAdapter(@NonNull Fragment fragment) {
        super(fragment);
    }

    public PopFragAdapter(@NonNull Fragment fragment, List<Fragment> fragmentList) {
        super(fragment);
        this.fragmentList = fragmentList;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Returns the stored instance, not a new one. A null list or an out-of-range position
        // throws here, so this depends on getItemCount having reported a nonzero count.
        return fragmentList.get(position);
    }

    @Override
    public int getItemCount() {
        return fragmentList != null ? fragmentList.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // Each page is keyed by its fragment instance, so a replaced list yields new pages.
        return System.identityHashCode(fragmentList.get(position));
    }

    @Override
    public boolean containsItem(long itemId) {
        if (fragmentList == null) {
            return false;
        }
        for (Fragment fragment : fragmentList) {
            if (System.identityHashCode(fragment) == itemId) {
                return true;
            }
        }
        return false;
    }

    public void setFragmentList(List<Fragment> fragmentList) {
        this.fragmentList = fragmentList;
        notifyDataSetChanged();
    }


}
