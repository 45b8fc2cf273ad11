package com.sybevik.jianshu.ui.subscribe.friendcircle.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.obrovan.haruki.R;
import com.sybevik.jianshu.core.http.models.TypeSelectionModel;
import com.sybevik.jianshu.jspay.PayFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

/** The friend circle's filter: a tapped type is reported by its code and is the only one selected; a tap outside reports -1. */
@RunWith(RobolectricTestRunner.class)
public class FriendCircleActionTypeSelectioViewTest {

    @Test
    public void aTappedTypeIsReportedAndAloneSelectedAndATapOutsideReportsNoType() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().visible().get();
        activity.setTheme(R.style.theme_day);
        FriendCircleActionTypeSelectioView view = new FriendCircleActionTypeSelectioView(activity);
        List<Integer> codes = new ArrayList<>();
        view.setMDismissClickListener(code -> { codes.add(code); return Unit.INSTANCE; });
        activity.setContentView(view);
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = view.findViewById(R.id.recycle_type_list);
        PayFixture.idleUntil(() -> list.findViewHolderForAdapterPosition(2) != null && list.findViewHolderForAdapterPosition(2).itemView.isShown());
        assertTrue(PayFixture.touch(list.findViewHolderForAdapterPosition(2).itemView));
        assertTrue(PayFixture.touch(view.findViewById(R.id.fl_rootview)));

        assertEquals("[2, -1]", codes.toString());
        StringBuilder selected = new StringBuilder();
        for (TypeSelectionModel m : view.getMTypeList()) selected.append(m.getSelected() ? 1 : 0);
        assertEquals("0010", selected.toString());
    }
}
