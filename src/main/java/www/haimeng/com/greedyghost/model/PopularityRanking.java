/*
 * One ranking entry: image address, type string and int code, with the strings defaulting to "".
 */
package www.haimeng.com.greedyghost.model;

/**
 * 热门排行
 */
public class PopularityRanking extends Entry {

    private String imgUrl = "";
    private String type = "";
    /**
     * 0 until set.
     */
    private int code;

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
