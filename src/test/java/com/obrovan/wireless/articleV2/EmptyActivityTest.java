package com.obrovan.wireless.articleV2;

import static org.junit.Assert.assertNotNull;

import com.obrovan.article.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EmptyActivityTest {

    @Test
    public void opensWithItsAdSlot() {
        EmptyActivity activity = Robolectric.buildActivity(EmptyActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.mAdsLayout));
    }
}
