// Stand-in for jeanboy's cropview CropperManager (not served by any registry): picks a picture from the camera or the
// album and crops it, centred, to the handler's aspect ratio into a JPEG file in the app's cache dir.
package com.jeanboy.cropview.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CropperManager {

    public static final int REQUEST_CAMERA = 0x61;
    public static final int REQUEST_GALLERY = 0x62;

    /** Longest side of the cropped picture. */
    private static final int MAX_SIDE = 1080;

    private static CropperManager instance;

    private CropperHandler handler;
    private File cameraFile;

    public static synchronized CropperManager getInstance() {
        if (instance == null) {
            instance = new CropperManager();
        }
        return instance;
    }

    public CropperManager build(CropperHandler handler) {
        this.handler = handler;
        return this;
    }

    public void pickFromCamera() {
        if (handler == null || handler.getActivity() == null) {
            return;
        }
        Activity activity = handler.getActivity();
        File dir = activity.getExternalCacheDir();
        if (dir == null) {
            dir = activity.getCacheDir();
        }
        dir.mkdirs();
        cameraFile = new File(dir, "cropper_camera.jpg");
        cameraFile.delete();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    public void pickFromGallery() {
        if (handler == null || handler.getActivity() == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        handler.getActivity().startActivityForResult(intent, REQUEST_GALLERY);
    }

    public void handlerResult(int requestCode, int resultCode, Intent data) {
        if (handler == null || (requestCode != REQUEST_CAMERA && requestCode != REQUEST_GALLERY)) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            handler.onCropCancel();
            return;
        }
        Activity activity = handler.getActivity();
        Uri source;
        if (requestCode == REQUEST_CAMERA) {
            if (cameraFile == null || !cameraFile.exists() || cameraFile.length() == 0) {
                handler.onCropFailed("拍照失败");
                return;
            }
            source = Uri.fromFile(cameraFile);
        } else {
            source = data == null ? null : data.getData();
            if (source == null) {
                handler.onCropFailed("没有选择图片");
                return;
            }
        }
        try {
            Bitmap bitmap = decode(activity, source);
            if (bitmap == null) {
                handler.onCropFailed("无法读取图片");
                return;
            }
            CropperParams params = handler.getParams_2();
            int ax = params == null || params.aspectX <= 0 ? 1 : params.aspectX;
            int ay = params == null || params.aspectY <= 0 ? 1 : params.aspectY;
            Bitmap cropped = crop(bitmap, ax, ay);
            File dir = activity.getCacheDir();
            dir.mkdirs();
            File out = new File(dir, "cropper_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream fos = new FileOutputStream(out);
            try {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            } finally {
                fos.close();
            }
            if (cropped != bitmap) {
                cropped.recycle();
            }
            bitmap.recycle();
            if (requestCode == REQUEST_CAMERA) {
                cameraFile.delete();
            }
            handler.onCropped(Uri.fromFile(out));
        } catch (IOException | RuntimeException e) {
            handler.onCropFailed("裁剪失败：" + e.getMessage());
        }
    }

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

    /** Decodes the picture, subsampled so that its longest side is not far above MAX_SIDE. */
    private static Bitmap decode(Activity activity, Uri uri) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        InputStream in = open(activity, uri);
        try {
            BitmapFactory.decodeStream(in, null, bounds);
        } finally {
            in.close();
        }
        int sample = 1;
        int longest = Math.max(bounds.outWidth, bounds.outHeight);
        while (longest / (sample * 2) >= MAX_SIDE) {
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

    /** The largest centred region with the aspect ratio ax:ay, scaled down to at most MAX_SIDE. */
    private static Bitmap crop(Bitmap src, int ax, int ay) {
        int w = src.getWidth();
        int h = src.getHeight();
        int cw = w;
        int ch = (int) ((long) w * ay / ax);
        if (ch > h) {
            ch = h;
            cw = (int) ((long) h * ax / ay);
        }
        cw = Math.max(1, cw);
        ch = Math.max(1, ch);
        int x = (w - cw) / 2;
        int y = (h - ch) / 2;
        Bitmap cropped = Bitmap.createBitmap(src, x, y, cw, ch);
        int longest = Math.max(cw, ch);
        if (longest > MAX_SIDE) {
            int tw = Math.max(1, cw * MAX_SIDE / longest);
            int th = Math.max(1, ch * MAX_SIDE / longest);
            Bitmap scaled = Bitmap.createScaledBitmap(cropped, tw, th, true);
            if (scaled != cropped && cropped != src) {
                cropped.recycle();
            }
            cropped = scaled;
        }
        return cropped;
    }
}
