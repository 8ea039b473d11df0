/*
 * Binds a list of Assume items to list rows, each showing a square photo, the publisher's avatar,
 * name and signature, a like icon with a count, a level icon and a video badge. getView reuses a
 * recycled row through the ViewHolder kept in its tag, or inflates a new one, and then rebinds
 * every view from the item at that position. A tap on the like area first marks the item as not
 * pressable, then passes the position to the registered OnZanClickListener and refreshes the list.
 * A tap on the avatar area opens the publisher's profile, so the adapter's context must be an
 * Activity.
 */
package www.haimeng.com.greedyghost.adapter;

import android.app.Activity;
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
import www.haimeng.com.greedyghost.autolayout.AutoLinearLayout;
import www.haimeng.com.greedyghost.autolayout.AutoRelativeLayout;
import www.haimeng.com.greedyghost.autolayout.utils.AutoUtils;
import www.haimeng.com.greedyghost.imageloaderoptions.SetDisplayImageOptions;
import www.haimeng.com.greedyghost.intent.IntentToActivity;
import www.haimeng.com.greedyghost.model.Assume;
import www.haimeng.com.greedyghost.utils.UnitTransformUtil;
import www.haimeng.com.greedyghost.widget.RoundImageView;

/**
 * 说明：你可能喜欢的适配器
 */
public class AssumeYouLikeAdapter extends BaseAdapter{

    private Context context;
    private List<Assume> data;
    /**
     * options are built around the pictures_no drawable and used for the main photo; userOptions
     * are built around the header drawable and used for avatars.
     */
    private DisplayImageOptions options,userOptions;
    /**
     * Overwritten on every getView call, so it only holds the holder of the row bound most
     * recently.
     */
    private ViewHolder viewHolder;
    /**
     * Screen width from UnitTransformUtil, read once in the constructor and used as both width and
     * height of each photo container.
     */
    private int width = 0;

    public AssumeYouLikeAdapter(Context context, List<Assume> data){
        this.context=context;
        // The list is kept by reference, so items the caller adds or changes appear after
        // notifyDataSetChanged.
        this.data=data;
        options = SetDisplayImageOptions.getDisplayImageOptions(R.drawable.pictures_no);
        userOptions = SetDisplayImageOptions.getDisplayImageOptions(R.drawable.header);
        width = UnitTransformUtil.screenWidth(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Assume getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when items are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        viewHolder = null;
        // A null convertView means there is no recycled row, so the layout is inflated and its
        // child views are looked up once.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.assume_you_like_item, parent, false);
            viewHolder.relative_layout = (AutoRelativeLayout) convertView.findViewById(R.id.relative_layout);
            viewHolder.image_show = (ImageView) convertView.findViewById(R.id.image_show);
            viewHolder.image_publish_man_icon = (RoundImageView) convertView.findViewById(R.id.image_publish_man_icon);
            viewHolder.image_video_player = (ImageView) convertView.findViewById(R.id.image_video_player);
            viewHolder.text_publish_man_name = (TextView) convertView.findViewById(R.id.text_publish_man_name);
            viewHolder.text_personal_sign = (TextView) convertView.findViewById(R.id.text_personal_sign);
            viewHolder.linear_zan = (AutoLinearLayout) convertView.findViewById(R.id.linear_zan);
            viewHolder.image_zan = (ImageView) convertView.findViewById(R.id.image_zan);
            viewHolder.image_level = (ImageView) convertView.findViewById(R.id.image_level);
            viewHolder.text_zan_number = (TextView) convertView.findViewById(R.id.text_zan_number);
            viewHolder.relative_publish_man_icon = (AutoRelativeLayout) convertView.findViewById(R.id.relative_publish_man_icon);
            // The holder goes into the tag so that a recycled row can skip every findViewById
            // call.
            convertView.setTag(viewHolder);
            // Applied only to freshly inflated rows, so a recycled row is not processed a second
            // time.
            AutoUtils.autoSize(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Both sides get the screen width, so on a 1080-wide screen the container and the photo
        // become 1080 by 1080. The photo receives the same LayoutParams object as its container.
        AutoRelativeLayout.LayoutParams p = (AutoRelativeLayout.LayoutParams) viewHolder.relative_layout.getLayoutParams();
        p.height = width;
        p.width = width;
        viewHolder.relative_layout.setLayoutParams(p);
        viewHolder.image_show.setLayoutParams(p);

        //加载照片
        ImageLoader.getInstance().displayImage(getItem(position).getImageUrl(),viewHolder.image_show, options);
        //加载用户图标
        ImageLoader.getInstance().displayImage(getItem(position).getPublishMan().getIconUrl(),viewHolder.image_publish_man_icon, userOptions);

        viewHolder.text_publish_man_name.setText(getItem(position).getPublishMan().getName());

        // The level icon is hidden when the name type is empty, null, or the literal text "null".
        // Any other value shows it.
        if (TextUtils.isEmpty(getItem(position).getPublishMan().getNameType()) || getItem(position).getPublishMan().getNameType().equals("null")){
            //不可见
            viewHolder.image_level.setVisibility(View.GONE);
        }else {
            //可见
            viewHolder.image_level.setVisibility(View.VISIBLE);
        }

        viewHolder.text_personal_sign.setText(getItem(position).getPublishMan().getSingalTag());

        // The icon is set on every bind in both branches, because a recycled row still carries the
        // previous item's icon.
        if(getItem(position).getPublishMan().getIsZan()){
            viewHolder.image_zan.setImageResource(R.drawable.zan_icon);
        }else {
            viewHolder.image_zan.setImageResource(R.drawable.un_zan_icon);
        }
        // Appending "" turns the number into text, so setText treats it as characters and not as a
        // string resource id.
        viewHolder.text_zan_number.setText(getItem(position).getPublishMan().getZanNumber()+"");
        // The tag carries the current position, so the shared click handler reads the right item
        // even after the row has been recycled.
        viewHolder.linear_zan.setTag(position);

        viewHolder.linear_zan.setClickable(true);
        //点赞监听
        if(data.get(position).isCanPressed()){
            viewHolder.linear_zan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This position shadows the outer one and is taken from the tag at click time.
                    int position = (Integer) v.getTag();
                    // The item is marked before the callback runs, so the refresh rebinds this row
                    // without a handler and further taps do nothing until the flag is set again.
                    // The listener must already be registered.
                    data.get(position).setCanPressed(false);
                    onZanClickListener.onZanClickListener(position);
                    notifyDataSetChanged();//更新数据
                }
            });
        }else {
            viewHolder.linear_zan.setOnClickListener(null);
        }

        //跳转到个人资料
        viewHolder.relative_publish_man_icon.setTag(position);
        viewHolder.relative_publish_man_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag();
                // The context is cast to Activity to start the profile screen, and the publisher's
                // code identifies the profile.
                IntentToActivity.intentToOtherPersonalInfoActivity((Activity) context, getItem(position).getPublishMan().getCode());
            }
        });

        //是否为视频
        if(getItem(position).getType().equals("video")){
            //可见
            viewHolder.image_video_player.setVisibility(View.VISIBLE);
            // The type must be non-null because equals is called on it. Only "video" shows the
            // badge; any other type hides it.
            viewHolder.image_video_player.setImageResource(R.drawable.video_player);
        }else {
            //不可见
            viewHolder.image_video_player.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Holds the child views of one row, so rebinding touches the cached references only.
     */
    class ViewHolder {
        AutoRelativeLayout relative_layout;
        ImageView image_show;
        RoundImageView image_publish_man_icon;
        TextView text_publish_man_name;
        TextView text_personal_sign;
        AutoLinearLayout linear_zan;
        ImageView image_zan;
        ImageView image_level;
        ImageView image_video_player;
        TextView text_zan_number;
        AutoRelativeLayout relative_publish_man_icon;
    }

    public interface OnZanClickListener{
        void onZanClickListener(int position);
    }

    /**
     * Stays null until setOnZanClickListenerInterface is called. Owners may also assign it
     * directly because it is public.
     */
    public OnZanClickListener onZanClickListener = null;
    //点赞监听接口
    public void setOnZanClickListenerInterface(OnZanClickListener onZanClickListener){
        this.onZanClickListener = onZanClickListener;
    }

}
