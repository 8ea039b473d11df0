/*
 * Holds the server base address and the relative endpoint paths that callers append to it, grouped
 * by app section. The base is read once from the greedyghost.api system property and falls back to
 * a fixed address when that property is unset. Nothing here builds requests itself; callers join
 * the base with a path and add any query values.
 */
package www.haimeng.com.greedyghost.Api;

public class Api {
    /********************************首页***************************************/
    public final static String HTTP_HEADER = System.getProperty("greedyghost.api", "http://203.0.113.10:8022/");
    /**
     * Like most paths here, this one has no leading slash, so appending it to the base, which ends
     * in a slash, gives a single separator.
     */
    public final static String INDEX = "api/ad/Index";
    public final static String AD_LIKE = "api/ad/like";
    public final static String RUN_APP = "Api/ad/runapp";

    /*****************************发现********************************************/
    public final static String CATEGORY = "api/pro/category";
    public final static String MORE = "api/pro/categorymore";
    /**
     * Ends with "code=", so the caller appends the code value directly; GET_USER, UPDATE and SMS
     * follow the same pattern with their own values.
     */
    public final static String BRAND_TYPE = "Api/pro/Brand?code=";
    /**
     * Ends with a bare question mark, so the caller must append the whole query string, names
     * included.
     */
    public final static String BRAND = "Api/pro/BrandInfo?";
    /**********************************推荐*******************************************/
    public final static String HOT = "Api/rec/hot";
    public final static String SHOW = "Api/rec/show";
    public final static String PRO_BRAND = "api/pro/ProBrand";

    /**********************************动态********************************************/
    public final static String ADD = "Api/post/add";
    public final static String GET_USER = "api/user/GetUser?code=";
    public final static String UPDATE = "api/user/updateuser?code=";
    public final static String FRIEND = "Api/post/friend";
    public final static String ZAN = "Api/post/postzan";
    public final static String DETAILS = "api/post/detail";
    public final static String COMMENT = "/api/post/comment";
    public final static String COMMENT_ZAN = "api/post/commentzan";
    /************************************用户*******************************************/
    public final static String HTTP_LOGIN = "Api/user/Login";
    public final static String HTTP_REG = "Api/user/Reg";
    public final static String HTTP_MODIFY_PASSWORD = "Api/user/modifypassword";
    public final static String SMS = "api/user/Sms?phone=";

    /**
     * 版本升级
     */
    public final static String UPDATE_VERSION = "api/user/update?versioncode=1111";
}
