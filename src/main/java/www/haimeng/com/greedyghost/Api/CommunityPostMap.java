/*
 * Builds the key/value parameter maps for the user, brand, post and comment requests. Every
 * builder calls init() first, which replaces the shared static map with a fresh HashMap, then
 * fills that map and returns it. Because init() swaps in a new object, a map returned earlier
 * keeps its entries when the next builder runs. However, the returned map is the same object as
 * the field, so cancle() empties whatever the most recent builder returned.
 */
package www.haimeng.com.greedyghost.Api;

import java.util.HashMap;
import java.util.Map;

public class CommunityPostMap {
    /**
     * Points at the map most recently handed out; it is null before the first init() and after
     * cancle().
     */
    public static Map<String, String> map = null;

    /**
     * Each call discards the previous reference instead of clearing it, so maps already returned
     * to callers stay intact.
     */
    public static void init() {
        map = new HashMap<>();
    }

    /**
     * Clears and drops the current map; the null check lets it be called repeatedly or before any
     * builder without throwing.
     */
    public static void cancle() {
        if (null != map) {
            map.clear();
            map = null;
        }
    }

    /**
     * Keys are case-sensitive, and login spells "UserName" while reg and modifypassword spell
     * "Username"; each spelling is exactly what the returned map holds.
     */
    public static Map<String, String> login(String userName, String userPass) {
        init();
        map.put("UserName", userName);
        map.put("Password", userPass);
        return map;
    }

    public static Map<String, String> reg(String userName, String userPass, String code) {
        init();
        map.put("Username", userName);
        map.put("Password", userPass);
        map.put("smsCode", code);
        return map;
    }

    /**
     * Produces the same three keys as reg; only the endpoint the caller uses distinguishes the two
     * requests.
     */
    public static Map<String, String> modifypassword(String userName, String userPass, String code) {
        init();
        map.put("Username", userName);
        map.put("Password", userPass);
        map.put("smsCode", code);
        return map;
    }

    public static Map<String, String> getHotList(String page) {
        init();

        return null;
    }

    /**
     * Fills the same Code and page keys as getBrands, so the two maps are identical for the same
     * arguments.
     */
    public static Map<String, String> getBrandsType(String code, String page) {
        init();
        map.put("Code", code);
        map.put("page", page);
        return map;
    }

    public static Map<String, String> getBrands(String code, String page) {
        init();
        map.put("Code", code);
        map.put("page", page);
        return map;
    }

    /**
     * Keys mirror the parameter names, including the capitalised "Categorys".
     */
    public static Map<String, String> add(String flag, String tags, String tagstype, String title, String describe, String uid, String Categorys) {
        init();
        map.put("flag", flag);
        map.put("tags", tags);
        map.put("tagstype", tagstype);
        map.put("title", title);
        map.put("describe", describe);
        map.put("uid", uid);
        map.put("Categorys", Categorys);
        return map;
    }

    public static Map<String, String> getUser(String myid, String vistid) {
        init();
        map.put("myid", myid);
        map.put("vistid", vistid);
        return map;
    }

    /**
     * Several keys differ from the parameter names: sign is stored under "signature" and emo under
     * "emotional".
     */
    public static Map<String, String> update(String nickName, String sign, String sex, String job, String birthday, String emo, String area) {
        init();
        map.put("nickName", nickName);
        map.put("signature", sign);
        map.put("sex", sex);
        map.put("job", job);
        map.put("birthday", birthday);
        map.put("emotional", emo);
        map.put("area", area);
        return map;
    }

    public static Map<String, String> friend(String uid, String mid, String flag, String postusercode) {
        init();
        map.put("uid", uid);
        map.put("mid", mid);
        map.put("flag", flag);
        map.put("postusercode", postusercode);
        return map;
    }

    public static Map<String, String> Zan(String postusercode, String code, String uid, String flag) {
        init();
        map.put("postusercode", postusercode);
        map.put("code", code);
        map.put("uid", uid);
        map.put("flag", flag);
        return map;
    }

    /**
     * The loadType argument is stored under the key "RloadType".
     */
    public static Map<String, String> details(String postcode, String usercode, String loadType) {
        init();
        map.put("usercode", usercode);
        map.put("postcode", postcode);
        map.put("RloadType", loadType);
        return map;
    }

    /**
     * The comment text goes under the key "content"; the post and user codes use the same key
     * names as details.
     */
    public static Map<String, String> content(String postcode, String usercode, String content) {
        init();
        map.put("usercode", usercode);
        map.put("postcode", postcode);
        map.put("content", content);
        return map;
    }

    public static Map<String, String> commentZan(String postcde, String postcommentcode, String usercode, String flag) {
        init();
        map.put("postcde", postcde);
        map.put("postcommentcode", postcommentcode);
        map.put("usercode", usercode);
        map.put("flag", flag);
        return map;
    }
}
