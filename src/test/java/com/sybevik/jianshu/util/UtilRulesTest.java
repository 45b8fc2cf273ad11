package com.sybevik.jianshu.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

    static class Item {
        String name;
    }

    @Test
    public void jsonParsesOrGivesNull() {
        assertEquals("x", JsonUtil.fromJson("{\"name\":\"x\"}", "url", Item.class).name);
        assertNull(JsonUtil.fromJson("{\"name\":", null, Item.class));
        List<Integer> list = JsonUtils.fromJson("[1,2]", new TypeToken<List<Integer>>() {
        }.getType());
        assertEquals(Arrays.asList(1, 2), list);
    }

    @Test
    public void secondClickWithinTheIntervalIsFast() {
        Context context = RuntimeEnvironment.getApplication();
        View a = new View(context);
        a.setId(1);
        View b = new View(context);
        b.setId(2);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));

        assertFalse(FastClickUtils.isFastClick(a));
        assertTrue(FastClickUtils.isFastClick(a));
        assertFalse(FastClickUtils.isFastClick(b));
        ShadowSystemClock.advanceBy(Duration.ofMillis(FastClickUtils.MIN_INTERVAL));
        assertFalse(FastClickUtils.isFastClick(b));
    }

    @Test
    public void keyboardUtilsTextRules() {
        assertEquals("512B", KeyboardUtils.formatSize(512));
        assertEquals("1.5KB", KeyboardUtils.formatSize(1536));
        assertEquals("2.0MB", KeyboardUtils.formatSize(2L * 1024 * 1024));
        assertTrue(KeyboardUtils.isValidNickname("春树_user"));
        assertFalse(KeyboardUtils.isValidNickname("a"));
        assertFalse(KeyboardUtils.isValidNickname("has space"));
        assertTrue(KeyboardUtils.isValidEmail("a@b.cn"));
        assertFalse(KeyboardUtils.isValidEmail("a@"));
        assertTrue(KeyboardUtils.isBlank("  "));
    }

    @Test
    public void editorSettingsKeepTheUsersChoices() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(ReadModeUtils.Theme.DAY, EditorSettings.getThemeMode(context));
        assertEquals(EditorSettings.WritingMode.RICH_TEXT, EditorSettings.getWritingMode(context));
        EditorSettings.setWritingMode(context, EditorSettings.WritingMode.MARK_DOWN);
        assertEquals(EditorSettings.WritingMode.MARK_DOWN, EditorSettings.getWritingMode(context));
        assertTrue(EditorSettings.shouldShowFollowGuide(context));
        EditorSettings.setDefaultPushDisabled(context, true);
        assertFalse(EditorSettings.isArticlePushEnabled(context));
    }

    @Test
    public void volleyRequestsGetTimeoutAndNoCache() {
        StringRequest request = new StringRequest(Request.Method.GET, "http://127.0.0.1/", null, null);
        VolleyHelper.addRequest(request);
        assertEquals(VolleyHelper.TIMEOUT_MS, request.getTimeoutMs());
        assertFalse(request.shouldCache());
    }

    @Test
    public void oldScreensNamesKeepTheirRules() {
        Context context = RuntimeEnvironment.getApplication();
        // no channel in this package: the caller's default
        assertEquals("sampleapp", ChannelUtil.getChannel(context, "sampleapp"));
        assertFalse(ChannelUtil.isChannelAvailable(context));
        assertTrue(StringUtils.isBlank(" \n"));
        assertFalse(StringUtil.isBlank(" a "));
        assertTrue(UrlBuilder.url(47L, 2, 15).contains("/v2/collections/47/notes?page=2&count=15"));
    }

    @Test
    public void gifAvatarShowsInTheGifView() {
        Context context = RuntimeEnvironment.getApplication();
        android.widget.ImageView gif = new android.widget.ImageView(context);
        android.widget.ImageView still = new android.widget.ImageView(context);
        ImageLoader.display(context, gif, still, "http://127.0.0.1/a/b.GIF?x=1");
        assertEquals(View.VISIBLE, gif.getVisibility());
        assertEquals(View.GONE, still.getVisibility());
        ImageLoader.display(context, gif, still, "http://127.0.0.1/a/b.png");
        assertEquals(View.GONE, gif.getVisibility());
        assertEquals(View.VISIBLE, still.getVisibility());
    }
}
