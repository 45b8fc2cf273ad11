package com.sybevik.jianshu.jspay;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.obrovan.wireless.articleV2.EmptyActivity;
import com.obrovan.wireless.articleV2.X5ArticleDetailActivity;
import com.obrovan.wireless.articleV2.util.ArticleNavigator;
import com.pingplusplus.android.PaymentActivity;
import com.sybevik.jianshu.common.view.GlobalAudioPlayWindow;
import com.sybevik.jianshu.common.util.SafeClickListener;
import com.sybevik.jianshu.common.util.ViewUtils;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.core.http.models.SendAccountWithGeetestReqModel;
import com.sybevik.jianshu.core.user.AppLifecycleTracker;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.ui.splash.SplashScreenActivity;
import com.welvodor.overseas.AdSdkInitializer;
import com.welvodor.overseas.ad.request.AdMainHttp;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitor;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import apiserver.ApiServer;
import jianshu.foundation.util.DeviceIdUtil;
import jianshu.foundation.util.SettingsPrefs;

/** The pay tests' setting: the API server stand-in with 林一 signed in, the store's rows, and waiting on the main looper. */
public final class PayFixture {

    public static ApiServer signedIn() throws Exception {
        ApiServer server = started();
        signIn("13800000001", "password1");
        return server;
    }

    /** Signs in the seeded user of that phone, as the sign-in screen does. */
    public static void signIn(String phone, String password) {
        SendAccountWithGeetestReqModel account = new SendAccountWithGeetestReqModel();
        account.sign_in_name = phone;
        account.password = password;
        UserSessionManager.getInstance().updateUser(HttpClientManager.getApiService().signIn(account).blockingFirst());
    }

    /** The API server stand-in, and the program started from its launcher (signed out). */
    public static ApiServer started() throws Exception {
        return started(false);
    }

    /**
     * As started(); with newUser, a user who agrees on the launcher's privacy dialog, after which the program sets up
     * what it keeps for agreed users (its SDKs, the activity stack).
     */
    public static ApiServer started(boolean newUser) throws Exception {
        resetClickFilters();
        ApiServer server = new ApiServer().start();
        ApiHost.setCustomHost(server.url());
        HttpClientManager.getInstance().reset();
        launch(newUser);
        return server;
    }

    /**
     * The program's start for a user who agreed to the privacy policy before (or, newUser, who agrees on its dialog):
     * the launcher runs once, as in a new process (the ad layer's started flag, ad and log services, made for the host set
     * when first used, and the lifecycle tracker's counts of started and resumed screens, kept in statics across tests,
     * are cleared first). Answers the launcher, for a test to end it as the system does once it has moved on.
     */
    public static ActivityController<SplashScreenActivity> launch(boolean newUser) throws Exception {
        Field started = AdSdkInitializer.class.getDeclaredField("adInitialized");
        started.setAccessible(true);
        started.setBoolean(AdSdkInitializer.getInstance(), false);
        forgetServer();
        for (String count : new String[]{"visibleActivityCount", "resumedActivityCount"}) {
            Field screens = AppLifecycleTracker.class.getDeclaredField(count);
            screens.setAccessible(true);
            screens.setInt(AppLifecycleTracker.getInstance(), 0);
        }
        if (!newUser) SettingsPrefs.setBoolean("is_agree_privacy_policy", true);
        ActivityController<SplashScreenActivity> launcher = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        SplashScreenActivity splash = launcher.get();
        shadowOf(Looper.getMainLooper()).idle();
        if (newUser) {
            View ok = ((DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("PrivacyPolicyIntroDialog"))
                    .getDialog().findViewById(com.obrovan.haruki.R.id.tv_ok);
            idleUntil(() -> ok.isShown() && ok.getWidth() > 0);
            if (!touch(ok)) throw new AssertionError("the privacy dialog's agree button is not on screen");
        }
        return launcher;
    }

    public static void stop(ApiServer server) throws Exception {
        endScreens();
        resetClickFilters();
        if (UserSessionManager.getInstance().getCurrentUser() != null) UserSessionManager.getInstance().clearCurrentUser();
        ApiHost.setCustomHost(null);
        HttpClientManager.getInstance().reset();
        server.stop();
    }

    /**
     * Ends the screens the test built that still live, as the system ends them: the resumed ones pause, the shown ones
     * stop, then each is destroyed, so their presenters and subscriptions end their own work before the next test.
     */
    public static void endScreens() {
        ActivityLifecycleMonitor screens = ActivityLifecycleMonitorRegistry.getInstance();
        for (Activity a : screens.getActivitiesInStage(Stage.RESUMED)) controller(a).pause();
        for (Stage shown : new Stage[]{Stage.STARTED, Stage.RESTARTED, Stage.PAUSED}) {
            for (Activity a : screens.getActivitiesInStage(shown)) controller(a).stop();
        }
        for (Stage live : new Stage[]{Stage.CREATED, Stage.STOPPED}) {
            for (Activity a : screens.getActivitiesInStage(live)) controller(a).destroy();
        }
        // What the program still has in flight (its start's calls, the log uploads a pause sets off) ends in this test.
        settle();
    }

    /**
     * Idles until no HTTP call of the program has been in flight for 10 idles in a row (10 s at most): the answers have
     * come and what they change is shown, so a page arriving later can't rebuild the rows a touch is on.
     */
    public static void settle() {
        for (int quiet = 0, i = 0; quiet < 10 && i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = requesting() ? 0 : quiet + 1;
            LockSupport.parkNanos(10_000_000L);
        }
    }

    /** Whether a thread of the program is in an HTTP call. */
    public static boolean requesting() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) if (frame.getClassName().equals("okhttp3.RealCall")) return true;
        }
        return false;
    }

    /** A controller of the live screen (ActivityController.of would attach it again). */
    private static ActivityController<Activity> controller(Activity screen) {
        return ReflectionHelpers.callConstructor(ActivityController.class, from(Activity.class, screen), from(Intent.class, null));
    }

    /** The ad layer's ad and log services, made for the host set when first used, which statics keep across tests. */
    private static void forgetServer() {
        for (String service : new String[]{"api", "apiLog"}) ReflectionHelpers.setField(AdMainHttp.getInstance(), service, null);
        for (String service : new String[]{"retrofitForHost", "retrofitForBaseUrl"}) {
            ReflectionHelpers.setField(HttpClientManager.getInstance(), service, null);
        }
    }

    /**
     * Robolectric ends the program after each test through Application.onTerminate (robolectric.properties): its screens
     * end first, then what its statics keep for the test's server and device goes, as a new process has none of it.
     */
    @Implements(Application.class)
    public static class EndsScreens extends ShadowApplication {
        @Implementation
        protected void onTerminate() {
            endScreens();
            forgetServer();
            ReflectionHelpers.setStaticField(DeviceIdUtil.class, "cachedDeviceId", null);
            GlobalAudioPlayWindow.Companion.setOpen(false); // else the floating audio button covers the next screens' top-left
        }
    }

    /** 周二's first note in the collection, opened as the app opens a note from a list. */
    public static X5ArticleDetailActivity openNote(long noteId) throws Exception {
        EmptyActivity host = Robolectric.buildActivity(EmptyActivity.class).setup().get();
        ArticleNavigator.openArticleWithSourceContext(host, String.valueOf(noteId), "首页");
        X5ArticleDetailActivity article = Robolectric.buildActivity(X5ArticleDetailActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        idleUntil(() -> article.getArticleData() != null);
        return article;
    }

    public static long firstNoteId() {
        return HttpClientManager.getApiService().getCollectionNotes("8", 1, 10, "").blockingFirst().get(0).note.id;
    }

    public static JsonObject row(ApiServer server, String table, long id) throws Exception {
        return table(server, table).get(id);
    }

    /** The stand-in's table of that name, by id (as the server holds it). */
    @SuppressWarnings("unchecked")
    public static Map<Long, JsonObject> table(ApiServer server, String table) throws Exception {
        Method tableOf = ApiServer.class.getDeclaredMethod("table", String.class);
        tableOf.setAccessible(true);
        return (Map<Long, JsonObject>) tableOf.invoke(server, table);
    }

    public static void insert(ApiServer server, String table, Object... keyValues) throws Exception {
        Method insert = ApiServer.class.getDeclaredMethod("insert", String.class, Object[].class);
        insert.setAccessible(true);
        insert.invoke(server, table, keyValues);
    }

    /** Waits for the payment app to be started for a result. */
    public static ShadowActivity.IntentForResult nextPayment(Activity activity) throws Exception {
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        idleUntil(() -> {
            ShadowActivity.IntentForResult next;
            while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null) {
                if (PaymentActivity.class.getName().equals(next.intent.getComponent().getClassName())) found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Waits for a dialog fragment of the type to show its view. */
    public static <T extends DialogFragment> T shownDialog(FragmentActivity activity, Class<T> type) throws Exception {
        Object[] shown = new Object[1];
        idleUntil(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) shown[0] = f;
            }
            return shown[0] != null;
        });
        return type.cast(shown[0]);
    }

    /** The next activity of the type that the program started. */
    public static Intent nextStarted(Class<?> type) throws InterruptedException {
        Intent[] found = new Intent[1];
        idleUntil(() -> {
            for (Intent i; found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The shown texts under the view, each followed by '|'. */
    public static String texts(View root) {
        if (root == null) return "";
        StringBuilder out = new StringBuilder();
        List<View> all = new ArrayList<>();
        all.add(root);
        for (int i = 0; i < all.size(); i++) {
            View v = all.get(i);
            if (v instanceof TextView && v.isShown()) out.append(((TextView) v).getText()).append('|');
            for (int j = 0; v instanceof ViewGroup && j < ((ViewGroup) v).getChildCount(); j++) all.add(((ViewGroup) v).getChildAt(j));
        }
        return out.toString();
    }

    /** The first text under the view that reads so, shown or not; null when there is none. */
    public static TextView find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Touches the view at its centre as a finger would: a down and an up at that point of its window, dispatched from
     * the window's root, so the touch reaches whatever lies there. False when the centre is off the window or the view
     * has no size.
     */
    public static boolean touch(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        View root = v.getRootView();
        if (v.getWidth() == 0 || v.getHeight() == 0 || x >= root.getWidth() || y >= root.getHeight() || x < 0 || y < 0) return false;
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    /** Drags a finger from (x, y) of the view up by the given pixels, 5 px a move, lifts it a second after it came down and lets the view come to rest. */
    public static void dragUp(View v, float x, float y, float up) {
        long at = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int dy = 0; dy <= up; dy += 5) v.dispatchTouchEvent(MotionEvent.obtain(at, at + dy, MotionEvent.ACTION_MOVE, x, y - dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(at, at + 1000, MotionEvent.ACTION_UP, x, y - up, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    /**
     * The view once its centre lies on the list, which a finger drags up (half the list's height a time, at most 10 times)
     * while the view is not there yet, as a user scrolls to a row below the window.
     */
    public static <T extends View> T dragUpTo(View list, Supplier<T> view) {
        for (int i = 0; i < 10 && !onList(view.get(), list); i++) dragUp(list, list.getWidth() / 2f, list.getHeight() * 0.75f, list.getHeight() / 2f);
        return view.get();
    }

    private static boolean onList(View v, View list) {
        if (v == null || !v.isShown() || list.getHeight() == 0) return false;
        int[] at = new int[2], top = new int[2];
        v.getLocationInWindow(at);
        list.getLocationInWindow(top);
        float y = at[1] + v.getHeight() / 2f;
        return y > top[1] && y < top[1] + list.getHeight();
    }

    /** The view once the program's own layout has shown it with a size (5 s at most). */
    public static <T extends View> T laidOut(T v) throws InterruptedException {
        idleUntil(() -> v.isShown() && v.getWidth() > 0);
        return v;
    }

    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The app's double-click filters keep their last time across tests, which all start at the same fake clock time. */
    public static void resetClickFilters() throws Exception {
        for (Class<?> filter : new Class<?>[]{ViewUtils.class, SafeClickListener.class}) {
            Field last = filter.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0L);
        }
    }

    private PayFixture() {
    }
}
