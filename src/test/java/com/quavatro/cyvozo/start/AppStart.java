package com.quavatro.cyvozo.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.soloader.SoLoader;
import com.galleza.common.network.domain.ShadowMMKV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the app as a phone would: the manifest's Application, its MAIN/LAUNCHER activity and each activity started
 * from there, then the user steps of -Dstart.steps ("tap:id/NAME;tap:text/TEXT;touch:X,Y;hold:id/NAME=SECONDS;type:id/NAME=VALUE;ime:id/NAME;call:offhook;back;wait:SECONDS;await:id/NAME").
 * After the start and after each step it prints the screen (activity, windows, shown ids and texts) and saves a PNG
 * to target/start/N-Activity.png (-Dstart.out=DIR). It starts the stand-in backend (stubs/server) first when the
 * server settings point at this machine, unless -Dstart.server=off. An activity's result goes back to the activity
 * (or fragment) that started it for one; a picture asked of the phone's gallery is answered with one, which its photo
 * library holds too. Without a launcher it fails.
 */
@RunWith(StartRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {ShadowMMKV.class, AppStart.ShadowRecordingMediaRecorder.class, AppStart.ShadowEndingRenderNodeAnimator.class}, instrumentedPackages = "com.tencent.mmkv")
public class AppStart {
    private static final int FOLLOW_LIMIT = 12;
    /** The phone's microphone: Robolectric's MediaRecorder writes no file; this one writes its recording (silence) when it starts. */
    @org.robolectric.annotation.Implements(android.media.MediaRecorder.class)
    public static class ShadowRecordingMediaRecorder extends org.robolectric.shadows.ShadowMediaRecorder {
        @Override
        @org.robolectric.annotation.Implementation
        protected void start() {
            super.start();
            try (FileOutputStream stream = new FileOutputStream(getOutputPath())) {
                stream.write(new byte[2048]);
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        }
    }

    /**
     * A reveal (ViewAnimationUtils.createCircularReveal, e.g. the floating room's on a tap) runs on the phone's render
     * thread, which ends it after its duration; under the native graphics mode nothing runs it. Here, once it runs (it
     * tells its view so), it ends on the main looper after its duration, as Robolectric's legacy graphics mode ends it.
     */
    @org.robolectric.annotation.Implements(value = android.view.RenderNodeAnimator.class, isInAndroidSdk = false)
    public static class ShadowEndingRenderNodeAnimator {
        @org.robolectric.annotation.RealObject private android.view.RenderNodeAnimator real;

        @org.robolectric.annotation.Implementation
        protected void invalidateParent(boolean forceRedraw) {
            Animation animation = org.robolectric.util.reflector.Reflector.reflector(Animation.class, real);
            animation.invalidateParent(forceRedraw);
            if (real.isRunning()) new android.os.Handler(Looper.getMainLooper()).postDelayed(() -> { // its end listeners run
                if (real.isRunning()) org.robolectric.util.reflector.Reflector.reflector(Ending.class, real).onFinished();
            }, real.getDuration());
        }

        @org.robolectric.util.reflector.ForType(android.view.RenderNodeAnimator.class)
        interface Animation {
            @org.robolectric.util.reflector.Direct void invalidateParent(boolean forceRedraw);
        }

        @org.robolectric.util.reflector.ForType(android.graphics.animation.RenderNodeAnimator.class)
        interface Ending {
            void onFinished();
        }
    }

    /** -Dstart.app=chorus starts the KTV chorus app: its own Application (StartRunner) and launcher. */
    static final boolean CHORUS = "chorus".equals(System.getProperty("start.app"));
    static final String CHORUS_LAUNCHER = "com.wellara.chorus.ktv.launcher.ChorusLauncher";
    /** The stand-in server's ports (-Dserver.http.port, -Dserver.conn.port), which the default settings point at. */
    static final int HTTP_PORT = Integer.getInteger("server.http.port", 8080), CONN_PORT = Integer.getInteger("server.conn.port", 8081);
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** The request that each activity on the stack was started for, when it was started for a result. */
    private final Map<ActivityController<? extends Activity>, Intent> requests = new IdentityHashMap<>();
    private final File out = new File(System.getProperty("start.out", "target/start"));
    private Application app;
    private ShadowActivity.PermissionsRequest answered;
    private String lastToast;
    private int notified; // notifications printed so far
    private int shot;

    @Test
    public void start() throws Exception {
        List<String> set = new ArrayList<>(); // the server settings (README) point at this machine unless given
        for (String key : new String[] {"app.domains", "cyvozo.api.host", "wellara.conn.address", "jpush.address"}) {
            if (System.getProperty(key) == null && set.add(key)) System.setProperty(key, key.endsWith(".address") ? "127.0.0.1:" + CONN_PORT : "http://127.0.0.1:" + HTTP_PORT);
        }
        boolean serve = !"off".equals(System.getProperty("start.server")) && System.getProperty("cyvozo.api.host").contains("127.0.0.1:" + HTTP_PORT);
        if (serve) server.Server.start(); // the stand-in backend (stubs/server), in this JVM
        SecurityManager security = System.getSecurityManager();
        try {
            run();
        } finally {
            if (System.getSecurityManager() != security) System.setSecurityManager(security);
            set.forEach(System::clearProperty);
            if (serve) server.Server.stop();
        }
    }

    private void run() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED); // as on a phone
        // Fresco.initialize calls SoLoader.init, which finds no native libraries under Robolectric; in test mode it
        // loads none. This must run before the Application, which the next line creates (lazy application).
        SoLoader.setInTestMode();
        app = RuntimeEnvironment.getApplication();
        BoundServices.install(app);
        // The phone's system creates the content providers that the manifest declares (a library's own, OkDownload's);
        // Robolectric creates none of them.
        for (android.content.pm.ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(android.content.ContentProvider.class)).create(provider);
        }
        Robolectric.buildContentProvider(PhotoLibrary.class).create(android.provider.MediaStore.AUTHORITY); // the phone's photo library
        // Both apps play the songs that they downloaded (the chorus app's, a room's music): Robolectric's MediaPlayer plays
        // a file it was told of only.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        // The phone's storage has room (Robolectric's StatFs reports none): the songs a room downloads are kept.
        org.robolectric.shadows.ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
        // The phone's network names its type, as a phone's does (Robolectric's NetworkInfo carries no type name).
        ReflectionHelpers.setField(app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo(), "mTypeName", "MOBILE");
        System.out.println("[start] application " + app.getClass().getName());
        for (String name : System.getProperty("start.installed", "").split(",")) { // other apps on the phone, e.g. Alipay
            if (name.isBlank()) continue;
            PackageInfo other = new PackageInfo();
            other.packageName = name.trim();
            other.applicationInfo = new ApplicationInfo();
            other.applicationInfo.packageName = other.packageName;
            other.signatures = new Signature[] {new Signature("00")}; // not its maker's: SDKs that check it find it not genuine
            shadowOf(app.getPackageManager()).installPackage(other);
        }
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
        String launcher = CHORUS ? CHORUS_LAUNCHER : launchers.isEmpty() ? null : launchers.get(0).activityInfo.name;
        if (launcher == null || AppStart.class.getClassLoader().getResource(launcher.replace('.', '/') + ".class") == null) {
            throw new AssertionError(launcher == null ? "no MAIN/LAUNCHER activity in the manifest" : "the launcher " + launcher + " is not in the build");
        }
        main.setClassName(app.getPackageName(), launcher).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try { // the app's restart (System.exit) fails the test instead of ending the test JVM; Java 18+ refuses this
            System.setSecurityManager(new SecurityManager() {
                @Override public void checkPermission(Permission permission) { }
                @Override public void checkExit(int status) { throw new SecurityException("the app called System.exit(" + status + ")"); }
            });
        } catch (UnsupportedOperationException ignored) { }
        try {
            open(main);
            settle(6000);
            follow();
            show("start");
            String steps = System.getProperty("start.steps", "").trim();
            for (String step : steps.isEmpty() ? new String[0] : steps.split(";")) {
                step(step.trim());
                settle(1000);
                follow();
                show(step.trim());
            }
        } finally {
            while (!stack.isEmpty()) stack.remove(stack.size() - 1).pause().stop().destroy();
        }
    }

    private void step(String step) throws Exception {
        System.out.println("[start] step " + step);
        String[] kv = step.split(":", 2);
        String arg = kv.length > 1 ? kv[1] : "";
        switch (kv[0]) {
            case "tap" -> { // a tap on a text inside a clickable row clicks the row; inside a list's row, the list's item
                View v = find(arg);
                while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
                if (!v.isClickable() && v.getParent() instanceof AdapterView<?> list) {
                    int position = list.getPositionForView(v);
                    if (list.isEnabled()) list.performItemClick(v, position, list.getItemIdAtPosition(position));
                } else if (v.isEnabled()) {
                    v.performClick();
                }
            }
            case "longtap" -> { // a long press, on a row of a list too
                View v = find(arg), row = v;
                while (!v.isLongClickable() && v.getParent() instanceof View) v = (View) (row = v).getParent();
                if (v instanceof AdapterView<?> list && row != v && list.getOnItemLongClickListener() != null) {
                    int position = list.getPositionForView(row);
                    list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
                } else v.performLongClick();
            }
            case "touch" -> { // a finger down and up at X,Y of the screen, on the topmost window
                View root = roots().get(roots().size() - 1);
                String[] xy = arg.split(",");
                long now = android.os.SystemClock.uptimeMillis();
                for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
                    root.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, action, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), 0));
                }
            }
            case "swipe" -> { // a finger drawn from X1,Y1 to X2,Y2 of the screen in 300 ms, on the topmost window
                View root = roots().get(roots().size() - 1);
                Rect at = placed(root, roots().get(0));
                String[] p = arg.split(",");
                float x1 = Float.parseFloat(p[0]) - at.left, y1 = Float.parseFloat(p[1]) - at.top, x2 = Float.parseFloat(p[2]) - at.left, y2 = Float.parseFloat(p[3]) - at.top;
                long down = android.os.SystemClock.uptimeMillis();
                root.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x1, y1, 0));
                for (int i = 1; i <= 10; i++) {
                    root.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 30 * i, android.view.MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
                }
                root.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 300, android.view.MotionEvent.ACTION_UP, x2, y2, 0));
            }
            case "hold" -> { // a finger held down on the view for SECONDS, then lifted: hold:id/NAME=SECONDS
                View v = find(arg.substring(0, arg.indexOf('=')));
                long down = android.os.SystemClock.uptimeMillis();
                v.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0));
                long held = (long) (Double.parseDouble(arg.substring(arg.indexOf('=') + 1)) * 1000);
                for (long t = 0; t < held; t += FRAME) { // in real time too: a recorder times the press by the wall clock
                    frame();
                    Thread.sleep(FRAME);
                }
                v.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, 0));
            }
            case "type" -> { // the field emptied, then the value typed one character after another, as a keyboard types it
                TextView field = (TextView) find(arg.substring(0, arg.indexOf('=')));
                field.setText("");
                arg.substring(arg.indexOf('=') + 1).codePoints().forEach(c -> field.append(Character.toString(c)));
            }
            case "ime" -> { // the keyboard's action key (Search, Done, Enter) on the field: its editor action
                TextView field = (TextView) find(arg);
                field.onEditorAction(field.getImeOptions() & android.view.inputmethod.EditorInfo.IME_MASK_ACTION);
            }
            case "call" -> { // a phone call rings, is taken (offhook) or ends (idle): the call state and the system's broadcast
                int state = List.of("idle", "ringing", "offhook").indexOf(arg); // TelephonyManager.CALL_STATE_IDLE, _RINGING, _OFFHOOK
                shadowOf(app.getSystemService(android.telephony.TelephonyManager.class)).setCallState(state);
                app.sendBroadcast(new Intent(android.telephony.TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                        .putExtra(android.telephony.TelephonyManager.EXTRA_STATE, new String[] {android.telephony.TelephonyManager.EXTRA_STATE_IDLE,
                                android.telephony.TelephonyManager.EXTRA_STATE_RINGING, android.telephony.TelephonyManager.EXTRA_STATE_OFFHOOK}[state]));
            }
            case "back" -> { // the BACK key, pressed and let go, to the topmost dialog or pop-up, else to the activity's window
                List<View> roots = roots();
                for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) roots.get(roots.size() - 1).dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
            }
            case "wait" -> settle((long) (Double.parseDouble(arg) * 1000));
            case "network" -> { // the phone's network goes off, or a Wi-Fi network comes: the system's connectivity broadcast
                NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
                ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
                shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo("on".equals(arg) ? wifi : null);
                app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            }
            case "notifications" -> // the user turns the app's notifications off or on in the system settings
                    shadowOf(app.getSystemService(android.app.NotificationManager.class)).setNotificationsEnabled("on".equals(arg));
            case "view" -> open(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(arg)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            case "intent" -> intent(arg);
            case "bridge" -> { // the shown page calls the app's JS bridge with JSON, as its script would: bridge:{"action":…}
                List<View> roots = roots(), shown = new ArrayList<>(); // the topmost window's page first (a dialog's)
                for (int i = roots.size() - 1; i >= 0; i--) walk(roots.get(i), shown);
                View web = shown.stream().filter(v -> v instanceof android.webkit.WebView).findFirst().orElseThrow();
                Object bridge = shadowOf((android.webkit.WebView) web).getJavascriptInterface("bliveJs");
                bridge.getClass().getMethod("sendInkeNativeInfo", String.class).invoke(bridge, arg);
            }
            case "await" -> { // until the view shows, up to 3 minutes of real time: what another user's app does comes late
                long end = System.currentTimeMillis() + 180_000;
                while (!shows(arg) && System.currentTimeMillis() < end) {
                    settle(500);
                    follow();
                }
                find(arg);
            }
            default -> throw new IllegalArgumentException("step " + step + "? (tap:id/NAME, tap:text/TEXT, longtap:…, touch:X,Y, swipe:X1,Y1,X2,Y2, hold:id/NAME=SECONDS, type:id/NAME=VALUE, ime:id/NAME, back, wait:SECONDS, await:id/NAME, view:URI, intent:CLASS?EXTRAS, network:off|on, notifications:off|on, call:ringing|offhook|idle, bridge:JSON)");
        }
    }

    /**
     * An intent from outside the app, as a vendor SDK or another app hands it over: "CLASS?k=v&i.n=1&b.f=true" starts
     * that activity, or sends the broadcast to that receiver, with string (k), int (i.) and boolean (b.) extras.
     */
    private void intent(String arg) throws Exception {
        String[] parts = arg.split("\\?", 2);
        Intent intent = new Intent().setClassName(app.getPackageName(), parts[0]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        for (String pair : parts.length > 1 ? parts[1].split("&") : new String[0]) {
            String key = java.net.URLDecoder.decode(pair.substring(0, pair.indexOf('=')), "UTF-8"), value = java.net.URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8");
            if (key.startsWith("i.")) intent.putExtra(key.substring(2), Integer.parseInt(value));
            else if (key.startsWith("b.")) intent.putExtra(key.substring(2), Boolean.parseBoolean(value));
            else intent.putExtra(key, value);
        }
        if (android.content.BroadcastReceiver.class.isAssignableFrom(Class.forName(parts[0]))) app.sendBroadcast(intent);
        else open(intent);
    }

    /** A shown view by "id/NAME" (resource entry name) or "text/TEXT" (text, hint or description), topmost window first. */
    private View find(String what) {
        String key = what.substring(what.indexOf('/') + 1);
        List<View> roots = roots(), shown = new ArrayList<>();
        for (int i = roots.size() - 1; i >= 0; i--) walk(roots.get(i), shown);
        View aside = null; // a match slid off the screen (a pager's other page) only when none is on it
        for (View v : shown) {
            if (what.startsWith("id/") ? key.equals(idName(v)) : key.equals(text(v)) || key.equals(String.valueOf(v.getContentDescription()))) {
                if (v.getGlobalVisibleRect(new Rect())) return v;
                if (aside == null) aside = v;
            }
        }
        if (aside != null) return aside;
        throw new AssertionError("no shown view " + what + " on " + current().getClass().getName());
    }

    private boolean shows(String what) {
        try {
            find(what);
            return true;
        } catch (AssertionError e) {
            return false;
        }
    }

    private static void walk(View v, List<View> shown) {
        if (v.getVisibility() != View.VISIBLE) return;
        shown.add(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) walk(((ViewGroup) v).getChildAt(i), shown);
    }

    /** Starts an intent's activity over the current one (CLEAR_TASK: instead of all), as the system would. */
    private void open(Intent intent) throws Exception {
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) return; // answered in follow()
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_ALL);
        ComponentName own = intent.getComponent() != null && app.getPackageName().equals(intent.getComponent().getPackageName()) ? intent.getComponent() : null;
        String name = info != null ? info.activityInfo.name : own != null ? own.getClassName() : null;
        System.out.println(name == null ? "[start] started outside the app: " + intent : info == null
                ? "[start] starting " + name + ", NOT IN THE MANIFEST (a phone would throw ActivityNotFoundException)" : "[start] starting " + name);
        if (name == null) return;
        boolean clear = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
        while (clear && !stack.isEmpty()) stack.remove(stack.size() - 1).pause().stop().destroy();
        int at = stack.size() - 1; // a singleTask screen that is open (singleTop: on top) takes the intent itself
        while (at >= 0 && !stack.get(at).get().getClass().getName().equals(name)) at--;
        int mode = info != null ? info.activityInfo.launchMode : ActivityInfo.LAUNCH_MULTIPLE;
        if (at >= 0 && (mode == ActivityInfo.LAUNCH_SINGLE_TASK || at == stack.size() - 1
                && (mode == ActivityInfo.LAUNCH_SINGLE_TOP || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0))) {
            boolean below = at < stack.size() - 1; // as on a phone: those over it pause, it comes back, then they go
            if (below) stack.get(stack.size() - 1).pause();
            if (below) stack.get(at).restart();
            stack.get(at).newIntent(intent);
            if (below) stack.get(at).resume();
            while (stack.size() > at + 1) stack.remove(stack.size() - 1).stop().destroy();
            return;
        }
        if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
        stack.add(Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup());
    }

    /** Answers a permission request with "allow", opens the activities started meanwhile, drops the finished ones. */
    private void follow() throws Exception {
        for (int n = 0; n < FOLLOW_LIMIT; n++) {
            boolean changed = false;
            ShadowActivity.PermissionsRequest ask = stack.isEmpty() ? null : shadowOf(current()).getLastRequestedPermission();
            if (ask != null && ask != answered) {
                answered = ask;
                System.out.println("[start] permissions asked, allowed: " + Arrays.toString(ask.requestedPermissions));
                shadowOf(app).grantPermissions(ask.requestedPermissions);
                current().onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[ask.requestedPermissions.length]);
                changed = true;
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                ShadowActivity.IntentForResult forResult = stack.isEmpty() ? null : shadowOf(current()).peekNextStartedActivityForResult();
                boolean result = forResult != null && forResult.intent.filterEquals(next);
                if (result) shadowOf(current()).getNextStartedActivityForResult();
                result = result && forResult.requestCode >= 0; // startActivity comes as a start for a result with -1: no request
                int size = stack.size();
                open(next);
                if (stack.size() > size && result) requests.put(stack.get(stack.size() - 1), forResult.intent);
                if (stack.size() == size && result && isPicturePick(next)) { // the phone's gallery hands back one picture
                    shadowOf(current()).receiveResult(forResult.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(app))));
                }
                changed = true;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (!stack.get(i).get().isFinishing()) continue;
                boolean top = i == stack.size() - 1;
                ActivityController<? extends Activity> gone = stack.remove(i);
                Intent request = requests.remove(gone);
                if (request != null && i > 0) { // its result goes to the activity (or fragment) that started it for one
                    shadowOf(stack.get(i - 1).get()).receiveResult(request, shadowOf(gone.get()).getResultCode(), shadowOf(gone.get()).getResultIntent());
                }
                if (top) gone.pause(); // as on a phone: the one below comes back before the finished one stops
                if (top && !stack.isEmpty()) stack.get(i - 1).restart().resume();
                gone.stop().destroy();
                changed = true;
            }
            if (!changed) return;
            settle(2000);
        }
        System.out.println("[start] stopped following after " + FOLLOW_LIMIT + " rounds");
    }

    private static boolean isPicturePick(Intent intent) {
        return (Intent.ACTION_GET_CONTENT.equals(intent.getAction()) || Intent.ACTION_PICK.equals(intent.getAction()))
                && intent.getType() != null && intent.getType().startsWith("image/");
    }

    /** The one picture of the phone's gallery: a plain light-blue square. */
    private static File picture(android.content.Context app) throws Exception {
        File file = new File(app.getCacheDir(), "gallery-picture.png");
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF90CAF9);
        try (FileOutputStream stream = new FileOutputStream(file)) { bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream); }
        System.out.println("[start] the gallery hands back " + file);
        return file;
    }

    /** The phone's media library (MediaStore's provider): it holds the gallery's one picture and no songs; an insert (the camera's) gets an entry. */
    public static class PhotoLibrary extends android.content.ContentProvider {
        @Override public boolean onCreate() { return true; }

        @Override
        public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (uri.getPath().contains("/audio/")) return new android.database.MatrixCursor(new String[] {"_id"}); // it holds no songs
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[] {"_id", "_data", "_display_name", "mime_type", "bucket_id", "bucket_display_name", "date_modified"});
            try {
                File file = picture(getContext());
                cursor.addRow(new Object[] {1, file.getPath(), file.getName(), "image/png", 1, "Camera", file.lastModified() / 1000});
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return cursor;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, android.content.ContentValues values) { return android.content.ContentUris.withAppendedId(uri, 2); }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Runs the main looper while the clock moves on 100 ms at a time, with a moment for background threads. */
    private static void settle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += FRAME) {
            frame();
            if (t % 100 < FRAME) Thread.sleep(5);
        }
        frame();
    }

    private static final long FRAME = 16;

    /**
     * The main looper's tasks that are due, then the clock moves on a frame. A task that posts itself again at once
     * (a scroller's animation step) runs once a frame, as on a phone, instead of without end at one instant.
     */
    private static void frame() {
        org.robolectric.shadows.ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (int n = 0; n < 1000 && !main.isIdle(); n++) main.runOneTask();
        org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofMillis(FRAME));
    }

    private Activity current() {
        if (stack.isEmpty()) throw new AssertionError("no activity left: the app finished");
        return stack.get(stack.size() - 1).get();
    }

    /** The shown windows of the current activity: its decor view, then its dialogs and pop-ups. */
    private List<View> roots() {
        Window window = current().getWindow();
        IBinder app = window.getAttributes().token, decor = window.getDecorView().getWindowToken();
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        List<View> roots = new ArrayList<>(List.of(window.getDecorView()));
        for (String name : wm.getViewRootNames()) {
            View root = wm.getRootView(name);
            IBinder token = ((WindowManager.LayoutParams) root.getLayoutParams()).token;
            if (root != roots.get(0) && root.isShown() && root.getWidth() > 0 && token != null && (token == app || token == decor)) roots.add(root);
        }
        return roots;
    }

    /**
     * Drops the animations that have ended where they leave their view as it is without them (no move, full alpha):
     * drawn on a plain canvas, such a view would draw nothing.
     */
    private static void settleAnimations(View view) {
        android.view.animation.Animation animation = view.getAnimation();
        if (animation != null && animation.hasEnded()) {
            android.view.animation.Transformation end = new android.view.animation.Transformation();
            animation.getTransformation(Long.MAX_VALUE, end);
            if (end.getAlpha() == 1f && end.getMatrix().isIdentity()) view.clearAnimation();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) settleAnimations(((ViewGroup) view).getChildAt(i));
    }

    private void show(String after) throws Exception {
        System.out.println("\n==== [" + shot + "] after " + after + ": " + (stack.isEmpty() ? "no activity" : current().getClass().getName()));
        String toast = ShadowToast.getTextOfLatestToast();
        Toast latest = ShadowToast.getLatestToast(); // a toast with a view of its own: the text shown in it
        if (toast == null && latest != null && latest.getView() != null) toast = text(firstText(latest.getView()));
        if (toast != null && !toast.equals(lastToast)) System.out.println("toast: " + (lastToast = toast));
        List<android.app.Notification> notifications = shadowOf(app.getSystemService(android.app.NotificationManager.class)).getAllNotifications();
        for (; notified < notifications.size(); notified++) { // the ones posted since the last screen, as the status bar shows them
            android.os.Bundle extras = notifications.get(notified).extras;
            System.out.println("notification: " + extras.getCharSequence(android.app.Notification.EXTRA_TITLE) + " | " + extras.getCharSequence(android.app.Notification.EXTRA_TEXT));
        }
        if (stack.isEmpty()) return;
        List<View> roots = roots();
        View base = roots.get(0);
        Bitmap bitmap = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A view's animation (a sheet sliding in) starts at the first frame drawn: draw once and let it run first.
        for (View root : roots) root.draw(canvas);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        bitmap.eraseColor(Color.TRANSPARENT);
        for (View root : roots) settleAnimations(root);
        for (View root : roots) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
            System.out.println("window " + lp.getTitle() + " " + root.getWidth() + "x" + root.getHeight());
            print(root, 1);
            if (root != base && (lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
            Rect at = placed(root, base);
            canvas.save();
            canvas.translate(at.left, at.top);
            root.draw(canvas);
            canvas.restore();
        }
        out.mkdirs();
        File png = new File(out, shot++ + "-" + current().getClass().getSimpleName() + ".png");
        try (FileOutputStream stream = new FileOutputStream(png)) { bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream); }
        System.out.println("png: " + png.getPath());
    }

    /** Where a window lies on the screen (the activity's window, base): by its gravity and offset. */
    private static Rect placed(View root, View base) {
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
        Rect at = new Rect();
        Gravity.apply(lp.gravity != 0 ? lp.gravity : Gravity.TOP | Gravity.START, root.getWidth(), root.getHeight(),
                new Rect(0, 0, base.getWidth(), base.getHeight()), lp.x, lp.y, at);
        return at;
    }

    /** One line per shown view with an id, a text or a description, indented under the printed ones; '*' = clickable. */
    private static void print(View v, int depth) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = idName(v), text = text(v);
        CharSequence desc = v.getContentDescription();
        boolean line = id != null || text != null || desc != null || v instanceof android.webkit.WebView;
        if (line) System.out.println("  ".repeat(depth) + v.getClass().getSimpleName() + (v.isClickable() ? "*" : "") + (id != null ? " id/" + id : "")
                + (text != null ? " \"" + text + "\"" : "") + (desc != null ? " desc \"" + desc + "\"" : "")
                + (v instanceof android.webkit.WebView ? " url " + shadowOf((android.webkit.WebView) v).getLastLoadedUrl() : ""));
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), line ? depth + 1 : depth);
    }

    private static String idName(View v) {
        try {
            return v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : null;
        } catch (RuntimeException e) { // an id made at run time
            return null;
        }
    }

    /** The view itself, or its first TextView. */
    private static View firstText(View v) {
        if (v instanceof TextView || !(v instanceof ViewGroup)) return v;
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View found = firstText(((ViewGroup) v).getChildAt(i));
            if (found instanceof TextView) return found;
        }
        return null;
    }

    /** The text of a TextView, else its hint; null for other views and empty ones. */
    private static String text(View v) {
        if (!(v instanceof TextView)) return null;
        CharSequence text = ((TextView) v).getText().length() > 0 ? ((TextView) v).getText() : ((TextView) v).getHint();
        return text != null ? text.toString() : null;
    }
}
