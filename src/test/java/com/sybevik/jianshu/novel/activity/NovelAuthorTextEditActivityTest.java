package com.sybevik.jianshu.novel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.obrovan.haruki.R;
import com.sybevik.jianshu.core.http.models.Notebook;
import com.sybevik.jianshu.jspay.PayFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NovelAuthorTextEditActivityTest {

    private static ActivityController<NovelAuthorTextEditActivity> open(int type, String name) {
        Notebook notebook = new Notebook();
        notebook.setName(name);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NovelAuthorTextEditActivity.class);
        intent.putExtra("NOVEL_MODEL", notebook);
        intent.putExtra("NOVEL_EDIT_TYPE", type);
        return Robolectric.buildActivity(NovelAuthorTextEditActivity.class, intent).setup();
    }

    @Test
    public void editingTheNameShowsItAndReturnsWhatWasTyped() throws Exception {
        NovelAuthorTextEditActivity activity = open(1, "雪国").get();
        assertEquals("设置作品名称", ((TextView) activity.findViewById(R.id.toolbar_tv)).getText().toString());
        assertEquals("2/50", ((TextView) activity.findViewById(R.id.num_account)).getText().toString());

        ((EditText) activity.findViewById(R.id.et_content)).setText("雪国 新版");
        PayFixture.idleUntil(() -> activity.findViewById(R.id.toolbar_add).isShown());
        assertTrue(PayFixture.touch(activity.findViewById(R.id.toolbar_add)));

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("雪国 新版", shadowOf(activity).getResultIntent().getStringExtra("KEY_NOVEL_EDIT_NAME"));
    }

    @Test
    public void theNameIsCutAtFiftyCharactersAndAnUnknownTypeReturnsNothing() throws Exception {
        StringBuilder longName = new StringBuilder();
        for (int i = 0; i < 60; i++) longName.append('字');
        NovelAuthorTextEditActivity activity = open(1, longName.toString()).get();
        assertEquals(50, ((EditText) activity.findViewById(R.id.et_content)).getText().length());

        NovelAuthorTextEditActivity unknown = open(3, "雪国").get();
        PayFixture.idleUntil(() -> unknown.findViewById(R.id.toolbar_add).isShown());
        assertTrue(PayFixture.touch(unknown.findViewById(R.id.toolbar_add)));
        assertEquals(false, unknown.isFinishing());
    }
}
