/*
 * Fetches one brand code's posts from the server a page at a time into assumeList. It keeps the
 * list view, its pull modes and each row's like state in step with the replies. netWork, refresh
 * and loadMore all post to the BRAND URL with the current pN, and every reply, whether for the
 * list or a like, arrives in onItemResultClick through HttpUtilsManager. pN, pagerCount and
 * isOnRefresh are shared between the senders and that handler: a refresh resets the page to 1, a
 * list reply either replaces or extends assumeList, and a load-more that is refused or fails hands
 * its page number back. Details screens report like changes back through onActivityResult.
 */
package www.haimeng.com.greedyghost.ui.brands;

import www.haimeng.com.greedyghost.Api.Api;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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
import www.haimeng.com.greedyghost.constant.Constant;
import www.haimeng.com.greedyghost.httpUtils.HttpUtilsManager;
import www.haimeng.com.greedyghost.httpUtils.ReFreshAndLoadMore;
import www.haimeng.com.greedyghost.intent.IntentToActivity;
import www.haimeng.com.greedyghost.model.Assume;
import www.haimeng.com.greedyghost.ui.BaseActivity;
import www.haimeng.com.greedyghost.utils.LoginHelper;
import www.haimeng.com.greedyghost.utils.SharedPreferenceUtils;
import www.haimeng.com.greedyghost.utils.ShowToastUtils;

/**
 * Paged list of brand posts, with pull-to-refresh, load-more and like toggling. The type code ZERO
 * marks list loads and TWO plus the row marks like requests.
 */
public class BrandsActivity extends BaseActivity implements HttpUtilsManager.OnResultClickListener,View.OnClickListener{

    private ImageView image_back;
    private TextView text_title;
    private String error;
    private PullToRefreshListView mPullRefreshListView;
    private String not_list;
    private TextView textView_empty;
    private LinearLayout linear_list_empty;
    private List<Assume> assumeList = new ArrayList<>();
    private AssumeYouLikeAdapter assumeYouLikeAdapter;
    /**
     * Page number put into the next list URL. It starts at 1, and a load-more that is refused or
     * fails steps it back.
     */
    private int pN = 1;
    /**
     * Total page count taken from the first item of the latest non-empty page, or 1 after an empty
     * page.
     */
    private int pagerCount = 1;
    private HttpUtilsManager httpUtilsManager;
    private String key;
    /**
     * Set from the return values of ReFreshAndLoadMore. When true, the next list reply clears
     * assumeList before appending.
     */
    private boolean isOnRefresh = false;
    private ListView listView;
    private int type;
    private static final int ZERO = 0;
    private String code = "0";
    /**
     * Row that a details result in onActivityResult updates; item clicks and like taps both set
     * it.
     */
    private int zanPosition;
    private int chooseId;
    private static final int TWO = 2;
    private ImageView image_null;
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brands);
        getData();
        init();
        initView();
        netWork();
        operateView();
        operateListView();
    }

    private void getData() {
        // The int "id" extra becomes the code string sent with each list request; a missing extra
        // gives "0".
        code = getIntent().getIntExtra("id",0)+"";
    }

    private void netWork() {
        // The first load asks for page 1 with type ZERO. The page and code go both into the posted
        // map from CommunityPostMap.getBrands and into the URL query.
        httpUtilsManager.postFileKeyValuePairAsync(true,ZERO,this,
                CommunityPostMap.getBrands(code,pN+""),
                Api.HTTP_HEADER + Api.BRAND + "usercode=" + SharedPreferenceUtils.getUid(this)
                        +"&page="+pN
                        +"&code="+code,
                null,null,null,null);
    }

    private void init() {
        error = getResources().getString(R.string.service_error);
        not_list = getResources().getString(R.string.not_brands);
        key = "";
        httpUtilsManager = new HttpUtilsManager();
        httpUtilsManager.setOnResultClickInterface(this);
    }

    private void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        text_title = (TextView) findViewById(R.id.text_title);
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        listView = mPullRefreshListView.getRefreshableView();
        image_null = (ImageView) findViewById(R.id.image_null);
        textView_empty = (TextView) findViewById(R.id.textView_empty);
        linear_list_empty = (LinearLayout) findViewById(R.id.linear_list_empty);
    }

    private void operateView() {
        image_back.setVisibility(View.VISIBLE);
        image_back.setImageResource(R.drawable.btn_back);
        text_title.setText(getResources().getString(R.string.brands));
        image_back.setOnClickListener(this);
    }

    private void operateListView() {
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is one less than the clicked position, so clicking position 3 opens row
                // 2. zanPosition remembers that row for the details result.
                zanPosition = position-1;
                IntentToActivity.intentToDetailsActivity(BrandsActivity.this,assumeList.get(position-1).getCode());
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

    private void refresh() {
        // Both counters are reset before the URL is built, so a refresh always asks for page 1.
        pN = 1;
        pagerCount = 1;
        isOnRefresh = ReFreshAndLoadMore.onRefresh(BrandsActivity.this, httpUtilsManager, ZERO,Api.HTTP_HEADER + Api.BRAND + "usercode=" + SharedPreferenceUtils.getUid(this)
                +"&page="+pN
                +"&code="+code, null, true, null, null,null, null);
    }

    private void loadMore() {
        // The page is advanced before the call so that the URL asks for the next page. If
        // ReFreshAndLoadMore.loadMore returns false, the page is put back and pull-up is switched
        // off until a later list reply sets the mode to BOTH again.
        pN++;
        if(!ReFreshAndLoadMore.loadMore(BrandsActivity.this,pN,pagerCount,httpUtilsManager,ZERO,
                Api.HTTP_HEADER + Api.BRAND + "usercode=" + SharedPreferenceUtils.getUid(this)
                        +"&page="+pN
                        +"&code="+code,null,null,null,null,null)){
            pN--;
            mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            mPullRefreshListView.onRefreshComplete();
        }
    }

    /**
     * The adapter is built once and only notified after that, since it was given assumeList
     * itself. The empty layout shows only while no posts are loaded.
     */
    private void initAdapter() {
        textView_empty.setText(not_list);
        image_null.setVisibility(View.INVISIBLE);
        if(assumeYouLikeAdapter!=null){
            assumeYouLikeAdapter.notifyDataSetChanged();
        }else {
            setAdapter();
        }

        if(assumeList.size()==0){
            linear_list_empty.setVisibility(View.VISIBLE);
        }else {
            linear_list_empty.setVisibility(View.GONE);
        }
    }

    private void setAdapter() {
        assumeYouLikeAdapter = new AssumeYouLikeAdapter(BrandsActivity.this,assumeList);
        assumeYouLikeAdapter.setOnZanClickListenerInterface(new AssumeYouLikeAdapter.OnZanClickListener() {
            @Override
            public void onZanClickListener(int position) {
                // When not logged in, nothing is sent. Example: tapping row 3 while it is liked
                // sends flag "-1" with type 5, and tapping it while it is not liked sends "1".
                if(LoginHelper.isLogin(BrandsActivity.this)){
                    zanPosition = position;
                    boolean isZan = assumeList.get(position).getPublishMan().getIsZan();
                    String flag;
                    if(isZan){
                        flag="-1";
                    }else {
                        flag="1";
                    }
                    httpUtilsManager.postFileKeyValuePairAsync(true,TWO+position,BrandsActivity.this,
                            CommunityPostMap.Zan(assumeList.get(position).getPublishMan().getCode(),
                                    assumeList.get(position).getCode()+"",SharedPreferenceUtils.getUid(BrandsActivity.this)+"",flag),
                            Api.HTTP_HEADER + Api.ZAN,null,null,null,null);
                }
            }
        });
        // linear_list_empty serves as the list's empty view, matching the visibility that
        // initAdapter sets on it.
        listView.setDivider(null);
        listView.setEmptyView(linear_list_empty);
        listView.setAdapter(assumeYouLikeAdapter);
    }

    @Override
    public void onItemResultClick(int type, boolean isSuccess, String response) {
        if(type >= TWO){ // 点赞有了回复（接受、被拒或请求失败）就放开这一行的按钮
            assumeList.get(type - TWO).setCanPressed(true);
            assumeYouLikeAdapter.notifyDataSetChanged();
        }
        if(isSuccess){
            if(type == ZERO){
                // A JSONException leaves list null, so after the toast assumeList stays as it was,
                // but initAdapter and completeNetWork still run to end the pull state.
                List<Assume> list = null;
                try {
                    list = JsonSameModel.assume(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    ShowToastUtils.showToast(this, error);
                }
                if(list!=null){
                    if(isOnRefresh){
                        assumeList.clear();
                    }
                    if(list.size()!=0){
                        // Example: a page whose first item reports 4 total pages keeps pull-up
                        // available. An empty page sets pagerCount to 1 and allows only pull-down.
                        pagerCount = list.get(0).getPagetTotal();
                        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                    }else {
                        pagerCount=1;
                        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                    assumeList.addAll(list);
                }
                initAdapter();
                // The result of completeNetWork decides whether the next list reply replaces
                // assumeList or appends to it.
                if(ReFreshAndLoadMore.completeNetWork(mPullRefreshListView,pN,pagerCount)){
                    isOnRefresh = true;
                }else {
                    isOnRefresh = false;
                }
            }else {
                try {
                    // A like request's type is TWO plus its row, so the reply updates the row that
                    // was tapped for it, whatever was tapped since.
                    int row = type - TWO;
                    // Only a reply for which JsonSameModel.update returns 1 flips the row. A liked
                    // post with 10 likes becomes unliked with 9, and an unliked post with 9
                    // becomes liked with 10.
                    if(type >= TWO&&JsonSameModel.update(this,response)==1){
                        boolean isZan = assumeList.get(row).getPublishMan().getIsZan();
                        int zanNumber = assumeList.get(row).getPublishMan().getZanNumber();
                        if(isZan){
                            assumeList.get(row).getPublishMan().setIsZan(false);
                            zanNumber--;
                        }else {
                            assumeList.get(row).getPublishMan().setIsZan(true);
                            zanNumber++;
                        }
                        assumeList.get(row).getPublishMan().setZanNumber(zanNumber);
                        assumeYouLikeAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }else {
            // A failed load-more puts its page back, so the next pull-up asks for it again.
            if(type == ZERO&&!isOnRefresh){
                pN--;
            }
            // A failed request, whether for the list or a like, still ends the pull-to-refresh
            // state through completeNetWork.
            if(ReFreshAndLoadMore.completeNetWork(mPullRefreshListView,pN,pagerCount)){
                isOnRefresh = true;
            }else {
                isOnRefresh = false;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.image_back:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The details result carries the like state back for the row last opened through
        // zanPosition.
        if(requestCode==Constant.H_245&&resultCode==Constant.H_246){
            // A zanCount that is empty or the text "null" leaves the row unchanged; any other
            // value must parse as an int.
            if(assumeList!=null&&data!=null){
                boolean isZan = data.getBooleanExtra("isZan",false);
                String zanCount = data.getStringExtra("zanCount");
                if(!TextUtils.isEmpty(zanCount)&&!zanCount.equals("null")){
                    assumeList.get(zanPosition).getPublishMan().setIsZan(isZan);
                    assumeList.get(zanPosition).getPublishMan().setZanNumber(Integer.parseInt(zanCount));
                    assumeYouLikeAdapter.notifyDataSetChanged();
                }
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
