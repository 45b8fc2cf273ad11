package com.obrovan.wireless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.obrovan.haruki.R;
import com.obrovan.wireless.editor.v19.EditorV19Activity;
import com.sybevik.jianshu.MainActivity;
import com.sybevik.jianshu.jspay.PayFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;

/** The user tab's write button reaches the "editor" bus, which opens the editor. */
@RunWith(RobolectricTestRunner.class)
public class EditorBusAcceptorTest {

    private ApiServer server;

    @After
    public void tearDown() throws Exception {
        PayFixture.stop(server);
    }

    @Test
    public void theWriteButtonOpensTheEditor() throws Exception {
        server = PayFixture.started();
        PayFixture.signIn("13800000002", "password2");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, PayFixture.nextStarted(MainActivity.class)).setup().get();
        assertTrue(PayFixture.touch(((ViewGroup) main.findViewById(R.id.ll_main_tabs)).getChildAt(4))); // the user tab
        PayFixture.settle(); // the user page rebinds its rows when its requests answer: touch once they have
        PayFixture.idleUntil(() -> main.findViewById(R.id.iv_write_article).isShown());
        assertTrue(PayFixture.touch(main.findViewById(R.id.iv_write_article)));
        assertEquals(EditorV19Activity.class.getName(), PayFixture.nextStarted(EditorV19Activity.class).getComponent().getClassName());
    }
}
