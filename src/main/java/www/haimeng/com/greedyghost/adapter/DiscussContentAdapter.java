/*
 * Shows comments as list rows with the author's avatar, name, time, text with emoji, and a like
 * icon with a count. getView reuses rows through a tag-held ViewHolder and rebinds every field
 * from the DiscussContent at that position. A like tap first clears the item's pressable flag,
 * then reports the position to the registered OnZanClickListener and refreshes the list. An avatar
 * tap opens the author's profile, so the context must be an Activity.
 */
package www.haimeng.com.greedyghost.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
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
import www.haimeng.com.greedyghost.autolayout.AutoLinearLayout;
import www.haimeng.com.greedyghost.autolayout.utils.AutoUtils;
import www.haimeng.com.greedyghost.emoji.InputHelper;
import www.haimeng.com.greedyghost.imageloaderoptions.SetDisplayImageOptions;
import www.haimeng.com.greedyghost.intent.IntentToActivity;
import www.haimeng.com.greedyghost.model.DiscussContent;
import www.haimeng.com.greedyghost.utils.UnitTransformUtil;
import www.haimeng.com.greedyghost.widget.RoundImageView;

public class DiscussContentAdapter extends BaseAdapter {

    private Context context;
    private List<DiscussContent> data;
    /**
     * Built around the header drawable and used for comment avatars.
     */
    private DisplayImageOptions userOptions;
    private ViewHolder viewHolder;
    private int width = 0;

    public DiscussContentAdapter(Context context, List<DiscussContent> data){
        this.context=context;
        this.data=data;
        userOptions = SetDisplayImageOptions.getDisplayImageOptions(R.drawable.header);
        width = UnitTransformUtil.screenWidth(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public DiscussContent getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reset before the inflate-or-reuse branch; both branches assign it before any use.
        viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.discuss_content_item, parent, false);
            viewHolder.image_publish_man_icon = (RoundImageView) convertView.findViewById(R.id.image_publish_man_icon);
            viewHolder.text_publish_man_name = (TextView) convertView.findViewById(R.id.text_publish_man_name);
            viewHolder.linear_zan = (AutoLinearLayout) convertView.findViewById(R.id.linear_zan);
            viewHolder.image_zan = (ImageView) convertView.findViewById(R.id.image_zan);
            viewHolder.text_zan_number = (TextView) convertView.findViewById(R.id.text_zan_number);
            viewHolder.text_publish_content = (TextView) convertView.findViewById(R.id.text_publish_content);
            viewHolder.text_publish_time = (TextView) convertView.findViewById(R.id.text_publish_time);
            convertView.setTag(viewHolder);
            AutoUtils.autoSize(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        //加载用户图标
        ImageLoader.getInstance().displayImage(getItem(position).getIconUrl(),viewHolder.image_publish_man_icon, userOptions);

        viewHolder.text_publish_man_name.setText(getItem(position).getName());
        viewHolder.text_publish_time.setText(getItem(position).getTime());

        // The raw content goes through InputHelper.displayEmoji with the app resources, and the
        // returned Spannable, not the plain string, is set on the view.
        Spannable span= InputHelper.displayEmoji(context.getResources(),getItem(position).getContent());
        viewHolder.text_publish_content.setText(span);

        // Both branches set the icon, because recycled rows keep the last image they showed.
        if(getItem(position).isZan()){
            viewHolder.image_zan.setImageResource(R.drawable.zan_icon);
        }else {
            viewHolder.image_zan.setImageResource(R.drawable.un_zan_icon);
        }
        // Appending "" makes the count text instead of a string resource id.
        viewHolder.text_zan_number.setText(getItem(position).getZanNumber()+"");
        // The position is stored in the tag so the click handler finds the item the row currently
        // shows.
        viewHolder.linear_zan.setTag(position);

        viewHolder.linear_zan.setClickable(true);
        //点赞监听
        if(data.get(position).isCanPressed()){
            viewHolder.linear_zan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (Integer) v.getTag();
                    // The flag is cleared before the callback and refresh, so the rebound row has
                    // no handler and repeat taps are ignored. The listener must be set beforehand.
                    data.get(position).setCanPressed(false);
                    onZanClickListener.onZanClickListener(position);
                    notifyDataSetChanged();//更新数据
                }
            });
        }else {
            viewHolder.linear_zan.setOnClickListener(null);
        }

        //跳转到个人资料
        viewHolder.image_publish_man_icon.setTag(position);
        // Here the avatar image itself is the click target, and it reads its position from its own
        // tag.
        viewHolder.image_publish_man_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag();
                // The numeric user id is turned into a String by appending "" before it is passed
                // on.
                IntentToActivity.intentToOtherPersonalInfoActivity((Activity) context, getItem(position).getUserId()+"");
            }
        });

        return convertView;
    }

    class ViewHolder {
        RoundImageView image_publish_man_icon;
        TextView text_publish_man_name;
        AutoLinearLayout linear_zan;
        ImageView image_zan;
        TextView text_zan_number;
        TextView text_publish_content;
        TextView text_publish_time;
    }

    public interface OnZanClickListener{
        void onZanClickListener(int position);
    }

    /**
     * Null until setOnZanClickListenerInterface runs, and public so it can also be assigned
     * directly.
     */
    public OnZanClickListener onZanClickListener = null;
    //点赞监听接口
    public void setOnZanClickListenerInterface(OnZanClickListener onZanClickListener){
        this.onZanClickListener = onZanClickListener;
    }

}
