package com.welvodor.ibreader.luckyprizesdk.lwbyModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welvodor.overseas.ad.util.ToolsGsonCommon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Which code of a lucky-prize ad position serves next: each read works on a copy of the stored
 * position, as the SDK's local ad data does.
 */
@RunWith(RobolectricTestRunner.class)
public class AdConfigModelTest {

    private static AdConfigModel.AdPosInfo position(int adAlgMode) {
        return ToolsGsonCommon.GsonToBean("{\"adPos\":3,\"hasData\":1,\"adAlgInfo\":{\"adAlgMode\":" + adAlgMode
                + "},\"adList\":[{\"adCodeId\":\"a\"},{\"adCodeId\":\"b\"}]}", AdConfigModel.AdPosInfo.class);
    }

    @Test
    public void codesTakeTurnsAndAUsedCodeMovesToTheEnd() {
        AdConfigModel.AdPosInfo stored = position(0);

        assertEquals("a", stored.clone().getFirstAdPosItem().adCodeId);
        assertEquals(1, stored.effectiveSize());
        assertEquals("b", stored.clone().getFirstAdPosItem().adCodeId);
        assertEquals("a", stored.clone().getFirstAdPosItem().adCodeId);
        assertTrue(stored.needSupplement());
    }

    @Test
    public void chainedModeKeepsServingTheHeadWithItsFallbackLinked() {
        AdConfigModel.AdPosInfo stored = position(1);

        AdConfigModel.AdPosItem first = stored.clone().getFirstAdPosItem();
        AdConfigModel.AdPosItem again = stored.clone().getFirstAdPosItem();

        assertEquals("a", first.adCodeId);
        assertEquals("a", again.adCodeId);
        assertEquals("b", again.getNextNodeLocal().adCodeId);
        assertEquals(3, again.getNextNodeLocal().getAdPosition());
        assertEquals(2, stored.effectiveSize());
    }
}
