/*
 * Runs app screens on a hand-kept back stack of Robolectric activity controllers. Each launch
 * pauses the front entry, sets up the new one and stops the old one. Most finger actions end in
 * settle. settle repeatedly idles the main looper, launches the screens the front activity asked
 * for, and destroys finished ones. It also hands results back before the revealed screen resumes.
 * It returns after four quiet rounds with no pending HTTP or AsyncTask work, then logs toasts and
 * front changes into events. Views are looked up only in visible windows above and including the
 * front activity. The server is static, so every Phone and test shares it.
 */
package www.haimeng.com.greedyghost;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import server.Server;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the part of the phone around the app under Robolectric: a back stack of activities that follows what the
 * app starts and finishes, the results handed back, a finger (taps, typing, pulls, swipes, the back key) and the
 * system apps the app asks for a picture. Used by the tests and by the start driver.
 */
public class Phone {
    /**
     * Static, so its port outlives each Phone and each test in one JVM.
     */
    private static Server server;

    /** Starts the stand-in server (once per JVM, then afresh on the same port) and points the app at it. */
    public static Server startServer() {
        // The first start passes 0; later starts pass the previous port, so the base URL stays the
        // same.
        int port = server == null ? 0 : server.port();
        if (server != null) server.stop();
        server = Server.start(port);
        // Publishes the server's base URL as the greedyghost.api system property.
        System.setProperty("greedyghost.api", server.baseUrl());
        return server;
    }

    /**
     * One back-stack slot. requestCode is -1 for a plain start. requester is the activity that
     * should get this one's result. pendingResult holds {requestCode, resultCode, data Intent}
     * until this entry comes back to the front.
     */
    static class Entry {
        ActivityController<? extends Activity> controller;
        int requestCode;
        Activity requester;
        boolean resumed;
        Object[] pendingResult;
    }

    /**
     * The last entry is the front screen.
     */
    private final List<Entry> stack = new ArrayList<>();
    /** Toasts, outside intents and screen changes since the last {@link #drain()}. */
    private final List<String> events = new ArrayList<>();
    /**
     * The one outside request for a result that is waiting for pick, and the activity that made
     * it.
     */
    private ShadowActivity.IntentForResult pendingOutside;
    private Activity pendingRequester;
    /**
     * How many toasts and log lines were already copied, so each is reported only once.
     */
    private int toastsSeen;
    private int logsSeen;
    private Class<?> lastFront;

    public Activity front() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    public Phone() {
        // Registers the provider under the MediaStore authority each time a Phone is built.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
    }

    /**
     * The system's media provider as far as a camera request needs it: for an app targeting SDK < 30, starting a
     * capture with a file:// EXTRA_OUTPUT asks it to scan the file, and the file Uri is kept.
     */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // Answers any call with the file Uri of the path passed as arg, under EXTRA_STREAM.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    public Phone start(Class<? extends Activity> cls) {
        return start(new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    public Phone start(Intent intent) {
        // A request code of -1 and no requester mean no result will be handed back.
        launch(intent, -1, null);
        settle();
        return this;
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent, int requestCode, Activity requester) {
        Class<? extends Activity> cls;
        try {
            // The component is always set here; handleStarts fills it in for implicit in-app
            // intents.
            cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // A singleTask activity already on the stack is reused. Everything above it is finished
        // and destroyed without resuming anything. It then gets the new intent and is brought
        // back, which also delivers a result its child recorded.
        if (isSingleTask(intent.getComponent())) {
            for (int i = 0; i < stack.size(); i++) {
                if (stack.get(i).controller.get().getClass() == cls) {
                    for (int j = stack.size() - 1; j > i; j--) stack.get(j).controller.get().finish();
                    Entry e = stack.get(i);
                    finishTop(false);
                    e.controller.newIntent(intent);
                    bringBack(e);
                    return;
                }
            }
        }
        Entry prev = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        // The old front is paused before the new activity is set up, and stopped only afterwards;
        // an old front that finished itself is left for finishTop.
        if (prev != null && prev.resumed) {
            prev.controller.pause();
            prev.resumed = false;
        }
        Entry e = new Entry();
        e.requestCode = requestCode;
        e.requester = requester;
        e.controller = Robolectric.buildActivity(cls, intent).setup();
        e.resumed = true;
        stack.add(e);
        if (prev != null && !prev.controller.get().isFinishing()) prev.controller.stop();
    }

    private boolean isSingleTask(ComponentName cn) {
        try {
            // The launch mode comes from the manifest; a component the package manager does not
            // know counts as not singleTask.
            ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(cn, 0);
            return info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Destroys finished activities; with {@code resumeTop}, the one that comes to the front is resumed. */
    private boolean finishTop(boolean resumeTop) {
        boolean changed = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry e = stack.get(i);
            Activity a = e.controller.get();
            // Entries that are neither finishing nor destroyed stay; those already destroyed are
            // only removed.
            if (!a.isFinishing() && !a.isDestroyed()) continue;
            boolean wasTop = i == stack.size() - 1;
            if (!a.isDestroyed()) {
                if (e.resumed) e.controller.pause();
                e.controller.stop().destroy();
            }
            stack.remove(i);
            changed = true;
            if (wasTop && !stack.isEmpty()) {
                Entry top = stack.get(stack.size() - 1);
                // A result is kept only when the removed entry was the top and its requester is
                // the new top, so a request code of -1 never yields one.
                if (e.requestCode >= 0 && e.requester == top.controller.get()) {
                    ShadowActivity sa = shadowOf(a);
                    top.pendingResult = new Object[]{e.requestCode, sa.getResultCode(), sa.getResultIntent()};
                }
            }
        }
        // The revealed screen is resumed only if something was removed and it is not already
        // resumed.
        if (resumeTop && changed && !stack.isEmpty()) {
            Entry top = stack.get(stack.size() - 1);
            if (!top.resumed) bringBack(top);
        }
        return changed;
    }

    private void bringBack(Entry top) {
        // Order is restart, then onActivityResult, then resume, so the result arrives before the
        // screen resumes; the result is cleared first so it is delivered once.
        if (!top.resumed) top.controller.restart();
        Object[] r = top.pendingResult;
        top.pendingResult = null;
        if (r != null) shadowOf(top.controller.get()).callOnActivityResult((Integer) r[0], (Integer) r[1], (Intent) r[2]);
        if (!top.resumed) top.controller.resume();
        top.resumed = true;
    }

    private boolean handleStarts() {
        boolean changed = false;
        Activity f = front();
        if (f == null) return false;
        ShadowActivity.IntentForResult started;
        // Drains the front activity's recorded starts. An in-app start becomes a new entry whose
        // requester is the activity that started it, and f moves to the new front so its own
        // starts are drained in the same loop. A start outside the app is logged, and kept pending
        // only when it asked for a result.
        while ((started = shadowOf(f).getNextStartedActivityForResult()) != null) {
            Intent i = started.intent;
            ComponentName cn = i.getComponent();
            if (cn == null) cn = i.resolveActivity(f.getPackageManager());
            if (cn != null && cn.getPackageName().equals(f.getPackageName())) {
                i.setComponent(cn);
                launch(i, started.requestCode, front());
                f = front();
            } else {
                events.add("outside intent: " + i + (i.getData() != null ? " data=" + i.getData() : ""));
                if (started.requestCode >= 0) {
                    pendingOutside = started;
                    pendingRequester = f;
                }
            }
            changed = true;
        }
        // Also drops plain starts left in the shadow, so they are not seen again.
        shadowOf(f).clearNextStartedActivities();
        return changed;
    }

    /** Lets the app's pending network work, started screens and UI messages finish (bounded). */
    public Phone settle() {
        // Bounded at 20 seconds of wall time. quiet counts rounds in a row with no stack change
        // and no background work; four such rounds, 25 ms apart, end the loop. Busy rounds wait 5
        // ms and reset the count.
        long end = System.currentTimeMillis() + 20000;
        int quiet = 0;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = handleStarts();
            changed |= finishTop(true);
            ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
            // Work is busy while the HttpUtils class reports pending requests or the AsyncTask
            // pool has fewer completed tasks than submitted.
            boolean busy = HttpUtils.pendingCount() > 0 || pool.getCompletedTaskCount() < pool.getTaskCount();
            if (changed || busy) {
                quiet = 0;
                if (busy) sleep(5);
            } else if (++quiet >= 4) {
                break;
            } else {
                sleep(25);
            }
        }
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            // A toast's text is read from the private "text" field of its Robolectric shadow.
            Object shadow = Shadow.extract(toasts.get(toastsSeen));
            events.add("toast: " + ReflectionHelpers.getField(shadow, "text"));
        }
        Activity f = front();
        Class<?> now = f == null ? null : f.getClass();
        // A front change is logged once, by class, including the case of no activity at all.
        if (now != lastFront) {
            events.add("front: " + (now == null ? "(no activity)" : now.getSimpleName()));
            lastFront = now;
        }
        return this;
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that Thread.sleep cleared.
            Thread.currentThread().interrupt();
        }
    }

    /** What happened since the last call: toasts, outside intents, the screen in front when it changed. */
    public List<String> drain() {
        List<String> out = new ArrayList<>(events);
        events.clear();
        return out;
    }

    /** Texts of the toasts shown since the last {@link #drain()}, without draining. */
    public List<String> toasts() {
        List<String> out = new ArrayList<>();
        for (String e : events) if (e.startsWith("toast: ")) out.add(e.substring(7));
        return out;
    }

    public String lastToast() {
        List<String> t = toasts();
        return t.isEmpty() ? null : t.get(t.size() - 1);
    }

    /** The windows in front, topmost first: dialogs and pop-ups, then the front activity. */
    public List<View> roots() {
        // mViews lists windows in the order they were added. Walking it backwards gives the
        // topmost first, and stopping at the front activity's decor view leaves out the windows of
        // screens behind it.
        List<View> all = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        List<View> out = new ArrayList<>();
        Activity f = front();
        View decor = f == null ? null : f.getWindow().getDecorView();
        for (int i = all.size() - 1; i >= 0; i--) {
            View v = all.get(i);
            if (v.getVisibility() == View.VISIBLE && v.isAttachedToWindow()) out.add(v);
            if (v == decor) break;
        }
        return out;
    }

    public static String idName(View v) {
        // Views without an id, or whose id has no resource entry, yield null.
        if (v.getId() == View.NO_ID) return null;
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    public List<View> findAll(String idName) {
        List<View> out = new ArrayList<>();
        for (View root : roots()) collect(root, idName, out);
        return out;
    }

    private static void collect(View v, String idName, List<View> out) {
        // isShown also checks the ancestors, so a hidden subtree is skipped whole.
        if (!v.isShown()) return;
        if (idName.equals(idName(v))) out.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), idName, out);
        }
    }

    /** The view with that id, written ID or ID#N for the N-th one on screen (from 1). */
    @SuppressWarnings("unchecked")
    public <V extends View> V view(String id) {
        // Only a '#' after the first character marks an index; for example,
        // "image_recommend_brand#2" gives the second match in window and tree order.
        int n = 1;
        int hash = id.indexOf('#');
        if (hash > 0) {
            n = Integer.parseInt(id.substring(hash + 1));
            id = id.substring(0, hash);
        }
        List<View> found = findAll(id);
        if (found.size() < n) throw new IllegalArgumentException("no visible view " + id + (n > 1 ? " #" + n : ""));
        return (V) found.get(n - 1);
    }

    /** A finger's touch: the view, or its nearest clickable ancestor, clicks when it is enabled. */
    public Phone tap(String id) {
        View v = view(id);
        // Climbs to the nearest clickable ancestor. A disabled target takes no click, but settle
        // still runs.
        while (!v.isClickable()) {
            if (!(v.getParent() instanceof View)) throw new IllegalArgumentException("nothing clickable at " + id);
            v = (View) v.getParent();
        }
        if (v.isEnabled()) v.performClick();
        return settle();
    }

    public Phone type(String id, String text) {
        android.widget.EditText field = view(id);
        field.setText(text);
        // Puts the cursor after the typed text.
        field.setSelection(field.length());
        return settle();
    }

    /** The list inside a view: itself, or a pull-to-refresh view's refreshable view. */
    public static AdapterView<?> list(View v) {
        if (v instanceof AdapterView) return (AdapterView<?>) v;
        // Any other view must have a getRefreshableView method, or the reflective call throws.
        return (AdapterView<?>) ReflectionHelpers.callInstanceMethod(v, "getRefreshableView");
    }

    public Phone item(String id, int position) {
        AdapterView<?> list = list(view(id));
        // Settling after setSelection lets the row be laid out before it is looked up by its
        // position minus the first visible one.
        list.setSelection(position);
        settle();
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        return settle();
    }

    /** A finger drag over the view from its middle by (dx, dy) pixels. */
    public Phone drag(String id, float dx, float dy) {
        View v = view(id);
        // Coordinates are in the view's own space. Ten moves 16 ms apart go in equal steps, so a
        // dy of 600 passes 60, 120, ..., 600, and the finger lifts at 200 ms.
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        return settle();
    }

    public Phone pull(String id, boolean down) {
        // Down moves the finger 600 pixels toward the bottom (a pull from the top); up moves it
        // 600 pixels the other way.
        return drag(id, 0, down ? 600 : -600);
    }

    public Phone swipe(String id, boolean left) {
        // Left means the finger moves 300 pixels toward smaller x.
        return drag(id, left ? -300 : 300, 0);
    }

    /** The back key, to the window in front. */
    public Phone back() {
        // The topmost window, a dialog before its activity, gets the key first; with no window at
        // all, get(0) throws.
        View top = roots().get(0);
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        return settle();
    }

    public Phone waitMs(long ms) {
        // Advances the main looper's clock by ms, so delayed messages due in that span run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        return settle();
    }

    /** Whether the app waits for a picture or video from a system app. */
    public boolean picking() {
        return pendingOutside != null;
    }

    /** Answers the pending request for a picture or video with that file, as the system app would. */
    public Phone pick(File file) throws Exception {
        if (pendingOutside == null) throw new IllegalStateException("nothing asks for a picture");
        Intent request = pendingOutside.intent;
        Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Intent data = null;
        // With EXTRA_OUTPUT, the file is copied there. Camera capture actions then answer with no
        // data Intent, while other actions get the output Uri as data. Without an output, the
        // given file's own Uri is the data.
        if (output != null) {
            File to = new File(output.getPath());
            if (to.getParentFile() != null) to.getParentFile().mkdirs();
            try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(to)) {
                in.transferTo(out);
            }
            if (!MediaStore.ACTION_IMAGE_CAPTURE.equals(request.getAction())
                    && !MediaStore.ACTION_VIDEO_CAPTURE.equals(request.getAction())) {
                data = new Intent().setData(output);
            }
        } else {
            data = new Intent().setData(Uri.fromFile(file));
        }
        Activity requester = pendingRequester;
        int code = pendingOutside.requestCode;
        // Cleared before the result is delivered, so a new request made in onActivityResult is
        // kept.
        pendingOutside = null;
        shadowOf(requester).callOnActivityResult(code, Activity.RESULT_OK, data);
        return settle();
    }

    /** Log lines written since the last call. */
    public List<String> log() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        List<String> out = new ArrayList<>();
        // Advances the counter past the lines returned, so the next call returns only newer ones.
        for (; logsSeen < logs.size(); logsSeen++) {
            ShadowLog.LogItem l = logs.get(logsSeen);
            out.add(l.tag + ": " + l.msg);
        }
        return out;
    }

    /** Finishes every screen left, as leaving the app would. */
    public void close() {
        // Iterates a copy of the stack. finishTop(false) then removes every entry and resumes
        // none.
        for (Entry e : new ArrayList<>(stack)) e.controller.get().finish();
        finishTop(false);
    }
}
