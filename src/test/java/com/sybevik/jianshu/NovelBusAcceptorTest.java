package com.sybevik.jianshu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.sybevik.jianshu.core.http.models.Notebook;
import com.sybevik.jianshu.novel.activity.NovelMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jianshu.foundation.bus.BusinessBus;

/** The "novel" bus, as the Application registers it: a serial opens on the novel screen. */
@RunWith(RobolectricTestRunner.class)
public class NovelBusAcceptorTest {

    @Test
    public void toNovelOpensTheNovelScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Notebook notebook = new Notebook();
        notebook.id = 12;
        BusinessBus.post(activity, "novel/toNovel", notebook, "书架");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(NovelMainActivity.class.getName(), started.getComponent().getClassName());
    }
}
