/*
 * Plain holder of an id and a display name, used as one entry of a picker wheel; both fields stay
 * null until they are set.
 */
package www.haimeng.com.greedyghost.choosearea;

/**
 * 选择器的一项：id 和显示的名字（城市、情感状态、产品分类）
 */
public class Info {

    private String id;
    private String city_name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }
}
