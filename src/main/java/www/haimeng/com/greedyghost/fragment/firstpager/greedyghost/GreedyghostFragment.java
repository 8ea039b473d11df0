/*
 * Builds the home page inside a pull-to-refresh scroll view: a looping ad banner, a horizontal
 * strip of recommended brands, a popularity ranking list and a paged "guess you like" list with
 * like buttons. Loading is a chain of asynchronous requests tagged with method codes. index()
 * posts request ZERO; that reply sends request ONE and is parsed by jsonIndex; the reply to ONE
 * runs adLike, which asks for page 1 of the like list as request THREE. Pull-down restarts the
 * whole chain, pull-up pages through loadMore, and every reply returns through onItemResultClick.
 * The paging state pN, pagerCount and isOnRefresh is shared by these methods, and zanPosition
 * records which like-list row a like request or opened detail page refers to.
 */
package www.haimeng.com.greedyghost.fragment.firstpager.greedyghost;

import www.haimeng.com.greedyghost.Api.Api;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.jude.rollviewpager.OnItemClickListener;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.LoopPagerAdapter;
import com.jude.rollviewpager.hintview.IconHintView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import library.PullToRefreshBase;
import library.PullToRefreshScrollView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.haimeng.com.greedyghost.Api.CommunityPostMap;
import www.haimeng.com.greedyghost.Api.JsonSameModel;
import www.haimeng.com.greedyghost.R;
import www.haimeng.com.greedyghost.adapter.AssumeYouLikeAdapter;
import www.haimeng.com.greedyghost.adapter.FirstPagerGridViewAdapter;
import www.haimeng.com.greedyghost.adapter.PopularityRankingAdapter;
import www.haimeng.com.greedyghost.application.App;
import www.haimeng.com.greedyghost.autolayout.AutoLinearLayout;
import www.haimeng.com.greedyghost.httpUtils.HttpUtilsManager;
import www.haimeng.com.greedyghost.httpUtils.ReFreshAndLoadMore;
import www.haimeng.com.greedyghost.imageloaderoptions.SetDisplayImageOptions;
import www.haimeng.com.greedyghost.intent.IntentToActivity;
import www.haimeng.com.greedyghost.model.Ads;
import www.haimeng.com.greedyghost.model.Assume;
import www.haimeng.com.greedyghost.model.Brand;
import www.haimeng.com.greedyghost.model.PopularityRanking;
import www.haimeng.com.greedyghost.ui.MainActivity;
import www.haimeng.com.greedyghost.utils.HorizontalScrollAddView;
import www.haimeng.com.greedyghost.utils.LoginHelper;
import www.haimeng.com.greedyghost.utils.SharedPreferenceUtils;
import www.haimeng.com.greedyghost.utils.ShowToastUtils;
import www.haimeng.com.greedyghost.utils.UnitTransformUtil;
import www.haimeng.com.greedyghost.widget.MyGridView;
import www.haimeng.com.greedyghost.widget.MyListView;

/**
 * HttpUtilsManager hands each reply back to onItemResultClick with the method code given when the
 * request was posted.
 */
public class GreedyghostFragment extends Fragment implements HttpUtilsManager.OnResultClickListener {
    private MainActivity mainActivity;
    private RollPagerView mLoopViewPager;
    private View view;
    private HttpUtilsManager httpUtilsManager;
    private DisplayImageOptions options;
    private PullToRefreshScrollView pullToRefreshScrollView;
    /**
     * Passed to the banner's setPlayDelay each time index data is parsed.
     */
    private static final int DELAYTIME = 5000;
    private List<Ads> adsList = new ArrayList<>();
    private List<Brand> brandList = new ArrayList<>();
    private List<Brand> brandTuiJianList = new ArrayList<>();
    /**
     * Filled by HorizontalScrollAddView together with the brand strip's layout.
     */
    private List<ImageView> scrollLinearList = new ArrayList<>();
    private List<PopularityRanking> popularityRankingList = new ArrayList<>();
    private List<Assume> assumeList = new ArrayList<>();
    private AutoLinearLayout linearLayout_main_scrollshow;
    private HorizontalScrollView myHorizontalScrollView;
    private FirstPagerGridViewAdapter firstPagerGridViewAdapter;
    private MyGridView myGridView;
    private MyListView myListView;
    private MyListView assume_you_like_listView;
    private ScrollView scrollView;
    private AssumeYouLikeAdapter assumeYouLikeAdapter;
    private PopularityRankingAdapter popularityRankingAdapter;
    /**
     * Total like-list pages, read from the first item of a reply; reset to 1 on every refresh and
     * whenever a page comes back empty.
     */
    private int pagerCount = 1;
    /**
     * Current like-list page, starting at 1; raised before a load-more request and lowered again
     * when that request is refused or fails.
     */
    private int pN = 1;
    /**
     * True when the next like-list reply should replace the list rather than append to it.
     */
    private boolean isOnRefresh = false;
    /**
     * Request codes: ZERO index data, ONE category, TWO like toggle, THREE one like-list page.
     */
    private static final int ZERO = 0;
    private static final int ONE = 1;
    private static final int TWO = 2;
    private static final int THREE = 3;
    /**
     * Row in assumeList of the last like click or opened detail; -1 after a banner or ranking
     * click, so setZan then changes nothing.
     */
    private int zanPosition;
    /**
     * Lets the first like-list reply after the view is created scroll the page back to the top,
     * once.
     */
    private boolean isFirst = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.greedyghost_fragment, container, false);
        // The order matters: init must set mainActivity and httpUtilsManager first, since index
        // returns early while either is null.
        init();
        initView();
        index();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    private void init() {
        isFirst = true;
        // Assumes the host is MainActivity; any other host makes this cast throw
        // ClassCastException.
        mainActivity = (MainActivity) getContext();
        httpUtilsManager = new HttpUtilsManager();
        httpUtilsManager.setOnResultClickInterface(this);
        // Placeholder drawable for images loaded with these options, used by the banner.
        options = SetDisplayImageOptions.getDisplayImageOptions(R.drawable.pictures_no);
    }

    private void initView() {
        pullToRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.scrollView_greedyghost);
        scrollView = pullToRefreshScrollView.getRefreshableView();
        mLoopViewPager = (RollPagerView) view.findViewById(R.id.loop_view_pager);
        myGridView = (MyGridView) view.findViewById(R.id.myGridView);
        myGridView.setVisibility(View.GONE);
        myHorizontalScrollView = (HorizontalScrollView) view.findViewById(R.id.id_horizontalScrollView);
        linearLayout_main_scrollshow = ((AutoLinearLayout) view.findViewById(R.id.linearLayout_main_scrollshow));
        myListView = (MyListView) view.findViewById(R.id.my_list_view);
        assume_you_like_listView = (MyListView) view.findViewById(R.id.assume_you_like_listView);
        // Both pull directions start enabled; the like-list handler narrows this to pull-down only
        // when a page comes back empty.
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                index();//刷新
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loadMore();//加载更多
            }
        });
    }


    private void loadMore() {
        if (mainActivity == null || httpUtilsManager == null) return;
        // The page is advanced first so the URL below asks for the new page. If
        // ReFreshAndLoadMore.loadMore returns false the step is undone, e.g. pN goes 2 to 3 and
        // back to 2, and the refresh indicator is closed so pull-up does not stay spinning.
        pN++;
        if (!ReFreshAndLoadMore.loadMore(mainActivity, pN, pagerCount, httpUtilsManager, THREE, Api.HTTP_HEADER + Api.AD_LIKE + "?usercode=" + SharedPreferenceUtils.getUid(mainActivity) + "&page=" + pN, null, null, null, null, null)) {
            pN--;
            pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
            pullToRefreshScrollView.onRefreshComplete();
        }
    }

    public void index() {
        if (httpUtilsManager == null || mainActivity == null) return;
        // A pull-down resets paging so the like-list reply that ends the chain replaces the list
        // from page 1.
        isOnRefresh = true;
        pN = 1;
        pagerCount = 1;
        httpUtilsManager.postFileKeyValuePairAsync(false, ZERO, mainActivity, null, Api.HTTP_HEADER + Api.INDEX, null, null, null, null);
    }

    @Override
    public void onItemResultClick(int method, boolean isSuccess, String result) {
        // A JSONException from any branch lands in the catch below.
        try {
            if (method == ZERO) {
                if (httpUtilsManager != null && mainActivity != null) {
                    // The category request is sent before the index reply is parsed, so the chain
                    // still reaches the like list when jsonIndex throws. isSuccess is not checked
                    // here; a failed reply's text still goes to jsonIndex, which then throws or
                    // shows a toast.
                    httpUtilsManager.postFileKeyValuePairAsync(false, ONE, mainActivity, null, Api.HTTP_HEADER + Api.CATEGORY, null, null, null, null);
                }
                jsonIndex(result);
            } else if (method == ONE) {
                // The category reply's body is not read; its arrival only starts the like-list
                // request.
                adLike();
            } else if (method == TWO) {
                if (mainActivity == null) return;
                // 点赞有了回复（接受、被拒或请求失败）就放开这一行的按钮
                assumeList.get(zanPosition).setCanPressed(true);
                assumeYouLikeAdapter.notifyDataSetChanged();
                // A flag of ONE means the server accepted the like toggle; any other value leaves
                // the row as it was.
                int flag = JsonSameModel.update(mainActivity, result);
                if (flag == ONE) {
                    /////实现数据的刷新
                    boolean isZan = assumeList.get(zanPosition).getPublishMan().getIsZan();
                    int zanNumber = assumeList.get(zanPosition).getPublishMan().getZanNumber();
                    // The row flips locally instead of reloading: liked with 10 likes becomes
                    // unliked with 9, unliked with 10 becomes liked with 11.
                    if (isZan) {
                        assumeList.get(zanPosition).getPublishMan().setIsZan(false);
                        zanNumber--;
                    } else {
                        assumeList.get(zanPosition).getPublishMan().setIsZan(true);
                        zanNumber++;
                    }
                    assumeList.get(zanPosition).getPublishMan().setZanNumber(zanNumber);
                    assumeYouLikeAdapter.notifyDataSetChanged();
                }
            } else if (method == THREE) { //   加载和刷新主页中  猜你喜欢
                if (!isSuccess) { // 请求失败：结束刷新，加载更多失败时页码退回，下次上拉再请求同一页
                    if (!isOnRefresh)
                        pN--;
                    // Whatever completeNetWork returns becomes isOnRefresh for the next like-list
                    // reply.
                    isOnRefresh = ReFreshAndLoadMore.completeNetWork(pullToRefreshScrollView, pN, pagerCount);
                    return;
                }
                List<Assume> list = JsonSameModel.assume(result);
                if (list.size() != 0) {
                    // Page count comes from the first item only; each item of a page is expected
                    // to carry the same total.
                    pagerCount = list.get(0).getPagetTotal();
                    pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
                } else {
                    pagerCount = 1;
                    // An empty page leaves nothing to load further, so pull-up is turned off until
                    // the next non-empty reply.
                    pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
                // A refresh replaces the rows; a load-more reply is appended after the existing
                // ones.
                if (isOnRefresh)
                    assumeList.clear();
                assumeList.addAll(list);
                // Adapter and listeners are set up once, on the first like-list reply; later
                // replies only notify the adapter about the changed assumeList.
                if (assumeYouLikeAdapter == null) {
                    assumeYouLikeAdapter = new AssumeYouLikeAdapter(mainActivity, assumeList);
                    assumeYouLikeAdapter.setOnZanClickListenerInterface(new AssumeYouLikeAdapter.OnZanClickListener() {
                        @Override
                        public void onZanClickListener(int position) {
                            // When not logged in, no request is sent and zanPosition keeps its old
                            // value.
                            if (LoginHelper.isLogin(mainActivity)) {
                                zanPosition = position;
                                String flag;
                                boolean isZan = assumeList.get(position).getPublishMan().getIsZan();
                                // The server is sent "-1" to take back a like and "1" to add one,
                                // chosen from the row's current state.
                                if (isZan)
                                    flag = "-1"; //取消点赞
                                else
                                    flag = "1";
                                // The reply comes back as method TWO and is applied to the row in
                                // zanPosition.
                                httpUtilsManager.postFileKeyValuePairAsync(false, TWO, mainActivity, CommunityPostMap.Zan(assumeList.get(position).getPublishMan().getCode(), assumeList.get(position).getCode() + "", SharedPreferenceUtils.getUid(mainActivity) + "", flag), Api.HTTP_HEADER + Api.ZAN, null, null, null, null);
                            }
                        }
                    });
                    assume_you_like_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Kept so setZan can apply like changes to this row after the detail
                            // page.
                            zanPosition = position;
                            IntentToActivity.intentToDetailsActivity(mainActivity, assumeList.get(position).getCode());
                        }
                    });
                    assume_you_like_listView.setAdapter(assumeYouLikeAdapter);
                } else
                    assumeYouLikeAdapter.notifyDataSetChanged();
                // completeNetWork's result decides whether the next like-list reply counts as a
                // refresh.
                if (ReFreshAndLoadMore.completeNetWork(pullToRefreshScrollView, pN, pagerCount)) {
                    isOnRefresh = true;
                } else
                    isOnRefresh = false;
                if (isFirst) {
                    isFirst = false;
                    // Done only once, after the first like-list load of this view.
                    scrollView.scrollTo(0, 0);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Only the like-list request closes the refresh indicator here; a parse error on index
            // data leaves it to the later like-list reply.
            if (method == THREE) // 猜你喜欢的回复读不了时也结束刷新
                pullToRefreshScrollView.onRefreshComplete();
        }
    }

    public void adLike() {
        // With three or more brands the strip is scrolled so the second item sits in the middle.
        // The offset is 21/50 of the screen width in integer maths, e.g. 1080 px gives 22680 / 50
        // = 453. scrollTo jumps there and smoothScrollTo targets the same spot.
        if (brandTuiJianList.size() >= 3) {   //  滑动到中间显示第二个item
            if (mainActivity == null) return;
            myHorizontalScrollView.scrollTo(UnitTransformUtil.screenWidth(mainActivity) * 21 / 50, 0);
            myHorizontalScrollView.smoothScrollTo(UnitTransformUtil.screenWidth(mainActivity) * 21 / 50, 0);
        }
        if (mainActivity == null || httpUtilsManager == null) return;
        // Paging is reset here too, so every time adLike runs the like list restarts from page 1
        // and replaces its rows.
        isOnRefresh = true;
        pN = 1;
        pagerCount = 1;
        httpUtilsManager.postFileKeyValuePairAsync(false, THREE, mainActivity, null, Api.HTTP_HEADER + Api.AD_LIKE + "?usercode=" + SharedPreferenceUtils.getUid(mainActivity) + "&page=" + pN, null, null, null, null);
    }

    public void jsonIndex(String result) throws JSONException {
        JSONObject jsonObject = new JSONObject(result);
        // When isOk is false only a toast with errorMessage is shown and all lists keep their old
        // contents; a missing key throws JSONException to the caller.
        boolean isOk = jsonObject.getBoolean("isOk");
        if (isOk) {
            JSONObject jsonData = jsonObject.getJSONObject("data");
            JSONArray jsonFocusArray = jsonData.getJSONArray("focus");
            // Each list is cleared before it is refilled so a refresh does not duplicate entries.
            adsList.clear();
            for (int m = 0; m < jsonFocusArray.length(); m++) {
                JSONObject jsonFocus = jsonFocusArray.getJSONObject(m);
                Ads ads = new Ads();
                ads.setImageUrl(jsonFocus.getString("imgurl"));
                ads.setCode(jsonFocus.getInt("code"));
                adsList.add(ads);
            }
            mLoopViewPager.setPlayDelay(DELAYTIME);
            // A new banner adapter is made on every index reply and stored in mLoopAdapter for the
            // setImgs call below.
            mLoopViewPager.setAdapter(mLoopAdapter = new TestLoopAdapter(mLoopViewPager));
            // 设置指示器
            mLoopViewPager.setHintView(new IconHintView(getContext(), R.drawable.sex_choose, R.drawable.sex_unchoose, 24));
            mLoopViewPager.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Not a like-list row, so later setZan calls are ignored.
                    zanPosition = -1;
                    IntentToActivity.intentToDetailsActivity(mainActivity, adsList.get(position).getCode());
                }
            });
            // The URL array gives the banner its page count, one entry per ad in the same order as
            // adsList.
            String[] str = new String[adsList.size()];
            for (int j = 0; j < str.length; j++) {
                str[j] = adsList.get(j).getImageUrl();
            }
            mLoopAdapter.setImgs(str);

            /**
             * 推荐品牌
             */
            JSONArray brandrec = jsonData.getJSONArray("brandrec");
            brandTuiJianList.clear();
            for (int i = 0; i < brandrec.length(); i++) {
                JSONObject jsonBrandrec = brandrec.getJSONObject(i);
                Brand brand = new Brand();
                brand.setImgUrl(jsonBrandrec.getString("imgurl"));
                brand.setCode(jsonBrandrec.getInt("code"));
                brandTuiJianList.add(brand);
            }

            // With no recommended brands the strip is hidden; otherwise it is shown and rebuilt
            // from brandTuiJianList.
            if (brandTuiJianList.size() == 0) {
                linearLayout_main_scrollshow.setVisibility(View.GONE);
            } else {
                linearLayout_main_scrollshow.setVisibility(View.VISIBLE);
                //HorizontalScrollView 数据绑定
                HorizontalScrollAddView.addTaskView(mainActivity, linearLayout_main_scrollshow, scrollLinearList, brandTuiJianList);
            }
            /**
             * 热门排行
             */
            JSONArray hottop = jsonData.getJSONArray("hottop");
            popularityRankingList.clear();
            for (int i = 0; i < hottop.length(); i++) {
                JSONObject jsonHottop = hottop.getJSONObject(i);
                PopularityRanking popularityRanking = new PopularityRanking();
                popularityRanking.setImgUrl(jsonHottop.getString("imgurl"));
                popularityRanking.setType(jsonHottop.getString("Type"));
                popularityRanking.setCode(jsonHottop.getInt("code"));
                popularityRankingList.add(popularityRanking);
            }
            // The ranking adapter and its click listener are made on the first index reply; later
            // replies refill popularityRankingList and only notify.
            if (popularityRankingAdapter == null) {
                popularityRankingAdapter = new PopularityRankingAdapter(getActivity(), popularityRankingList);
                myListView.setAdapter(popularityRankingAdapter);
                myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // A ranking item is not a like-list row, so setZan is turned off for the
                        // detail page it opens.
                        zanPosition = -1;
                        IntentToActivity.intentToDetailsActivity(mainActivity, popularityRankingList.get(position).getCode());
                    }
                });
            } else
                popularityRankingAdapter.notifyDataSetChanged();
        } else {
            // Uses the application context to show the error message.
            ShowToastUtils.showToast(App.getContext(), jsonObject.getString("errorMessage"));
        }


    }

    /**
     * Set in jsonIndex; null until the first index reply has been parsed.
     */
    private TestLoopAdapter mLoopAdapter;

    // 轮播适配器
    private class TestLoopAdapter extends LoopPagerAdapter {
        /**
         * Starts empty so the banner reports zero pages before setImgs is called.
         */
        String[] imgs = new String[0];

        public TestLoopAdapter(RollPagerView viewPager) {
            super(viewPager);
        }

        /**
         * Replaces the URL array and redraws the banner pages with the new count.
         */
        public void setImgs(String[] imgs) {
            this.imgs = imgs;
            notifyDataSetChanged();
        }

        @Override
        public View getView(ViewGroup container, int position) {
            ImageView view = new ImageView(container.getContext());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The picture is taken from adsList at the same position, not from imgs; both are
            // filled from the same reply before setImgs runs.
            ImageLoader.getInstance().displayImage(adsList.get(position).getImageUrl(), view, options);
            return view;
        }

        @Override
        public int getRealCount() {
            return imgs.length;
        }
    }

    /**
     * Applies a like state and count to the row in zanPosition, re-enabling its button and
     * redrawing the list.
     */
    public void setZan(boolean isZan, String zanCount) {
        // An empty count or the literal text "null" leaves the row unchanged.
        if (TextUtils.isEmpty(zanCount) || zanCount.equals("null")) return;
        if (assumeList.size() > 0) {
            // Does nothing when zanPosition is -1 (banner or ranking) or past the end of the list,
            // e.g. after a refresh returned fewer rows.
            if (zanPosition >= 0 && assumeList.size() > zanPosition) {
                assumeList.get(zanPosition).setCanPressed(true);
                assumeList.get(zanPosition).getPublishMan().setIsZan(isZan);
                // A count that is not a whole number makes parseInt throw NumberFormatException.
                assumeList.get(zanPosition).getPublishMan().setZanNumber(Integer.parseInt(zanCount));
                assumeYouLikeAdapter.notifyDataSetChanged();
            }
        }
    }
}
