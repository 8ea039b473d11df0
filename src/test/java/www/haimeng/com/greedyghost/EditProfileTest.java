/*
 * Robolectric tests, with native graphics so that bitmaps hold real pixels, edit user 1's profile.
 * They set the text fields, sex, wheel pickers for age, emotion and area, and an album picture as
 * avatar, then check the saved values on the me tab. They also cover the camera crop to a square
 * file that is deleted when the screen closes, and the ranges of NumericWheelAdapter. setUp starts
 * the server and saves uid 1 before each test.
 */
package www.haimeng.com.greedyghost;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import www.haimeng.com.greedyghost.choosearea.wheelview.NumericWheelAdapter;
import www.haimeng.com.greedyghost.model.User;
import www.haimeng.com.greedyghost.ui.MainActivity;
import www.haimeng.com.greedyghost.ui.persionalinfo.EditPersonalInfoActivity;
import www.haimeng.com.greedyghost.utils.SharedPreferenceUtils;
import www.haimeng.com.greedyghost.utils.localpicture.UpLoadPhoto;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditProfileTest {

    @Before
    public void setUp() {
        Phone.startServer();
        SharedPreferenceUtils.saveUid(RuntimeEnvironment.getApplication(), 1);
    }

    private static String text(Phone p, String id) {
        return ((TextView) p.view(id)).getText().toString();
    }

    /** A 300x200 picture, as a camera or the album would give. */
    private static File picture() throws Exception {
        // A temp file holding a real PNG, so decoding and cropping work on actual pixels.
        File f = File.createTempFile("pic", ".png");
        Bitmap b = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    @Test
    public void editAndSaveShowsOnMeTab() throws Exception {
        Phone p = new Phone().start(MainActivity.class).tap("tab_image_three").tap("image_edit");
        assertTrue(p.front() instanceof EditPersonalInfoActivity);
        p.type("text_name", "新名字").type("text_personal_sign", "新签名").type("edit_occuption", "厨师").tap("linear_girl");
        // Wheel row 5 with confirm sets age 1; for emotion, cancel keeps 单身 and confirm picks 恋爱.
        p.tap("linear_age").tap("wheel_item#5").tap("text_yes");
        assertEquals("1", text(p, "text_age"));
        p.tap("linear_emotion").tap("wheel_item#5").tap("text_cancle");
        assertEquals("单身", text(p, "text_emotion"));
        p.tap("linear_emotion").tap("wheel_item#5").tap("text_yes");
        assertEquals("恋爱", text(p, "text_emotion"));
        p.tap("linear_area").tap("wheel_item#4").tap("text_yes");
        assertEquals("浙江省 杭州市 西湖区", text(p, "text_area"));
        // pick answers the album request with the file, and saving uploads it, so the avatar URL
        // no longer ends with avatar-1.png.
        p.tap("image_header_photo").tap("photo_choose_album").pick(picture());
        p.tap("image_handle");
        assertTrue(p.front() instanceof MainActivity);
        assertEquals("新名字", text(p, "text_name"));
        assertEquals("女", text(p, "text_sex"));
        assertEquals("新签名", text(p, "text_personal_sign"));
        assertEquals("1", text(p, "text_age"));
        assertEquals("恋爱", text(p, "text_emotion"));
        assertEquals("厨师", text(p, "text_occuption"));
        assertEquals("浙江省 杭州市 西湖区", text(p, "text_area"));
        assertFalse(User.getInstance().getUserImg().endsWith("avatar-1.png"));
        // 小红 has no birthday: saving without picking one leaves it unset
        SharedPreferenceUtils.saveUid(RuntimeEnvironment.getApplication(), 2);
        // Reloading the tabs makes the editor open with user 2's data.
        p.tap("tab_image_one").tap("tab_image_three").tap("image_edit").tap("image_handle");
        assertEquals("未设置", text(p, "text_age"));
    }

    @Test
    public void cameraPictureIsCroppedSquareAndDeletedWithTheScreen() throws Exception {
        Phone p = new Phone().start(EditPersonalInfoActivity.class);
        String[] got = new String[1];
        // The crop callback receives the path of the cropped file.
        UpLoadPhoto.setOnSingleCropPictureBitmapInterface(path -> got[0] = path);
        p.tap("image_header_photo").tap("photo_choose_camera").pick(picture());
        Bitmap b = BitmapFactory.decodeStream(new FileInputStream(got[0]));
        // A 300x200 picture is cropped to 200x200, the length of its shorter side.
        assertEquals(200, b.getWidth());
        assertEquals(200, b.getHeight());
        p.back();
        // Closing the screen deletes the cropped file.
        assertFalse(new File(got[0]).exists());
    }

    @Test
    public void numericWheelRanges() {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // The range 1 to 12 with %02d and label 月 gives 12 items; index 11 is 12月 and index 12 is
        // out of range, so it returns null.
        NumericWheelAdapter up = new NumericWheelAdapter(parent.getContext(), 1, 12, "%02d");
        up.setLabel("月");
        assertEquals(12, up.getItemsCount());
        assertEquals("12月", ((TextView) up.getItem(11, null, parent)).getText().toString());
        assertNull(up.getItem(12, null, parent));
        // A descending range from 2026 down to 1926 gives 101 items; index 1 is 2025 and index 101
        // returns null.
        NumericWheelAdapter down = new NumericWheelAdapter(parent.getContext(), 2026, 1926);
        assertEquals(101, down.getItemsCount());
        assertEquals("2025", ((TextView) down.getItem(1, null, parent)).getText().toString());
        assertNull(down.getItem(101, null, parent));
    }
}
