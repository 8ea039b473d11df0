/*
 * Wraps one chosen local image path; the no-argument constructor leaves it as "".
 */
package www.haimeng.com.greedyghost.model;

/**
 * 选中的一张本地图片 (纯路径，不带 file:// 前缀)
 */
public class UpImg extends Entry {

    private String path = "";

    public UpImg() {
    }

    public UpImg(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
