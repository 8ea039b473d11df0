/*
 * Static helpers for a paged pull-to-refresh list. Refresh and load-more both send a multipart
 * POST through HttpUtilsManager, and the results arrive through that manager's listener rather
 * than as return values. completeNetWork ends the refresh animation and stops load-more once the
 * last page is reached.
 */
package www.haimeng.com.greedyghost.httpUtils;

import android.app.Activity;

import java.io.File;
import java.util.Map;

import library.PullToRefreshBase;

public class ReFreshAndLoadMore {


    /**
     * 网络请求工具方法
     */
    public static void netWork(boolean isShow, HttpUtilsManager httpUtilsManager, int currentSearchType, String url, Map<String, String> maps
    ,Activity activity,File[] files,String[] filenames,String[] originals,String[] filesType) {
            // Every request here is a POST; isShow is forwarded but the manager's behaviour does
            // not depend on it.
            httpUtilsManager.postFileKeyValuePairAsync(isShow, currentSearchType, activity,
                    maps, url, files, filenames, originals,filesType);
    }

    public static boolean onRefresh(Activity context,HttpUtilsManager httpUtilsManager,int currentSearchType,String url,Map<String,String> maps,
                                    boolean isShow,File[] files,String[] filenames,String[] originals,String[] filesType) {
        // Always returns true, even when the manager sends nothing because no network is
        // connected.
        netWork(isShow, httpUtilsManager, currentSearchType, url, maps,context,files,filenames,originals,filesType);
        return true;
    }

    /**
     * 未超过总页数时请求下一页，返回是否发出了请求
     */
    public static boolean loadMore(Activity context,int currentPageNumber,int pageTotalCount,HttpUtilsManager httpUtilsManager,int currentSearchType,
                                   String url,Map<String,String> maps,File[] files,String[] filenames,String[] originals,String[] filesType) {
        // Pages are compared inclusively: page 3 of 3 sends a request and returns true, while page
        // 4 of 3 sends nothing and returns false. The caller must advance currentPageNumber
        // itself.
        if (currentPageNumber <= pageTotalCount){
            netWork(false, httpUtilsManager, currentSearchType, url, maps,context,files,filenames,originals,filesType);
            return true;
        }
        return false;
    }
    /**
     * 结束刷新；已到最后一页时只保留下拉刷新并返回 true
     */
    public static boolean completeNetWork(PullToRefreshBase pullToRefreshView,int currentPageNumber,int pageTotalCount) {
            pullToRefreshView.onRefreshComplete();

            // With page 5 of 5 the view is limited to pull-from-start and true is returned. With
            // page 2 of 5 the mode is left as it was and false is returned. Nothing here sets the
            // mode back, so the caller must restore it before load-more can work again.
            if (currentPageNumber >= pageTotalCount) {
                pullToRefreshView
                        .setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                return true;
            }
            return false;
        }

}
