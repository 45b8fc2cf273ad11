package com.sybevik.jianshu.jspay.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter;
import com.sybevik.jianshu.core.http.models.CouponRespModel;
import com.sybevik.jianshu.jspay.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CouponAdapterTest {

    private static CouponRespModel coupon(long id, String title, boolean valid) {
        CouponRespModel c = new CouponRespModel();
        c.id = id;
        c.setTitle(title);
        c.setIs_valid(valid);
        return c;
    }

    @Test
    public void onlyTheSelectedValidCouponShowsSelectedAndClicksReportTheCoupon() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        CouponAdapter adapter = new CouponAdapter();
        CouponRespModel first = coupon(1, "满10减2", true);
        CouponRespModel second = coupon(2, "满20减5", true);
        CouponRespModel expired = coupon(3, "已过期", false);
        adapter.setItems(Arrays.asList(first, second, expired));
        CouponRespModel[] picked = new CouponRespModel[1];
        adapter.setOnCouponSelectedListener(data -> picked[0] = data);
        adapter.selectCoupon(2);

        BaseRecyclerViewAdapter.ThemeViewHolder[] rows = new BaseRecyclerViewAdapter.ThemeViewHolder[3];
        for (int i = 0; i < 3; i++) {
            rows[i] = adapter.onCreateViewHolder(parent, adapter.getItemViewType(i));
            adapter.onBindViewHolder(rows[i], i);
        }

        assertEquals("满10减2", ((TextView) rows[0].itemView.findViewById(R.id.tv_coupon_title)).getText().toString());
        assertFalse(rows[0].itemView.findViewById(R.id.view_select).isSelected());
        assertTrue(rows[1].itemView.findViewById(R.id.view_select).isSelected());
        View expiredRow = rows[2].itemView;
        assertEquals(View.GONE, expiredRow.findViewById(R.id.view_select).getVisibility());
        assertFalse(expiredRow.isEnabled());
        assertEquals(0.5f, expiredRow.findViewById(R.id.tv_coupon_title).getAlpha(), 0.001f);

        rows[0].itemView.performClick();
        assertSame(first, picked[0]);
        assertTrue(rows[0].itemView.findViewById(R.id.view_select).isSelected());
    }
}
