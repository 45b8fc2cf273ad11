package com.obrovan.wireless.articleV2.reload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArticleReloadRuleMgrTest {

    private static final long HOUR = 60 * 60 * 1000L;

    @Test
    public void articleLeftInBackgroundReloadsWithinThreeHours() {
        ArticleReloadRuleMgr mgr = ArticleReloadRuleMgr.getInstance();
        mgr.saveRule("42", true, System.currentTimeMillis() - 2 * HOUR);
        assertTrue(mgr.isReloadNeeded());
        assertEquals("42", mgr.getArticleId());

        mgr.saveRule("42", true, System.currentTimeMillis() - 4 * HOUR);
        assertFalse(mgr.isReloadNeeded());

        mgr.saveRule("42", false, System.currentTimeMillis());
        assertFalse(mgr.isReloadNeeded());
    }
}
