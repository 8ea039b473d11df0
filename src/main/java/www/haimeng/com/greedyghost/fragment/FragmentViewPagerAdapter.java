/*
 * Serves the pages of a ViewPager from a list the caller owns, so the page count and the fragment
 * at each position follow whatever that list holds when the pager asks.
 */
package www.haimeng.com.greedyghost.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Fragment 页面适配器 (大图浏览；首页标签页经 MyFragmentViewPagerAdapter)：第 i 页就是 fragments.get(i)。
 * 保留调用方的列表引用 (列表在创建适配器之后才填充)。
 */
public class FragmentViewPagerAdapter extends FragmentPagerAdapter {

    /**
     * Shared with the caller, not copied. After the caller adds or removes fragments,
     * notifyDataSetChanged on this adapter makes the pager read getCount again.
     */
    private final List<Fragment> fragments;

    public FragmentViewPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
