/*
 * Robolectric tests drive the account screens through a Phone helper against a local server
 * started before each test. They cover login, registration and password reset with an SMS code
 * countdown, the me tab with reload, update check and logout, another user's profile with follow
 * toggling, and the cookie store. The server object is kept so tests can read the SMS code it
 * issued and call its base URL directly. Results are read from view ids, the last toast, the front
 * activity and the uid saved in shared preferences.
 */
package www.haimeng.com.greedyghost;

import android.widget.ImageView;
import android.widget.TextView;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import www.haimeng.com.greedyghost.application.App;
import www.haimeng.com.greedyghost.constant.Constant;
import www.haimeng.com.greedyghost.cookie.PersistentCookieStore;
import www.haimeng.com.greedyghost.ui.MainActivity;
import www.haimeng.com.greedyghost.ui.loginandregister.LoginActivity;
import www.haimeng.com.greedyghost.ui.persionalinfo.OtherPersonInfoActivity;
import www.haimeng.com.greedyghost.utils.SharedPreferenceUtils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private server.Server server;

    @Before
    public void setUp() {
        server = Phone.startServer();
    }

    @After
    public void tearDown() {
        // One test sets this property to make the server report a newer version; clearing it after
        // every test keeps later tests from seeing that value.
        System.clearProperty("greedyghost.server.version");
    }

    private static String text(Phone p, String id) {
        return ((TextView) p.view(id)).getText().toString();
    }

    private static int res(Phone p, String id) {
        // Returns the resource id the ImageView's drawable was created from, via the Robolectric
        // shadow, so tests can compare it with R.drawable constants.
        return shadowOf(((ImageView) p.view(id)).getDrawable()).getCreatedFromResId();
    }

    private static int uid() {
        // The saved uid is 0 before a successful login and again after logout, as the tests
        // assert.
        return SharedPreferenceUtils.getUid(RuntimeEnvironment.getApplication());
    }

    private static int age(int born) {
        // Expected shown age: one less than the plain difference between the current year and the
        // birth year.
        return Calendar.getInstance().get(Calendar.YEAR) - born - 1;
    }

    private Phone loginScreen() {
        // With no uid saved, the third tab must land on LoginActivity; the assertion checks this
        // before any test uses the login fields.
        Phone p = new Phone().start(MainActivity.class).tap("tab_image_three");
        assertTrue(p.front() instanceof LoginActivity);
        return p;
    }

    private static void login(Phone p, String account, String password) {
        p.type("edit_account", account).type("edit_passWord", password).tap("button_login");
    }

    /** Code (wrong first), new password and its repeat on the register / forgotten password screen. */
    private void submitWithCode(Phone p, String phone, String password) {
        // The send-code view is kept in a variable so that the possible second tap and the checks
        // below hit the same view.
        TextView get = p.type("edit_account", phone).view("text_get_verification_code");
        get.performClick();
        // A second tap happens only while the view still accepts clicks, that is before the reply
        // disabled it; the checks below expect the same countdown state either way.
        if (get.isClickable()) get.performClick(); // a second tap before the reply
        // settle lets pending work finish, then 1000 ms pass, after which the label must read the
        // 59-second resend text and the view must refuse clicks.
        p.settle().waitMs(1000);
        assertEquals("59秒后再次发送", text(p, "text_get_verification_code"));
        assertFalse(p.view("text_get_verification_code").isClickable());
        // tap on a view that is not clickable throws IllegalArgumentException, which proves the
        // view is disabled rather than only relabelled.
        assertThrows(IllegalArgumentException.class, () -> p.tap("text_get_verification_code"));
        // The code comes from the server for this number, so the test never has to guess it.
        String code = server.smsCode(phone);
        p.type("edit_set_passWord", password).type("edit_input_passWord_here", password);
        // Sends a code certain to differ from the real one (1111 if the real one is 0000,
        // otherwise 0000) to check the wrong-code toast before sending the right one.
        p.type("edit_verification_code", code.equals("0000") ? "1111" : "0000").tap("button_login");
        assertEquals("验证码错误", p.lastToast());
        // What follows the correct code depends on the screen (registration logs in, reset shows a
        // success toast) and is asserted by the caller.
        p.type("edit_verification_code", code).tap("button_login");
    }

    @Test
    public void login() {
        Phone p = loginScreen();
        // With an empty form the account is checked first, then the password.
        p.tap("button_login");
        assertEquals("请输入账号", p.lastToast());
        p.type("edit_account", "13800000001").tap("button_login");
        assertEquals("请输入密码", p.lastToast());
        login(p, "13800000001", "654321");
        assertEquals("密码错误", p.lastToast());
        // A wrong password must not save any uid.
        assertEquals(0, uid());
        login(p, "13800000001", "123456");
        assertTrue(p.front() instanceof MainActivity);
        // Account 13800000001 with password 123456 logs in as uid 1, and the phone number is
        // stored as the user name.
        assertEquals(1, uid());
        assertEquals("13800000001", SharedPreferenceUtils.getUserName(p.front()));
    }

    @Test
    public void registerCountsDownThenCreatesAndLogsIn() {
        Phone p = loginScreen().tap("text_register_account");
        p.tap("button_login");
        assertEquals("请将信息填写完整", p.lastToast());
        // Mismatched repeat passwords are rejected before the code is checked, even with a
        // one-character code.
        p.type("edit_account", "13900000009").type("edit_verification_code", "1")
                .type("edit_set_passWord", "abc").type("edit_input_passWord_here", "abd").tap("button_login");
        assertEquals("两次输入的密码不一致", p.lastToast());
        submitWithCode(p, "13900000009", "abc123");
        assertTrue(p.front() instanceof MainActivity);
        p.tap("tab_image_three");
        // The new account gets a default name built from the last four digits of its number, and
        // no age.
        assertEquals("用户0009", text(p, "text_name"));
        assertEquals("未设置", text(p, "text_age"));
    }

    @Test
    public void forgottenPasswordReplacesThePassword() {
        Phone p = loginScreen().tap("text_forget_passWord");
        // Two digits are not a valid phone number: the toast appears and the label stays at its
        // initial text, so no countdown started.
        p.type("edit_account", "12").tap("text_get_verification_code");
        assertEquals("请输入正确的手机号", p.lastToast());
        assertEquals("获取验证码", text(p, "text_get_verification_code"));
        submitWithCode(p, "13800000001", "newpw1");
        assertEquals("密码修改成功", p.lastToast());
        // Waiting 61 seconds outlasts the countdown, which had 59 seconds left after the first
        // second, so the label and clickability return.
        p.waitMs(61000);
        assertEquals("获取验证码", text(p, "text_get_verification_code"));
        assertTrue(p.view("text_get_verification_code").isClickable());
        // Back returns to the login screen, where the old password now fails and the new one
        // works.
        p.back();
        login(p, "13800000001", "123456");
        assertEquals("密码错误", p.lastToast());
        login(p, "13800000001", "newpw1");
        assertTrue(p.front() instanceof MainActivity);
    }

    @Test
    public void leavingDuringTheCountdownStopsIt() {
        Phone p = loginScreen();
        // Both screens share the countdown behaviour, so the same check runs on each, starting
        // from the same login screen.
        for (String screen : new String[]{"text_register_account", "text_forget_passWord"}) {
            p.tap(screen).type("edit_account", "13800000001").tap("text_get_verification_code").waitMs(1000);
            TextView get = p.view("text_get_verification_code");
            // The view reference outlives its screen: two seconds after leaving, its text must
            // still show 59, so the timer stopped when the screen closed.
            p.back().waitMs(2000);
            assertEquals("59秒后再次发送", get.getText().toString());
        }
    }

    @Test
    public void meTabShowsReloadsUpdatesAndLogsOut() throws Exception {
        // Saving uid 1 first makes the third tab show the profile instead of LoginActivity.
        SharedPreferenceUtils.saveUid(RuntimeEnvironment.getApplication(), 1);
        Phone p = new Phone().start(MainActivity.class).tap("tab_image_three");
        // No alert dialog shows at start, unlike when the version property is set.
        assertTrue(p.findAll("alert_dialog_msg").isEmpty());
        assertEquals("小明", text(p, "text_name"));
        assertEquals(R.drawable.icon_boy, res(p, "image_sex"));
        assertEquals("粉丝 2", text(p, "text_fans"));
        assertEquals("" + age(1995), text(p, "text_age"));
        // Changes user 1's signature on the server over HTTP, outside the app.
        new URL(server.baseUrl() + "api/user/updateuser?code=1&signature=changed").openStream().close();
        // Switching away and back must reload the profile, so the server-side change appears.
        p.tap("tab_image_one").tap("tab_image_three");
        assertEquals("changed", text(p, "text_personal_sign"));
        p.tap("textUpdate");
        assertEquals("已是最新版本，暂时无法更新", p.lastToast());
        // Confirming logout clears the uid and closes the activity, leaving nothing in front.
        p.tap("textLogin").tap("alert_dialog_positive");
        assertEquals(0, uid());
        assertNull(p.front());
    }

    @Test
    public void newerVersionOffersDownloadAndRejectsForeignPackage() {
        // With version 1.91 reported by the server, the app shows an update dialog on start.
        System.setProperty("greedyghost.server.version", "1.91");
        SharedPreferenceUtils.saveUid(RuntimeEnvironment.getApplication(), 1);
        Phone p = new Phone().start(MainActivity.class);
        assertEquals("贪婪鬼有新版本了点击确定更新吧", text(p, "alert_dialog_msg"));
        p.tap("alert_dialog_positive");
        // The downloaded file fails the package check, yet it stays at LOAD_APK_PATH with some
        // bytes.
        assertEquals("安装包校验失败", p.lastToast());
        assertTrue(new File(Constant.LOAD_APK_PATH).length() > 0);
        // A second attempt from the me tab ends in a download failure toast and the file is
        // removed.
        p.tap("tab_image_three").tap("textUpdate").tap("alert_dialog_positive");
        assertEquals("下载新版本失败", p.lastToast());
        assertFalse(new File(Constant.LOAD_APK_PATH).exists());
    }

    /** Taps the avatar of a "猜你喜欢" row by that author. */
    private static void openAuthor(Phone p, String name) {
        // Rows are numbered from 1 through a '#' suffix on view ids; the loop has no upper bound,
        // so the author must be listed.
        int row = 1;
        while (!text(p, "text_publish_man_name#" + row).equals(name)) row++;
        p.tap("relative_publish_man_icon#" + row);
    }

    @Test
    public void otherProfileFollowAndOwnTitle() {
        SharedPreferenceUtils.saveUid(RuntimeEnvironment.getApplication(), 1);
        Phone p = new Phone().start(MainActivity.class);
        openAuthor(p, "阿强");
        assertTrue(p.front() instanceof OtherPersonInfoActivity);
        assertEquals("TA的资料", text(p, "text_title"));
        assertEquals("" + age(1990), text(p, "text_age"));
        assertEquals("未设置", text(p, "text_emotion"));
        // focus_ is the not-followed icon: one tap follows and adds a fan, a second tap unfollows
        // and removes it.
        assertEquals(R.drawable.focus_, res(p, "image_handle"));
        p.tap("image_handle");
        assertEquals(R.drawable.focus, res(p, "image_handle"));
        assertEquals("粉丝 1", text(p, "text_fans"));
        p.tap("image_handle");
        assertEquals(R.drawable.focus_, res(p, "image_handle"));
        assertEquals("粉丝 0", text(p, "text_fans"));
        p.back();
        // 小明 is the logged-in user 1, so their profile shows the own-profile title.
        openAuthor(p, "小明");
        assertEquals("我的资料", text(p, "text_title"));
    }

    /** Requests take cookies from a store built on the activity; answers put them in the app's store. */
    @Test
    public void cookiesOutliveTheirStore() {
        PersistentCookieStore appStore = ((App) RuntimeEnvironment.getApplication()).getPersistentCookieStore();
        // A value containing a comma and an equals sign checks that it is stored and read back
        // intact.
        BasicClientCookie keep = new BasicClientCookie("sid", "a,b=c");
        keep.setPath("/");
        appStore.addCookie(keep);
        BasicClientCookie gone = new BasicClientCookie("old", "x");
        appStore.addCookie(gone);
        gone.setExpiryDate(new Date(System.currentTimeMillis() - 1000));
        // The same cookie is added again once its expiry is in the past, which leaves it out of
        // what is read back.
        appStore.addCookie(gone);
        // A new store built on an activity context sees what the app-wide store saved, so the
        // cookies outlive one store instance.
        List<Cookie> got = new PersistentCookieStore(Robolectric.buildActivity(LoginActivity.class).get()).getCookies();
        assertEquals(1, got.size());
        assertEquals("a,b=c", got.get(0).getValue());
        assertEquals("/", got.get(0).getPath());
    }
}
