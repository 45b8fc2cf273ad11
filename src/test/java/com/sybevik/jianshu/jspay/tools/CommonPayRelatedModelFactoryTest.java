package com.sybevik.jianshu.jspay.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sybevik.jianshu.core.http.models.CommonPayTypeModel;
import com.sybevik.jianshu.core.http.models.CommonPayingModel;
import com.sybevik.jianshu.core.http.models.ShareTemplateRespModel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class CommonPayRelatedModelFactoryTest {

    private static ShareTemplateRespModel.PriceModel price(String slug, long cents, String wei) {
        ShareTemplateRespModel.PriceModel p = new ShareTemplateRespModel.PriceModel();
        p.slug = slug;
        p.period = 1;
        p.amount = cents;
        p.jsb_amount18 = wei;
        return p;
    }

    @Test
    public void onlyFirstCashEntryIsSelectedAndPayingFollowsTheChosenSlug() {
        List<ShareTemplateRespModel.PriceModel> prices = new ArrayList<>();
        prices.add(price("one", 600, "6000000000000000000"));
        prices.add(price("two", 1500, "15000000000000000000"));
        List<CommonPayTypeModel> types = CommonPayRelatedModelFactory.INSTANCE.buildSencilPayTypeModel(prices);

        assertEquals(4, types.size());
        assertTrue(types.get(0).isSlected());
        assertFalse(types.get(1).isSlected() || types.get(2).isSlected() || types.get(3).isSlected());

        CommonPayingModel paying = CommonPayRelatedModelFactory.INSTANCE.buildPayingModel(types.get(3), prices);
        assertEquals("two", paying.getProductSlug());
        assertEquals(2002, paying.getPayingType());
        assertEquals("15.0贝", paying.getPayAmountText());
        assertEquals(1500L, paying.getCashAmount());

        types.get(2).setPaySlug("gone");
        assertNull(CommonPayRelatedModelFactory.INSTANCE.buildPayingModel(types.get(2), prices));
    }
}
