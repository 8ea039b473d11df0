/*
 * Runs the app's image-picking flows through Activity results. Each show method opens a bottom
 * choice dialog and starts the camera or a picker. The Activity must then pass its
 * onActivityResult data to the matching upLoad method. The avatar flow (showBottomView, then
 * upLoadCropPicture) crops the image to a centred square and reports the saved path. The
 * multi-image flow (showMoreBottomView, then upLoadOriginalPicture) turns the images into local
 * files reported as UpImg items, and showCropBottomView hands cropping to CropperManager. Results
 * go to static listeners. State shared between a show call and its result, and the files created
 * here, are kept in static fields until deleteGallery clears them.
 */
package www.haimeng.com.greedyghost.utils.localpicture;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.jeanboy.cropview.cropper.CropperHandler;
import com.jeanboy.cropview.cropper.CropperManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import www.haimeng.com.greedyghost.R;
import www.haimeng.com.greedyghost.constant.Constant;
import www.haimeng.com.greedyghost.intent.IntentToActivity;
import www.haimeng.com.greedyghost.model.Pic;
import www.haimeng.com.greedyghost.model.UpImg;
import www.haimeng.com.greedyghost.utils.ShowToastUtils;

/**
 * 本地图片：拍照或从相册选择、裁剪头像、多选图片、查看大图。
 */
public class UpLoadPhoto {

    /**
     * 裁剪后的图片（本地路径）
     */
    public interface OnSingleCropPictureBitmapListener {
        void onBitmapResult(String path);
    }

    /**
     * 选择的原图（本地路径）
     */
    public interface OnSingleOriginalPictureStringListener {
        void onStringResult(List<UpImg> imgs);
    }

    /**
     * 裁剪后头像的边长
     */
    private static final int CROP_SIZE = 640;

    /**
     * Each listener slot holds one listener: setting a new one replaces the old one. A result that
     * arrives with no listener set is dropped after its files are written.
     */
    private static OnSingleCropPictureBitmapListener onSingleCropPictureBitmapListener;
    private static OnSingleOriginalPictureStringListener onSingleOriginalPictureStringListener;
    /**
     * 打开多选时图片列表里已有的图片数
     */
    private static int currentPicCount = 0;
    /**
     * 多选模式下拍照的输出文件
     */
    private static String morePhotoCameraPath;
    /**
     * 本类生成的临时文件
     */
    private static final List<String> tempFiles = new ArrayList<>();

    public static void setOnSingleCropPictureBitmapInterface(OnSingleCropPictureBitmapListener listener) {
        onSingleCropPictureBitmapListener = listener;
    }

    public static void setOnSingleOriginalPictureStringInterface(OnSingleOriginalPictureStringListener listener) {
        onSingleOriginalPictureStringListener = listener;
    }

    /*
    * 底部选择框：拍照 / 从相册选择 / 取消
    * */
    private interface OnChooseListener {
        void onCamera();

        void onAlbum();
    }

    /**
     * Builds a full-width dialog anchored to the bottom of the screen. The camera and album
     * options dismiss it before calling back. Cancel only dismisses, so neither callback runs.
     */
    private static void showChooseDialog(Activity activity, final OnChooseListener chooseListener) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_photo_choose);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        dialog.findViewById(R.id.photo_choose_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                chooseListener.onCamera();
            }
        });
        dialog.findViewById(R.id.photo_choose_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                chooseListener.onAlbum();
            }
        });
        dialog.findViewById(R.id.photo_choose_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /*
    * 拍照，照片写到path
    * */
    private static void takePhoto(Activity activity, String path, int requestCode) {
        File file = new File(path);
        // Creates the target folder so the camera app has somewhere to write.
        file.getParentFile().mkdirs();
        // Removing any earlier file first means the exists-and-non-empty checks after the camera
        // returns reflect only this capture, not a leftover from a previous one.
        file.delete();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera write the image to this file, which is why the results are
        // read from the path rather than from the result Intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        activity.startActivityForResult(intent, requestCode);
    }

    /*
    * 头像：拍照或相册，结果在upLoadCropPicture中裁剪
    * */
    public static void showBottomView(final Activity activity) {
        showChooseDialog(activity, new OnChooseListener() {
            @Override
            public void onCamera() {
                // Writes to the fixed Constant.PIC_PATH, which upLoadCropPicture reads back for
                // the TAKE_PHOTO request code.
                takePhoto(activity, Constant.PIC_PATH, Constant.TAKE_PHOTO);
            }

            @Override
            public void onAlbum() {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType(Constant.IMAGE_UNSPECIFIED);
                activity.startActivityForResult(intent, Constant.PHOTO_RESULT);
            }
        });
    }

    /*
    * 把拍的或选的图片裁成居中的正方形，保存后回调路径
    * */
    public static void upLoadCropPicture(int requestCode, Intent data, Activity activity) {
        Uri source;
        // A camera result is judged only by the file. A missing or empty file is reported as a
        // failed capture, whatever the result Intent holds.
        if (requestCode == Constant.TAKE_PHOTO) {
            File file = new File(Constant.PIC_PATH);
            if (!file.exists() || file.length() == 0) {
                ShowToastUtils.showToast(activity, "拍照失败");
                return;
            }
            source = Uri.fromFile(file);
        } else if (requestCode == Constant.PHOTO_RESULT) {
            // The picker returns the chosen image as the Intent's data URI. A missing Intent or a
            // missing URI means nothing was picked.
            source = data == null ? null : data.getData();
            if (source == null) {
                ShowToastUtils.showToast(activity, "没有选择图片");
                return;
            }
        } else {
            // Other request codes are ignored, so this can be called with every result the
            // Activity receives.
            return;
        }
        String path = cropSquare(activity, source);
        if (path == null) {
            ShowToastUtils.showToast(activity, "图片读取失败");
            return;
        }
        if (onSingleCropPictureBitmapListener != null) {
            onSingleCropPictureBitmapListener.onBitmapResult(path);
        }
    }

    /**
     * Decodes the image at reduced size, cuts the largest centred square, scales it down to
     * CROP_SIZE if it is larger, and writes it as a JPEG at quality 90. E.g. a 1000x750 decode
     * gives a side of 750 starting at x=125, y=0, which is scaled to 640x640. A 500x400 decode
     * keeps its 400x400 square unscaled. Any IOException or RuntimeException returns null, which
     * the caller reports as a read failure.
     */
    private static String cropSquare(Activity activity, Uri source) {
        try {
            Bitmap bitmap = decode(activity, source, CROP_SIZE);
            if (bitmap == null) {
                return null;
            }
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int side = Math.min(w, h);
            Bitmap square = Bitmap.createBitmap(bitmap, (w - side) / 2, (h - side) / 2, side, side);
            Bitmap result = square;
            if (side > CROP_SIZE) {
                result = Bitmap.createScaledBitmap(square, CROP_SIZE, CROP_SIZE, true);
            }
            // 每次一个新文件名，图片加载的缓存不会显示旧头像
            File header = new File(Constant.HEADER_PATH);
            // Only the folder of Constant.HEADER_PATH is used. The returned path is the new file,
            // not HEADER_PATH itself.
            File out = new File(header.getParentFile(), Constant.IMAGE_NAME + "header_" + System.currentTimeMillis() + ".jpg");
            out.getParentFile().mkdirs();
            FileOutputStream fos = new FileOutputStream(out);
            // The stream is closed even if compress throws, and the exception still reaches the
            // outer catch.
            try {
                result.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            } finally {
                fos.close();
            }
            // Recorded so that deleteGallery removes the file later.
            tempFiles.add(out.getAbsolutePath());
            return out.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * File URIs are opened directly from their path, and anything else goes through the
     * ContentResolver. A null stream is turned into an IOException, so callers have a single
     * failure path.
     */
    private static InputStream open(Activity activity, Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return new FileInputStream(uri.getPath());
        }
        InputStream in = activity.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        return in;
    }

    /*
    * 读图片，按比例缩小，短边不小于minSide
    * */
    private static Bitmap decode(Activity activity, Uri uri, int minSide) throws IOException {
        // The first pass reads only the dimensions, without allocating pixels. It consumes the
        // stream, so the image is opened a second time for the real decode.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        InputStream in = open(activity, uri);
        try {
            BitmapFactory.decodeStream(in, null, bounds);
        } finally {
            in.close();
        }
        // Doubles the sample size for as long as halving once more still leaves the short side at
        // or above minSide. E.g. 4000x3000 with minSide 640: 3000/2=1500 and 3000/4=750 pass, but
        // 3000/8=375 fails, so the sample size is 4 and the decode is about 1000x750. An image
        // whose short side is already below minSide decodes at full size.
        int sample = 1;
        int shortest = Math.min(bounds.outWidth, bounds.outHeight);
        while (shortest / (sample * 2) >= minSide) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        in = open(activity, uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /*
    * 封面：拍照或相册，通过CropperManager裁剪，结果回到CropperHandler
    * */
    public static void showCropBottomView(Activity activity) {
        // CropperManager is bound to the Activity only when the Activity implements
        // CropperHandler. Crop results are then delivered there, not to this class's listeners.
        if (activity instanceof CropperHandler) {
            CropperManager.getInstance().build((CropperHandler) activity);
        }
        showChooseDialog(activity, new OnChooseListener() {
            @Override
            public void onCamera() {
                CropperManager.getInstance().pickFromCamera();
            }

            @Override
            public void onAlbum() {
                CropperManager.getInstance().pickFromGallery();
            }
        });
    }

    /*
    * 多张图片：拍照或相册多选，结果在upLoadOriginalPicture中处理
    * */
    public static void showMoreBottomView(final Activity activity, List<Pic> pics) {
        // Only entries with a non-empty URL are counted. upLoadOriginalPicture later uses this
        // count to work out how many more images fit.
        currentPicCount = 0;
        if (pics != null) {
            for (Pic pic : pics) {
                if (!TextUtils.isEmpty(pic.getUrl())) {
                    currentPicCount++;
                }
            }
        }
        // Shows a toast and opens nothing when the list is already at or over the limit.
        if (currentPicCount >= Constant.IMG_LARGEST_COUNT) {
            ShowToastUtils.showToast(activity, "最多只能添加" + Constant.IMG_LARGEST_COUNT + "张图片");
            return;
        }
        showChooseDialog(activity, new OnChooseListener() {
            @Override
            public void onCamera() {
                morePhotoCameraPath = newPublishFile("camera").getAbsolutePath();
                // Uses the same TAKE_PHOTO request code as the avatar flow, so the Activity must
                // route the result to the right upLoad method. upLoadOriginalPicture reads the
                // path saved just above, not Constant.PIC_PATH.
                takePhoto(activity, morePhotoCameraPath, Constant.TAKE_PHOTO);
            }

            @Override
            public void onAlbum() {
                // With EXTRA_ALLOW_MULTIPLE the picker may return several images or just one. The
                // result handler accepts both a ClipData list and a single data URI.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType(Constant.IMAGE_UNSPECIFIED);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                activity.startActivityForResult(intent, Constant.MORE_PHOTO);
            }
        });
    }

    /**
     * Creates the folder of PUBLISH_IMG_PATH and builds a new file name there from the tag, the
     * current time and the size of tempFiles. The size keeps names apart when several images are
     * copied within the same millisecond, because each successful copy is added to the list before
     * the next name is made.
     */
    private static File newPublishFile(String tag) {
        File dir = new File(Constant.PUBLISH_IMG_PATH).getParentFile();
        dir.mkdirs();
        return new File(dir, Constant.IMAGE_NAME + "publish_" + tag + "_" + System.currentTimeMillis() + "_" + tempFiles.size() + ".jpg");
    }

    /*
    * 拍的或选的图片转成本地路径，回调（总数不超过Constant.IMG_LARGEST_COUNT）
    * */
    public static void upLoadOriginalPicture(int requestCode, Intent data, Activity activity) {
        List<UpImg> imgs = new ArrayList<>();
        if (requestCode == Constant.TAKE_PHOTO) {
            // Set only when the camera was started from showMoreBottomView. A TAKE_PHOTO result
            // without it adds nothing, and the listener receives an empty list.
            if (morePhotoCameraPath != null) {
                File file = new File(morePhotoCameraPath);
                if (file.exists() && file.length() > 0) {
                    tempFiles.add(morePhotoCameraPath);
                    imgs.add(new UpImg(morePhotoCameraPath));
                } else {
                    ShowToastUtils.showToast(activity, "拍照失败");
                }
                // Cleared after use so a later TAKE_PHOTO result cannot report the same file
                // again.
                morePhotoCameraPath = null;
            }
        } else if (requestCode == Constant.MORE_PHOTO) {
            if (data == null) {
                return;
            }
            List<Uri> uris = new ArrayList<>();
            ClipData clipData = data.getClipData();
            // A multiple selection arrives as ClipData. getData is used only when ClipData gave
            // nothing, so a single image is not added twice when the picker fills both.
            if (clipData != null) {
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    Uri uri = clipData.getItemAt(i).getUri();
                    if (uri != null) {
                        uris.add(uri);
                    }
                }
            }
            if (uris.isEmpty() && data.getData() != null) {
                uris.add(data.getData());
            }
            // room is how many more images fit. Extra picks are dropped from the end after a
            // toast, e.g. 5 picked with a room of 2 keeps the first 2. Math.max turns a negative
            // room into an empty list.
            int room = Constant.IMG_LARGEST_COUNT - currentPicCount;
            if (uris.size() > room) {
                ShowToastUtils.showToast(activity, "最多只能添加" + Constant.IMG_LARGEST_COUNT + "张图片");
                uris = uris.subList(0, Math.max(0, room));
            }
            for (Uri uri : uris) {
                String path = toLocalPath(activity, uri);
                // URIs that fail to convert are skipped without a message, so the listener may
                // receive fewer items than were picked.
                if (path != null) {
                    imgs.add(new UpImg(path));
                }
            }
        } else {
            return;
        }
        // Adding what was returned keeps the count current, so further results before the next
        // showMoreBottomView still respect the limit.
        currentPicCount += imgs.size();
        if (onSingleOriginalPictureStringListener != null) {
            onSingleOriginalPictureStringListener.onStringResult(imgs);
        }
    }

    /*
    * file:// 直接用路径；其他的（content://）复制成本地文件
    * */
    private static String toLocalPath(Activity activity, Uri uri) {
        // File URIs are used in place: they are not copied and not tracked in tempFiles. A file
        // that does not exist gives null.
        if ("file".equals(uri.getScheme())) {
            File file = new File(uri.getPath());
            return file.exists() ? file.getAbsolutePath() : null;
        }
        // Other URIs, such as content URIs, are copied in 8 KB chunks into a new file that is
        // tracked for deletion.
        File out = newPublishFile("album");
        InputStream in = null;
        OutputStream os = null;
        try {
            in = open(activity, uri);
            os = new FileOutputStream(out);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            tempFiles.add(out.getAbsolutePath());
            return out.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // A partial copy is removed and null is returned, so only fully copied files are
            // handed back.
            out.delete();
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /*
    * 查看大图（只看有地址的图片，位置与列表一致）
    * */
    public static void showPic(Activity activity, List<Pic> pics, int position, boolean deletable) {
        // Collects only entries that have a URL. If none do, nothing is opened.
        ArrayList<String> urls = new ArrayList<>();
        for (Pic pic : pics) {
            if (!TextUtils.isEmpty(pic.getUrl())) {
                urls.add(pic.getUrl());
            }
        }
        if (urls.isEmpty()) {
            return;
        }
        // The position is clamped to the last URL, e.g. position 5 with 3 URLs opens index 2.
        IntentToActivity.intentToBigPicture(activity, urls, Math.min(position, urls.size() - 1), 0, deletable);
    }

    /*
    * 删除临时图片
    * */
    public static void deleteGallery() {
        // Removes the fixed camera, header and publish paths and every recorded temp file. It then
        // clears the list and the pending camera path, so a camera result that arrives later
        // reports nothing.
        new File(Constant.PIC_PATH).delete();
        new File(Constant.HEADER_PATH).delete();
        new File(Constant.PUBLISH_IMG_PATH).delete();
        for (String path : tempFiles) {
            new File(path).delete();
        }
        tempFiles.clear();
        morePhotoCameraPath = null;
    }
}
