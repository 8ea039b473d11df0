/*
 * Carries one home-carousel ad: an image address, an int code and a link address, with both
 * strings starting as "" rather than null.
 */
package www.haimeng.com.greedyghost.model;

import java.io.Serializable;

/**
 * 广告位 (首页轮播)；AdsFragment 通过 Bundle 的 Serializable 取回
 */
public class Ads extends Entry implements Serializable {

    /**
     * Java serialization writes these three fields; fields inherited from Entry are written only
     * if Entry is itself Serializable.
     */
    private String imageUrl = "";
    private int code;
    private String netUrl = "";

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getNetUrl() {
        return netUrl;
    }

    public void setNetUrl(String netUrl) {
        this.netUrl = netUrl;
    }
}
