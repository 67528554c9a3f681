// Stand-in for the phone: runs the app under Robolectric, with its own manifest and resources, and drives it
// by typed commands, one per line (README, "The stand-in device"). It holds no app logic.

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class Device {

    static final PrintStream out = System.out;

    public static void main(String[] args) {
        if (args.length > 0) System.setProperty("device.script", args[0]);
        Result result = new JUnitCore().run(Device.class);
        result.getFailures().forEach(f -> f.getException().printStackTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    ActivityController<? extends Activity> top;

    @Test
    public void run() throws Exception {
        String script = System.getProperty("device.script");
        Reader reader = script == null || script.equals("-") ? new InputStreamReader(System.in) : new FileReader(script);
        try (BufferedReader in = new BufferedReader(reader)) {
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                out.println("> " + line);
                try {
                    command(line.split("\\s+", 2)[0], line.contains(" ") ? line.substring(line.indexOf(' ') + 1).trim() : "");
                } catch (Exception e) {
                    out.println("error: " + e);
                }
            }
        }
    }

    void command(String name, String arg) throws Exception {
        switch (name) {
            case "start":
                top = Robolectric.buildActivity(Class.forName(launcher()).asSubclass(Activity.class)).setup();
                idle();
                break;
            case "screen":
                screen();
                break;
            default:
                out.println("error: unknown command " + name);
        }
    }

    static String launcher() {
        return "com.welvovio.apps.anilabx3.activities.MainActivity";
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void screen() {
        Activity activity = top.get();
        CharSequence title = activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null
                ? ((AppCompatActivity) activity).getSupportActionBar().getTitle() : activity.getTitle();
        out.println("[" + activity.getClass().getSimpleName() + "] title: " + title);
        texts(activity.getWindow().getDecorView(), "  ");
    }

    static void texts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.println(indent + idName(view) + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), indent);
        }
    }

    static String idName(View view) {
        if (view.getId() == View.NO_ID) return "(no id)";
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return "#" + view.getId();
        }
    }
}
