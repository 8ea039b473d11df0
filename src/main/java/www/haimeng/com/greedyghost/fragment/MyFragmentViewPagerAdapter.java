package www.haimeng.com.greedyghost.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * 首页三个标签页 (贪婪鬼 / 热门MV / 自由秀) 的适配器：第 i 页就是 fragments.get(i)。
 */
public class MyFragmentViewPagerAdapter extends FragmentViewPagerAdapter {

    /**
     * Adds nothing over the parent adapter; the tab order is the order of the list the caller
     * passes in.
     */
    public MyFragmentViewPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm, fragments);
    }
}
