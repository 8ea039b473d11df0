/*
 * Binds a caller-owned list of Pic entries to a grid, one cell per entry, and recycles each cell's
 * two child views through a ViewHolder kept as the view tag. For every cell, getView shows either
 * an add prompt (empty URL) or an image loaded through the global ImageLoader, so that loader must
 * be initialised before the grid is drawn. The list is read live on each call, so the owner
 * changes it and then asks the adapter to redraw.
 */
package www.haimeng.com.greedyghost.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import www.haimeng.com.greedyghost.R;
import www.haimeng.com.greedyghost.imageloaderoptions.SetDisplayImageOptions;
import www.haimeng.com.greedyghost.model.Pic;

/**
 * 发布页的图片格子：每个 Pic 一格；地址为空的一格是“添加资料”，其余显示图片 (通常是 file:// 本地图)。
 * 使用调用方的列表，不复制。本地图片可能在同一路径被重写，所以不缓存。
 */
public class ImgInforAdapter extends BaseAdapter {

    private Context context;
    private List<Pic> data;
    private DisplayImageOptions options;

    public ImgInforAdapter(Context context, List<Pic> data) {
        this.context = context;
        this.data = data;
        // The options are built once and shared by every cell of this adapter.
        options = SetDisplayImageOptions.getUnCacheDisplayImageOptions(R.drawable.blank_img_bg);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Pic getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // The row is inflated against parent for its layout params but not attached (false),
            // because the grid attaches it itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.img_infor_item, parent, false);
            viewHolder.image_show = (ImageView) convertView.findViewById(R.id.image_img_infor);
            viewHolder.text_add = (TextView) convertView.findViewById(R.id.text_img_infor_add);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Pic pic = getItem(position);
        // Both branches set the visibility of both views, because a recycled cell may arrive in
        // either state; a cell that showed an image and is now reused for the add entry must hide
        // the image and show the text.
        if (TextUtils.isEmpty(pic.getUrl())) {
            // 添加资料
            ImageLoader.getInstance().cancelDisplayTask(viewHolder.image_show);
            // The pending load for this recycled ImageView is cancelled just above and its old
            // bitmap is cleared here, so an image from an earlier position cannot appear behind
            // the add text.
            viewHolder.image_show.setImageDrawable(null);
            viewHolder.image_show.setVisibility(View.GONE);
            viewHolder.text_add.setVisibility(View.VISIBLE);
        } else {
            viewHolder.text_add.setVisibility(View.GONE);
            viewHolder.image_show.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(pic.getUrl(), viewHolder.image_show, options);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView image_show;
        TextView text_add;
    }
}
