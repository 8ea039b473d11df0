/*
 * Describes a post's publisher: name, name type, tag text, icon address, like count, like flag and
 * a code.
 */
package www.haimeng.com.greedyghost.model;

/**
 * 帖子的发布者
 */
public class PublishMan extends Entry {

    private String name = "";
    private boolean isZan;
    private String nameType = "";
    private String singalTag = "";
    /**
     * Kept separately from isZan; neither setter changes the other.
     */
    private int zanNumber;
    private String iconUrl = "";
    /**
     * A String here, defaulting to "", unlike the int code in Ads, Assume, Brand and
     * PopularityRanking.
     */
    private String code = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The accessors are named getIsZan/setIsZan. Mappers that follow bean naming therefore see a
     * property called isZan rather than zan.
     */
    public boolean getIsZan() {
        return isZan;
    }

    public void setIsZan(boolean isZan) {
        this.isZan = isZan;
    }

    public String getNameType() {
        return nameType;
    }

    public void setNameType(String nameType) {
        this.nameType = nameType;
    }

    public String getSingalTag() {
        return singalTag;
    }

    public void setSingalTag(String singalTag) {
        this.singalTag = singalTag;
    }

    public int getZanNumber() {
        return zanNumber;
    }

    public void setZanNumber(int zanNumber) {
        this.zanNumber = zanNumber;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
