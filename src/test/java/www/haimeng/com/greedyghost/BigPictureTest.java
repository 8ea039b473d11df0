/*
 * Robolectric tests for the full-screen picture viewer cover opening it from a post, the
 * "page/total" title while swiping, and deleting a local picture. Deleting finishes the viewer
 * with DELETE_PIC and a position in the result intent. Pictures are either media URLs on the local
 * server or PNG files written into the app cache. Tests either tap into the viewer from
 * DetailsActivity or start it directly with the extras it reads.
 */
package www.haimeng.com.greedyghost;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import www.haimeng.com.greedyghost.ui.bigpicture.BigPictureActivity;
import www.haimeng.com.greedyghost.ui.details.DetailsActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BigPictureTest {
    private server.Server server;

    @Before
    public void setUp() {
        server = Phone.startServer();
    }

    private static String title(Phone p) {
        return ((TextView) p.view("text_title")).getText().toString();
    }

    private static String png(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return "file://" + f.getPath();
    }

    private static Intent viewer(List<String> urls, int position, int personalPosition) {
        // Launch intent carrying the URL list, the page to open, the position in the caller's
        // list, and the showBigPic and deleted flags.
        return new Intent(RuntimeEnvironment.getApplication(), BigPictureActivity.class)
                .putExtra("imageListUrl", new ArrayList<>(urls)).putExtra("position", position)
                .putExtra("personal_position", personalPosition).putExtra("showBigPic", 1).putExtra("deleted", true);
    }

    @Test
    public void tappingAPictureOpensZoomablePagesToSwipeThrough() {
        Phone p = new Phone().start(new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class).putExtra("id", 1));
        // Tapping the second picture of post 1 opens the viewer on page 2 of 3.
        p.tap("relative_web#2");
        assertTrue(p.front() instanceof BigPictureActivity);
        assertEquals("2/3", title(p));
        SubsamplingScaleImageView page = p.view("image_show");
        assertTrue(page.hasImage());
        // A swipe with true moves forward; each page has its own image view, and a forward swipe
        // on the last page stays on 3/3.
        assertEquals("3/3", title(p.swipe("viewPager_main", true)));
        assertNotSame(page, p.view("image_show"));
        assertEquals("3/3", title(p.swipe("viewPager_main", true)));
        assertEquals("1/3", title(p.swipe("viewPager_main", false).swipe("viewPager_main", false)));
        // Server pictures get no delete handle.
        assertTrue(p.findAll("image_handle").isEmpty());
        p.tap("image_back");
        assertTrue(p.front() instanceof DetailsActivity);
    }

    @Test
    public void deletingALocalPictureReturnsThePagePosition() throws Exception {
        // Page 1 is a server picture and pages 2 and 3 are local files; opening at index 2 shows
        // 3/3.
        ArrayList<String> urls = new ArrayList<>(List.of(server.baseUrl() + "media/pic-1-0.png", png("a"), png("b")));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BigPictureActivity.class)
                .putExtra("imageListUrl", urls).putExtra("position", 2).putExtra("personal_position", 0)
                .putExtra("showBigPic", 1).putExtra("deleted", true);
        Phone p = new Phone().start(intent);
        Activity viewer = p.front();
        assertEquals("3/3", title(p));
        p.swipe("viewPager_main", false).swipe("viewPager_main", false);
        assertEquals("1/3", title(p));
        assertTrue(p.findAll("image_handle").isEmpty());
        // Cancelling the delete dialog keeps the viewer open.
        p.swipe("viewPager_main", true).tap("image_handle").tap("alert_dialog_negative");
        assertSame(viewer, p.front());
        p.tap("image_handle").tap("alert_dialog_positive");
        assertNull(p.front());
        assertEquals(BigPictureActivity.DELETE_PIC, shadowOf(viewer).getResultCode());
        // The result holds the index of the deleted page in the list, here 1, the second picture.
        assertEquals(1, shadowOf(viewer).getResultIntent().getIntExtra("position", -1));
    }

    @Test
    public void deletingTheOpeningPageReturnsItsPositionInTheCallersList() throws Exception {
        // Position 3 lies beyond this two-item list, yet the viewer opens on 1/2, and deleting
        // returns the caller's personal_position 3 instead of a page index.
        Phone p = new Phone().start(viewer(List.of(png("a"), png("b")), 3, 3));
        Activity viewer = p.front();
        assertEquals("1/2", title(p));
        p.tap("image_handle").tap("alert_dialog_positive");
        assertEquals(BigPictureActivity.DELETE_PIC, shadowOf(viewer).getResultCode());
        assertEquals(3, shadowOf(viewer).getResultIntent().getIntExtra("position", -1));
    }

    @Test
    public void httpsPicturesAndAnEmptyListOfferNoDelete() throws Exception {
        Phone p = new Phone().start(viewer(List.of("https://127.0.0.1:1/pic.png", png("a")), 0, 0));
        assertTrue(p.findAll("image_handle").isEmpty());
        // The https picture on page 1 has no delete handle, while the local file on page 2 has
        // one.
        assertEquals(1, p.swipe("viewPager_main", true).findAll("image_handle").size());
        assertTrue(p.swipe("viewPager_main", false).findAll("image_handle").isEmpty());
        // An empty list still opens the viewer, with no delete handle.
        p = new Phone().start(viewer(List.of(), 0, 0));
        assertTrue(p.front() instanceof BigPictureActivity);
        assertTrue(p.findAll("image_handle").isEmpty());
    }
}
