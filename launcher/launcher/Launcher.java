/*
 * Carries the command line into a single JUnit test run under Robolectric. main stores the
 * arguments as JSON in a system property, runs Run, prints each failure's trace and exits with 0
 * or 1. Run.run points the app's server URLs at a StubServer, creates the providers, turns the
 * options into an intent, preferences and GPS fixes, and starts the component by its kind. It then
 * feeds the fixes and lets the main looper run so that replies arrive. Only an activity gives a
 * screen, so web-view load callbacks, visible texts and the screenshot happen only for that kind.
 */
package launcher;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Html;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.gson.Gson;
import com.obvalin.structure.BaseApplication;
import com.obvalin.utility.Prefs;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays Android's part for one component of the app under Robolectric: starts the stand-in
 * server, boots the app, creates the manifest's providers, starts the component named on the
 * command line, lets the main looper run, then prints the server's log and the screen's visible
 * texts and writes a screenshot.
 * <p>
 * Usage: activity|service|receiver|worker CLASS [--extra key=value] [--bool key=value]
 * [--int key=value] [--json key=Class=JSON] [--pref key=value] [--action ACTION] [--task-removed]
 * [--location lat,lng] (a GPS fix, given to the app after the component starts)
 */
public class Launcher {

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // As on Android, so that Retrofit posts its callbacks to the main thread.
        System.setProperty("java.vm.name", "Dalvik");
        // JUnitCore builds Run itself, and its test method takes no parameters, so the arguments
        // travel as JSON in a JVM-wide property and are read back at the top of run.
        System.setProperty("launcher.args", new Gson().toJson(args));
        // runClasses does not throw when the test fails: any exception from run, including a bad
        // option, is recorded as a Failure and printed below.
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The exit status is 0 only when the single test passed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * NATIVE graphics mode makes Canvas drawing produce real pixels, which the screenshot depends
     * on.
     */
    @RunWith(RobolectricTestRunner.class)
    @Config(application = BaseApplication.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Run {

        @Test
        public void run() throws Exception {
            // args[0] is the kind, args[1] the component's class name, and options start at
            // args[2].
            String[] args = new Gson().fromJson(System.getProperty("launcher.args"), String[].class);
            Application app = RuntimeEnvironment.getApplication();
            StubServer server = new StubServer();
            // All four URLs are saved before the providers and the component are created, so
            // requests made by anything that reads them go to the one server and appear in its
            // log.
            Prefs.with(app).save(com.obvalin.appdata.Config.SERVER_URL, server.url());
            Prefs.with(app).save(com.obvalin.appdata.Config.MAPS_URL, server.url());
            Prefs.with(app).save(com.obvalin.appdata.Config.GEOCODER_URL, server.url());
            Prefs.with(app).save(com.obvalin.appdata.Config.FILE_STORE_URL, server.url());
            // Every media source reports a duration of 600000 ms, which is ten minutes, and a
            // preparation delay of 0.
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600_000, 0));
            startProviders(app);

            Class<?> type = Class.forName(args[1]);
            Intent intent = new Intent(app, type);
            boolean taskRemoved = false;
            List<Location> fixes = new ArrayList<>();
            // Every option except --task-removed takes the next argument as its value through ++i,
            // so a value-taking option given last throws ArrayIndexOutOfBoundsException.
            for (int i = 2; i < args.length; i++) {
                String option = args[i];
                if (option.equals("--task-removed")) {
                    taskRemoved = true;
                    continue;
                }
                String value = args[++i];
                // With no '=' present, eq is -1, so key and rest are both the whole value. For
                // example, "name=Bob" gives key "name" and rest "Bob", while "x" gives "x" for
                // both.
                int eq = value.indexOf('=');
                String key = eq < 0 ? value : value.substring(0, eq);
                String rest = value.substring(eq + 1);
                switch (option) {
                    case "--extra": intent.putExtra(key, rest); break;
                    case "--bool": intent.putExtra(key, Boolean.parseBoolean(rest)); break;
                    case "--int": intent.putExtra(key, Integer.parseInt(rest)); break;
                    // Within --json, rest is "Class=JSON" and is split at its first '=', so the
                    // JSON itself may contain '='. The class must implement Parcelable, or the
                    // cast throws ClassCastException.
                    case "--json": {
                        int at = rest.indexOf('=');
                        Class<?> model = Class.forName(rest.substring(0, at));
                        intent.putExtra(key, (android.os.Parcelable) new Gson().fromJson(rest.substring(at + 1), model));
                        break;
                    }
                    // Saved after the four URLs, so a --pref with one of their keys replaces the
                    // server URL.
                    case "--pref": Prefs.with(app).save(key, rest); break;
                    // --action uses the whole value, ignoring the key/rest split.
                    case "--action": intent.setAction(value); break;
                    case "--location": {
                        Location fix = new Location(LocationManager.GPS_PROVIDER);
                        // The value is "lat,lng", for example "59.9,10.7". Only the first two
                        // comma-separated parts are read.
                        fix.setLatitude(Double.parseDouble(value.split(",")[0]));
                        fix.setLongitude(Double.parseDouble(value.split(",")[1]));
                        // Fix n is stamped n*5000 ms after now, which matches the 5 s of simulated
                        // time idled between deliveries below.
                        fix.setTime(System.currentTimeMillis() + fixes.size() * 5000L);
                        fixes.add(fix);
                        break;
                    }
                    default: throw new IllegalArgumentException("unknown option " + option);
                }
            }

            if (!fixes.isEmpty()) {
                // The permission is granted only when at least one fix was given.
                shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            View screen = null;
            switch (args[0]) {
                case "activity": {
                    // setup() takes the activity through create, start, postCreate, resume and
                    // visible. Its decor view becomes the screen that is later searched and drawn.
                    Activity activity = Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup().get();
                    screen = activity.getWindow().getDecorView();
                    break;
                }
                case "service": {
                    ServiceController<? extends Service> service =
                            Robolectric.buildService((Class<? extends Service>) type, intent).create().startCommand(0, 1);
                    // onTaskRemoved is called after the start command, with the same intent.
                    if (taskRemoved) service.get().onTaskRemoved(intent);
                    break;
                }
                case "receiver":
                    ((BroadcastReceiver) type.getDeclaredConstructor().newInstance()).onReceive(app, intent);
                    break;
                case "worker":
                    // The worker is only enqueued; the looper idling below gives it time to run.
                    WorkManager.getInstance(app).enqueue(new OneTimeWorkRequest.Builder(
                            (Class<? extends androidx.work.ListenableWorker>) type).build());
                    break;
                default:
                    throw new IllegalArgumentException("unknown kind " + args[0]);
            }
            // The device's GPS: each fix given with --location, in turn.
            LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
            for (Location fix : fixes) {
                // Elapsed time is stamped at delivery, not at parse, so it follows the clock that
                // earlier idling has advanced.
                fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                shadowOf(locations).simulateLocation(fix);
                // 5 s of simulated time pass between fixes, which lets handlers and timers react
                // to each fix before the next one arrives.
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
            }
            // For kinds other than activity, screen is null, so the looper runs without any
            // web-view handling.
            runMainLooper(screen);

            System.out.println("== server log");
            // The log is printed before stop.
            server.log().forEach(System.out::println);
            server.stop();
            if (screen != null) {
                System.out.println("== visible texts");
                List<String> texts = new ArrayList<>();
                collectTexts(screen, texts);
                texts.forEach(System.out::println);
                File png = screenshot(screen);
                System.out.println("== screenshot: " + png.getAbsolutePath());
            }
        }

        /**
         * Android creates the manifest's providers at process start; Robolectric leaves it to us.
         */
        private static void startProviders(Application app) throws Exception {
            ProviderInfo[] providers = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
            // providers is null when the manifest declares none.
            if (providers == null) return;
            for (ProviderInfo provider : providers) {
                // create(provider) attaches the manifest's ProviderInfo, which includes its
                // authority, to the new provider.
                Robolectric.buildContentProvider((Class<? extends ContentProvider>) Class.forName(provider.name))
                        .create(provider);
            }
        }

        /**
         * Runs the main looper for a few seconds of real and simulated time, so answers from the
         * server and short timers arrive; web views finish their loads as a browser engine would.
         */
        private static void runMainLooper(View screen) throws InterruptedException {
            // Thirty rounds of a 100 ms real sleep and a 100 ms idle give about 3 s of each. The
            // real sleep lets responses that arrive on other threads be posted, so the next idle
            // can run them.
            for (int i = 0; i < 30; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                // The check repeats each round because a finished page or a reply can start a new
                // load.
                if (screen != null) finishWebLoads(screen);
            }
        }

        private static void finishWebLoads(View view) {
            if (view instanceof WebView) {
                ShadowWebView web = shadowOf((WebView) view);
                // The view's tag holds the last URL that was reported, so onPageFinished fires
                // once per URL and fires again when a different URL is loaded.
                if (web.getWebViewClient() != null && web.getLastLoadedUrl() != null && !web.getLastLoadedUrl().equals(view.getTag())) {
                    view.setTag(web.getLastLoadedUrl());
                    web.getWebViewClient().onPageFinished((WebView) view, web.getLastLoadedUrl());
                } else if (web.getWebViewClient() != null && web.getLastLoadDataWithBaseURL() != null && view.getTag() == null) {
                    view.setTag("data");
                    web.getWebViewClient().onPageFinished((WebView) view, null);
                }
            } else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    finishWebLoads(((ViewGroup) view).getChildAt(i));
                }
            }
        }

        private static void collectTexts(View view, List<String> texts) {
            // isShown is false when this view or any ancestor is hidden, so the whole subtree is
            // skipped.
            if (!view.isShown()) return;
            // Any TextView subclass counts, such as a Button or an EditText. Text views with empty
            // text are skipped, and texts are listed in depth-first order.
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            } else if (view instanceof WebView) {
                texts.add("[web] " + webText((WebView) view));
            } else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    collectTexts(((ViewGroup) view).getChildAt(i), texts);
                }
            }
        }

        /**
         * What a web view shows: the text of the HTML it was given, or the address it loads.
         */
        private static String webText(WebView view) {
            ShadowWebView web = shadowOf(view);
            if (web.getLastLoadDataWithBaseURL() != null) {
                // Loaded HTML takes precedence over the URL. fromHtml drops the tags and keeps the
                // text.
                return Html.fromHtml(String.valueOf(web.getLastLoadDataWithBaseURL().data), 0).toString().trim();
            }
            // Gives "null" when nothing was loaded.
            return String.valueOf(web.getLastLoadedUrl());
        }

        /**
         * Draws the screen; Robolectric's web views draw nothing, so their text is drawn in
         * their place.
         */
        private static File screenshot(View screen) throws Exception {
            // The screen must already have a non-zero width and height, or createBitmap throws.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // ARGB_8888 pixels start out transparent, so the background is filled with white
            // first.
            canvas.drawColor(Color.WHITE);
            screen.draw(canvas);
            // Web texts are drawn after the view tree, on top of it.
            drawWebTexts(screen, canvas);
            // The path is relative to the working directory, and each run overwrites the file.
            File png = new File("target/launcher/screenshot.png").getAbsoluteFile();
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            return png;
        }

        private static void drawWebTexts(View view, Canvas canvas) {
            if (!view.isShown()) return;
            if (view instanceof WebView) {
                // Robolectric does not lay web views out: they start below the view before them.
                ViewGroup parent = (ViewGroup) view.getParent();
                int index = parent.indexOfChild(view);
                // top starts at the bottom of the previous sibling, in the parent's coordinates,
                // or at 0 for a first child.
                int left = 0, top = index > 0 ? parent.getChildAt(index - 1).getBottom() : 0;
                // Adding the left and top of the parent and of each ancestor below the root
                // converts the position to root coordinates.
                for (View v = parent; v != view.getRootView(); v = (View) v.getParent()) {
                    left += v.getLeft();
                    top += v.getTop();
                }
                TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(Color.BLACK);
                // A density of 2 gives a 28 px text size.
                paint.setTextSize(14 * view.getResources().getDisplayMetrics().density);
                String text = webText((WebView) view);
                // save and restore keep this translation from shifting anything drawn later.
                canvas.save();
                canvas.translate(left + 16, top + 16);
                // The width leaves 16 px on each side. For example, a 1080 px root with left 0
                // gives 1048 px.
                StaticLayout.Builder.obtain(text, 0, text.length(), paint, view.getRootView().getWidth() - left - 32).build().draw(canvas);
                canvas.restore();
            } else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    drawWebTexts(((ViewGroup) view).getChildAt(i), canvas);
                }
            }
        }
    }
}
