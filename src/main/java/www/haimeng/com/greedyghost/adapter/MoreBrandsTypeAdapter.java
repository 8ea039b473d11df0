/*
 * Renders a list of Brand entries as grid cells, each with the brand image loaded through the
 * global ImageLoader and the brand name. The entry whose check flag is set gets a highlight
 * background and text colour. Selection is read from each Brand on every getView, so the caller
 * changes the flags in its list and then has the adapter redraw. Cells are recycled through a
 * ViewHolder kept as the view tag.
 */
package www.haimeng.com.greedyghost.adapter;

import android.content.Context;
import android.graphics.Color;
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
import www.haimeng.com.greedyghost.model.Brand;

/**
 * 更多分类：每格一个分类图片和名称，选中的一项用红色边框和红色文字标出。
 */
public class MoreBrandsTypeAdapter extends BaseAdapter {

    /**
     * The colours are parsed once when the class loads, not on every bind.
     */
    private static final int CHECKED_COLOR = Color.parseColor("#FB331F");
    private static final int NORMAL_COLOR = Color.parseColor("#000000");

    private Context context;
    private List<Brand> data;
    private DisplayImageOptions options;

    public MoreBrandsTypeAdapter(Context context, List<Brand> data) {
        this.context = context;
        this.data = data;
        // One options object is built per adapter and reused for every image load.
        options = SetDisplayImageOptions.getDisplayImageOptions(R.drawable.pictures_no);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Brand getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids are tied to order, not to a brand.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.more_brands_type_item, parent, false);
            viewHolder.image_show = (ImageView) convertView.findViewById(R.id.image_more_brands_type);
            viewHolder.text_name = (TextView) convertView.findViewById(R.id.text_more_brands_type_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Brand brand = getItem(position);
        // The load runs on every bind, recycled cells included, so the ImageView is always pointed
        // at the current brand's URL.
        ImageLoader.getInstance().displayImage(brand.getImgUrl(), viewHolder.image_show, options);
        viewHolder.text_name.setText(brand.getName());
        // Both branches reset the background and the text colour, since a recycled cell may still
        // carry the checked look of the item it showed before.
        if (brand.isCheck()) {
            convertView.setBackgroundResource(R.drawable.more_brands_type_checked_bg);
            viewHolder.text_name.setTextColor(CHECKED_COLOR);
        } else {
            convertView.setBackgroundColor(Color.TRANSPARENT);
            viewHolder.text_name.setTextColor(NORMAL_COLOR);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView image_show;
        TextView text_name;
    }
}
