package com.sybevik.jianshu.jspay.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.sybevik.jianshu.core.http.models.CouponRespModel;
import com.sybevik.jianshu.jspay.PayFixture;
import com.sybevik.jianshu.jspay.R;
import com.sybevik.jianshu.jspay.widget.CouponDialog;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CouponAdapterTest {

    private static CouponRespModel coupon(long id, String title, boolean valid) {
        CouponRespModel c = new CouponRespModel();
        c.id = id;
        c.setTitle(title);
        c.setIs_valid(valid);
        return c;
    }

    @Test
    public void onlyTheSelectedValidCouponShowsSelectedAndClicksReportTheCoupon() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CouponRespModel first = coupon(1, "满10减2", true);
        CouponRespModel second = coupon(2, "满20减5", true);
        CouponRespModel expired = coupon(3, "已过期", false);
        CouponDialog dialog = CouponDialog.newInstance(2);  // the picker the pay flow shows, coupon 2 picked before
        dialog.setCoupons(Arrays.asList(first, second, expired));
        CouponRespModel[] picked = new CouponRespModel[1];
        dialog.setOnCouponPickedListener(data -> picked[0] = data);
        dialog.show(activity);

        PayFixture.idleUntil(() -> dialog.getDialog() != null && ((ViewGroup) dialog.getDialog().findViewById(R.id.rv_coupon)).getChildCount() == 3
                && ((ViewGroup) dialog.getDialog().findViewById(R.id.rv_coupon)).getChildAt(2).isShown());
        ViewGroup list = dialog.getDialog().findViewById(R.id.rv_coupon);
        View[] rows = {list.getChildAt(0), list.getChildAt(1), list.getChildAt(2)};

        assertEquals("满10减2", ((TextView) rows[0].findViewById(R.id.tv_coupon_title)).getText().toString());
        assertFalse(rows[0].findViewById(R.id.view_select).isSelected());
        assertTrue(rows[1].findViewById(R.id.view_select).isSelected());
        View expiredRow = rows[2];
        assertEquals(View.GONE, expiredRow.findViewById(R.id.view_select).getVisibility());
        assertFalse(expiredRow.isEnabled());
        assertEquals(0.5f, expiredRow.findViewById(R.id.tv_coupon_title).getAlpha(), 0.001f);

        assertTrue(PayFixture.touch(rows[0]));
        assertSame(first, picked[0]);
        assertTrue(rows[0].findViewById(R.id.view_select).isSelected());
    }
}
