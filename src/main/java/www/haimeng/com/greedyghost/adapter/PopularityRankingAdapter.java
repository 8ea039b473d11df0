/*
 * Shows ranked items with an image, a rank badge chosen by position, and a video badge. getView
 * reuses rows through a tag-held ViewHolder, loads each image through the shared ImageLoader, and
 * picks the top1 or top2 badge for the first two positions and top3 for every later one.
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
import www.haimeng.com.greedyghost.model.PopularityRanking;

/**
 * 说明：人气排行
 */
public class PopularityRankingAdapter extends BaseAdapter{

    private Context context;
    private List<PopularityRanking> data;
    /**
     * Built around the pictures_no drawable and used for every ranked image.
     */
    private DisplayImageOptions options;
    private ViewHolder viewHolder;

    public PopularityRankingAdapter(Context context, List<PopularityRanking> data){
        this.context=context;
        this.data=data;
        options = SetDisplayImageOptions.getDisplayImageOptions(R.drawable.pictures_no);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public PopularityRanking getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Cleared and then assigned in the inflate-or-reuse branch below.
        viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.popularity_ranking_item, parent, false);
            viewHolder.image_show = (ImageView) convertView.findViewById(R.id.image_show);
            viewHolder.image_ranking = (ImageView) convertView.findViewById(R.id.image_ranking);
            viewHolder.image_video_player = (ImageView) convertView.findViewById(R.id.image_video_player);
            convertView.setTag(viewHolder);
            // Applied only once, when a row is first inflated.
            AutoUtils.autoSize(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        //加载照片
        ImageLoader.getInstance().displayImage(getItem(position).getImgUrl(),viewHolder.image_show, options);

        //加载排行图片
        if(position == 0){
            // Position 0 gets top1 and position 1 gets top2. Every later position falls into the
            // last branch, so position 2 and position 7 alike get top3.
            viewHolder.image_ranking.setImageResource(R.drawable.top1);
        }else if(position == 1){
            viewHolder.image_ranking.setImageResource(R.drawable.top2);
        }else {
            viewHolder.image_ranking.setImageResource(R.drawable.top3);
        }

        //是否为视频
        if(getItem(position).getType().equals("video")){
            //可见
            viewHolder.image_video_player.setVisibility(View.VISIBLE);
            // The type must be non-null, since equals is called on it. Only "video" shows the
            // badge; other types hide it, which also resets recycled rows.
            viewHolder.image_video_player.setImageResource(R.drawable.video_player);
        }else {
            //不可见
            viewHolder.image_video_player.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Caches the three image views of one row so rebinding does no lookups.
     */
    class ViewHolder {
        ImageView image_show;
        ImageView image_ranking;
        ImageView image_video_player;
    }
}
