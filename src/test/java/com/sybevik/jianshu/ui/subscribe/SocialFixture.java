package com.sybevik.jianshu.ui.subscribe;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.models.SendAccountWithGeetestReqModel;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.jspay.PayFixture;

import java.util.function.Consumer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

import apiserver.ApiServer;

/** The social screens' tests: the server stand-in with 林一 signed in, a screen opened by the program's own call, its texts, another user signed in. */
public final class SocialFixture extends ExternalResource {

    public ApiServer server;

    @Override
    protected void before() throws Exception {
        server = PayFixture.signedIn();
    }

    @Override
    protected void after() {
        try {
            PayFixture.stop(server);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The activity that the call starts from a plain host activity (it must be one of the type), created and shown. */
    public static <T extends Activity> T open(Class<T> type, Consumer<Activity> call) throws InterruptedException {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        call.accept(host);
        return started(host, type);
    }

    /**
     * The activity of the type that the page started, created and shown (the program's own start may hand off to its main
     * page at any time, in the same list of started activities).
     */
    public static <T extends Activity> T started(Activity page, Class<T> type) throws InterruptedException {
        Intent intent = PayFixture.nextStarted(type);
        assertNotNull(type.getName() + " was not started", intent);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits until the screen, as the program lays it out in its window, shows each text ("|" ends a view's text); answers all it shows. */
    public static String shows(Activity activity, String... texts) throws InterruptedException {
        PayFixture.idleUntil(() -> {
            for (String text : texts) if (!texts(activity).contains(text)) return false;
            return true;
        });
        String shown = texts(activity);
        for (String text : texts) assertTrue(shown, shown.contains(text));
        return shown;
    }

    private static String texts(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view instanceof TextView && view.isShown()) out.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** Signs the app in as seeded user n (1 林一, 2 周二, 3 one a test adds with phone 13800000003 and password3). */
    public static UserRB signIn(int n) {
        SendAccountWithGeetestReqModel account = new SendAccountWithGeetestReqModel();
        account.sign_in_name = "1380000000" + n;
        account.password = "password" + n;
        UserRB user = HttpClientManager.getApiService().signIn(account).blockingFirst();
        UserSessionManager.getInstance().updateUser(user);
        return user;
    }

}
