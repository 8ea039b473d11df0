/*
 * Checks start-up against the server from Phone.startServer: the splash screen stores an advert
 * URL on that server and hands over to MainActivity, whose list has rows, and layout sizes scale
 * with screen width.
 */
package www.haimeng.com.greedyghost;

import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import www.haimeng.com.greedyghost.ui.MainActivity;
import www.haimeng.com.greedyghost.ui.splash.WelcomeActivity;
import www.haimeng.com.greedyghost.utils.SharedPreferenceUtils;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private server.Server server;

    @Before
    public void setUp() {
        server = Phone.startServer();
    }

    @Test
    public void splashStoresItsAdThenOpensTheHomeTab() {
        Phone p = new Phone().start(WelcomeActivity.class);
        assertTrue(p.front() instanceof WelcomeActivity);
        // The stored advert URL must start with the test server's base URL, so the splash got it
        // from that server.
        assertTrue(SharedPreferenceUtils.getSplashAdv(RuntimeEnvironment.getApplication()).startsWith(server.baseUrl()));
        p.waitMs(2500);
        assertTrue(p.front() instanceof MainActivity);
        assertEquals("贪婪鬼", p.<android.widget.TextView>view("text_greedyghost").getText().toString());
        assertTrue(((ListView) p.view("assume_you_like_listView")).getCount() > 0);
    }

    /** Sizes written in the layouts are for a 360dp wide screen; a twice as wide one doubles them, rows included, once. */
    @Test
    @Config(qualifiers = "w720dp-h1280dp-mdpi")
    public void layoutSizesScaleFromTheDesignWidth() {
        Phone p = new Phone().start(MainActivity.class);
        // At mdpi one dp is one pixel, so these are pixel counts on a 720 px wide screen.
        assertEquals(80, p.view("tab_image_one").getLayoutParams().height);
        assertEquals(360, ((ListView) p.view("my_list_view")).getChildAt(0).getLayoutParams().height);
    }
}
