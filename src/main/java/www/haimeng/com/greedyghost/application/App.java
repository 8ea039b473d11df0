/*
 * Application subclass that stores itself and the application context in static fields for global
 * access. It creates one PersistentCookieStore that is shared through getPersistentCookieStore,
 * and it initialises the ImageLoader singleton with the default configuration. The static getters
 * return null until onCreate has run.
 */
package www.haimeng.com.greedyghost.application;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import www.haimeng.com.greedyghost.cookie.PersistentCookieStore;

/**
 * 应用入口 (清单中的 android:name)：保存应用上下文与单例，持有全局的 Cookie 存储，并初始化图片加载器。
 */
public class App extends Application {

    private static App instance;

    private static Context context;

    private PersistentCookieStore persistentCookieStore;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = getApplicationContext();
        // The cookie store is given the application context rather than an activity, since it
        // lives as long as the process.
        persistentCookieStore = new PersistentCookieStore(context);
        // 全部的 ImageLoader.getInstance().displayImage(...) 都依赖这里的初始化
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
    }

    public static Context getContext() {
        return context;
    }

    public static App getInstance() {
        return instance;
    }

    public PersistentCookieStore getPersistentCookieStore() {
        return persistentCookieStore;
    }
}
