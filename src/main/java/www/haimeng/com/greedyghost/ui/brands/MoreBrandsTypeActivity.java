/*
 * Shows the full set of brand categories in a grid and opens the chosen category. One request goes
 * to the more-categories endpoint on creation. Each successful reply replaces totalList, and
 * initAdapter then builds or refreshes the adapter on that list. A tap opens BrandsTypeActivity
 * with the item's code and marks only that item as checked. A main-thread Handler also calls
 * initAdapter when it receives message 2, which getfalseData posts after a one-second Timer delay.
 */
package www.haimeng.com.greedyghost.ui.brands;

import www.haimeng.com.greedyghost.Api.Api;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

import www.haimeng.com.greedyghost.Api.JsonSameModel;
import www.haimeng.com.greedyghost.R;
import www.haimeng.com.greedyghost.adapter.MoreBrandsTypeAdapter;
import www.haimeng.com.greedyghost.httpUtils.HttpUtilsManager;
import www.haimeng.com.greedyghost.intent.IntentToActivity;
import www.haimeng.com.greedyghost.model.Brand;
import www.haimeng.com.greedyghost.ui.BaseActivity;
import www.haimeng.com.greedyghost.utils.ShowToastUtils;

/**
 * 品牌分类页面 --> 更多 *
 */
public class MoreBrandsTypeActivity extends BaseActivity implements HttpUtilsManager.OnResultClickListener, View.OnClickListener {

    private HttpUtilsManager httpUtilsManager;
    private int chooseId;
    private ImageView image_back;
    private TextView text_title;
    private GridView grid_view_show;

    /**
     * 适配器
     **/
    private MoreBrandsTypeAdapter moreBrandsTypeAdapter;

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


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init must run before netWork, because it creates httpUtilsManager and registers this
        // activity for results.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_brands_type);
        init();
        initView();
        operateView();
        operateListView();
        netWork();
    }

    /**
     * 模拟加载框展示
     **/
    private void getfalseData() {
        // The TimerTask runs on the Timer's own thread, so it only posts message 2 and leaves the
        // view work to the handler on the main thread. The delay is 1000 ms.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = Message.obtain();
                message.what = 2;
                handler.sendMessage(message);
            }
        }, 1000);

    }


    private void init() {

        error = getResources().getString(R.string.service_error);
        not_list = getResources().getString(R.string.not_more);
        httpUtilsManager = new HttpUtilsManager();
        httpUtilsManager.setOnResultClickInterface(this);
    }

    private void initView() {

        grid_view_show = (GridView) findViewById(R.id.my_gridview_img);
        text_title = (TextView) findViewById(R.id.text_title);
        image_back = (ImageView) findViewById(R.id.image_back);

    }

    private void operateView() {
        image_back.setVisibility(View.VISIBLE);
        image_back.setImageResource(R.drawable.btn_back);
        text_title.setText(getResources().getString(R.string.more_type));
        image_back.setOnClickListener(this);
    }

    /**
     * 操作GridView
     */
    private void operateListView() {

        grid_view_show.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The code of the tapped category is passed on as the id that BrandsTypeActivity
                // reads.
                IntentToActivity.intentToBrandsTypeActivity(MoreBrandsTypeActivity.this, totalList.get(position).getCode());

                // Clearing every flag first keeps at most one category checked, so a second tap
                // moves the mark instead of adding one.
                for (Brand brand : totalList) {
                    brand.setCheck(false);
                }
                totalList.get(position).setCheck(true);
                moreBrandsTypeAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 网络获取
     **/
    private void netWork() {
        // The request carries no parameters; only the endpoint decides what comes back.
        httpUtilsManager.postFileKeyValuePairAsync(true, ZERO, this, null, Api.HTTP_HEADER + Api.MORE, null, null, null, null);
    }

    /**
     * 处理前台显示
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    initAdapter();
                    break;
            }
        }
    };

    private void initAdapter() {


        if (moreBrandsTypeAdapter != null) {
            moreBrandsTypeAdapter.notifyDataSetChanged();
        } else {
            setAdapter();
        }


    }

    private void setAdapter() {

        moreBrandsTypeAdapter = new MoreBrandsTypeAdapter(MoreBrandsTypeActivity.this, totalList);
        grid_view_show.setAdapter(moreBrandsTypeAdapter);
    }

    @Override
    public void onItemResultClick(int type, boolean isSuccess, String response) {

        // A failed request changes nothing here: no message is shown and the grid keeps its
        // current content.
        if (isSuccess) {

            List<Brand> list = null;
            try {
                list = JsonSameModel.moreBrand(response);
            } catch (JSONException e) {
                e.printStackTrace();
                ShowToastUtils.showToast(this, error);
            }
            if (list != null) {
                // Each reply replaces the whole list rather than appending. When parsing fails,
                // list is null and the previous items stay on screen.
                totalList.clear();
                totalList.addAll(list);
            }

            initAdapter();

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
