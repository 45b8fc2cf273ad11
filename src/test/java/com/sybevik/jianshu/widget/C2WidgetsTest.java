package com.sybevik.jianshu.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.appcompat.app.AppCompatActivity;

import com.obrovan.haruki.R;
import com.sybevik.jianshu.base.menu.MenuItemHelper;
import com.sybevik.jianshu.jspay.PayFixture;
import com.sybevik.jianshu.widget.dialogs.NoWifiWarnDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class C2WidgetsTest {

    private final Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    @Test
    public void overflowMenuReportsTheTappedRowsMenuId() throws Exception {
        FrameLayout root = new FrameLayout(activity);
        View anchor = new View(activity);
        root.addView(anchor, 10, 10);
        activity.setContentView(root);
        final int[] clicked = {0};
        OverflowMenu menu = new OverflowMenu(activity, anchor);
        menu.setOnMenuItemClickedListener(new MenuItemHelper.OnMenuItemClickedListener() {
            @Override
            public void onMenuItemClicked(int menuId, View view) {
                clicked[0] = menuId;
            }
        });
        menu.addMenu(new MenuItemHelper.MenuItem2(R.string.cancel_c2, 7));
        menu.addMenu(new MenuItemHelper.MenuItem2(R.string.report_c2, 9));
        menu.show();
        ShadowLooper.idleMainLooper();
        PopupWindow window = org.robolectric.Shadows.shadowOf(activity.getApplication()).getLatestPopupWindow();
        ListView list = findList(window.getContentView());
        assertEquals(2, list.getAdapter().getCount());
        PayFixture.idleUntil(() -> list.getChildCount() > 1 && list.getChildAt(1).isShown());
        assertTrue(PayFixture.touch(list.getChildAt(1)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration()));
        assertEquals(9, clicked[0]);
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void commentDialogPublishesWithTheLikeChoice() throws Exception {
        ArticleCommentDialog dialog = new ArticleCommentDialog(activity);
        final boolean[] liked = {false};
        dialog.addPositiveListener(new ArticleCommentDialog.OnClickWithCheckedListener() {
            @Override
            public void onClickWithChecked(View v, boolean isChecked) {
                liked[0] = isChecked;
            }
        });
        dialog.show();
        PayFixture.idleUntil(() -> dialog.findViewById(R.id.ll_like).isShown() && dialog.findViewById(R.id.ll_like).getWidth() > 0);
        assertTrue(PayFixture.touch(dialog.findViewById(R.id.ll_like)));
        assertTrue(((CheckBox) dialog.findViewById(R.id.cb_like)).isChecked());
        assertTrue(PayFixture.touch(dialog.findViewById(R.id.tv_publish_comment)));
        assertTrue(liked[0]);
    }

    @Test
    public void goingOnWithoutWifiIsRemembered() throws Exception {
        final boolean[] played = {false};
        NoWifiWarnDialog dialog = NoWifiWarnDialog.newInstance(activity).setOnDialogListener(new NoWifiWarnDialog.OnNoWifiWarnDialogListener() {
            @Override
            public void onGoOnPlay() {
                played[0] = true;
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show();
        PayFixture.idleUntil(() -> dialog.findViewById(R.id.btn_go_on_play).isShown() && dialog.findViewById(R.id.btn_go_on_play).getWidth() > 0);
        assertTrue(PayFixture.touch(dialog.findViewById(R.id.btn_go_on_play)));
        assertTrue(played[0]);
        assertFalse(dialog.isShowing());
    }
}
