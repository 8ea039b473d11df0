/*
 * Fills grid cells with Brand images, using a tag-held ViewHolder to reuse cells. A list of
 * exactly ten items has its last image loaded with separate options built around the more_brands
 * drawable. A top divider line is shown only on positions below five.
 */
package www.haimeng.com.greedyghost.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import www.haimeng.com.greedyghost.R;
import www.haimeng.com.greedyghost.autolayout.utils.AutoUtils;
import www.haimeng.com.greedyghost.imageloaderoptions.SetDisplayImageOptions;
import www.haimeng.com.greedyghost.model.Brand;

public class FirstPagerGridViewAdapter extends BaseAdapter{

    private Context context;
    private List<Brand> data;
    private DisplayImageOptions options,moreOptions;
    private ViewHolder viewHolder;

    public FirstPagerGridViewAdapter(Context context, List<Brand> data){
        this.context=context;
        this.data=data;
        // options receive 0 instead of a drawable resource, while moreOptions receive more_brands.
        // The choice between them is made in getView.
        options = SetDisplayImageOptions.getDisplayImageOptions(0);
        moreOptions = SetDisplayImageOptions.getDisplayImageOptions(R.drawable.more_brands);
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.first_pager_grid_view_item, parent, false);
            // Cell views are looked up once per inflation and then reused from the holder.
            viewHolder.myImageView_show = (ImageView) convertView.findViewById(R.id.myImageView_show);
            viewHolder.line_top = convertView.findViewById(R.id.line_top);
            viewHolder.line_bottom = convertView.findViewById(R.id.line_bottom);
            convertView.setTag(viewHolder);
            AutoUtils.autoSize(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The special options apply only when the list holds exactly ten items and this is index
        // 9. With ten items the tenth uses moreOptions; with nine or eleven items every cell uses
        // options.
        if(position==9&&getCount()==10){
            //添加更多
            ImageLoader.getInstance().displayImage(getItem(position).getImgUrl(), viewHolder.myImageView_show, moreOptions);
        }else {
            //加载图标
            ImageLoader.getInstance().displayImage(getItem(position).getImgUrl(), viewHolder.myImageView_show, options);
        }

        // Positions 0 to 4 keep the top line and positions 5 and above hide it. Both branches run,
        // so recycled cells are reset.
        if(position >= 5){
            //不可见
            viewHolder.line_top.setVisibility(View.GONE);
        }else {
            //可见
            viewHolder.line_top.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    class ViewHolder {
        ImageView myImageView_show;
        /**
         * line_bottom is looked up and cached, but getView never changes it.
         */
        View line_top,line_bottom;
    }
}
