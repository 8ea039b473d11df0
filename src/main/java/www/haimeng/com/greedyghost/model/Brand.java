/*
 * Describes one brand entry with image address, name, code and a selection flag.
 * HorizontalScrollAddView loads imgUrl into each tile and passes code on tap.
 */
package www.haimeng.com.greedyghost.model;

/**
 * 品牌 / 分类
 */
public class Brand extends Entry {

    private String imgUrl = "";
    private int code;
    private String name = "";
    /**
     * Selection state, false until set.
     */
    private boolean check;
    private int pagetTotal;

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public int getPagetTotal() {
        return pagetTotal;
    }

    public void setPagetTotal(int pagetTotal) {
        this.pagetTotal = pagetTotal;
    }
}
