/*
 * Starts the app at WelcomeActivity and turns each input line into one Phone call, so it can be
 * driven by hand or by a piped script. A line splits into at most three words: command, a view id
 * or name, and the rest. After every command, whether it worked or threw, what phone.drain()
 * returns is printed and the prompt written again; the loop ends on quit, at end of input, or once
 * no activity is in front. show prints the tree of each root from phone.roots(), and shot paints
 * them all into one PNG.
 */
package www.haimeng.com.greedyghost;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import www.haimeng.com.greedyghost.ui.splash.WelcomeActivity;

/**
 * The start: runs the app in Robolectric (its host here) from the launcher screen and reads commands from
 * standard input, one a line, so a person or a script uses it as a finger would (see README, "The start").
 * Not a test: named so that surefire leaves it alone; ./run.sh runs it through {@link #main}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartDriver {
    /**
     * Writes to file descriptor 1 directly rather than through System.out, in UTF-8 with
     * autoflush, so Chinese text prints the same whatever the platform default.
     */
    private final PrintStream out = new PrintStream(new FileOutputStream(java.io.FileDescriptor.out), true, StandardCharsets.UTF_8);

    public static void main(String[] args) {
        // Exits 0 only when the run test finished without failing.
        System.exit(JUnitCore.runClasses(StartDriver.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Phone phone = new Phone();
        phone.start(WelcomeActivity.class);
        print(phone);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        out.print("> ");
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            // Blank lines and lines starting with # are skipped without an echo, so scripts can
            // carry comments.
            if (line.isEmpty() || line.startsWith("#")) {
                out.print("> ");
                continue;
            }
            out.println(line);
            // A limit of 3 keeps the rest of the line whole, so typed text may contain spaces:
            // type edit_title 周末 随拍 gives w[2] = 周末 随拍.
            String[] w = line.split("\\s+", 3);
            try {
                switch (w[0]) {
                    case "quit":
                        phone.close();
                        return;
                    case "show":
                        for (View root : phone.roots()) {
                            // The root that is the front activity's decor view is labelled with
                            // that activity's simple name; every other root is labelled window.
                            out.println("[" + (root == phone.front().getWindow().getDecorView()
                                    ? phone.front().getClass().getSimpleName() : "window") + "]");
                            dump(root, "  ");
                        }
                        break;
                    case "tap":
                        phone.tap(w[1]);
                        break;
                    case "type":
                        phone.type(w[1], w.length > 2 ? w[2] : "");
                        break;
                    case "item":
                        phone.item(w[1], Integer.parseInt(w[2]));
                        break;
                    case "pull":
                        // Any word other than down counts as up, and for swipe any word other than
                        // left counts as right.
                        phone.pull(w[1], "down".equals(w[2]));
                        break;
                    case "swipe":
                        phone.swipe(w[1], "left".equals(w[2]));
                        break;
                    case "back":
                        phone.back();
                        break;
                    case "open":
                        open(phone, w[1], w.length > 2 ? Integer.parseInt(w[2]) : null);
                        break;
                    case "pick":
                        phone.pick(new File(w[1]));
                        break;
                    case "wait":
                        phone.waitMs(Long.parseLong(w[1]));
                        break;
                    case "log":
                        for (String l : phone.log()) out.println(l);
                        break;
                    case "shot":
                        shot(phone, new File(w[1]));
                        break;
                    default:
                        out.println("commands: show, tap ID[#N], type ID TEXT, item ID N, pull ID down|up, swipe ID left|right,"
                                + " back, open CLASS [ID], pick FILE, wait MS, log, shot FILE.png, quit");
                }
            } catch (Throwable t) {
                // Throwable also covers failed assertions and a missing word
                // (ArrayIndexOutOfBoundsException on w[1] or w[2]), so one bad line prints an
                // error and the session goes on.
                out.println("error: " + t);
            }
            print(phone);
            if (phone.front() == null) return;
            out.print("> ");
        }
        phone.close();
    }

    private void print(Phone phone) {
        for (String e : phone.drain()) out.println(e);
    }

    /**
     * Starts the first declared activity whose full class name ends with a dot and the given name;
     * open BrandsActivity 101 starts it with id 101. With no match only a message is printed.
     */
    private void open(Phone phone, String simpleName, Integer id) throws Exception {
        PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES);
        for (ActivityInfo a : info.activities) {
            if (a.name.endsWith("." + simpleName)) {
                Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), a.name);
                if (id != null) intent.putExtra("id", id.intValue());
                phone.start(intent);
                return;
            }
        }
        out.println("no activity " + simpleName);
    }

    /**
     * Prints one line per shown view that has an id or text; a view with neither prints nothing
     * and its children keep its indent. A hidden view is skipped with its whole subtree.
     */
    private void dump(View v, String indent) {
        if (!v.isShown()) return;
        String id = Phone.idName(v);
        StringBuilder s = new StringBuilder();
        if (id != null) s.append(id).append(' ');
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            s.append(v.getClass().getSimpleName()).append(" \"").append(((TextView) v).getText()).append('"');
        } else if (id != null) {
            s.append(v.getClass().getSimpleName());
        }
        if (v instanceof ImageView) {
            // The ImageView's private mResource field holds the resource id set by
            // setImageResource; 0 means none, and then (image) marks a drawable set some other
            // way.
            int res = ReflectionHelpers.getField(v, "mResource");
            if (res != 0) s.append(" @").append(v.getResources().getResourceEntryName(res));
            else if (((ImageView) v).getDrawable() != null) s.append(" (image)");
        }
        if (v instanceof Checkable) s.append(((Checkable) v).isChecked() ? " checked" : " unchecked");
        if (!v.isEnabled() && s.length() > 0) s.append(" disabled");
        String next = indent;
        if (s.length() > 0) {
            out.println(indent + s);
            next = indent + "  ";
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                String rowIndent = next;
                if (v instanceof AdapterView && g.getChildAt(i).isShown()) {
                    // Shown children of an AdapterView get a row header numbered from the first
                    // visible position: with position 5 at the top, child 2 is row 7.
                    out.println(next + "row " + (((AdapterView<?>) v).getFirstVisiblePosition() + i) + ":");
                    rowIndent = next + "  ";
                }
                dump(g.getChildAt(i), rowIndent);
            }
        }
    }

    private void shot(Phone phone, File file) throws Exception {
        View decor = phone.front().getWindow().getDecorView();
        // The bitmap takes the front decor's size, at least 1 by 1, so a view not yet laid out
        // does not make createBitmap fail.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        java.util.List<View> roots = phone.roots();
        // Roots are painted from last to first, so roots.get(0) ends up on top.
        for (int i = roots.size() - 1; i >= 0; i--) {
            View r = roots.get(i);
            canvas.save();
            // Other windows are centred on the decor: a 300 by 200 dialog over a 360 by 640 decor
            // is drawn at 30, 220; the decor itself sits at 0 vertically.
            canvas.translate((decor.getWidth() - r.getWidth()) / 2f, r == decor ? 0 : (decor.getHeight() - r.getHeight()) / 2f);
            r.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream o = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        out.println("saved " + file.getAbsolutePath());
    }
}
