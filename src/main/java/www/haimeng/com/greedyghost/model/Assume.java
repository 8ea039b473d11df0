/*
 * Holds one recommendation or post card: image address, type, code, a press flag and the nested
 * publisher.
 */
package www.haimeng.com.greedyghost.model;

/**
 * 猜你喜欢 / 帖子卡片
 */
public class Assume extends Entry {

    private String imageUrl = "";
    private int pagetTotal;
    private String type = "";
    private int code;
    /**
     * False until set.
     */
    private boolean canPressed;
    /**
     * Starts as an empty PublishMan, so getPublishMan returns an object on a fresh card;
     * setPublishMan(null) would replace it with null.
     */
    private PublishMan publishMan = new PublishMan();

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getPagetTotal() {
        return pagetTotal;
    }

    public void setPagetTotal(int pagetTotal) {
        this.pagetTotal = pagetTotal;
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

    public boolean isCanPressed() {
        return canPressed;
    }

    public void setCanPressed(boolean canPressed) {
        this.canPressed = canPressed;
    }

    public PublishMan getPublishMan() {
        return publishMan;
    }

    public void setPublishMan(PublishMan publishMan) {
        this.publishMan = publishMan;
    }
}
