package com.obrovan.wireless.editor.v19below;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;

import androidx.appcompat.app.AlertDialog;

import com.sybevik.jianshu.common.util.ViewUtils;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.core.http.models.CommonNote;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.jseditor.R;
import com.sybevik.jianshu.jspay.PayFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;

import apiserver.ApiServer;

/** The older editor opens on its page; publishing what the page hands back creates the note on the server. */
@RunWith(RobolectricTestRunner.class)
public class EditorActivityServerTest {

    private ApiServer server;

    @After
    public void tearDown() {
        UserSessionManager.getInstance().clearCurrentUser();
        ApiHost.setCustomHost(null);
        HttpClientManager.getInstance().reset();
        server.stop();
    }

    @Test
    public void publishingSendsThePageTitleAndContentToTheServer() throws Exception {
        server = new ApiServer().start();
        ApiHost.setCustomHost(server.url());
        HttpClientManager.getInstance().reset();
        PayFixture.signIn("13800000002", "password2");

        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class).setup().get();
        WebView page = (WebView) ((ViewGroup) editor.findViewById(R.id.webview_editor_content)).getChildAt(0);
        assertEquals("file:///android_asset/editor.html", shadowOf(page).getLastLoadedUrl());
        Object bridge = shadowOf(page).getJavascriptInterface("Android");
        call(bridge, "init");
        // the double-tap guard's last tap is shared by the whole suite
        ReflectionHelpers.setStaticField(ViewUtils.class, "lastClickTime", 0L);
        PayFixture.idleUntil(() -> editor.findViewById(R.id.text_edit_opration).isShown() && editor.findViewById(R.id.text_edit_opration).getWidth() > 0);
        assertTrue(PayFixture.touch(editor.findViewById(R.id.text_edit_opration)));
        call(bridge, "getTitle", "旧编辑器的文章");
        call(bridge, "getContent", "<p>正文</p>");
        call(bridge, "onGetImageStatus", "[]", "[]", "[]");

        for (int i = 0; i < 500 && !editor.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(editor.isFinishing());
        CommonNote note = HttpClientManager.getApiService().getWriteNotes(true, false, 1, 15, null).blockingFirst().get(0);
        assertEquals("旧编辑器的文章", note.title);
    }

    @Test
    public void pastingAnImageThenTextWithWindowsLineEndsKeepsTheEditorWorking() throws Exception {
        server = new ApiServer().start();
        ApiHost.setCustomHost(server.url());
        HttpClientManager.getInstance().reset();
        PayFixture.signIn("13800000002", "password2");

        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class).setup().get();
        WebView page = (WebView) ((ViewGroup) editor.findViewById(R.id.webview_editor_content)).getChildAt(0);
        Object bridge = shadowOf(page).getJavascriptInterface("Android");
        call(bridge, "init");
        ClipboardManager clipboard = (ClipboardManager) editor.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newRawUri("image", Uri.parse("content://media/external/images/media/1")));
        call(bridge, "onPaste");
        assertFalse(editor.isFinishing());
        clipboard.setPrimaryClip(ClipData.newPlainText("text", "第一行\r\n第二行"));
        call(bridge, "onPaste");
        assertEquals("Maleskine.getPaste(\"第一行\\r\\n第二行\");", shadowOf(page).getLastEvaluatedJavascript());
    }

    @Test
    public void backWhileEditingSharedTextAsksBeforeLeaving() throws Exception {
        server = new ApiServer().start();
        ApiHost.setCustomHost(server.url());
        HttpClientManager.getInstance().reset();
        PayFixture.signIn("13800000002", "password2");

        Intent shared = new Intent().putExtra(Intent.EXTRA_TEXT, "分享的文字");
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, shared).setup().get();
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog giveUp = (AlertDialog) ShadowDialog.getLatestDialog();   // 放弃编辑？
        assertTrue(giveUp.isShowing());
        assertFalse(editor.isFinishing());
        assertTrue(PayFixture.touch(giveUp.getButton(DialogInterface.BUTTON_POSITIVE)));   // 放弃
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void theMoreButtonOpensItsMenuAndASecondTapClosesIt() throws Exception {
        server = new ApiServer().start();
        ApiHost.setCustomHost(server.url());
        HttpClientManager.getInstance().reset();
        PayFixture.signIn("13800000002", "password2");

        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class).setup().get();
        WebView page = (WebView) ((ViewGroup) editor.findViewById(R.id.webview_editor_content)).getChildAt(0);
        call(shadowOf(page).getJavascriptInterface("Android"), "init");
        PayFixture.idleUntil(() -> editor.findViewById(R.id.img_more).isShown() && editor.findViewById(R.id.img_more).getWidth() > 0);
        ReflectionHelpers.setStaticField(ViewUtils.class, "lastClickTime", 0L);
        assertTrue(PayFixture.touch(editor.findViewById(R.id.img_more)));
        PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(more.isShowing());

        ReflectionHelpers.setStaticField(ViewUtils.class, "lastClickTime", 0L);
        assertTrue(PayFixture.touch(editor.findViewById(R.id.img_more)));
        assertFalse(more.isShowing());
    }

    private static void call(Object bridge, String name, String... args) throws Exception {
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        Method method = bridge.getClass().getMethod(name, types);
        method.setAccessible(true);
        method.invoke(bridge, (Object[]) args);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
