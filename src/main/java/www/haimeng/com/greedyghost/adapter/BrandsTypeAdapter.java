/*
 * Shows a list of Brand images in cells half the screen wide, which fits two items per row.
 * getView reuses rows through a tag-held ViewHolder, sets each cell's width, loads the brand image
 * through the shared ImageLoader, and shows a right-hand divider only on even positions.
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
import www.haimeng.com.greedyghost.autolayout.AutoRelativeLayout;
import www.haimeng.com.greedyghost.autolayout.utils.AutoUtils;
import www.haimeng.com.greedyghost.imageloaderoptions.SetDisplayImageOptions;
import www.haimeng.com.greedyghost.model.Brand;
import www.haimeng.com.greedyghost.utils.UnitTransformUtil;

public class BrandsTypeAdapter extends BaseAdapter{

    private Context context;
    private List<Brand> data;
    /**
     * Built around the pictures_no drawable and used for every brand image.
     */
    private DisplayImageOptions options;
    private ViewHolder viewHolder;
    private int width = 0;

    public BrandsTypeAdapter(Context context, List<Brand> data){
        this.context=context;
        this.data=data;
        options = SetDisplayImageOptions.getDisplayImageOptions(R.drawable.pictures_no);
        // Half the screen width; for example, a 1080-wide screen gives 540 per cell.
        width = UnitTransformUtil.screenWidth(context)/2;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.brand_type_item, parent, false);
            viewHolder.image_show = (ImageView) convertView.findViewById(R.id.image_show);
            viewHolder.relative_layout = (AutoRelativeLayout) convertView.findViewById(R.id.relative_layout);
            // A plain View used only as a divider, whose visibility depends on the position.
            viewHolder.view_right = convertView.findViewById(R.id.view_right);
            convertView.setTag(viewHolder);
            // Applied once at inflation; recycled rows keep the result.
            AutoUtils.autoSize(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Only the width is forced. The height stays as the layout defines it.
        AutoRelativeLayout.LayoutParams p = (AutoRelativeLayout.LayoutParams) viewHolder.relative_layout.getLayoutParams();
        p.width = width;
        viewHolder.relative_layout.setLayoutParams(p);
        //加载照片
        ImageLoader.getInstance().displayImage(getItem(position).getImgUrl(),viewHolder.image_show, options);

        // With two cells per row, even positions are the left-hand cells: positions 0 and 2 show
        // the divider, while 1 and 3 hide it. Both branches run so that recycled rows are reset.
        if(position%2==0){
            //可见
            viewHolder.view_right.setVisibility(View.VISIBLE);
        }else {
            //不可见
            viewHolder.view_right.setVisibility(View.GONE);
        }

        return convertView;
    }

    class ViewHolder {
        AutoRelativeLayout relative_layout;
        ImageView image_show;
        View view_right;
    }

}
