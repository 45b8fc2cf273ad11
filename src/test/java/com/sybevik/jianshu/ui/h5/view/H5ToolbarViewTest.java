package com.sybevik.jianshu.ui.h5.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.obrovan.haruki.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class H5ToolbarViewTest {

    @Test
    public void toolbarFadesInOverTheFirst120dpOfScrollAndHidesTheTitleMeanwhile() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.theme_day);
        View root = LayoutInflater.from(activity).inflate(R.layout.fragment_member_h5, null);
        H5ToolbarView toolbar = new H5ToolbarView(activity, root);
        View background = root.findViewById(R.id.view_toolbar_bg);
        View title = root.findViewById(com.sybevik.jianshu.R.id.toolbar_tv);
        int range = activity.getResources().getDimensionPixelSize(com.sybevik.jianshu.R.dimen.spacing_120dp);

        toolbar.changeToolbar(range / 2, 0);
        assertEquals(0.5f, background.getAlpha(), 0.01f);
        assertEquals(View.GONE, title.getVisibility());

        // Offsets add up from the deltas: a further half range makes it opaque.
        toolbar.changeToolbar(range, range / 2);
        assertEquals(1f, background.getAlpha(), 0f);

        toolbar.changeToolbar(0, range + 10);
        assertEquals(0f, background.getAlpha(), 0f);
    }

    @Test
    public void progressHidesAtOneHundredAndShowsOtherwise() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.theme_day);
        View root = LayoutInflater.from(activity).inflate(R.layout.fragment_member_h5, null);
        H5ToolbarView toolbar = new H5ToolbarView(activity, root);
        View progress = root.findViewById(com.sybevik.jianshu.R.id.progress_bar);

        toolbar.showProgress(40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        toolbar.showProgress(100);
        assertEquals(View.GONE, progress.getVisibility());
    }
}
