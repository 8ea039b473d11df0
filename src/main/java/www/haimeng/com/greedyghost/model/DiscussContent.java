/*
 * Holds one comment: the author's name, icon and userId, the text, a time string and the like
 * state.
 */
package www.haimeng.com.greedyghost.model;

/**
 * 一条评论
 */
public class DiscussContent extends Entry {

    private String name = "";
    /**
     * The like count and the like flag are separate fields; setZan leaves zanNumber unchanged.
     */
    private int zanNumber;
    private boolean zan;
    private String content = "";
    /**
     * Kept as text exactly as given; no parsing happens here.
     */
    private String time = "";
    private String iconUrl = "";
    private int userId;
    /**
     * False until set.
     */
    private boolean canPressed;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getZanNumber() {
        return zanNumber;
    }

    public void setZanNumber(int zanNumber) {
        this.zanNumber = zanNumber;
    }

    public boolean isZan() {
        return zan;
    }

    public void setZan(boolean zan) {
        this.zan = zan;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * Exposes the id field inherited from Entry, which is separate from the author's userId.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isCanPressed() {
        return canPressed;
    }

    public void setCanPressed(boolean canPressed) {
        this.canPressed = canPressed;
    }
}
