// Stand-in for jeanboy's cropview CropperHandler (not served by any registry): the host of a pick-and-crop.
package com.jeanboy.cropview.cropper;

import android.app.Activity;
import android.net.Uri;

public interface CropperHandler {

    Activity getActivity();

    CropperParams getParams_2();

    void onCropped(Uri uri);

    void onCropCancel();

    void onCropFailed(String msg);
}
