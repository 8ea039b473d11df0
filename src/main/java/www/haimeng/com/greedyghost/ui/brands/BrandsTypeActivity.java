/*
 * Shows one brand category's brands in a pull-to-refresh grid, one page at a time. The category id
 * comes from the launching intent. Page requests go out through HttpUtilsManager with request type
 * ZERO, and every reply comes back in onItemResultClick. On success the reply is parsed, and the
 * page either replaces or is appended to totalList, which the adapter renders. pN, pagerCount and
 * isOnRefresh are shared by refresh, loadMore and the callback: a pull-down resets to page 1, and
 * a pull-up moves to the next page and rolls back if the load is refused or fails.
 */
package www.haimeng.com.greedyghost.ui.brands;

import www.haimeng.com.greedyghost.Api.Api;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import library.PullToRefreshBase;
import library.PullToRefreshGridView;

import org.json.JSONException;

import www.haimeng.com.greedyghost.Api.CommunityPostMap;
import www.haimeng.com.greedyghost.Api.JsonSameModel;
import www.haimeng.com.greedyghost.R;
import www.haimeng.com.greedyghost.adapter.BrandsTypeAdapter;
import www.haimeng.com.greedyghost.httpUtils.HttpUtilsManager;
import www.haimeng.com.greedyghost.httpUtils.ReFreshAndLoadMore;
import www.haimeng.com.greedyghost.intent.IntentToActivity;
import www.haimeng.com.greedyghost.model.Brand;
import www.haimeng.com.greedyghost.ui.BaseActivity;
import www.haimeng.com.greedyghost.utils.ShowToastUtils;

/**
 * 品牌分类具体内容 *
 */
public class BrandsTypeActivity extends BaseActivity implements HttpUtilsManager.OnResultClickListener, View.OnClickListener {

    private HttpUtilsManager httpUtilsManager;
    private int chooseId;
    private ImageView image_back;
    private ImageView image_null;

    private TextView text_title, textView_empty;
    private GridView grid_view_show;
    private LinearLayout linear_list_empty;
    private PullToRefreshGridView mPullRefreshGridView;

    /**
     * 适配器
     **/
    private BrandsTypeAdapter brandsTypeAdapter;

    /**
     * 全局数据源
     **/
    private List<Brand> totalList = new ArrayList<>();
    private static final int ZERO = 0;

    /**
     * 当前页
     **/
    private int pN = 1;

    /**
     * 可加载更多的数量
     **/
    private int pagerCount = ZERO;

    /**
     * 是否是刷新
     **/
    private boolean isOnRefresh = false;

    private String error = "", not_list = "";

    private String code = "0";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The steps below must keep this order: getData sets code and init creates
        // httpUtilsManager before netWork uses them, and initView finds the views before
        // operateView and operateListView touch them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brands_type);
        getData();
        init();
        initView();
        operateView();
        operateListView();
        netWork();
    }

    private void getData() {
        // Turns the int extra into the code string; with no "id" extra the code is "0", which is
        // then used both in the URL and in the request parameters.
        code = "" + getIntent().getIntExtra("id", ZERO);
    }

    /**
     * 网络获取
     **/
    private void netWork() {
        // The first request always asks for page 1, because pN starts at 1, and uses type ZERO so
        // the reply reaches the success branch of onItemResultClick.
        httpUtilsManager.postFileKeyValuePairAsync(true, ZERO, this, CommunityPostMap.getBrandsType(code, pN + ""), Api.HTTP_HEADER + Api.BRAND_TYPE + code, null, null, null, null);
    }

    private void init() {

        error = getResources().getString(R.string.service_error);
        not_list = getResources().getString(R.string.no_pin_pai_type);
        httpUtilsManager = new HttpUtilsManager();
        httpUtilsManager.setOnResultClickInterface(this);

    }

    private void initView() {

        mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
        grid_view_show = mPullRefreshGridView.getRefreshableView();
        text_title = (TextView) findViewById(R.id.text_title);
        image_back = (ImageView) findViewById(R.id.image_back);
        linear_list_empty = (LinearLayout) findViewById(R.id.linear_list_empty);
        linear_list_empty.setVisibility(View.GONE);
        textView_empty = (TextView) findViewById(R.id.textView_empty);
        image_null = (ImageView) findViewById(R.id.image_null);

    }

    private void operateView() {
        image_back.setVisibility(View.VISIBLE);
        image_back.setImageResource(R.drawable.btn_back);
        text_title.setText(getResources().getString(R.string.brands_type));
        image_back.setOnClickListener(this);
    }

    /**
     * 操作GridView
     */
    private void operateListView() {

        grid_view_show.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes totalList directly, because the adapter was built on that same
                // list, so a tapped cell maps to the brand shown in it.
                IntentToActivity.intentToBrandsActivity(BrandsTypeActivity.this, totalList.get(position).getCode());
            }
        });

        mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                refresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                loadMore();
            }
        });
    }

    /**
     * 基于下拉刷新
     *
     **/
    private void refresh() {

        // A refresh always restarts from page 1. The returned flag tells the callback to clear
        // totalList before adding the new page.
        pN = 1;
        isOnRefresh = ReFreshAndLoadMore.onRefresh(this, httpUtilsManager, ZERO, Api.HTTP_HEADER + Api.BRAND_TYPE + code, CommunityPostMap.getBrandsType(code, pN + ""), true, null, null, null, null);

    }

    /**
     * 基于上拉加载更多
     * 加载更多
     */
    private void loadMore() {

        // Advances the page before asking, so the request carries the next page number. For
        // example, page 2 is asked for while pN was 1.
        pN++;

        if (!ReFreshAndLoadMore.loadMore(this, pN, pagerCount, httpUtilsManager, ZERO, Api.HTTP_HEADER + Api.BRAND_TYPE + code, CommunityPostMap.getBrandsType(code, pN + ""), null, null, null, null)) {

            // The load was refused, so the page counter is put back and pull-up is turned off;
            // only pull-down stays until a later reply turns both on again.
            pN--;
            mPullRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            mPullRefreshGridView.onRefreshComplete();

        }

    }


    private void initAdapter() {

        // Sets the empty-state text and hides its image before the list is shown, so an empty
        // category shows the no-brand message.
        textView_empty.setText(not_list);
        image_null.setVisibility(View.INVISIBLE);

        // The adapter holds totalList itself, so after the first build only a notify is needed to
        // show new or cleared items.
        if (brandsTypeAdapter != null) {
            brandsTypeAdapter.notifyDataSetChanged();
        } else {
            setAdapter();
        }


        if (totalList.size() == 0) {
            linear_list_empty.setVisibility(View.VISIBLE);
        } else {
            linear_list_empty.setVisibility(View.GONE);
        }
    }

    private void setAdapter() {

        brandsTypeAdapter = new BrandsTypeAdapter(BrandsTypeActivity.this, totalList);
        // The grid also manages the empty view's visibility once it is registered here.
        grid_view_show.setEmptyView(linear_list_empty);
        grid_view_show.setAdapter(brandsTypeAdapter);
    }


    @Override
    public void onItemResultClick(int type, boolean isSuccess, String response) {

        if (isSuccess) {
            if (type == ZERO) {

                // list stays null when parsing throws, so totalList keeps its old items but the
                // adapter is still refreshed below.
                List<Brand> list = null;
                try {
                    list = JsonSameModel.typeBrand(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    ShowToastUtils.showToast(this, error);
                }
                if (list != null) {
                    if (isOnRefresh) {
                        totalList.clear();
                    }
                    // An empty page sets pagerCount to 1 and allows only pull-down, so no further
                    // page is requested.
                    if (list.size() != ZERO) {
                        // The total page count is read from the first item.
                        pagerCount = list.get(0).getPagetTotal();
                        mPullRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
                    } else {
                        pagerCount = 1;
                        mPullRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                    totalList.addAll(list);
                }

                initAdapter();

                // completeNetWork is given the current page and page total; its result becomes
                // isOnRefresh, which decides whether the next successful reply clears totalList.
                if (ReFreshAndLoadMore.completeNetWork(mPullRefreshGridView, pN, pagerCount)) {
                    isOnRefresh = true;
                } else {
                    isOnRefresh = false;
                }

            }

        } else {

            // A failed load-more puts its page back, so the next pull-up asks for it again.
            if (type == ZERO && !isOnRefresh) {
                pN--;
            }
            // Even on failure the grid's refresh state is finished here, so the spinner does not
            // stay visible.
            if (ReFreshAndLoadMore.completeNetWork(mPullRefreshGridView, pN, pagerCount)) {
                isOnRefresh = true;
            } else {
                isOnRefresh = false;
            }

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                // The back arrow in the title bar closes this screen.
                finish();
                break;
        }
    }

}
