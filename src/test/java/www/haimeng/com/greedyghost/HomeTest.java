/*
 * Robolectric tests that drive the main screen's three tabs (the home page, hot MV and free show)
 * through Phone against a local HTTP server, plus direct checks of the paging helpers and the
 * post-list parser. setUp starts the server before every test. A test that stops it to make a
 * request fail must store the next startServer result back in the field, because blankServer and
 * later stops use that field. Rows, like icons and counts, and the "id" extra of the opened screen
 * are read straight from the views and intents.
 */
package www.haimeng.com.greedyghost;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import library.PullToRefreshBase;
import library.PullToRefreshListView;
import www.haimeng.com.greedyghost.Api.JsonSameModel;
import www.haimeng.com.greedyghost.httpUtils.HttpUtilsManager;
import www.haimeng.com.greedyghost.httpUtils.ReFreshAndLoadMore;
import www.haimeng.com.greedyghost.model.Assume;
import www.haimeng.com.greedyghost.ui.MainActivity;
import www.haimeng.com.greedyghost.ui.brands.BrandsActivity;
import www.haimeng.com.greedyghost.ui.details.DetailsActivity;
import www.haimeng.com.greedyghost.ui.loginandregister.LoginActivity;
import www.haimeng.com.greedyghost.utils.SharedPreferenceUtils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Holds the instance that is currently running; tests replace it whenever they restart the
     * server mid-test.
     */
    private server.Server server;

    @Before
    public void setUp() {
        // startServer reuses the previous server's port, so the URL the app was pointed at keeps
        // working from test to test.
        server = Phone.startServer();
    }

    /**
     * Counts adapter items, and header rows are among them; that is why the hot MV and free show
     * checks subtract 1 for their single header.
     */
    private static int rows(View v) {
        return Phone.list(v).getAdapter().getCount();
    }

    /**
     * Reads the resource id the ImageView's drawable was built from, through its Robolectric
     * shadow, so it can be compared with R.drawable constants.
     */
    private static int res(View image) {
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    /**
     * The front screen's "id" extra, or -1 when it has none; it identifies the post or brand that
     * was opened.
     */
    private static int opened(Phone p) {
        return p.front().getIntent().getIntExtra("id", -1);
    }

    /** Pulls the home tab's scroll view from its top (down) or, as after a fling, from its bottom (up). */
    private static void pull(Phone p, boolean down) {
        // The refreshable ScrollView is scrolled to the edge the pull starts from: the top for a
        // pull-down refresh, the bottom of its single child for a pull-up load.
        ScrollView sv = ((PullToRefreshBase<ScrollView>) p.view("scrollView_greedyghost")).getRefreshableView();
        sv.scrollTo(0, down ? 0 : sv.getChildAt(0).getHeight());
        p.pull("scrollView_greedyghost", down);
    }

    @Test
    public void greedyghostTabShowsBlocksPagesAndOpens() throws Exception {
        Phone p = new Phone().start(MainActivity.class);
        assertEquals(3, ((ViewGroup) ((ViewGroup) p.view("loop_view_pager")).getChildAt(1)).getChildCount());
        assertEquals(4, p.findAll("image_recommend_brand").size());
        // hot ranking: posts 1 (picture), 4 and 2 (videos)
        View ranking = p.view("my_list_view");
        // Ranking rows carry the top1 to top3 badges in order, and only row 0 (a picture post)
        // hides the video icon.
        int[] tops = {R.drawable.top1, R.drawable.top2, R.drawable.top3};
        for (int i = 0; i < 3; i++) {
            View row = ((ViewGroup) ranking).getChildAt(i);
            assertEquals(tops[i], res(row.findViewById(R.id.image_ranking)));
            assertEquals(i == 0 ? View.GONE : View.VISIBLE, row.findViewById(R.id.image_video_player).getVisibility());
        }
        // "猜你喜欢": 15 posts in pages of 5; pull-up stops at the last page, pull-down reloads page 1
        View like = p.view("assume_you_like_listView");
        assertEquals(5, rows(like));
        // a load-more that fails on the network asks the same page again at the next pull-up
        server.stop();
        pull(p, false);
        server = Phone.startServer();
        pull(p, false);
        assertEquals(10, rows(like));
        pull(p, false);
        assertEquals(15, rows(like));
        pull(p, false);
        assertEquals(15, rows(like));
        pull(p, true);
        assertEquals(5, rows(like));

        // Swiping left moves the banner on by one; tapping it opens the details of post 2.
        p.swipe("loop_view_pager", true).tap("loop_view_pager");
        assertTrue(p.front() instanceof DetailsActivity);
        assertEquals(2, opened(p));
        // the banner's and the ranking's details results leave "猜你喜欢" alone (post 1: 3 likes, post 2 and 4: 2)
        assertEquals("not liked 3", zan(row(p.back(), "assume_you_like_listView", 0)));
        p.tap("image_recommend_brand#2");
        assertTrue(p.front() instanceof BrandsActivity);
        assertEquals(102, opened(p));
        // Back from the brand screen, ranking row 1 opens post 4, which matches the ranking order
        // 1, 4, 2.
        p.back().item("my_list_view", 1);
        assertEquals(4, opened(p));
        assertEquals("not liked 3", zan(row(p.back(), "assume_you_like_listView", 0)));
        // replies that are no list (here empty bodies) still end the refresh
        HttpServer blank = blankServer();
        pull(p, true);
        blank.stop(0);
        // An empty body cannot be read as a list, yet the refresh indicator must still be switched
        // off.
        assertFalse(((PullToRefreshBase<?>) p.view("scrollView_greedyghost")).isRefreshing());
    }

    /**
     * An AdapterView only holds its laid-out rows as children, so the adapter position is shifted
     * by the first visible position.
     */
    private static View row(Phone p, String list, int n) {
        AdapterView<?> l = Phone.list(p.view(list));
        return l.getChildAt(n - l.getFirstVisiblePosition());
    }

    /**
     * Produces, for example, "liked 2" when the filled icon shows next to a count of 2.
     */
    private static String zan(View row) {
        int icon = res(row.findViewById(R.id.image_zan));
        return (icon == R.drawable.zan_icon ? "liked " : "not liked ")
                + ((TextView) row.findViewById(R.id.text_zan_number)).getText();
    }

    @Test
    public void hotMvTabPagesLikesOpensAndTakesDetailsResult() throws Exception {
        // Saving uid 1 counts as logged in, so like taps are sent instead of opening the login
        // screen.
        SharedPreferenceUtils.saveUid(RuntimeEnvironment.getApplication(), 1);
        Phone p = new Phone().start(MainActivity.class).tap("text_hot_mv");
        ListView list = (ListView) Phone.list(p.view("pull_refresh_list"));
        // With one header row, the first page shows 5 posts.
        assertEquals(1, list.getHeaderViewsCount());
        assertEquals(5, list.getAdapter().getCount() - 1);
        // Selecting the last row puts the list at its end, where a pull-up starts a load-more.
        list.setSelection(list.getCount() - 1);
        // a load-more that fails on the network asks the same page again at the next pull-up
        server.stop();
        p.settle().pull("pull_refresh_list", false);
        server = Phone.startServer();
        p.pull("pull_refresh_list", false);
        // Page 2 adds only two rows (5 to 7). The mode then drops to PULL_FROM_START, which
        // switches pull-up off after the last page.
        assertEquals(7, list.getAdapter().getCount() - 1);
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, ((PullToRefreshBase<?>) p.view("pull_refresh_list")).getMode());
        list.setSelection(0);
        p.settle();
        // row 1 is post 4, liked by user 1 and 2
        assertEquals("liked 2", zan(row(p, "pull_refresh_list", 1)));
        // The first visible linear_zan belongs to row 1, post 4; tapping it removes user 1's like
        // (2 to 1). Liking again on the details screen and going back restores "liked 2" through
        // the returned result.
        p.tap("linear_zan");
        assertEquals("not liked 1", zan(row(p, "pull_refresh_list", 1)));
        p.item("pull_refresh_list", 1);
        assertEquals(4, opened(p));
        p.tap("linear_zan").tap("image_back");
        assertTrue(p.front() instanceof MainActivity);
        assertEquals("liked 2", zan(row(p, "pull_refresh_list", 1)));
        // a reply that is no list (here an empty body) still ends the refresh
        HttpServer blank = blankServer();
        p.pull("pull_refresh_list", true);
        blank.stop(0);
        assertFalse(((PullToRefreshBase<?>) p.view("pull_refresh_list")).isRefreshing());
    }

    /** Stops the stand-in server and answers every request on its port with an empty body. */
    private HttpServer blankServer() throws Exception {
        server.stop();
        // Binds the same loopback port, so the app's configured base URL now reaches this server.
        HttpServer blank = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), server.port()), 0);
        blank.createContext("/", ex -> {
            ex.getResponseHeaders().set("Connection", "close");
            // A response length of -1 sends no body; "Connection: close" keeps the client from
            // reusing the connection.
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        blank.start();
        return blank;
    }

    @Test
    public void freedomShowTabListsFreeShowsAndOpens() {
        Phone p = new Phone().start(MainActivity.class).tap("text_free_show");
        assertEquals(5, rows(p.view("pull_refresh_list")) - 1);
        // a load-more that fails on the network asks the same page again at the next pull-up
        Phone.list(p.view("pull_refresh_list")).setSelection(5);
        server.stop();
        p.settle().pull("pull_refresh_list", false);
        server = Phone.startServer();
        p.pull("pull_refresh_list", false);
        assertEquals(6, rows(p.view("pull_refresh_list")) - 1);
        p.item("pull_refresh_list", 1);
        assertTrue(p.front() instanceof DetailsActivity);
        assertEquals(15, opened(p));
    }

    @Test
    public void homeScreenSpinLoopEndsWithTheScreen() {
        Phone p = new Phone().start(MainActivity.class);
        // Reads MainActivity's private handler by reflection. Messages with what 2 are queued
        // while the screen runs; after close, neither 2 nor 3 may remain.
        Handler spin = ReflectionHelpers.getField(p.front(), "handler");
        assertTrue(spin.hasMessages(2));
        p.close();
        assertFalse(spin.hasMessages(2) || spin.hasMessages(3));
    }

    @Test
    public void emptyListsShowTheirEmptyState() {
        ((Map<?, ?>) ReflectionHelpers.getField(ReflectionHelpers.getField(server, "store"), "posts")).clear();
        Phone p = new Phone().start(MainActivity.class);
        assertEquals(0, rows(p.view("assume_you_like_listView")));
        assertEquals("暂无热门视频", ((TextView) p.tap("text_hot_mv").view("textView_empty")).getText().toString());
        assertEquals("暂无自由秀内容", ((TextView) p.tap("text_free_show").view("textView_empty")).getText().toString());
    }

    @Test
    public void likeOnHomeNeedsLoginThenSendsTheFlagAndTakesDetailsResult() {
        Phone p = new Phone().start(MainActivity.class);
        // With no uid saved, a like tap leads to LoginActivity.
        p.tap("linear_zan");
        assertTrue(p.front() instanceof LoginActivity);
        p.back();
        SharedPreferenceUtils.saveUid(RuntimeEnvironment.getApplication(), 1);
        // Reloading after login brings row 0 with this user's like flag.
        pull(p, true);
        // row 0 is post 1, liked by users 1, 2 and 3
        assertEquals("liked 3", zan(row(p, "assume_you_like_listView", 0)));
        // Each tap flips the flag and the count (3 to 2 to 3 to 2). The reload after the fourth
        // tap still shows "not liked 2", so every tap reached the server. Liking on the details
        // screen then returns "liked 3" to the list.
        p.tap("linear_zan");
        assertEquals("not liked 2", zan(row(p, "assume_you_like_listView", 0)));
        assertEquals("liked 3", zan(row(p.tap("linear_zan"), "assume_you_like_listView", 0)));
        p.tap("linear_zan");
        pull(p, true);
        assertEquals("not liked 2", zan(row(p, "assume_you_like_listView", 0)));
        p.item("assume_you_like_listView", 0).tap("linear_zan").tap("image_back");
        assertEquals("liked 3", zan(row(p, "assume_you_like_listView", 0)));
    }

    @Test
    public void aLikeReplyArrivingDuringPagingIsStillALikeReply() {
        SharedPreferenceUtils.saveUid(RuntimeEnvironment.getApplication(), 1);
        Phone p = new Phone().start(MainActivity.class);
        // performClick without settle leaves the like reply in flight while the page-2 pull runs;
        // both replies must still be handled as their own kind.
        p.view("linear_zan").performClick();
        pull(p, false);
        assertEquals(10, rows(p.view("assume_you_like_listView")));
        assertEquals("not liked 2", zan(row(p, "assume_you_like_listView", 0)));
    }

    @Test
    public void pagingStopsAtTheLastPage() {
        final List<String> sent = new ArrayList<>();
        // Records each URL instead of sending it.
        HttpUtilsManager http = new HttpUtilsManager() {
            @Override
            public void postFileKeyValuePairAsync(boolean show, int type, android.app.Activity a, Map<String, String> maps,
                                                  String url, java.io.File[] f, String[] n, String[] o, String[] t) {
                sent.add(url);
            }
        };
        // With a last argument of 3, a page argument of 3 is sent and returns true, while 4 sends
        // nothing and returns false; so only "p3" is recorded.
        assertTrue(ReFreshAndLoadMore.loadMore(null, 3, 3, http, 0, "p3", null, null, null, null, null));
        assertFalse(ReFreshAndLoadMore.loadMore(null, 4, 3, http, 0, "p4", null, null, null, null, null));
        assertEquals(List.of("p3"), sent);
        PullToRefreshListView v = new PullToRefreshListView(RuntimeEnvironment.getApplication(), null);
        v.setMode(PullToRefreshBase.Mode.BOTH);
        // Page 2 of 3 returns false and keeps Mode.BOTH; page 3 of 3 returns true and narrows the
        // mode to PULL_FROM_START.
        assertFalse(ReFreshAndLoadMore.completeNetWork(v, 2, 3) || v.getMode() != PullToRefreshBase.Mode.BOTH);
        assertTrue(ReFreshAndLoadMore.completeNetWork(v, 3, 3));
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, v.getMode());
    }

    @Test
    public void assumeReadsPostListItems() throws Exception {
        // Both items reuse this userinfo object; the keys are unquoted and the values
        // single-quoted, which org.json's parser accepts.
        String user = "userinfo:{nickName:'n',IsZan:true,level:'',remark:'',ZanTotal:5,userImg:'',code:'3'}";
        List<Assume> l = JsonSameModel.assume("{isOk:true,total:4,data:[{imgurl:'i',Type:'video',Code:7," + user
                + "},{imgurl:'j',Type:'pic'," + user + "}]}");
        Assume a = l.get(0);
        // The reply's total of 4 is copied into each item. An item without Code reads 0. An isOk
        // of false yields an empty list, and an item missing userinfo throws for the whole page.
        assertEquals(4, a.getPagetTotal());
        assertEquals(7, a.getCode());
        assertEquals(0, l.get(1).getCode());
        assertTrue(a.isCanPressed() && a.getPublishMan().getIsZan());
        assertEquals(5, a.getPublishMan().getZanNumber());
        assertEquals("3", a.getPublishMan().getCode());
        assertTrue(JsonSameModel.assume("{isOk:false,errorMessage:'x'}").isEmpty());
        try {
            JsonSameModel.assume("{isOk:true,data:[{imgurl:'i',Type:'pic',Code:1}]}");
            fail("an item without userinfo drops the page");
        } catch (org.json.JSONException expected) {
        }
    }
}
