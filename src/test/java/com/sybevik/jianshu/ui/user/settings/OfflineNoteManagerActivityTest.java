package com.sybevik.jianshu.ui.user.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sybevik.jianshu.common.view.SwitchCompatButton;
import com.sybevik.jianshu.ui.user.bookmark.DownloadArticlesTask;
import com.obrovan.haruki.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The offline-download settings start on, and a switch turned off is stored and read back on the next opening. */
@RunWith(RobolectricTestRunner.class)
public class OfflineNoteManagerActivityTest {

    @Test
    public void switchOffIsStoredPerType() {
        OfflineNoteManagerActivity activity = Robolectric.buildActivity(OfflineNoteManagerActivity.class).setup().get();
        SwitchCompatButton bookmark = activity.findViewById(R.id.switch_offline_bookmark);
        assertTrue(bookmark.isChecked());
        bookmark.setChecked(false);
        assertFalse(OfflineNoteManagerActivity.isOfflineEnabled(activity, DownloadArticlesTask.TYPE.bookmark));
        assertTrue(OfflineNoteManagerActivity.isOfflineEnabled(activity, DownloadArticlesTask.TYPE.daily));

        OfflineNoteManagerActivity again = Robolectric.buildActivity(OfflineNoteManagerActivity.class).setup().get();
        assertFalse(((SwitchCompatButton) again.findViewById(R.id.switch_offline_bookmark)).isChecked());
        assertTrue(((SwitchCompatButton) again.findViewById(R.id.switch_offline_daily)).isChecked());
    }
}
