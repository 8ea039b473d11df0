/*
 * Loads a paged list of hot items from the server into a pull-to-refresh list and lets the user
 * toggle a like on a row. onCreateView registers this fragment as the result listener of a
 * HttpUtilsManager, requests page 1, then wires pull-down refresh and pull-up load-more. Every
 * response comes back through onItemResultClick, tagged ZERO for list pages or TWO for likes. The
 * fields pN, pagerCount and isOnRefresh carry state from each request to its response, and
 * zanPosition names the row that a like reply or setZan updates.
 */
package www.haimeng.com.greedyghost.fragment.firstpager.HotMv;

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

public class HotMvFragment extends Fragment implements HttpUtilsManager.OnResultClickListener {

    private View view;

    private ImageView image_null;
    private TextView textView_empty;
    private LinearLayout linear_list_empty;

    private String error, not_list;    // TODO 网络异常或者没有数据

    private PullToRefreshListView mPullRefreshListView;

    private ListView listView;

    /**
     * Page number of the latest list request; it is reset to 1 on refresh, raised before a
     * load-more and lowered again when that load-more is refused or fails.
     */
    private int pN = 1;
    /**
     * Total page count read from the first item of the latest non-empty page, or 1 after a refresh
     * or an empty page.
     */
    private int pagerCount = 1;
    /**
     * When true, the next list response replaces assumeList instead of appending to it.
     */
    private boolean isOnRefresh = false;

    /**
     * Request tags passed to HttpUtilsManager and handed back as the type argument of
     * onItemResultClick.
     */
    private static final int ZERO = 0;
    private static final int TWO = 2;

    private int type;
    private String key;
    /**
     * Index into assumeList of the row last liked or opened, used when a like reply or setZan
     * arrives.
     */
    private int zanPosition;

    private List<Assume> assumeList = new ArrayList<>();

    private AssumeYouLikeAdapter assumeYouLikeAdapter;

    private HttpUtilsManager httpUtilsManager;

    private MainActivity mainActivity;

    private int chooseId;
    private int position;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        error = getActivity().getResources().getString(R.string.service_error);
        not_list = getActivity().getResources().getString(R.string.not_hot_mv);
        key = "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.hot_mv_fragment, container, false);
        // init must run before netWork, which needs httpUtilsManager and mainActivity, and
        // initView before operateListView, which uses the list views.
        init();
        initView();
        netWork();
        operateListView();
        return view;
    }

    private void init() {
        // The cast assumes the host is a MainActivity; any other host throws ClassCastException
        // here.
        mainActivity = (MainActivity) getContext();
        httpUtilsManager = new HttpUtilsManager();
        httpUtilsManager.setOnResultClickInterface(this);
    }

    private void initView() {
        mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
        listView = mPullRefreshListView.getRefreshableView();
        image_null = (ImageView) view.findViewById(R.id.image_null);
        textView_empty = (TextView) view.findViewById(R.id.textView_empty);
        linear_list_empty = (LinearLayout) view.findViewById(R.id.linear_list_empty);
    }

    /**
     * Public so the list can be reloaded from page 1; if called before init has run, both null
     * checks make it do nothing.
     */
    public void netWork() {
        if (httpUtilsManager != null) {
            if (mainActivity != null) {
                // Set before the request so its response clears the old rows instead of appending.
                isOnRefresh = true;
                pN = 1;
                httpUtilsManager.postFileKeyValuePairAsync(false, ZERO, mainActivity, null,
                        Api.HTTP_HEADER + Api.HOT + "?usercode=" + SharedPreferenceUtils.getUid(mainActivity) + "&page=" + pN,
                        null, null, null, null);
            }
        }
    }

    /**
     * Runs after each successful list response: it creates the adapter on the first pass,
     * otherwise only notifies it, then shows the empty panel when there are no rows.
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

    private void setAdapter() {
        // The adapter is built over assumeList, and each later change to that list is followed by
        // notifyDataSetChanged.
        assumeYouLikeAdapter = new AssumeYouLikeAdapter(getContext(), assumeList);
        assumeYouLikeAdapter.setOnZanClickListenerInterface(new AssumeYouLikeAdapter.OnZanClickListener() {

            @Override
            public void onZanClickListener(int position) {
                // Likes are sent only for a logged-in user; otherwise the tap is ignored here.
                if (LoginHelper.isLogin((MainActivity) getContext())) {
                    zanPosition = position;
                    boolean isZan = assumeList.get(position).getPublishMan().getIsZan();
                    String flag;
                    // The flag is "-1" when the row is already liked and "1" otherwise, so each
                    // tap asks for the opposite of the current state.
                    if (isZan) {
                        flag = "-1";
                    } else {
                        flag = "1";
                    }
                    // The reply arrives tagged TWO; the numeric codes are turned into strings by
                    // concatenating them with "".
                    httpUtilsManager.postFileKeyValuePairAsync(false, TWO, (MainActivity) getContext(),
                            CommunityPostMap.Zan(assumeList.get(position).getPublishMan().getCode(), ""
                                    + assumeList.get(position).getCode(), ""
                                    + SharedPreferenceUtils.getUid(getContext()), flag),
                            Api.HTTP_HEADER + Api.ZAN, null, null, null, null);
                }
            }
        });
        listView.setDivider(null);
        listView.setEmptyView(linear_list_empty);
        listView.setAdapter(assumeYouLikeAdapter);
    }

    private void operateListView() {
        // BOTH enables pull-down refresh and pull-up load-more; the response handler narrows this
        // to PULL_FROM_START when a page comes back empty.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // One is subtracted from the ListView position to index assumeList, so position 1
                // opens the first item; zanPosition is kept so setZan can update that row.
                zanPosition = position - 1;
                IntentToActivity.intentToDetailsActivity((Activity) getContext(), assumeList
                        .get(position - 1).getCode());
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
     * Resets paging to page 1; isOnRefresh takes the helper's return value, so the response either
     * replaces or appends.
     */
    private void refresh() {
        if ((mainActivity != null) && (httpUtilsManager != null)) {
            pN = 1;
            pagerCount = 1;
            isOnRefresh = ReFreshAndLoadMore.onRefresh(mainActivity, httpUtilsManager, ZERO,
                    Api.HTTP_HEADER + Api.HOT + "?usercode=" + SharedPreferenceUtils.getUid(mainActivity) + "&page=" + pN, null,
                    true, null, null, null, null);
        }
    }

    private void loadMore() {
        if ((mainActivity != null) && (httpUtilsManager != null)) {
            // pN is raised before the request, e.g. from 2 to 3; if the helper returns false, it
            // drops back to 2 and pull-up is turned off.
            pN++;
            if (!ReFreshAndLoadMore.loadMore(mainActivity, pN, pagerCount, httpUtilsManager, ZERO,
                    Api.HTTP_HEADER + Api.HOT + "?usercode=" + SharedPreferenceUtils.getUid(mainActivity) + "&page=" + pN,
                    null, null, null, null, null)) {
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
                try {
                    // A null list leaves assumeList untouched, but initAdapter and completeNetWork
                    // still run.
                    List<Assume> list = JsonSameModel.assume(response);
                    if (list != null) {
                        if (isOnRefresh) {
                            assumeList.clear();
                        }
                        if (list.size() != 0) {
                            // The first item carries the server's total page count, e.g. 5, which
                            // later load-more calls are checked against.
                            pagerCount = list.get(0).getPagetTotal();
                            mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                        } else {
                            // An empty page resets the count to 1 and turns off pull-up.
                            pagerCount = 1;
                            mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                        assumeList.addAll(list);
                    }
                    initAdapter();
                    // isOnRefresh follows the boolean returned by completeNetWork for the current
                    // pN and pagerCount.
                    if (ReFreshAndLoadMore.completeNetWork(mPullRefreshListView, pN, pagerCount)) {
                        isOnRefresh = true;
                    } else {
                        isOnRefresh = false;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure ends the refresh but leaves pN and assumeList unchanged.
                    mPullRefreshListView.onRefreshComplete();
                }
            } else {
                try {
                    if (type == TWO) {
                        // Local like state flips only when update returns 1; e.g. a liked row
                        // showing 12 becomes unliked with 11.
                        int upFlag = JsonSameModel.update((MainActivity) getContext(), response);
                        if (upFlag == 1) {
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
            // A failed load-more puts its page back, so the next pull-up asks for it again.
            if (type == ZERO && !isOnRefresh) {
                pN--;
            }
            // A failed request still goes through completeNetWork, which decides isOnRefresh as in
            // the success path.
            if (ReFreshAndLoadMore.completeNetWork(mPullRefreshListView, pN, pagerCount)) {
                isOnRefresh = true;
            } else {
                isOnRefresh = false;
            }
        }
    }

    /**
     * Overwrites the like state and count of the row at zanPosition; an empty count, the literal
     * "null" or an index past the list end leaves it untouched. A count that is not an integer
     * makes parseInt throw NumberFormatException.
     */
    public void setZan(boolean isZan, String zanCount) {
        if (!TextUtils.isEmpty(zanCount) && !zanCount.equals("null") && (assumeList.size() > 0)
                && (assumeList.size() > zanPosition)) {
            // The row's like button is enabled again along with the new state.
            assumeList.get(zanPosition).setCanPressed(true);
            assumeList.get(zanPosition).getPublishMan().setIsZan(isZan);
            assumeList.get(zanPosition).getPublishMan().setZanNumber(Integer.parseInt(zanCount));
            assumeYouLikeAdapter.notifyDataSetChanged();
        }
    }


}
