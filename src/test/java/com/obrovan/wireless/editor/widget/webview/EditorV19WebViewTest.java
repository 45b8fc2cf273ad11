package com.obrovan.wireless.editor.widget.webview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.LayoutInflater;

import com.sybevik.jianshu.jseditor.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class EditorV19WebViewTest {

    @Test
    public void pageRepliesReachTheDelegateAndSetTheEditorState() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.ThemeDayOpaque);
        activity.setContentView(LayoutInflater.from(activity).inflate(R.layout.activity_editor_v19, null));
        EditorV19WebView web = activity.findViewById(R.id.editor);
        final List<String> calls = new ArrayList<>();
        final String[][] images = new String[3][];
        web.init(activity, new Recorder(calls) {
            @Override
            public void onGetImageStatus(String[] loaded, String[] loading, String[] failed) {
                images[0] = loaded;
                images[1] = loading;
                images[2] = failed;
            }
        }, false, true, false);
        assertEquals("file:///android_asset/editor.html", shadowOf(web).getLastLoadedUrl());

        EditorV19WebView.Bridge bridge = web.new Bridge();
        bridge.getTitle("My title");
        bridge.onSelectionChanged("zss_field_content", "word", 10, 20);
        bridge.onSelectionStyles("bold~h2~blockquote");
        bridge.onGetImageStatus("[]", "[\"img1\"]", "[\"a\",\"b\"]");
        bridge.onTapImage("img1", "http://x/1.png", 3);
        ShadowLooper.idleMainLooper();

        assertEquals("title:My title", calls.get(0));
        assertTrue(web.isCurrentElementIdEqContent());
        assertFalse(web.isCurrentElementIdEqTitle());
        assertEquals("word", web.getSelectedText());
        assertTrue(web.isBold() && web.isHead2() && web.isBlockQuote());
        assertFalse(web.isItalic() || web.isHead1() || web.isLink());
        assertArrayEquals(new String[0], images[0]);
        assertArrayEquals(new String[]{"img1"}, images[1]);
        assertArrayEquals(new String[]{"a", "b"}, images[2]);
        assertEquals(3, web.imageStatus());
        assertTrue(web.isMarkdownMode());
    }

    private static class Recorder implements EditorV19WebView.EditorDelegate {
        private final List<String> calls;

        Recorder(List<String> calls) {
            this.calls = calls;
        }

        public void onGetTitle(String title) { calls.add("title:" + title); }
        public void onGetContent(String markdown) { calls.add("content:" + markdown); }
        public void onGetWordage(int count) { }
        public void onLog(String text) { }
        public void onGetImageStatus(String[] loaded, String[] loading, String[] failed) { }
        public void onGetImagesCount(int count) { }
        public void onGetSelectionInfo(String text, int offsetY, int lineHeight, boolean styles) { }
        public void onGetSelectionStyles(EditorV19WebView.ContentStyle style) { }
        public void onGetSelectionText(String text) { }
        public void onInit() { }
        public void onInput() { }
        public void onTap() { }
        public void onTapImage(String imageId, String url) { }
        public void onTapLink(String url, String title) { }
        public void onPageLoaded(String url) { }
    }
}
