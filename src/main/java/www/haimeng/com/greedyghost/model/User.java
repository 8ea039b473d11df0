/*
 * Holds the signed-in user's profile in one lazily created, process-wide instance. Every String
 * setter passes its value through nonNull, so each String getter returns a non-null value.
 */
package www.haimeng.com.greedyghost.model;

/**
 * 当前登录用户资料的缓存 (单例)：MeFragment 写入，EditPersonalInfoActivity 读取。
 * 调用方会对字段直接 equals，所以字符串字段都不为 null；生日未设置时服务器返回字符串 "null"，这里也用它做默认值。
 */
public class User extends Entry {

    /**
     * Created on the first getInstance call and kept for the life of the process; nothing here
     * clears it.
     */
    private static User instance;

    private String userImg = "";
    private String nickName = "";
    /**
     * Plain int with no range check; 0 until set.
     */
    private int sex;
    private String zanTotal = "";
    private String fanTotal = "";
    private String signature = "";
    private String birthday = "null";
    private String emotional = "";
    private String job = "";
    private String area = "";

    /**
     * Private, so getInstance is the only way to obtain a User.
     */
    private User() {
    }

    /**
     * synchronized ensures that concurrent first calls share one instance instead of creating two.
     */
    public static synchronized User getInstance() {
        if (instance == null) {
            instance = new User();
        }
        return instance;
    }

    /**
     * Maps null to the field's default. For example, setBirthday(null) stores "null" and
     * setJob(null) stores "".
     */
    private static String nonNull(String str, String def) {
        return str == null ? def : str;
    }

    public String getUserImg() {
        return userImg;
    }

    public void setUserImg(String userImg) {
        this.userImg = nonNull(userImg, "");
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nonNull(nickName, "");
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getZanTotal() {
        return zanTotal;
    }

    public void setZanTotal(String zanTotal) {
        this.zanTotal = nonNull(zanTotal, "");
    }

    public String getFanTotal() {
        return fanTotal;
    }

    public void setFanTotal(String fanTotal) {
        this.fanTotal = nonNull(fanTotal, "");
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = nonNull(signature, "");
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = nonNull(birthday, "null");
    }

    public String getEmotional() {
        return emotional;
    }

    public void setEmotional(String emotional) {
        this.emotional = nonNull(emotional, "");
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = nonNull(job, "");
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = nonNull(area, "");
    }
}
