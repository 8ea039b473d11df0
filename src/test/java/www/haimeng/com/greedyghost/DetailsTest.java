/*
 * Robolectric tests open a post's details screen as a given viewer. They cover the text with
 * expand and collapse, the like toggle reported in the result, the emoji comment bar and comment
 * likes, and good and bad votes. They also cover follow, sharing checked through log lines from a
 * WeChat stub, share thumbnails for unusual covers, counts over ten thousand, and the video's
 * network prompt. Some tests change the server's store by reflection (posts, votes, an uploaded
 * cover) before opening the screen.
 */
package www.haimeng.com.greedyghost;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

import www.haimeng.com.greedyghost.constant.Constant;
import www.haimeng.com.greedyghost.ui.bigpicture.BigPictureActivity;
import www.haimeng.com.greedyghost.ui.details.DetailsActivity;
import www.haimeng.com.greedyghost.utils.SharedPreferenceUtils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

@RunWith(RobolectricTestRunner.class)
public class DetailsTest {
    private server.Server server;

    @Before
    public void setUp() {
        server = Phone.startServer();
    }

    private static Phone open(int uid, int post) {
        // The uid is saved before the screen starts so it opens as that viewer; uid 0 is the value
        // after logout.
        SharedPreferenceUtils.saveUid(RuntimeEnvironment.getApplication(), uid);
        return new Phone().start(new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class).putExtra("id", post));
    }

    private static String text(Phone p, String id) {
        return ((TextView) p.view(id)).getText().toString();
    }

    private static String image(Phone p, String id) {
        ImageView v = p.view(id);
        // Resource entry name of the shown drawable, such as zan_icon, so assertions read as icon
        // names.
        return v.getResources().getResourceEntryName(shadowOf(v.getDrawable()).getCreatedFromResId());
    }

    private static String votes(Phone p) {
        // Summarises both vote buttons as "icon count, icon count".
        return image(p, "image_good_zan") + " " + text(p, "text_good_zan_number") + ", "
                + image(p, "image_bad_zan") + " " + text(p, "text_bad_zan_number");
    }

    @Test
    public void showsThePostAndLikingItGoesBackToTheList() {
        Phone p = open(1, 1);
        Activity details = p.front();
        assertEquals("小明", text(p, "text_publish_man_name"));
        assertEquals("121人观看", text(p, "text_publish_times"));
        assertEquals("小黑瓶用了一个月", text(p, "text_title_name"));
        // Post 1 has three pictures; the body text stays hidden until the look-all link is tapped,
        // and the collapse link hides it again.
        assertEquals(3, p.findAll("relative_web").size());
        assertTrue(p.findAll("text_details_content").isEmpty());
        assertEquals("皮肤明显变亮了，推荐！", text(p.tap("text_look_all_text"), "text_details_content"));
        assertTrue(p.tap("text_sou_qi").findAll("text_details_content").isEmpty());
        assertEquals("zan_icon 3", image(p, "image_zan") + " " + text(p, "text_zan_number"));
        // Viewer 1 has liked post 1, so this tap unlikes it and the count goes from 3 to 2.
        p.tap("linear_zan");
        assertEquals("un_zan_icon 2", image(p, "image_zan") + " " + text(p, "text_zan_number"));
        p.back();
        assertNull(p.front());
        // Leaving sets result H_246 with the new like state (false) and count ("2").
        assertEquals(Constant.H_246, shadowOf(details).getResultCode());
        Intent result = shadowOf(details).getResultIntent();
        assertFalse(result.getBooleanExtra("isZan", true));
        assertEquals("2", result.getStringExtra("zanCount"));
    }

    @Test
    public void commentBarSendsEmojiCommentsThatCanBeLiked() {
        Phone p = open(1, 2);
        // An empty comment is refused with a toast; the post starts with one comment.
        assertEquals("发送内容不能为空", p.tap("emoji_btn_send").lastToast());
        assertEquals(1, p.findAll("text_publish_content").size());
        p.type("emoji_edit_input", "好看");
        p.tap("emoji_btn_flag").item("emoji_grid", 0).item("emoji_grid", 1).item("emoji_grid", 10);
        // After the three grid taps only [微笑] has been added to the typed text.
        assertEquals("好看[微笑]", text(p, "emoji_edit_input"));
        // Back first closes the emoji panel and leaves the details screen open.
        p.back();
        assertTrue(p.front() instanceof DetailsActivity);
        assertTrue(p.findAll("emoji_grid").isEmpty());
        assertEquals("发表评论成功", p.tap("emoji_btn_send").lastToast());
        assertEquals("", text(p, "emoji_edit_input"));
        TextView added = p.view("text_publish_content#2");
        // The new comment is row 2; its text is a Spanned with one ImageSpan starting at index 2,
        // right after 好看, so the emoji code is drawn as a picture.
        Spanned shown = (Spanned) added.getText();
        assertEquals("好看[微笑]", shown.toString());
        ImageSpan[] spans = shown.getSpans(0, shown.length(), ImageSpan.class);
        assertEquals(1, spans.length);
        assertEquals(2, shown.getSpanStart(spans[0]));
        // comment 3 on post 2: liked by user 2 only
        p.tap("linear_zan#2");
        // User 1's like raises the count from 1 to 2, and the second tap takes it back.
        assertEquals("2", text(p, "text_zan_number#2"));
        p.tap("linear_zan#2");
        assertEquals("1", text(p, "text_zan_number#2"));
        // toasts lists every toast in order, so no other toast appeared.
        assertEquals(List.of("发送内容不能为空", "发表评论成功"), p.toasts());
    }

    @Test
    public void goodAndBadVotesToggleAndExcludeEachOther() {
        Phone p = open(1, 1);
        // drain lets pending work finish before the first read of the vote state.
        p.drain();
        assertEquals("good_zan_un_choose 2, bad_zan_un_choose 0", votes(p));
        // A bad vote sets bad to 1, and while it stands a good tap changes nothing; once it is
        // undone the good vote goes from 2 to 3 and in turn blocks bad.
        p.tap("linear_bad_zan");
        assertEquals("good_zan_un_choose 2, bad_zan_choose 1", votes(p));
        p.tap("linear_good_zan");
        assertEquals("good_zan_un_choose 2, bad_zan_choose 1", votes(p));
        p.tap("linear_bad_zan").tap("linear_good_zan");
        assertEquals("good_zan_choose 3, bad_zan_un_choose 0", votes(p));
        p.tap("linear_bad_zan");
        assertEquals("good_zan_choose 3, bad_zan_un_choose 0", votes(p));
        p.tap("linear_good_zan");
        assertEquals("good_zan_un_choose 2, bad_zan_un_choose 0", votes(p));
        assertEquals(List.of(), p.toasts());
        // Post 6 shows no vote row at all.
        assertTrue(open(1, 6).findAll("relative_show").isEmpty());
    }

    @Test
    public void followTogglesAndIsHiddenOnTheViewersOwnPosts() {
        // Post 3 belongs to viewer 1, so no follow button appears.
        assertTrue(open(1, 3).findAll("image_focus").isEmpty());
        Phone p = open(1, 2);
        assertEquals("focus", image(p, "image_focus"));
        assertEquals("details_focus", image(p.tap("image_focus"), "image_focus"));
        assertEquals("focus", image(p.tap("image_focus"), "image_focus"));
    }

    @Test
    public void shareReachesWeChatFriendsAndMoments() {
        Phone p = open(0, 2);
        p.log();
        // Shares once to friends and once to moments.
        p.tap("image_share").tap("linear_friends").tap("text_share").tap("linear_friends_circle");
        StringBuilder shared = new StringBuilder();
        for (String l : p.log()) if (l.startsWith("WeChatStub")) shared.append(l).append('\n');
        // Both requests must carry the post's title, description, a share link on the server and a
        // thumbnail of at least one byte; scene 0 is the session and scene 1 the timeline.
        String req = " title=小棕瓶开箱 description=质地很清爽。 webpageUrl=" + server.baseUrl() + "share/2 thumbData=";
        assertTrue(shared.toString(), shared.toString().matches(
                "(?s)[^\n]*scene=0 \\(session\\)" + req + "[1-9]\\d* bytes\n[^\n]*scene=1 \\(timeline\\)" + req + "[1-9].*"));
        // The sina option only shows a toast.
        assertEquals("新浪微博还在开发中", p.tap("image_share").tap("linear_sina").lastToast());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void coversThatAreNoImageOrAlreadyThumbnailSizedAreStillShared() {
        Object store = ReflectionHelpers.getField(server, "store");
        Object post = ((Map<?, ?>) ReflectionHelpers.getField(store, "posts")).get(4);
        // Post 4's cover points at share/4, which is not an image, and sharing must still go
        // through.
        ReflectionHelpers.setField(post, "cover", "share/4");
        open(0, 4).tap("image_share").tap("linear_friends");
        byte[] square = ReflectionHelpers.callStaticMethod(store.getClass(), "solidPng", from(int.class, 150),
                from(int.class, 200), from(int.class, 80), from(int.class, 80));
        // The cover is then replaced by an uploaded small solid PNG from the store's solidPng;
        // both shares must still carry a non-empty thumbnail.
        ReflectionHelpers.setField(post, "cover", ReflectionHelpers.callInstanceMethod(store, "upload",
                from(String.class, "cover"), from(String.class, "cover.png"), from(String.class, "image/png"), from(byte[].class, square)));
        Phone p = open(0, 4).tap("image_share").tap("linear_friends_circle");
        String shared = String.join("\n", p.log());
        assertTrue(shared, shared.matches("(?s).*WeChatStub[^\n]*scene=0 \\(session\\) title=AirPods Pro 降噪实测 [^\n]* thumbData=[1-9]\\d* bytes.*"
                + "WeChatStub[^\n]*scene=1 \\(timeline\\) title=AirPods Pro 降噪实测 [^\n]* thumbData=[1-9].*"));
    }

    @Test
    public void countsOverTenThousandAreShownInWan() {
        Object store = ReflectionHelpers.getField(server, "store");
        // Post 1 gets 29999 plays, 10000 bad votes from users 100 to 10099 and 20000 good votes
        // from users 10100 to 30099.
        ReflectionHelpers.setField(((Map<?, ?>) ReflectionHelpers.getField(store, "posts")).get(1), "playTotal", 29999);
        Map<String, Integer> votes = ReflectionHelpers.getField(store, "votes");
        for (int u = 100; u < 30100; u++) votes.put(u + ":1", u < 10100 ? -1 : 1);
        Phone p = open(0, 1);
        // Counts over 10000 use 万: 29999 shows as 3万 and 20000 as 2万, while exactly 10000 stays in
        // digits.
        assertEquals("3万人观看", text(p, "text_publish_times"));
        assertEquals("2万", text(p, "text_good_zan_number"));
        assertEquals("10000", text(p, "text_bad_zan_number"));
    }

    @Test
    public void videoAsksOffWifiAndShowsTheCoverAgainWhenReleased() {
        Phone p = open(0, 2);
        // The player asks before playing; declining keeps the play button.
        p.tap("image_bo_fang").tap("alert_dialog_negative");
        assertEquals(1, p.findAll("image_bo_fang").size());
        p.tap("image_bo_fang").tap("alert_dialog_positive");
        assertTrue(p.findAll("image_bo_fang").isEmpty());
        assertTrue(p.findAll("image_show").isEmpty());
        // Opening a picture releases the player, so after coming back the cover and play button
        // show again.
        p.tap("relative_web");
        assertTrue(p.front() instanceof BigPictureActivity);
        p.back();
        assertEquals(1, p.findAll("image_bo_fang").size());
        assertEquals(1, p.findAll("image_show").size());
    }
}
