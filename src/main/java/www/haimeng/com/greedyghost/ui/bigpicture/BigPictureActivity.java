/*
 * Shows a list of image paths or URLs as swipeable full-screen pages and can hand a delete request
 * for the shown image back to the caller. onCreate reads the intent extras, binds the views, sets
 * the title and delete icon, builds one FragmentOfBigPicture per path, and then attaches the
 * adapter and opens the start page. The adapter is created in initView around fragmentArrayList
 * while that list is still empty, so initFragment must fill it before initAdapter sets the adapter
 * on the pager. onPageSelected keeps the title, the delete icon and deletePosition in step with
 * the page shown.
 */
package www.haimeng.com.greedyghost.ui.bigpicture;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import www.haimeng.com.greedyghost.R;
import www.haimeng.com.greedyghost.fragment.FragmentViewPagerAdapter;
import www.haimeng.com.greedyghost.utils.SystemBarTintManager;
import www.haimeng.com.greedyghost.utils.widget.AlertDialog;

public class BigPictureActivity extends FragmentActivity implements View.OnClickListener,ViewPager.OnPageChangeListener{
    private ImageView image_back;
    private TextView text_title;
    private ViewPager viewPager;
    private ArrayList<Fragment> fragmentArrayList = new ArrayList<Fragment>();
    private int position;
    private List<String> list;
    private int singleOrMutil;
    /**
     * Offset between the caller's numbering and page indexes: the page index is position minus
     * personalPosition, and deletePosition is personalPosition plus the page index.
     */
    private int personalPosition;
    private FragmentViewPagerAdapter fragmentViewPagerAdapter;
    private boolean show;
    private ImageView image_handle;
    /**
     * Result code passed to setResult when the user confirms a delete; the "position" extra
     * carries the caller's index of the image.
     */
    public static final int DELETE_PIC = 9;
    private int deletePosition;
    private boolean deleted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_TRANSLUCENT_STATUS exists from KitKat (API 19), so the translucent bar and its tint
        // are applied only from that level.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            //给定一个资源文件ID去填充颜色
            tintManager.setStatusBarTintResource(R.color.zfb331f);
        }
        setContentView(R.layout.activity_memorabilia_picture);
        getData();
        initView();
        operateView();
        initFragment();
        initAdapter();
    }

    /**
     * Sets or clears only the translucent-status bit and leaves the other window flags as they
     * were, then writes the attributes back.
     */
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * Reads every input from the launching intent. getExtras() must be non-null, and
     * "imageListUrl" must hold a List of strings, because later steps call list.size() on it.
     */
    private void getData() {
        Bundle bundle = getIntent().getExtras();
        list = (List<String>)bundle.getSerializable("imageListUrl");
        singleOrMutil = bundle.getInt("showBigPic");
        position = bundle.getInt("position");
        personalPosition = bundle.getInt("personal_position");
        deleted = bundle.getBoolean("deleted");
    }

    private void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        text_title = (TextView) findViewById(R.id.text_title);
        viewPager = (ViewPager) findViewById(R.id.viewPager_main);
        image_handle = (ImageView) findViewById(R.id.image_handle);
        fragmentViewPagerAdapter = new FragmentViewPagerAdapter(getSupportFragmentManager(), fragmentArrayList);
    }

    private void operateView() {
        image_back.setImageResource(R.drawable.btn_back);
        image_back.setVisibility(View.VISIBLE);
        image_back.setOnClickListener(this);
        // A showBigPic value of 0 gives a fixed title with no delete check; any other value
        // decides the delete icon for the start page.
        if(singleOrMutil == 0){
            text_title.setText(getResources().getString(R.string.check_big_pic));
        }else {
            // When the list is empty, showDele(0) shows no delete icon, as there is nothing to delete.
            if(list.size()==0){
                showDele(0);
            }else {
                showDele(position-personalPosition);
            }
        }
        viewPager.setOnPageChangeListener(this);
    }

    /**
     * 是否显示删除图标
     */
    private void showDele(int index) {
        if(deleted && !list.isEmpty()){
            if(!list.get(index).startsWith("http://") && !list.get(index).startsWith("https://")){
                image_handle.setImageResource(R.drawable.btn_clear_text);
                image_handle.setVisibility(View.VISIBLE);
                image_handle.setOnClickListener(this);
            }
        }else {
            image_handle.setVisibility(View.GONE);
        }
    }

    /**
     * Each fragment gets its page index and its path through arguments, which FragmentOfBigPicture
     * reads in onCreate; an empty list gives no pages.
     */
    private void initFragment() {
        int count = list.size();
        for (int i = 0; i < count; i++) {
            FragmentOfBigPicture fragmentOfMemorabiliaPicture = new FragmentOfBigPicture();
            Bundle bundle = new Bundle();
            bundle.putInt("tabIndex", i);
            bundle.putString("image_url",list.get(i));
            fragmentOfMemorabiliaPicture.setArguments(bundle);
            fragmentArrayList.add(fragmentOfMemorabiliaPicture);
        }
    }

    private void initAdapter() {
        viewPager.setAdapter(fragmentViewPagerAdapter);
        // Example: position 5 with personal_position 3 opens page 2 with the title "3/N", and
        // deletePosition becomes 3 + 2 = 5. A position of 0 always opens page 0, whatever
        // personal_position is.
        if(position == 0){
            text_title.setText("1/"+list.size());
            viewPager.setCurrentItem(0);
        }else {
            text_title.setText((position-personalPosition+1)+"/"+list.size());
            viewPager.setCurrentItem(position-personalPosition);
        }
        deletePosition = personalPosition+viewPager.getCurrentItem();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.image_back:
                finish();
                break;
            case R.id.image_handle:
                // Only the positive button acts: it returns DELETE_PIC with the caller's index and
                // closes this screen. The negative listener is empty.
                new AlertDialog(this).builder()
                        .setTitle("删除影像信息").setMsg("是否要删除当前影像信息")
                        .setCancelable(false)
                        .setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }).setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        // deletePosition is set for the opening page in initAdapter and kept in
                        // step by onPageSelected, so it is the caller's index of the page shown.
                        intent.putExtra("position",deletePosition);
                        setResult(DELETE_PIC,intent);
                        finish();
                    }
                }).show();
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Applies the showDele rule again for the new page: a remote http(s) image hides the icon,
        // and a local one shows it and wires its click.
        if(deleted){
            if(list.get(position).startsWith("http://") || list.get(position).startsWith("https://")){
                image_handle.setVisibility(View.GONE);
            }else {
                image_handle.setImageResource(R.drawable.btn_clear_text);
                image_handle.setVisibility(View.VISIBLE);
                image_handle.setOnClickListener(this);
            }
        }else {
            image_handle.setVisibility(View.GONE);
        }
        // Example: moving to page 4 with personal_position 3 gives the title "5/N" and a
        // deletePosition of 7.
        text_title.setText((position+1)+"/"+list.size());
        deletePosition = personalPosition+position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
