/*
 * Builds Universal-Image-Loader display options in two variants, cached and uncached. Both come
 * from one shared builder that applies EXIF orientation and the optional placeholder, and each
 * call returns a new options object.
 */
package www.haimeng.com.greedyghost.imageloaderoptions;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Universal-Image-Loader 的显示参数。placeholderRes 同时用于加载中、空地址和加载失败，0 表示不显示占位图。
 */
public class SetDisplayImageOptions {

    /**
     * 带内存和磁盘缓存
     */
    public static DisplayImageOptions getDisplayImageOptions(int placeholderRes) {
        return builder(placeholderRes)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    /**
     * 不缓存：用于同一路径会被重写的本地预览图
     */
    public static DisplayImageOptions getUnCacheDisplayImageOptions(int placeholderRes) {
        return builder(placeholderRes)
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .build();
    }

    private static DisplayImageOptions.Builder builder(int placeholderRes) {
        // considerExifParams makes the loader rotate decoded images by their EXIF orientation tag,
        // so a photo stored sideways shows upright.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .considerExifParams(true);
        // With 0, no placeholder drawable is set for loading, an empty address or failure;
        // WelcomeActivity passes 0.
        if (placeholderRes != 0) {
            builder.showImageOnLoading(placeholderRes)
                    .showImageForEmptyUri(placeholderRes)
                    .showImageOnFail(placeholderRes);
        }
        return builder;
    }
}
