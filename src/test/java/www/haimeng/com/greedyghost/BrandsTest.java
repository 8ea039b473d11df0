/*
 * Robolectric tests follow the brand path from the category screen to a category's brand grid,
 * then a brand's post list, then a post's details. They also cover the marking of the checked
 * category, an empty grid, paging after a failed load, and JSON parsing of categories and brands
 * by JsonSameModel. Which category, brand or post a screen shows is read from the id extra it was
 * started with.
 */
package www.haimeng.com.greedyghost;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import www.haimeng.com.greedyghost.Api.JsonSameModel;
import www.haimeng.com.greedyghost.model.Brand;
import www.haimeng.com.greedyghost.ui.brands.BrandsActivity;
import www.haimeng.com.greedyghost.ui.brands.BrandsTypeActivity;
import www.haimeng.com.greedyghost.ui.brands.MoreBrandsTypeActivity;
import www.haimeng.com.greedyghost.ui.details.DetailsActivity;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class BrandsTest {

    @Before
    public void setUp() {
        Phone.startServer();
    }

    private static int opened(Phone p) {
        // Gives -1 when the front activity has no id extra.
        return p.front().getIntent().getIntExtra("id", -1);
    }

    /** The names of the categories shown in red, the mark of the checked one. */
    private static String checked(Phone p) {
        StringBuilder s = new StringBuilder();
        for (View v : p.findAll("text_more_brands_type_name")) {
            TextView t = (TextView) v;
            // 0xFFFB331F is the opaque red of a checked name; all such names are joined, giving an
            // empty string when none is red.
            if (t.getCurrentTextColor() == 0xFFFB331F) s.append(t.getText());
        }
        return s.toString();
    }

    @Test
    public void moreCategoriesLeadToBrandGridAndBrandPosts() {
        Phone p = new Phone().start(MoreBrandsTypeActivity.class);
        assertEquals("美妆", ((TextView) p.view("text_more_brands_type_name")).getText().toString());
        // There are four categories, the first being 美妆; the second item opens category 2.
        assertEquals(4, p.findAll("text_more_brands_type_name").size());
        p.item("my_gridview_img", 1);
        assertTrue(p.front() instanceof BrandsTypeActivity);
        assertEquals(2, opened(p));
        GridView grid = (GridView) Phone.list(p.view("pull_refresh_grid"));
        // The grid has two columns, and a pull-down refresh keeps two brands instead of adding
        // them again.
        assertEquals(2, grid.getNumColumns());
        assertEquals(2, grid.getAdapter().getCount());
        p.pull("pull_refresh_grid", true);
        assertEquals(2, grid.getAdapter().getCount());
        p.item("pull_refresh_grid", 0);
        assertTrue(p.front() instanceof BrandsActivity);
        assertEquals(104, opened(p));
        // The list adapter holds one row more than the posts, here 2 posts, so one is subtracted.
        assertEquals(2, Phone.list(p.view("pull_refresh_list")).getAdapter().getCount() - 1);
        p.item("pull_refresh_list", 1);
        assertTrue(p.front() instanceof DetailsActivity);
        // Tapping row 1 opens post 4.
        assertEquals(4, opened(p));
    }

    @Test
    public void onlyTheLastTappedCategoryIsMarked() {
        Phone p = new Phone().start(MoreBrandsTypeActivity.class);
        // Nothing is marked before any tap; after returning, only the latest tapped category is
        // red, so the earlier mark is cleared.
        assertEquals("", checked(p));
        p.item("my_gridview_img", 1).back();
        assertEquals("数码", checked(p));
        p.item("my_gridview_img", 3).back();
        assertEquals("服饰", checked(p));
    }

    @Test
    public void brandGridWithoutBrandsShowsEmptyState() {
        // Category 999 has no brands, so the adapter is empty and the empty-state text shows.
        Phone p = new Phone().start(new Intent(RuntimeEnvironment.getApplication(), BrandsTypeActivity.class).putExtra("id", 999));
        assertEquals(0, Phone.list(p.view("pull_refresh_grid")).getAdapter().getCount());
        assertEquals("暂无品牌分类", ((TextView) p.view("textView_empty")).getText().toString());
    }

    @Test
    public void brandGridLoadsTheNextPageOnPullUp() {
        Phone p = new Phone().start(new Intent(RuntimeEnvironment.getApplication(), BrandsTypeActivity.class).putExtra("id", 1));
        GridView grid = (GridView) Phone.list(p.view("pull_refresh_grid"));
        // The first page of category 1 holds 5 brands.
        assertEquals(5, grid.getAdapter().getCount());
        // a load-more that fails on the network asks the same page again at the next pull-up
        Phone.startServer().stop();
        p.pull("pull_refresh_grid", false);
        Phone.startServer();
        p.pull("pull_refresh_grid", false);
        // The retry brings 6 brands in all, the last with code 111.
        assertEquals(6, grid.getAdapter().getCount());
        assertEquals(111, ((Brand) grid.getAdapter().getItem(5)).getCode());
    }

    @Test
    public void categoryAndBrandListsParse() throws Exception {
        // Lenient JSON with unquoted keys and single quotes parses; imgurl maps to getImgUrl and
        // isCheck starts false.
        List<Brand> more = JsonSameModel.moreBrand("{isOk:true,data:[{imgurl:'a',code:2,name:'数码'}]}");
        assertEquals(1, more.size());
        assertEquals(2, more.get(0).getCode());
        assertEquals("数码", more.get(0).getName());
        assertEquals("a", more.get(0).getImgUrl());
        assertFalse(more.get(0).isCheck());
        List<Brand> type = JsonSameModel.typeBrand("{isOk:true,data:[{imgurl:'b',code:104},{imgurl:'c',code:105}]}");
        assertEquals(105, type.get(1).getCode());
        assertEquals("c", type.get(1).getImgUrl());
        // isOk false yields an empty list for both parsers.
        assertTrue(JsonSameModel.moreBrand("{isOk:false,errorMessage:'x'}").isEmpty());
        assertTrue(JsonSameModel.typeBrand("{isOk:false,errorMessage:'x'}").isEmpty());
    }
}
