package com.sybevik.jianshu.jspay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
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

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import apiserver.ApiServer;
import jianshu.foundation.util.SettingsPrefs;

/** The pay tests' setting: the API server stand-in with 林一 signed in, the store's rows, and waiting on the main looper. */
public final class PayFixture {

    public static ApiServer signedIn() throws Exception {
        ApiServer server = started();
        SendAccountWithGeetestReqModel account = new SendAccountWithGeetestReqModel();
        account.sign_in_name = "13800000001";
        account.password = "password1";
        UserSessionManager.getInstance().updateUser(HttpClientManager.getApiService().signIn(account).blockingFirst());
        return server;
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
     * the launcher runs once, as in a new process (the ad layer's started flag and log service, made for the host set
     * when it is first used, and the lifecycle tracker's counts of started and resumed screens, kept in statics across
     * tests, are cleared first). Answers the launcher, for a test to end it as the system does once it has moved on.
     */
    public static ActivityController<SplashScreenActivity> launch(boolean newUser) throws Exception {
        Field started = AdSdkInitializer.class.getDeclaredField("adInitialized");
        started.setAccessible(true);
        started.setBoolean(AdSdkInitializer.getInstance(), false);
        for (Object[] log : new Object[][]{{AdMainHttp.getInstance(), "apiLog"}, {HttpClientManager.getInstance(), "retrofitForBaseUrl"}}) {
            Field service = log[0].getClass().getDeclaredField((String) log[1]);
            service.setAccessible(true);
            service.set(log[0], null);
        }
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
            ((DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("PrivacyPolicyIntroDialog"))
                    .getDialog().findViewById(com.obrovan.haruki.R.id.tv_ok).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        return launcher;
    }

    public static void stop(ApiServer server) throws Exception {
        resetClickFilters();
        if (UserSessionManager.getInstance().getCurrentUser() != null) UserSessionManager.getInstance().clearCurrentUser();
        ApiHost.setCustomHost(null);
        HttpClientManager.getInstance().reset();
        server.stop();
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
