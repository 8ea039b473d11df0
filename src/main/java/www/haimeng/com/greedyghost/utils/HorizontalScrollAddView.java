/*
 * Fills a horizontal brand strip with one image tile per Brand; tapping a tile opens that brand's
 * page.
 */
package www.haimeng.com.greedyghost.utils;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import www.haimeng.com.greedyghost.R;
import www.haimeng.com.greedyghost.autolayout.AutoLinearLayout;
import www.haimeng.com.greedyghost.imageloaderoptions.SetDisplayImageOptions;
import www.haimeng.com.greedyghost.intent.IntentToActivity;
import www.haimeng.com.greedyghost.model.Brand;

/**
 * 首页“推荐品牌”横向条：每个品牌一张图片，点击进入品牌页。
 */
public class HorizontalScrollAddView {

    /**
     * 清空容器和 views，再按 brands 逐个添加 ImageView。
     * 每项宽度取屏幕宽度的 46/75，使 GreedyghostFragment 滚动 screenWidth*21/50 后第二项正好居中。
     */
    public static void addTaskView(final Activity activity, AutoLinearLayout container, List<ImageView> views, List<Brand> brands) {
        // Clearing both first lets the method run again on refresh without duplicating tiles, and
        // keeps views in the same order as brands.
        container.removeAllViews();
        views.clear();
        int screenWidth = UnitTransformUtil.screenWidth(activity);
        // Uses integer arithmetic. A 1080 px screen gives 1080*46/75 = 662 px per tile and a
        // height of 331 px, a 2:1 box.
        int width = screenWidth * 46 / 75;
        int height = width / 2;
        int padding = UnitTransformUtil.dip2px(activity, 4);
        // Built once and shared by all tiles; pictures_no is shown while loading, for an empty
        // address and on failure.
        DisplayImageOptions options = SetDisplayImageOptions.getDisplayImageOptions(R.drawable.pictures_no);
        for (final Brand brand : brands) {
            ImageView imageView = new ImageView(activity);
            // Every tile gets the same id, so findViewById on the container returns only the first
            // tile.
            imageView.setId(R.id.image_recommend_brand);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setPadding(padding, padding, padding, padding);
            imageView.setLayoutParams(new AutoLinearLayout.LayoutParams(width, height));
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // brand is final, so each listener keeps its own item and passes that brand's
                    // code.
                    IntentToActivity.intentToBrandsActivity(activity, brand.getCode());
                }
            });
            ImageLoader.getInstance().displayImage(brand.getImgUrl(), imageView, options);
            container.addView(imageView);
            views.add(imageView);
        }
    }
}
