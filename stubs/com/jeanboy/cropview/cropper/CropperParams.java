// Stand-in for jeanboy's cropview CropperParams (not served by any registry): the wanted aspect ratio of the crop.
package com.jeanboy.cropview.cropper;

public class CropperParams {
    public int aspectX;
    public int aspectY;

    public CropperParams(int aspectX, int aspectY) {
        this.aspectX = aspectX;
        this.aspectY = aspectY;
    }
}
