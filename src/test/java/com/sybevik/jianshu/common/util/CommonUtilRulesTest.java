package com.sybevik.jianshu.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContextWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilRulesTest {

    @Test
    public void nicknameAllowsChineseLettersDigitsUnderscoreAndHyphenOnly() {
        assertTrue(AssetUtil.isValidNickname("春树_user-1"));
        assertFalse(AssetUtil.isValidNickname("a b"));
        assertFalse(AssetUtil.isValidNickname("昵称😀"));
        assertFalse(AssetUtil.isValidNickname(""));
        assertFalse(AssetUtil.isValidNickname(null));
    }

    @Test
    public void cacheSizeIsShownInTheLargestUnitBelow1024() {
        assertEquals("1023B", ShortcutHelper.formatSize(1023));
        assertEquals("1.5KB", ShortcutHelper.formatSize(1536));
        assertEquals("5.0MB", ShortcutHelper.formatSize(5L * 1024 * 1024));
        assertEquals("2.0GB", ShortcutHelper.formatSize(2L * 1024 * 1024 * 1024));
    }

    @Test
    public void activityIsFoundThroughWrappersAndGoneOnceDestroyed() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        assertSame(activity, ActivityUtils.findActivity(new ContextWrapper(new ContextWrapper(activity))));
        assertNull(ActivityUtils.findActivity(RuntimeEnvironment.getApplication()));
        assertTrue(ActivityUtils.isActivityValid(activity));
        // a context that belongs to no activity is not "invalid"; null is
        assertFalse(ActivityUtils.isActivityInvalid(RuntimeEnvironment.getApplication()));
        assertTrue(ActivityUtils.isActivityInvalid(null));

        controller.pause().stop().destroy();
        assertTrue(ActivityUtils.isActivityDestroyed(activity));
        assertTrue(ActivityUtils.interceptBackPressed(activity));
    }
}
