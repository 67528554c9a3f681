// Stand-in for the phone: runs the app under Robolectric, with its own manifest and resources, and drives it
// by typed commands, one per line (README, "The stand-in device"). It holds no app logic.
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import server.Servers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Device {

    static final PrintStream out = System.out;
    /** The longest real time that "wait" waits for the app's background work. */
    static final long WAIT_MS = 20_000;
    static final Pattern FORM = Pattern.compile("<form([^>]*)>(.*?)</form>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);

    public static void main(String[] args) {
        if (args.length > 0) System.setProperty("device.script", args[0]);
        System.setProperty("robolectric.useRealSpinnerSelection", "true"); // a Spinner reports a choice once, as on a phone
        Result result = new JUnitCore().run(Device.class);
        result.getFailures().forEach(f -> f.getException().printStackTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    final Application app = RuntimeEnvironment.getApplication();
    /** The activities, top first, with the intent that started each; the running services. */
    final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    final Map<ActivityController<?>, Intent> startedBy = new HashMap<>();
    final Map<String, ServiceController<?>> services = new HashMap<>();
    /** What the app asked of the phone since the last "screen"; what was noted already. */
    final List<String> asked = new ArrayList<>();
    final Set<Object> seen = Collections.newSetFromMap(new IdentityHashMap<>());
    final Set<String> alarms = new HashSet<>();
    /** How far the phone's wall clock is ahead of the machine's, by the waits; when each RTC alarm fires next. */
    long wallClockAhead;
    final Map<Object, Long> nextFiring = new IdentityHashMap<>();
    int broadcasts, toasts;
    /** The page that the WebView shows, as fetched here; the headers the app gave its first request. */
    String pageUrl, page;
    Map<String, String> headers;
    /** What each frame draws the windows on. */
    Bitmap screen;

    @Test
    public void run() throws Exception {
        ShadowAlarmManager.setAutoSchedule(true);
        String script = System.getProperty("device.script", "-");
        try (BufferedReader in = new BufferedReader(script.equals("-") ? new InputStreamReader(System.in) : new FileReader(script))) {
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                out.println("> " + line);
                try {
                    command(line.split("\\s+")[0], line.replaceFirst("^\\S+\\s*", ""));
                    settle(0, false);
                } catch (Throwable e) {
                    out.println("error: " + e);
                    for (StackTraceElement frame : e.getStackTrace()) {
                        if (frame.getClassName().startsWith("com.welvovio")) { out.println("  at " + frame); break; }
                    }
                }
            }
        }
    }

    void command(String name, String arg) throws Exception {
        String[] a = arg.split("\\s+");
        String rest = arg.replaceFirst("^\\S+\\s*", "");
        switch (name) {
            case "start": start(a); break;
            case "tap": case "longtap": tap(view(a[0]), name.equals("longtap")); break;
            // Sets the whole text in one step with no key events and no focus, and works on a
            // disabled field too; a phone's keyboard sends keys only to a focused, enabled field.
            case "type": ((TextView) view(a[0])).setText(rest); break;
            case "check": case "uncheck": check((Checkable) view(a[0]), name.equals("check")); break;
            case "item": case "longitem": item(view(a[0]), Integer.parseInt(a[1]), name.equals("longitem")); break;
            case "pull": pull(view(a[0])); break;
            case "menu": menu(arg); break;
            case "pick": pick(arg); break;
            case "back": back(); break;
            case "rotate": rotate(); break;
            case "dialog": dialog(a[0], rest); break;
            case "wait": settle(arg.isEmpty() ? 1000 : (long) (Double.parseDouble(arg) * 1000), true); break;
            case "screen": screen(); break;
            case "png": png(arg.isEmpty() ? "screen.png" : arg); break;
            case "web": web(); break;
            case "submit": submit(arg); break;
            case "set": set(a[0], a.length > 1 ? a[1] : "", rest.replaceFirst("^\\S+\\s*", "")); break;
            case "servers": servers(); break;
            case "network": network(a[0]); break;
            case "boot": app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED)); break;
            case "install": case "uninstall": install(a[0], name.equals("install")); break;
            default: out.println("error: unknown command " + name);
        }
    }

    // ---- activities, services and the back stack

    Activity top() {
        if (stack.isEmpty()) throw new IllegalStateException("no activity: the app is not running");
        return stack.peek().get();
    }

    /** start [Activity] [key[:string|int|long|boolean]=value ...]: the launcher, or the named activity. */
    void start(String[] a) throws Exception {
        String pkg = app.getPackageName();
        Intent intent = a[0].isEmpty() || a[0].contains("=") ? app.getPackageManager().getLaunchIntentForPackage(pkg)
                : new Intent().setClassName(pkg, activityName(a[0]));
        for (String extra : a) {
            if (!extra.contains("=")) continue;
            String[] kv = extra.split("=", 2), kt = kv[0].split(":", 2);
            switch (kt.length > 1 ? kt[1] : "string") {
                case "int": intent.putExtra(kt[0], Integer.parseInt(kv[1])); break;
                case "long": intent.putExtra(kt[0], Long.parseLong(kv[1])); break;
                case "boolean": intent.putExtra(kt[0], Boolean.parseBoolean(kv[1])); break;
                default: intent.putExtra(kt[0], kv[1]);
            }
        }
        launch(intent, intent.getComponent().getClassName());
    }

    String activityName(String name) throws Exception {
        for (ActivityInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            if (info.name.equals(name) || info.name.endsWith("." + name.replaceFirst("^\\.", ""))) return info.name;
        }
        return name;
    }

    void launch(Intent intent, String className) throws Exception {
        // Only CLEAR_TASK and CLEAR_TOP are honoured; other flags and the manifest's launch modes
        // are not, so a singleTop or singleTask start still pushes a new instance here, where a
        // phone reuses the existing one.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) close(stack.pop(), false);
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                && stack.stream().anyMatch(c -> c.get().getClass().getName().equals(className))) {
            while (!top().getClass().getName().equals(className)) close(stack.pop(), false);
            // The kept instance always gets onNewIntent here; a phone does that only for singleTop
            // launches or with FLAG_ACTIVITY_SINGLE_TOP, and otherwise finishes and recreates it.
            stack.peek().newIntent(intent);
            return;
        }
        ActivityController<?> below = stack.peek();
        if (below != null) below.pause();
        ActivityController<? extends Activity> c = Robolectric.buildActivity(Class.forName(className).asSubclass(Activity.class), intent).setup();
        if (below != null) below.stop();
        stack.push(c);
        startedBy.put(c, intent);
    }

    /** Ends an activity taken off the stack; the one below gets its result and comes back. */
    void close(ActivityController<?> c, boolean resumeBelow) {
        Activity done = c.get();
        c.pause();
        ActivityController<?> below = stack.peek();
        if (resumeBelow && below != null) {
            try {
                shadowOf(below.get()).receiveResult(startedBy.get(c), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
            } catch (RuntimeException notForResult) {
                // it was started without startActivityForResult
            }
            below.restart().resume();
        }
        c.stop().destroy();
        startedBy.remove(c);
    }

    /** The back key, to the popup, the dialog or the activity on top. */
    void back() {
        if (popup() != null) {
            popup().dismiss();
            return;
        }
        // A phone's Activity.onBackPressed first pops the framework fragments' back stack; Robolectric's only finishes
        if (topDialog() == null && top().getFragmentManager().getBackStackEntryCount() > 0) {
            top().getFragmentManager().popBackStackImmediate();
            return;
        }
        Window.Callback target = topDialog() != null ? topDialog() : top();
        target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    void rotate() {
        boolean land = app.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        RuntimeEnvironment.setQualifiers(land ? "+port" : "+land");
        // Only the top activity goes through the configuration change; a phone also recreates the
        // activities below when they come back.
        ActivityController<?> c = stack.isEmpty() ? null : stack.peek().configurationChange(app.getResources().getConfiguration());
        if (c != null && c.get().getWindow().getDecorView().getWidth() == 0) c.visible(); // a recreated activity is shown again
        out.println("(now " + (land ? "portrait" : "landscape") + ")");
    }

    /** Does what a phone does with what the app asked: runs its own activities and services, ends finished ones. */
    void follow() throws Exception {
        PackageManager pm = app.getPackageManager();
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            asked.add("activity:" + describe(i));
            ResolveInfo r = pm.resolveActivity(i, 0);
            // Activities of other packages are only noted in asked and nothing is paused; on a
            // phone another app or a chooser would open and this app would go to the background.
            if (r != null && r.activityInfo.packageName.equals(app.getPackageName())) launch(i, r.activityInfo.name);
        }
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            asked.add("service:" + describe(i));
            ResolveInfo r = pm.resolveService(i, 0);
            if (r == null || !r.serviceInfo.packageName.equals(app.getPackageName())) continue;
            Intent intent = i;
            ServiceController<?> s = services.computeIfAbsent(r.serviceInfo.name,
                    name -> Robolectric.buildService(classOf(name).asSubclass(Service.class), intent).create());
            // startId here is the number of running services, so the same service started again
            // can get the same id; a phone gives every start request a new, higher id.
            s.get().onStartCommand(intent, 0, services.size());
        }
        for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; ) {
            ServiceController<?> s = i.getComponent() == null ? null : services.remove(i.getComponent().getClassName());
            if (s != null) s.destroy();
        }
        while (!stack.isEmpty() && stack.peek().get().isFinishing()) close(stack.pop(), true);
    }

    static Class<?> classOf(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    // ---- time

    /** Runs the main looper through a frame; with background, also lets ms of phone time pass and waits
     *  (at most WAIT_MS of real time) until no other thread works, sleeps or waits on the network. */
    void settle(long ms, boolean background) throws Exception {
        long deadline = System.currentTimeMillis() + WAIT_MS;
        for (int quiet = 0; quiet < 3; ) {
            frame();
            draw();
            follow();
            collect();
            if (!background) return;
            if (System.currentTimeMillis() > deadline) {
                out.println("(still busy after " + WAIT_MS / 1000 + " s)");
                return;
            } else if (busy()) {
                quiet = 0;
                Thread.sleep(20);
            } else if (ms > 0) {
                ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
                wallClockAhead += ms;
                fireDueWallClockAlarms();
                ms = 0;
            } else {
                quiet++;
                Thread.sleep(5);
            }
        }
    }

    /** Robolectric fires ELAPSED_REALTIME alarms as phone time passes; the wall-clock (RTC) ones fire here, each
     *  time the waits bring the phone's clock to them (a repeating one again each interval). */
    void fireDueWallClockAlarms() throws Exception {
        long now = System.currentTimeMillis() + wallClockAhead;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (alarm.type != AlarmManager.RTC && alarm.type != AlarmManager.RTC_WAKEUP || alarm.operation == null) continue;
            long at = nextFiring.getOrDefault(alarm, alarm.triggerAtTime);
            if (at > now) continue;
            alarm.operation.send(); // missed firings of a repeating alarm come as one, as on a phone
            nextFiring.put(alarm, alarm.interval > 0 ? at + ((now - at) / alarm.interval + 1) * alarm.interval : Long.MAX_VALUE);
        }
    }

    /** The phone draws its windows each frame, so what moves as it is drawn (a pager's scroll, a cross-fade) moves on. */
    void draw() {
        for (View window : windows()) {
            if (window.getWidth() == 0 || window.getHeight() == 0) continue;
            if (screen == null || screen.getWidth() < window.getWidth() || screen.getHeight() < window.getHeight()) {
                screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            }
            window.draw(new Canvas(screen));
        }
    }

    static void frame() {
        ShadowLooper.idleMainLooper(ShadowChoreographer.getFrameDelay().toMillis(), TimeUnit.MILLISECONDS);
    }

    static boolean busy() {
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            StackTraceElement[] s = e.getValue();
            if (e.getKey() == Thread.currentThread() || s.length == 0) continue;
            String top = s[0].getClassName() + "." + s[0].getMethodName();
            if (top.startsWith("java.lang.Thread.sleep")) return true;
            if (e.getKey().getState() == Thread.State.RUNNABLE && (!s[0].isNativeMethod()
                    || top.matches("sun\\.nio\\.ch\\.(Net\\.poll|Net\\.connect0|SocketDispatcher\\.read0)|java\\.net\\..*read0"))) return true;
        }
        return false;
    }

    // ---- windows and views

    /** The windows on screen, the top one first: a popup, the dialogs, the activity. */
    List<View> windows() {
        List<View> windows = new ArrayList<>();
        if (popup() != null) windows.add(popup().getContentView().getRootView());
        List<Dialog> dialogs = dialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) windows.add(dialogs.get(i).getWindow().getDecorView());
        if (!stack.isEmpty()) windows.add(top().getWindow().getDecorView());
        return windows;
    }

    /** The dialogs showing over the top activity (or over no activity), the last shown last. */
    List<Dialog> dialogs() {
        List<Dialog> showing = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            Context owner = d.getContext();
            while (!(owner instanceof Activity) && owner instanceof ContextWrapper) owner = ((ContextWrapper) owner).getBaseContext();
            if (d.isShowing() && !showing.contains(d) && (!(owner instanceof Activity) || !stack.isEmpty() && owner == top())) showing.add(d);
        }
        return showing;
    }

    Dialog topDialog() {
        List<Dialog> dialogs = dialogs();
        return dialogs.isEmpty() ? null : dialogs.get(dialogs.size() - 1);
    }

    PopupWindow popup() {
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        return popup != null && popup.isShowing() && popup.getContentView() != null ? popup : null;
    }

    /** The shown views under v that pass the test, in drawing order. */
    static List<View> shown(View v, Predicate<View> test) {
        List<View> found = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE || beside(v)) return found;
        if (test.test(v)) found.add(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) found.addAll(shown(((ViewGroup) v).getChildAt(i), test));
        return found;
    }

    /** Lies wholly left or right of its window, as a ViewPager's pages that are not shown. */
    static boolean beside(View v) {
        // Only horizontal position is checked, so a view scrolled off vertically, clipped by its
        // parent or covered by a sibling still counts as shown, though a user on a phone could not
        // see or tap it.
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return v.getWidth() > 0 && (at[0] >= v.getRootView().getWidth() || at[0] + v.getWidth() <= 0);
    }

    static View first(View v, Predicate<View> test) {
        List<View> found = shown(v, test);
        return found.isEmpty() ? null : found.get(0);
    }

    int id(String name) {
        boolean framework = name.startsWith("android:");
        int id = app.getResources().getIdentifier(name.replaceFirst("^android:", ""), "id", framework ? "android" : app.getPackageName());
        if (id == 0) throw new IllegalArgumentException("no such id " + name);
        return id;
    }

    /** The shown view with that id in the top window: a user reaches no view under a dialog or a popup. */
    View view(String name) {
        int id = id(name);
        List<View> windows = windows();
        View v = windows.isEmpty() ? null : first(windows.get(0), x -> x.getId() == id);
        if (v == null) throw new IllegalArgumentException("no view " + name + " on screen");
        return v;
    }

    /** A tap lands on the view, or the first clickable view inside it, or the clickable view around it; not on a disabled one. */
    static void tap(View v, boolean longPress) {
        // performClick runs the listener with no touch events, so touch listeners are skipped and
        // a covering view does not block it, unlike a finger on a phone.
        View target = first(v, x -> longPress ? x.isLongClickable() : x.isClickable());
        for (View up = v; target == null && up != null; up = up.getParent() instanceof View ? (View) up.getParent() : null) {
            if (longPress ? up.isLongClickable() : up.isClickable()) target = up;
        }
        target = target == null ? v : target;
        if (!target.isEnabled()) throw new IllegalStateException("the view is disabled: the tap does nothing");
        if (longPress) target.performLongClick(); else target.performClick();
    }

    static void check(Checkable v, boolean checked) {
        if (v.isChecked() == checked) return;
        // A Checkable that is neither a CompoundButton nor clickable is set directly, which no tap
        // on a phone could do.
        if (v instanceof CompoundButton || ((View) v).isClickable()) tap((View) v, false);
        else v.setChecked(checked);
    }

    /** Taps or long-presses the n-th item (from 1) of a RecyclerView, ListView, Spinner or other layout, or taps the n-th tab. */
    static void item(View list, int n, boolean longPress) {
        int position = n - 1;
        View item = null;
        // Spinners and tabs change with no enabled check and without opening a dropdown; on a
        // phone a disabled Spinner ignores the tap.
        if (list instanceof Spinner) {
            ((Spinner) list).setSelection(position);
            return;
        } else if (list instanceof TabLayout) {
            ((TabLayout) list).getTabAt(position).select();
            return;
        } else if (list instanceof AbsListView) {
            AbsListView lv = (AbsListView) list;
            if (position < 0 || position >= lv.getCount()) throw new IllegalArgumentException("no item " + n);
            lv.setSelection(position);
            frame();
            View child = lv.getChildAt(position - lv.getFirstVisiblePosition());
            if (!longPress && !child.isEnabled()) throw new IllegalStateException("the item is disabled: the tap does nothing");
            if (longPress) lv.showContextMenuForChild(child); // its item long-click listener, else its context menu
            else lv.performItemClick(child, position, lv.getAdapter().getItemId(position));
            return;
        } else if (list instanceof RecyclerView) {
            ((RecyclerView) list).scrollToPosition(position);
            frame();
            RecyclerView.ViewHolder holder = ((RecyclerView) list).findViewHolderForAdapterPosition(position);
            item = holder == null ? null : holder.itemView;
        } else if (list instanceof android.support.v7.widget.RecyclerView) { // material-dialogs' lists
            android.support.v7.widget.RecyclerView rv = (android.support.v7.widget.RecyclerView) list;
            rv.scrollToPosition(position);
            frame();
            android.support.v7.widget.RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
            item = holder == null ? null : holder.itemView;
        } else if (list instanceof ViewGroup) { // a list built of the layout's own rows
            // getChildAt counts GONE children too, so the n-th row here may not be the n-th one a
            // user sees.
            item = ((ViewGroup) list).getChildAt(position);
        }
        if (item == null) throw new IllegalArgumentException("no item " + n + " in " + idName(list));
        tap(item, longPress);
    }

    /** Pulls the list down as far as it refreshes: the SwipeRefreshLayout around it spins and calls its listener. */
    static void pull(View v) throws Exception {
        while (!(v instanceof SwipeRefreshLayout)) {
            if (!(v.getParent() instanceof View)) throw new IllegalArgumentException("no pull-to-refresh around the view");
            v = (View) v.getParent();
        }
        // The listener is read from the field and called directly, even when the layout is
        // disabled or its child can still scroll up, cases in which a phone's pull does not
        // refresh.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout) v).setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(v)).onRefresh();
    }

    // ---- menus and dialogs

    static List<View> toolbars(Activity activity) {
        return shown(activity.getWindow().getDecorView(), v -> v instanceof androidx.appcompat.widget.Toolbar || v instanceof android.widget.Toolbar);
    }

    static Menu menuOf(View toolbar) {
        return toolbar instanceof android.widget.Toolbar ? ((android.widget.Toolbar) toolbar).getMenu()
                : ((androidx.appcompat.widget.Toolbar) toolbar).getMenu();
    }

    /** Chooses an options-menu or toolbar item; "menu home" taps the toolbar's navigation (up) button. */
    void menu(String name) {
        for (View toolbar : toolbars(top())) {
            if (name.matches("(android:)?home")) {
                Object icon = toolbar instanceof android.widget.Toolbar ? ((android.widget.Toolbar) toolbar).getNavigationIcon()
                        : ((androidx.appcompat.widget.Toolbar) toolbar).getNavigationIcon();
                View button = first(toolbar, v -> icon != null && v instanceof ImageButton && ((ImageButton) v).getDrawable() == icon);
                if (button != null) {
                    button.performClick();
                    return;
                }
            }
            // Menu items are matched on visibility alone, so a disabled item is still chosen here,
            // which a phone's menu does not allow.
            MenuItem item = item(menuOf(toolbar), name);
            if (item != null) {
                menuOf(toolbar).performIdentifierAction(item.getItemId(), 0);
                return;
            }
        }
        Menu menu = shadowOf(top()).getOptionsMenu(); // an activity with the framework's own action bar
        MenuItem item = menu == null ? null : item(menu, name);
        if (item == null) throw new IllegalArgumentException("no such item " + name);
        top().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
    }

    /** The visible item with that id name or title, in the menu or its submenus. */
    MenuItem item(Menu menu, String name) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible() && matches(item, name)) return item;
            MenuItem sub = item.hasSubMenu() ? item(item.getSubMenu(), name) : null;
            if (sub != null) return sub;
        }
        return null;
    }

    static boolean matches(MenuItem item, String name) {
        return item.getTitle() != null && item.getTitle().toString().equalsIgnoreCase(name) || name.equals(idName(item.getItemId()));
    }

    /** Chooses an item of the context menu or the popup menu on screen. */
    void pick(String name) {
        PopupMenu latest = ShadowPopupMenu.getLatestPopupMenu(); // the framework's PopupMenu
        MenuItem choice = latest != null && shadowOf(latest).isShowing() ? item(latest.getMenu(), name) : null;
        if (choice != null) {
            latest.dismiss();
            if (shadowOf(latest).getOnMenuItemClickListener() != null) shadowOf(latest).getOnMenuItemClickListener().onMenuItemClick(choice);
            return;
        }
        for (View window : windows()) { // a context menu's dialog, an AppCompat popup's list
            for (View v : shown(window, x -> x instanceof AdapterView)) {
                AdapterView<?> list = (AdapterView<?>) v;
                Adapter adapter = list.getAdapter();
                for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                    if (adapter.getItem(i) instanceof MenuItem && matches((MenuItem) adapter.getItem(i), name)) {
                        list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, adapter.getItemId(i));
                        return;
                    }
                }
            }
        }
        throw new IllegalArgumentException("no such item " + name);
    }

    /** dialog positive|negative|neutral, dialog item N, dialog text TEXT: answers the dialog on screen
     *  (the framework's and AppCompat's AlertDialog, material-dialogs' MaterialDialog). */
    void dialog(String what, String rest) {
        Dialog d = topDialog();
        if (d == null) throw new IllegalStateException("no dialog on screen");
        View root = d.getWindow().getDecorView();
        int which = List.of("positive", "negative", "neutral").indexOf(what);
        if (which >= 0) {
            int button = new int[] {android.R.id.button1, android.R.id.button2, android.R.id.button3}[which];
            int mdButton = id("md_buttonDefault" + Character.toUpperCase(what.charAt(0)) + what.substring(1));
            View v = first(root, x -> x.getId() == button || x.getId() == mdButton);
            if (v == null) throw new IllegalArgumentException("no " + what + " button");
            if (!v.isEnabled()) throw new IllegalStateException("the button is disabled: the tap does nothing");
            v.performClick();
        } else if (what.equals("item")) {
            View list = first(root, v -> v instanceof AbsListView || v instanceof RecyclerView || v instanceof android.support.v7.widget.RecyclerView);
            if (list == null) throw new IllegalArgumentException("the dialog has no list");
            item(list, Integer.parseInt(rest), false);
        } else if (what.equals("text")) {
            View input = first(root, v -> v instanceof EditText);
            if (input == null) throw new IllegalArgumentException("the dialog has no input");
            ((EditText) input).setText(rest);
        } else {
            throw new IllegalArgumentException("dialog positive|negative|neutral|item N|text TEXT");
        }
    }

    // ---- the screen, and what the app asked of the phone

    void screen() {
        if (stack.isEmpty()) out.println("[home screen] the app shows no activity");
        else {
            Activity activity = top();
            CharSequence title = activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null
                    ? ((AppCompatActivity) activity).getSupportActionBar().getTitle() : activity.getTitle();
            out.println("[" + activity.getClass().getSimpleName() + "] title: " + title);
            StringBuilder items = new StringBuilder();
            for (View toolbar : toolbars(activity)) {
                Menu menu = menuOf(toolbar);
                for (int i = 0; i < menu.size(); i++) {
                    MenuItem item = menu.getItem(i);
                    if (!item.isVisible()) continue;
                    items.append(" ").append(idName(item.getItemId())).append("(").append(item.getTitle()).append(")");
                }
            }
            if (items.length() > 0) out.println("  menu:" + items);
        }
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View window = windows.get(i);
            if (popup() != null && i == 0) out.println("[popup]");
            else if (stack.isEmpty() || window != top().getWindow().getDecorView()) out.println("[dialog]");
            for (View v : shown(window, x -> true)) text(v);
        }
        for (String line : asked) out.println("asked " + line);
        asked.clear();
    }

    static void text(View view) {
        String text = null;
        if (view instanceof Checkable) text = ((Checkable) view).isChecked() ? "[x] " : "[ ] ";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) text = (text == null ? "" : text) + ((TextView) view).getText();
        else if (view instanceof EditText && ((EditText) view).getHint() != null) text = "(hint) " + ((EditText) view).getHint();
        else if (view instanceof WebView) text = "(web page) " + shadowOf((WebView) view).getLastLoadedUrl();
        if (text != null) out.println("  " + idName(view) + ": " + text);
    }

    static String idName(View view) {
        return view.getId() == View.NO_ID ? "(no id)" : idName(view.getId());
    }

    /** The id's name, "android:name" for the framework's. */
    static String idName(int id) {
        if (id >>> 24 == 0) return "#" + id; // a menu item's own number, no resource
        try {
            return (id >>> 24 == 1 ? "android:" : "") + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id);
        } catch (RuntimeException notAResource) {
            return "#" + id;
        }
    }

    static String describe(Intent i) {
        StringBuilder s = new StringBuilder();
        if (i.getAction() != null) s.append(" action=").append(i.getAction());
        if (i.getData() != null) s.append(" data=").append(i.getData());
        if (i.getType() != null) s.append(" type=").append(i.getType());
        if (i.getPackage() != null) s.append(" package=").append(i.getPackage());
        if (i.getComponent() != null) s.append(" to=").append(i.getComponent().getClassName());
        Bundle extras = i.getExtras();
        if (extras != null) for (String key : extras.keySet()) {
            Object value = extras.get(key); // an Intent inside (a chooser's) and arrays are printed whole
            s.append(" ").append(key).append("=").append(value instanceof Intent ? "{" + describe((Intent) value) + " }"
                    : value instanceof Object[] ? java.util.Arrays.toString((Object[]) value) : value);
        }
        return s.toString();
    }

    /** Notes what the app asked of the phone since the last look. */
    void collect() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (; broadcasts < sent.size(); broadcasts++) asked.add("broadcast:" + describe(sent.get(broadcasts)));
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            String line = "alarm: type " + alarm.type + " at " + alarm.triggerAtTime + (alarm.interval > 0 ? " every " + alarm.interval + " ms" : "")
                    + (alarm.operation != null ? ":" + describe(shadowOf(alarm.operation).getSavedIntent()) : "");
            if (alarms.add(line)) asked.add(line);
        }
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (seen.add(n)) asked.add("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
                    + n.extras.getCharSequence(Notification.EXTRA_TEXT)
                    + (n.contentIntent != null ? " (opens" + describe(shadowOf(n.contentIntent).getSavedIntent()) + ")" : ""));
        }
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        for (long id = 0; id <= downloads.getRequestCount(); id++) {
            DownloadManager.Request r = downloads.getRequest(id);
            if (r != null && seen.add(r)) asked.add("download: " + shadowOf(r).getUri() + " -> " + shadowOf(r).getDestination() + " (" + shadowOf(r).getTitle() + ")");
        }
        List<Toast> shown = shadowOf(app).getShownToasts();
        for (; toasts < shown.size(); toasts++) {
            Toast toast = shown.get(toasts);
            asked.add("toast: " + (toast.getView() instanceof TextView ? ((TextView) toast.getView()).getText()
                    : ReflectionHelpers.getField(Shadow.extract(toast), "text")));
        }
        if (stack.isEmpty()) return;
        for (View snackbar : shown(top().getWindow().getDecorView(), v -> v.getId() != View.NO_ID && idName(v).equals("snackbar_text"))) {
            if (seen.add(snackbar)) asked.add("snackbar: " + ((TextView) snackbar).getText());
        }
    }

    /** Draws the activity, then the dialogs (dimmed behind, in the middle) and a popup over it, into a PNG file. */
    void png(String file) throws Exception {
        View decor = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        List<View> windows = windows();
        for (int i = windows.size() - 2; i >= 0; i--) {
            View root = windows.get(i);
            int[] at = new int[2];
            root.getLocationOnScreen(at);
            if (popup() == null || i > 0) {
                canvas.drawColor(0x99000000);
                at = new int[] {(decor.getWidth() - root.getWidth()) / 2, (decor.getHeight() - root.getHeight()) / 2};
            }
            canvas.save();
            canvas.translate(at[0], at[1]);
            root.draw(canvas);
            canvas.restore();
        }
        try (OutputStream png = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        out.println("(saved " + file + ", " + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }

    // ---- the WebView's network: fetched here, handed to the app's WebViewClient as a browser would

    WebView webView() {
        for (View window : windows()) {
            View web = first(window, v -> v instanceof WebView);
            if (web != null) return (WebView) web;
        }
        throw new IllegalStateException("no WebView on screen");
    }

    /** Loads the URL that the WebView on screen was asked to load. */
    void web() throws Exception {
        WebView view = webView();
        String url = shadowOf(view).getLastLoadedUrl();
        if (url == null) throw new IllegalStateException("the WebView was asked to load nothing");
        headers = shadowOf(view).getLastAdditionalHttpHeaders(); // the app's own headers go with its first request
        navigate(view, url, "GET", null);
    }

    /** submit name=value ...: submits the page's first form, with its own fields and these values. */
    void submit(String arg) throws Exception {
        Matcher form = page == null ? null : FORM.matcher(page);
        if (form == null || !form.find()) throw new IllegalStateException("no form on the page");
        Map<String, String> fields = fields(form.group(2));
        for (String pair : arg.split("\\s+")) if (pair.contains("=")) fields.put(pair.split("=", 2)[0], pair.split("=", 2)[1]);
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> f : fields.entrySet()) {
            body.append(body.length() > 0 ? "&" : "").append(URLEncoder.encode(f.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(f.getValue(), "UTF-8"));
        }
        Map<String, String> attrs = attrs(form.group(1));
        String action = URI.create(pageUrl).resolve(attrs.getOrDefault("action", pageUrl)).toString();
        boolean post = attrs.getOrDefault("method", "get").equalsIgnoreCase("post");
        headers = null;
        navigate(webView(), post ? action : action.replaceFirst("\\?.*", "") + "?" + body, post ? "POST" : "GET", post ? body.toString() : null);
    }

    /** Fetches the URL with the WebView's cookies, following redirects: the client sees onPageStarted, each
     *  redirect through shouldOverrideUrlLoading (true: the app takes over), and onPageFinished. */
    void navigate(WebView view, String url, String method, String body) throws Exception {
        WebViewClient client = shadowOf(view).getWebViewClient();
        for (int hops = 0; hops < 20; hops++) {
            if (hops > 0 && client != null && client.shouldOverrideUrlLoading(view, request(url))) {
                out.println("(the app took over " + url + ")");
                return;
            }
            if (!url.matches("(?i)https?:.*")) throw new IllegalStateException("the WebView can't load " + url);
            if (hops == 0 && client != null) client.onPageStarted(view, url, null);
            // Requests carry Java's own User-Agent except where the app's first-request headers
            // give one; a WebView sends its browser User-Agent.
            HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
            http.setInstanceFollowRedirects(false);
            http.setRequestMethod(method);
            if (hops == 0 && headers != null) headers.forEach(http::setRequestProperty);
            String cookie = CookieManager.getInstance().getCookie(url);
            if (cookie != null) http.setRequestProperty("Cookie", cookie);
            if (body != null) {
                http.setDoOutput(true);
                http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                http.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
            }
            int code = http.getResponseCode();
            for (Map.Entry<String, List<String>> header : http.getHeaderFields().entrySet()) {
                if ("Set-Cookie".equalsIgnoreCase(header.getKey())) for (String c : header.getValue()) CookieManager.getInstance().setCookie(url, c);
            }
            String location = http.getHeaderField("Location");
            // Every 3xx with a Location goes on as a GET without body; a browser keeps the method
            // and body for 307 and 308.
            if (code / 100 == 3 && location != null) {
                out.println("(" + code + " " + url + " -> " + location + ")");
                url = URI.create(url).resolve(location).toString();
                method = "GET";
                body = null;
                continue;
            }
            InputStream in = code >= 400 ? http.getErrorStream() : http.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) in.transferTo(bytes);
            // The body is decoded as UTF-8 whatever charset the response declares, and scripts,
            // images and styles are neither run nor loaded; a WebView honours the declared charset
            // and runs the page.
            page = bytes.toString(StandardCharsets.UTF_8);
            pageUrl = url;
            shadowOf(view).pushEntryToHistory(url);
            if (client != null) client.onPageFinished(view, url);
            printPage(code);
            return;
        }
        throw new IllegalStateException("too many redirects");
    }

    static WebResourceRequest request(String url) {
        // Fixed answers whatever the actual request was: always GET and no headers; a WebView
        // reports the request's own method and headers.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return true; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    void printPage(int code) {
        out.println("[web page " + code + "] " + pageUrl);
        String text = page.replaceAll("(?is)<(script|style)[^>]*>.*?</\\1>", " ").replaceAll("<[^>]*>", " ")
                .replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&")
                .replaceAll("\\s+", " ").trim();
        if (!text.isEmpty()) out.println("  text: " + text);
        for (Matcher form = FORM.matcher(page); form.find(); ) {
            Map<String, String> attrs = attrs(form.group(1));
            out.println("  form: " + attrs.getOrDefault("method", "get").toUpperCase() + " " + attrs.getOrDefault("action", pageUrl));
            for (Map.Entry<String, String> f : fields(form.group(2)).entrySet()) out.println("    " + f.getKey() + "=" + f.getValue());
        }
    }

    /** The fields that a browser sends with the form, with their values on the page. */
    static Map<String, String> fields(String form) {
        Map<String, String> fields = new LinkedHashMap<>();
        Matcher m = Pattern.compile("<(input|textarea|select)([^>]*)>(?:(.*?)</(?:textarea|select)>)?", Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(form);
        while (m.find()) {
            Map<String, String> a = attrs(m.group(2));
            String type = a.getOrDefault("type", "text").toLowerCase();
            // Disabled fields are kept, and a name used twice keeps only its last value; a browser
            // leaves disabled fields out and sends each value of a repeated name.
            if (!a.containsKey("name") || type.matches("submit|button|image|reset") || type.matches("checkbox|radio") && !a.containsKey("checked")) continue;
            String value = a.getOrDefault("value", type.matches("checkbox|radio") ? "on" : "");
            // The textarea's content is taken raw; a browser decodes its character references
            // first.
            if (m.group(1).equalsIgnoreCase("textarea") && m.group(3) != null) value = m.group(3);
            if (m.group(1).equalsIgnoreCase("select") && m.group(3) != null) {
                Matcher option = Pattern.compile("<option([^>]*)>", Pattern.CASE_INSENSITIVE).matcher(m.group(3));
                for (boolean first = true; option.find(); first = false) {
                    Map<String, String> o = attrs(option.group(1));
                    // An option without a value gives "" and only the last selected option counts;
                    // a browser sends the option's text and, for a multiple select, every selected
                    // one.
                    if (first || o.containsKey("selected")) value = o.getOrDefault("value", "");
                }
            }
            fields.put(a.get("name"), value);
        }
        return fields;
    }

    static Map<String, String> attrs(String tag) {
        Map<String, String> attrs = new HashMap<>();
        Matcher m = Pattern.compile("([\\w-]+)(?:\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+)))?").matcher(tag);
        while (m.find()) {
            String value = m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4) != null ? m.group(4) : "";
            // Only &amp; is decoded; a browser decodes every character reference in attribute
            // values.
            attrs.put(m.group(1).toLowerCase(), value.replace("&amp;", "&"));
        }
        return attrs;
    }

    // ---- settings and the stand-in servers

    /** set KEY string|int|long|boolean VALUE: writes the app's default SharedPreferences. */
    void set(String key, String type, String value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(app).edit();
        switch (type) {
            case "string": editor.putString(key, value); break;
            case "int": editor.putInt(key, Integer.parseInt(value)); break;
            case "long": editor.putLong(key, Long.parseLong(value)); break;
            case "boolean": editor.putBoolean(key, Boolean.parseBoolean(value)); break;
            default: throw new IllegalArgumentException("set KEY string|int|long|boolean VALUE");
        }
        editor.commit();
    }

    /** network wifi|mobile|none: the network the phone is on. */
    void network(String type) {
        int kind = type.equals("wifi") ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE;
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(type.equals("none") ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, kind, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** install|uninstall PACKAGE: another app on the phone. */
    void install(String packageName, boolean install) {
        if (!install) {
            shadowOf(app.getPackageManager()).removePackage(packageName);
            return;
        }
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // The version name is always 1.0 and the package declares no components; a phone reports
        // what the installed app declares.
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    void servers() throws Exception {
        Map<String, String> settings = Servers.start();
        if (settings.isEmpty()) out.println("(no stand-in server parts yet)");
        for (Map.Entry<String, String> setting : settings.entrySet()) {
            set(setting.getKey(), "string", setting.getValue());
            out.println("  " + setting.getKey() + " = " + setting.getValue());
        }
    }
}
