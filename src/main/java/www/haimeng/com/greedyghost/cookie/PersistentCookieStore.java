/*
 * Keeps cookies in an in-memory map keyed by name|domain|path and writes each change through to
 * SharedPreferences. The constructor loads every stored entry, skips any that fail to decode and
 * then drops the expired ones. addCookie, clearExpired and clear commit their edits, and
 * getCookies returns a copy of the map's values. The public methods are synchronized on the
 * instance.
 */
package www.haimeng.com.greedyghost.cookie;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 持久化的 Cookie 存储：保存在固定名字的 SharedPreferences 中，
 * 所以在任何 Context 上新建的实例都能读到同样的 Cookie (请求用 Activity 上新建的实例，收到的 Cookie 写进 App 的实例)。
 * 每个 Cookie 一条记录，键为 name|domain|path，值为各字段 Base64 后用逗号连接。
 */
public class PersistentCookieStore implements CookieStore {

    private static final String PREFS_NAME = "greedyghost_cookies";

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final SharedPreferences prefs;

    /**
     * Insertion-ordered, so getCookies lists cookies in the order they were loaded or first added;
     * re-adding the same key keeps its old position.
     */
    private final Map<String, Cookie> cookies = new LinkedHashMap<>();

    public PersistentCookieStore(Context context) {
        // The application context is used when there is one, so the preferences file does not
        // depend on the caller's context.
        prefs = context.getApplicationContext() != null
                ? context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            // String.valueOf turns any non-string entry into text; such text then fails decode's
            // seven-field check and is skipped.
            Cookie cookie = decode(String.valueOf(entry.getValue()));
            if (cookie != null) {
                cookies.put(entry.getKey(), cookie);
            }
        }
        clearExpired(new Date());
    }

    @Override
    public synchronized void addCookie(Cookie cookie) {
        if (cookie == null) {
            return;
        }
        String key = keyOf(cookie);
        SharedPreferences.Editor editor = prefs.edit();
        // Adding an already-expired cookie removes any stored cookie with the same key, in memory
        // and on disk.
        if (cookie.isExpired(new Date())) {
            cookies.remove(key);
            editor.remove(key);
        } else {
            cookies.put(key, cookie);
            editor.putString(key, encode(cookie));
        }
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    @Override
    public synchronized List<Cookie> getCookies() {
        return new ArrayList<>(cookies.values());
    }

    @Override
    public synchronized boolean clearExpired(Date date) {
        boolean removed = false;
        SharedPreferences.Editor editor = prefs.edit();
        Iterator<Map.Entry<String, Cookie>> it = cookies.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Cookie> entry = it.next();
            if (entry.getValue().isExpired(date)) {
                editor.remove(entry.getKey());
                it.remove();
                removed = true;
            }
        }
        if (removed) {
            editor.commit();
        }
        return removed;
    }

    @Override
    public synchronized void clear() {
        cookies.clear();
        // Clears the whole preferences file, not only the keys this instance has loaded.
        prefs.edit().clear().commit();
    }

    private static String keyOf(Cookie cookie) {
        // Name, domain and path together form the key, so a cookie with the same three values
        // replaces the earlier one.
        return cookie.getName() + "|" + cookie.getDomain() + "|" + cookie.getPath();
    }

    private static String encode(Cookie cookie) {
        Date expiry = cookie.getExpiryDate();
        // The seven fields are separated by commas. Text fields are Base64 and cannot contain a
        // comma. A missing expiry is written as an empty field, which marks a session cookie.
        return b64(cookie.getName()) + ","
                + b64(cookie.getValue()) + ","
                + b64(cookie.getDomain()) + ","
                + b64(cookie.getPath()) + ","
                + (expiry == null ? "" : String.valueOf(expiry.getTime())) + ","
                + cookie.getVersion() + ","
                + cookie.isSecure();
    }

    private static Cookie decode(String str) {
        // The -1 limit keeps trailing empty fields, so a record always splits into seven parts
        // however many fields are empty.
        String[] parts = str.split(",", -1);
        if (parts.length != 7) {
            return null;
        }
        try {
            BasicClientCookie cookie = new BasicClientCookie(unb64(parts[0]), unb64(parts[1]));
            cookie.setDomain(unb64(parts[2]));
            cookie.setPath(unb64(parts[3]));
            if (!TextUtils.isEmpty(parts[4])) {
                cookie.setExpiryDate(new Date(Long.parseLong(parts[4])));
            }
            cookie.setVersion(Integer.parseInt(parts[5]));
            cookie.setSecure(Boolean.parseBoolean(parts[6]));
            return cookie;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** null 编码为空串，非 null 的值前面加 "v" 以便区分空串和 null */
    private static String b64(String value) {
        if (value == null) {
            return "";
        }
        return "v" + Base64.encodeToString(value.getBytes(UTF_8), Base64.NO_WRAP);
    }

    private static String unb64(String value) {
        if (value.isEmpty()) {
            return null;
        }
        // Drops the leading "v" marker before decoding.
        return new String(Base64.decode(value.substring(1), Base64.NO_WRAP), UTF_8);
    }
}
