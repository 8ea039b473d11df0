/*
 * One image slot with a display name, three address fields and an edit flag; all strings start as
 * "".
 */
package www.haimeng.com.greedyghost.model;

/**
 * 一个图片位
 */
public class Pic extends Entry {

    private String name = "";
    /**
     * url, localUrl and netUrl are independent; no setter fills one from another.
     */
    private String url = "";
    /**
     * False until set.
     */
    private boolean canEdit;
    private String localUrl = "";
    private String netUrl = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isCanEdit() {
        return canEdit;
    }

    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public String getNetUrl() {
        return netUrl;
    }

    public void setNetUrl(String netUrl) {
        this.netUrl = netUrl;
    }

    /**
     * Reads and writes the id field inherited from Entry.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
