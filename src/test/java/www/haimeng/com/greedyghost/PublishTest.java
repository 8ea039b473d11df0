/*
 * Drives the publish flow through Phone, which taps views by id name, types text, picks files and
 * reads toasts, and judges each step by the exact toast text. setUp starts the server from
 * Phone.startServer and stores uid 1, taken here as a logged-in user, which some tests overwrite
 * before acting. The helpers cover, video and submit fill the cover, record a kept video and press
 * submit, in whatever order a test needs.
 */
package www.haimeng.com.greedyghost;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Adapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import www.haimeng.com.greedyghost.choosearea.wheelview.WheelView;
import www.haimeng.com.greedyghost.constant.Constant;
import www.haimeng.com.greedyghost.model.Pic;
import www.haimeng.com.greedyghost.ui.MainActivity;
import www.haimeng.com.greedyghost.ui.brands.BrandsActivity;
import www.haimeng.com.greedyghost.ui.loginandregister.LoginActivity;
import www.haimeng.com.greedyghost.ui.publish.PublishActivity;
import www.haimeng.com.greedyghost.utils.SharedPreferenceUtils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PublishTest {

    @Before
    public void setUp() {
        Phone.startServer();
        // Each test begins as uid 1 unless it stores another value, as the login test does with 0
        // and the refusal test with 99.
        SharedPreferenceUtils.saveUid(RuntimeEnvironment.getApplication(), 1);
    }

    /**
     * Writes a blank 64 by 48 ARGB PNG to a new temp file named from the prefix, giving picker
     * steps a real image file to return.
     */
    private static File png(String name) throws Exception {
        File f = File.createTempFile(name, ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    private static void cover(Phone p) throws Exception {
        p.tap("text_set_fen_mian").tap("photo_choose_album").pick(png("cover"));
    }

    /** Records a take on the recorder screen and keeps it on the preview ("使用"). */
    private static void video(Phone p) {
        p.tap("relative_video_View").tap("text_record").waitMs(2000).tap("text_record").tap("text_get_ok");
    }

    private static String submit(Phone p) {
        // Earlier output is drained before tapping image_handle; the toast read after the tap is
        // returned, such as 发布成功 or a field message.
        p.drain();
        return p.tap("image_handle").lastToast();
    }

    private static String text(Phone p, String id) {
        return ((TextView) p.view(id)).getText().toString();
    }

    @Test
    public void publishesProductAndFreeShowPostsThatShowInTheLists() throws Exception {
        Phone p = new Phone().start(MainActivity.class);
        // text_product_type opens the category picker, text_yes accepts the wheels as they stand,
        // and text_good sets the usage effect before the title.
        p.tap("tab_image_two").tap("text_product_type").tap("text_yes").tap("text_good").type("edit_title", "新品试用");
        cover(p);
        p.item("my_gridview_img", 0).tap("photo_choose_camera").pick(png("photo"));
        video(p);
        assertEquals("发布成功", submit(p));
        assertTrue(p.front() instanceof MainActivity);

        // A free show post passes with only cover, video and title: no category or effect is
        // chosen.
        p.tap("tab_image_two").tap("text_free_show").type("edit_title", "周末随拍");
        cover(p);
        video(p);
        assertEquals("发布成功", submit(p));

        // Pulling down refreshes the free show list, and opening row 1 must show the new title in
        // text_title_name.
        p.tap("text_free_show").pull("pull_refresh_list", true).item("pull_refresh_list", 1);
        assertEquals("周末随拍", text(p, "text_title_name"));
        p.back();
        // the product post went to 小黑瓶精华 (1001), a product of 兰蔻 (101)
        p.start(new Intent(RuntimeEnvironment.getApplication(), BrandsActivity.class).putExtra("id", 101))
                .item("pull_refresh_list", 1);
        assertEquals("新品试用", text(p, "text_title_name"));
    }

    @Test
    public void publishAsksForLoginAndBackLeavesTheLoginScreen() {
        // Uid 0 counts as logged out, so the publish tab leads to LoginActivity.
        SharedPreferenceUtils.saveUid(RuntimeEnvironment.getApplication(), 0);
        Phone p = new Phone().start(MainActivity.class).tap("tab_image_two");
        assertTrue(p.front() instanceof LoginActivity);
        assertTrue(p.back().front() instanceof MainActivity);
        p.tap("tab_image_two").type("edit_account", "13800000001").type("edit_passWord", "123456").tap("button_login");
        assertTrue(p.front() instanceof MainActivity);
        assertTrue(p.tap("tab_image_two").front() instanceof PublishActivity);
    }

    @Test
    public void submitChecksEachFieldInTheCodesOrder() throws Exception {
        Phone p = new Phone().start(PublishActivity.class);
        // The assertions follow the order of the submit checks: cover, video, tag, category,
        // effect, title, then success.
        assertEquals("请添加封面后再提交", submit(p));
        cover(p);
        assertEquals("请添加视频后再提交", submit(p));
        // "不使用" on the preview goes back to recording, and nothing is kept
        p.tap("relative_video_View").tap("text_record").waitMs(2000).tap("text_record").tap("text_over_cache");
        assertEquals("CacheVideoAndPicActivity", p.front().getClass().getSimpleName());
        p.back();
        assertEquals("请添加视频后再提交", submit(p));
        video(p);
        assertEquals("请选择标签", submit(p));
        // Opening the product type picker and cancelling it is enough for the tag check; the
        // category check is what fails next.
        p.tap("text_product_type").tap("text_cancle");
        assertEquals("请选择产品分类", submit(p));
        p.tap("text_product_type").tap("text_yes");
        assertEquals("请选择使用效果", submit(p));
        p.tap("text_bad");
        assertEquals("请填写标题", submit(p));
        p.type("edit_title", "标题").drain();
        // the field is held to 200 characters, so "简介字数最多200字" is never reached
        p.type("edit_content", new String(new char[201]).replace('\0', '字'));
        assertEquals("简介最多输入200字", p.lastToast());
        // The field keeps 200 of the 201 characters, and the toast above is shown.
        assertEquals(200, text(p, "edit_content").length());
        assertEquals("发布成功", submit(p));
    }

    @Test
    public void aRefusedPublishCanBeSubmittedAgain() throws Exception {
        Phone p = new Phone().start(PublishActivity.class);
        cover(p);
        video(p);
        p.tap("text_free_show").type("edit_title", "周末随拍");
        // Uid 99 is turned down with 请先登录; the form keeps its content, so restoring uid 1 and
        // submitting again succeeds unchanged.
        SharedPreferenceUtils.saveUid(RuntimeEnvironment.getApplication(), 99);
        assertEquals("请先登录", submit(p));
        SharedPreferenceUtils.saveUid(RuntimeEnvironment.getApplication(), 1);
        assertEquals("发布成功", submit(p));
    }

    @Test
    public void categoryPickerKeepsCompleteBranchesAndGivesTheLeafId() {
        Phone p = new Phone().start(PublishActivity.class);
        p.tap("text_product_type");
        WheelView one = p.view("wheel_first");
        assertEquals(4, one.getViewAdapter().getItemsCount());
        one.setCurrentItem(2);
        // 零食: 良品铺子 has no products and is dropped
        assertEquals(1, ((WheelView) p.view("wheel_second")).getViewAdapter().getItemsCount());
        p.tap("text_yes");
        // The label joins the three levels with spaces, and the view's tag holds the leaf id as a
        // String, here 1008.
        assertEquals("零食 三只松鼠 每日坚果", text(p, "text_product_type"));
        assertEquals("1008", p.view("text_product_type").getTag());
    }

    @Test
    public void picturesStopAtFifteenAndTheViewerDeletesOne() throws Exception {
        Phone p = new Phone().start(PublishActivity.class);
        File first = png("first");
        p.item("my_gridview_img", 0).tap("photo_choose_album").pick(first);
        p.item("my_gridview_img", 1).tap("photo_choose_album");
        Uri more = Uri.fromFile(png("more"));
        ClipData clip = ClipData.newRawUri("", more);
        // The clip holds 16 URIs: the one from newRawUri plus 15 added, all for the same file.
        for (int i = 0; i < 15; i++) clip.addItem(new ClipData.Item(more));
        Intent data = new Intent();
        data.setClipData(clip);
        shadowOf(p.front()).callOnActivityResult(Constant.MORE_PHOTO, Activity.RESULT_OK, data);
        assertEquals("最多只能添加15张图片", p.settle().lastToast());
        Adapter grid = Phone.list(p.view("my_gridview_img")).getAdapter();
        // With one picture already in place only 14 of the 16 fit, so the grid holds 15 pictures,
        // the last at index 14, and no add cell.
        assertEquals(15, grid.getCount());
        assertEquals("file://" + first.getPath(), ((Pic) grid.getItem(0)).getUrl());
        assertEquals("file://" + more.getPath(), ((Pic) grid.getItem(14)).getUrl());

        // Tapping picture 0 opens the viewer, where image_handle and the dialog's positive button
        // delete it and return to the form.
        p.item("my_gridview_img", 0).tap("image_handle").tap("alert_dialog_positive");
        assertTrue(p.front() instanceof PublishActivity);
        assertEquals(15, grid.getCount());
        assertEquals("file://" + more.getPath(), ((Pic) grid.getItem(0)).getUrl());
        // Fourteen pictures remain, so the add cell named 添加资料 comes back as cell 14 and the count
        // stays 15.
        assertEquals("添加资料", ((Pic) grid.getItem(14)).getName());
    }
}
