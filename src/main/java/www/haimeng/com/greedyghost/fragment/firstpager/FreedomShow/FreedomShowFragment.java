/*
 * Shows a paged, pull-to-refresh list of Assume items requested from Api.SHOW using the user's
 * code and a page number. It also sends zan toggles for rows. Every request goes through one
 * HttpUtilsManager, which calls back onItemResultClick with a type: ZERO means a list page and TWO
 * means a zan request. The shared state is pN (current page), pagerCount (total pages),
 * isOnRefresh (whether the next list response replaces the list or is appended to it) and
 * zanPosition (the row a zan result or a setZan call applies to). onCreateView must run init
 * before netWork, because the request needs httpUtilsManager and mainActivity.
 */
package www.haimeng.com.greedyghost.fragment.firstpager.FreedomShow;

import www.haimeng.com.greedyghost.Api.Api;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import library.PullToRefreshBase;
import library.PullToRefreshListView;

import org.json.JSONException;

import www.haimeng.com.greedyghost.Api.CommunityPostMap;
import www.haimeng.com.greedyghost.Api.JsonSameModel;
import www.haimeng.com.greedyghost.R;
import www.haimeng.com.greedyghost.adapter.AssumeYouLikeAdapter;
import www.haimeng.com.greedyghost.httpUtils.HttpUtilsManager;
import www.haimeng.com.greedyghost.httpUtils.ReFreshAndLoadMore;
import www.haimeng.com.greedyghost.intent.IntentToActivity;
import www.haimeng.com.greedyghost.model.Assume;
import www.haimeng.com.greedyghost.ui.MainActivity;
import www.haimeng.com.greedyghost.utils.LoginHelper;
import www.haimeng.com.greedyghost.utils.SharedPreferenceUtils;

public class FreedomShowFragment extends Fragment implements HttpUtilsManager.OnResultClickListener {

    private View view;
    private MainActivity mainActivity;
    private HttpUtilsManager httpUtilsManager; //网络请求的类
    private AssumeYouLikeAdapter assumeYouLikeAdapter;
    private PullToRefreshListView mPullRefreshListView;//上拉加载（Item）和。。。的整体布局
    private List<Assume> assumeList = new ArrayList<>();
    private ListView listView;
    /**
     * pN starts at 1 and is reset to 1 by refresh and netWork. loadMore increments it, and it is
     * decremented again when a load is refused or fails.
     */
    private int pN = 1; //当前页数
    /**
     * Set from the first item's getPagetTotal, and set to 1 when a page comes back empty.
     */
    private int pagerCount = 1;//总页数
    /**
     * When true, the next successful ZERO response clears assumeList before adding to it. After
     * every list response it takes the result of ReFreshAndLoadMore.completeNetWork.
     */
    private boolean isOnRefresh = false;//是否正在刷新
    /**
     * Request-type code for list pages. TWO is the code for zan requests, and onItemResultClick
     * branches on both.
     */
    private static final int ZERO = 0;//上拉，下拉
    private static final int TWO = 2;
    private String error;//服务器错误
    private String not_list;//返回的数据为null时显示的字符串
    /**
     * Index into assumeList of the last row that was zan-clicked or item-clicked. Callbacks and
     * setZan read it later.
     */
    private int zanPosition;
    private LinearLayout linear_list_empty; //刷新是加载错误时显示的文字图片
    private TextView textView_empty;
    private ImageView image_null;
    private String key;
    private int position;
    private int type;
    private int chooseId;

    /**
     * @param activity 继承的activity
     * @说明 初始化数据
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        //获取提示字符串
        error = getActivity().getResources().getString(R.string.service_error);
        not_list = getActivity().getResources().getString(R.string.not_free_show);
        key = "";
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.freedom_show_fragement, container, false);
        init();
        initView();
        netWork();
        operateListView();
        return view;
    }

    private void init() {
        mainActivity = (MainActivity) getContext();
        httpUtilsManager = new HttpUtilsManager();
        //设置连接网络接口
        httpUtilsManager.setOnResultClickInterface(this);
    }

    /**
     * @说明 初始化控件
     */
    private void initView() {
        mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
        listView = mPullRefreshListView.getRefreshableView();
        image_null = (ImageView) view.findViewById(R.id.image_null);
        textView_empty = (TextView) view.findViewById(R.id.textView_empty);
        linear_list_empty = (LinearLayout) view.findViewById(R.id.linear_list_empty);
    }

    /**
     * Loads page 1 with isOnRefresh set, so the response replaces whatever the list holds. It does
     * nothing until init has set both dependencies.
     */
    public void netWork() {
        if (httpUtilsManager != null && mainActivity != null) {
            isOnRefresh = true;
            pN = 1;
            httpUtilsManager.postFileKeyValuePairAsync(true, ZERO, mainActivity,
                    null, Api.HTTP_HEADER + Api.SHOW + "?usercode=" + SharedPreferenceUtils.getUid(mainActivity) + "&page=" + pN, null, null, null, null);
        }
    }

    /**
     * Reuses the existing adapter after the first call. The empty layout is shown only while
     * assumeList has no items.
     */
    private void initAdapter() {
        textView_empty.setText(not_list);
        image_null.setVisibility(View.INVISIBLE);
        if (assumeYouLikeAdapter != null) {
            assumeYouLikeAdapter.notifyDataSetChanged();
        } else {
            setAdapter();
        }
        if (assumeList.size() == 0) {
            linear_list_empty.setVisibility(View.VISIBLE);
        } else {
            linear_list_empty.setVisibility(View.GONE);
        }
    }

    /**
     * @说明 设置适配器
     */
    private void setAdapter() {
        assumeYouLikeAdapter = new AssumeYouLikeAdapter(getContext(), assumeList);
        assumeYouLikeAdapter.setOnZanClickListenerInterface(new AssumeYouLikeAdapter.OnZanClickListener() {
            @Override
            public void onZanClickListener(int position) {
                // A zan request is sent only when LoginHelper reports a login. The flag is "-1" if
                // the row is currently zan and "1" if it is not.
                if (LoginHelper.isLogin((MainActivity) getContext())) {
                    zanPosition = position;
                    boolean isZan = assumeList.get(position).getPublishMan().getIsZan();
                    String flag = "";
                    if (isZan) {
                        flag = "-1";
                    } else {
                        flag = "1";
                    }
                    // Type TWO sends the reply to the zan branch of onItemResultClick, which uses
                    // zanPosition.
                    httpUtilsManager.postFileKeyValuePairAsync(false, TWO, (MainActivity) getContext(),
                            CommunityPostMap.Zan(assumeList.get(position).getPublishMan().getCode(),
                                    "" + assumeList.get(position).getCode(),
                                    "" + SharedPreferenceUtils.getUid(getContext()), flag),
                            Api.HTTP_HEADER + Api.ZAN, null, null, null, null);
                }
            }
        });
        listView.setDivider(null);
        // The ListView shows linear_list_empty by itself whenever the adapter is empty.
        listView.setEmptyView(linear_list_empty);
        listView.setAdapter(assumeYouLikeAdapter);
    }


    private void operateListView() {
        // BOTH allows pulling down to refresh and pulling up to load more. The mode is narrowed to
        // PULL_FROM_START when no further page can be loaded.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The ListView position is one higher than the assumeList index; for example,
                // position 3 maps to index 2. Storing the index lets a later setZan update this
                // row.
                zanPosition = position - 1;
                IntentToActivity.intentToDetailsActivity((Activity) getContext(), assumeList.get(position - 1).getCode());
            }
        });
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadMore();
            }
        });
    }

    /**
     * @说明 下拉刷新
     */
    private void refresh() {
        if (httpUtilsManager != null && mainActivity != null) {
            // Restarts at page 1 with one known page. isOnRefresh takes the value returned by
            // ReFreshAndLoadMore.onRefresh.
            pN = 1;
            pagerCount = 1;
            isOnRefresh = ReFreshAndLoadMore.onRefresh(mainActivity, httpUtilsManager, ZERO, Api.HTTP_HEADER + Api.SHOW + "?usercode=" + SharedPreferenceUtils.getUid(mainActivity) + "&page=" + pN, null, true, null, null, null, null);
        }
    }

    /**
     * @说明 上拉加载更多
     */
    private void loadMore() {
        if (httpUtilsManager != null && mainActivity != null) {
            // The page is incremented before the request. For example, pN goes from 3 to 4, and if
            // loadMore returns false it goes back to 3, pull-up is switched off and the spinner is
            // stopped.
            pN++;
            if (!ReFreshAndLoadMore.loadMore(mainActivity, pN, pagerCount,
                    httpUtilsManager, ZERO, Api.HTTP_HEADER + Api.SHOW + "?usercode=" + SharedPreferenceUtils.getUid(mainActivity) + "&page=" + pN, null, null, null, null, null)) {
                pN--;
                mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                mPullRefreshListView.onRefreshComplete();
            }
        }
    }

    @Override
    public void onItemResultClick(int type, boolean isSuccess, String response) {
        if (type == TWO) { // 点赞有了回复（接受、被拒或请求失败）就放开这一行的按钮
            assumeList.get(zanPosition).setCanPressed(true);
            assumeYouLikeAdapter.notifyDataSetChanged();
        }
        if (isSuccess) {
            if (type == ZERO) {
                List<Assume> list = null;
                try {
                    // If parsing fails, list stays null and no data changes, but initAdapter and
                    // completeNetWork still run.
                    list = JsonSameModel.assume(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (list != null) {
                    // A refresh replaces the rows; a load-more appends to them.
                    if (isOnRefresh) {
                        assumeList.clear();
                    }
                    if (list.size() != 0) {
                        // The total page count is read from the first item of each non-empty page.
                        pagerCount = list.get(0).getPagetTotal();
                        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                    } else {
                        pagerCount = 1;
                        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                    assumeList.addAll(list);
                }
                initAdapter();
                // The completion result decides whether the next list response counts as a
                // refresh.
                if (ReFreshAndLoadMore.completeNetWork(mPullRefreshListView, pN, pagerCount)) {
                    isOnRefresh = true;
                } else {
                    isOnRefresh = false;
                }
            } else {
                try {
                    if (type == TWO) {
                        // A result of 1 toggles the row locally. For example, not zan with count 5
                        // becomes zan with count 6, and zan with count 6 becomes not zan with
                        // count 5.
                        if (JsonSameModel.update((MainActivity) getContext(), response) == 1) {
                            boolean isZan = assumeList.get(zanPosition).getPublishMan().getIsZan();
                            int zanNumber = assumeList.get(zanPosition).getPublishMan().getZanNumber();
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
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // On failure the spinner is still stopped, so the list does not stay in the refreshing
            // state; a failed load-more puts its page back, so the next pull-up asks for it again.
            if (type == ZERO && !isOnRefresh) {
                pN--;
            }
            if (ReFreshAndLoadMore.completeNetWork(mPullRefreshListView, pN, pagerCount)) {
                isOnRefresh = true;
            } else {
                isOnRefresh = false;
            }
        }
    }

    public void setZan(boolean isZan, String zanCount) {
        // An empty or "null" count is ignored. Any other non-numeric text makes Integer.parseInt
        // throw NumberFormatException.
        if (!TextUtils.isEmpty(zanCount) && !zanCount.equals("null")) {
            if (assumeList.size() > 0) {
                // This guards against zanPosition pointing past the end after the list was
                // refreshed to fewer rows.
                if (assumeList.size() > zanPosition) {
                    assumeList.get(zanPosition).setCanPressed(true);
                    assumeList.get(zanPosition).getPublishMan().setIsZan(isZan);
                    assumeList.get(zanPosition).getPublishMan().setZanNumber(Integer.parseInt(zanCount));
                    assumeYouLikeAdapter.notifyDataSetChanged();
                }
            }
        }
    }
}
