/*
 * Hosts a three-page ViewPager with GreedyghostFragment, HotMvFragment and FreedomShowFragment,
 * plus three title TextViews. The title of the selected page is coloured orange and the other two
 * black. The selected index is kept in prePosition, which is written to the saved state and read
 * back in onCreateView. When there is saved state, setSelectDefault looks the child fragments up
 * by tag instead of creating new ones. setZanResult forwards a zan state and count to the fragment
 * on the page currently selected.
 */
package www.haimeng.com.greedyghost.fragment.firstpager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import www.haimeng.com.greedyghost.R;
import www.haimeng.com.greedyghost.fragment.MyFragmentViewPagerAdapter;
import www.haimeng.com.greedyghost.fragment.firstpager.FreedomShow.FreedomShowFragment;
import www.haimeng.com.greedyghost.fragment.firstpager.HotMv.HotMvFragment;
import www.haimeng.com.greedyghost.fragment.firstpager.greedyghost.GreedyghostFragment;

public class FirstPagerFragment extends Fragment implements View.OnClickListener{
    private TextView text_greedyghost, text_hot_mv, text_free_show;
    private ViewPager viewPager;
    /**
     * Pages 0, 1 and 2 follow this order, which matches the title order, and setZanResult casts
     * each entry by its index.
     */
    public List<Fragment> fragments = new ArrayList<>();
    private View view;
    private GreedyghostFragment greedyghostFragment;
    private HotMvFragment hotMvFragment;
    private FreedomShowFragment freedomShowFragment;
    private static final String PRV_SELINDEX = "PREV_SELINDEX";
    /**
     * Index of the selected page. It is updated by onPageSelected, saved in onSaveInstanceState
     * and used by setZanResult to pick the target page.
     */
    private int prePosition = 0;
    private static final String[] FRAGMENT_TAG = {"greedyghost", "hotmv", "freedomshow"};
    /**
     * True only when onCreateView received saved state. In that case setSelectDefault reuses the
     * fragments found by tag.
     */
    private boolean isSave = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.first_pager_fragment, container, false);
        initView();
        operateView();
        // Without saved state, prePosition keeps its current field value, which is 0 on a new
        // instance.
        if (savedInstanceState != null) {
            prePosition = savedInstanceState.getInt(PRV_SELINDEX, prePosition);
            isSave = true;
        } else {
            isSave = false;
        }
        // This must run after initView, because it uses viewPager and the three title views.
        setSelectDefault(prePosition);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(PRV_SELINDEX, prePosition);
        super.onSaveInstanceState(outState);
    }

    private void initView() {
        text_greedyghost = (TextView) view.findViewById(R.id.text_greedyghost);
        text_hot_mv = (TextView) view.findViewById(R.id.text_hot_mv);
        text_free_show = (TextView) view.findViewById(R.id.text_free_show);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
    }

    private void operateView() {
        text_greedyghost.setOnClickListener(this);
        text_hot_mv.setOnClickListener(this);
        text_free_show.setOnClickListener(this);
    }

    private void setSelectDefault(int i) {
        // Clearing first stops a second onCreateView on the same instance from adding three more
        // entries.
        fragments.clear();
        FragmentManager fm = getChildFragmentManager();
        if (isSave) {
            // If a tag is not found, null is added to fragments, which is why setZanResult checks
            // for null.
            greedyghostFragment = (GreedyghostFragment) fm.findFragmentByTag(FRAGMENT_TAG[0]);
            hotMvFragment = (HotMvFragment) fm.findFragmentByTag(FRAGMENT_TAG[1]);
            freedomShowFragment = (FreedomShowFragment) fm.findFragmentByTag(FRAGMENT_TAG[2]);
        } else {
            greedyghostFragment = new GreedyghostFragment();
            hotMvFragment = new HotMvFragment();
            freedomShowFragment = new FreedomShowFragment();
        }
        prePosition = i;
        fragments.add(greedyghostFragment);
        fragments.add(hotMvFragment);
        fragments.add(freedomShowFragment);
        MyFragmentViewPagerAdapter adapter = new MyFragmentViewPagerAdapter(fm, fragments);
        // With three pages and a limit of 3, the pages next to the current one are never
        // destroyed, so all three fragments stay alive.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(i);
        // The listener below is not attached yet, so the title of page i is highlighted here.
        setTitleBlackTextColor(i == 0 ? text_greedyghost : i == 1 ? text_hot_mv : text_free_show);
        // This call sets the single page-change listener and replaces any previous one, so
        // repeated setup does not stack listeners.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Recording the index here keeps the saved state and setZanResult pointed at the
                // page the user ended on.
                prePosition = i;
                if (i == 0) {
                    setTitleBlackTextColor(text_greedyghost);
                } else if (i == 1) {
                    setTitleBlackTextColor(text_hot_mv);
                } else {
                    setTitleBlackTextColor(text_free_show);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Resets all three titles to the blackColor resource and then colours only the given view with
     * the orangeColor resource, so exactly one title is highlighted.
     */
    private void setTitleBlackTextColor(TextView text) {
        int blackColor = getResources().getColor(R.color.z000000);
        int orangeColor = getResources().getColor(R.color.zfb331f);
        text_greedyghost.setTextColor(blackColor);
        text_hot_mv.setTextColor(blackColor);
        text_free_show.setTextColor(blackColor);
        text.setTextColor(orangeColor);
    }

    /**
     * A click only changes the pager page. The highlight is applied afterwards by onPageSelected.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.text_free_show:
                viewPager.setCurrentItem(2);
                break;
            case R.id.text_greedyghost:
                viewPager.setCurrentItem(0);
                break;
            case R.id.text_hot_mv:
                viewPager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }

    /**
     * Sends the update to the selected page. For example, prePosition 1 calls
     * HotMvFragment.setZan. Any index outside 0 to 2 is ignored.
     */
    public void setZanResult(boolean isZan, String zanCount) {
        if (prePosition == 0) {
            if (fragments.get(prePosition) != null) {
                ((GreedyghostFragment) fragments.get(prePosition)).setZan(isZan, zanCount);
            }
        } else if (prePosition == 1) {
            if (fragments.get(prePosition) != null) {
                ((HotMvFragment) fragments.get(prePosition)).setZan(isZan, zanCount);
            }
        } else if (prePosition == 2) {
            if (fragments.get(prePosition) != null) {
                ((FreedomShowFragment) fragments.get(prePosition)).setZan(isZan, zanCount);
            }
        }
    }
}
