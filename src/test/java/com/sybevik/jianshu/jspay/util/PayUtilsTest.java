package com.sybevik.jianshu.jspay.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import jianshu.foundation.util.SettingsUtil;

import org.junit.Test;

public class PayUtilsTest {

    @Test
    public void eachPayMethodMapsToTheChannelItsCheckKnows() {
        String ali = PayUtils.Companion.channelOfPay(SettingsUtil.PAY_METHOD.ALI_PAY);
        String wx = PayUtils.Companion.channelOfPay(SettingsUtil.PAY_METHOD.WX_WALLET);
        String balance = PayUtils.Companion.channelOfPay(SettingsUtil.PAY_METHOD.JIAN_SHU_BALANCE);
        String shell = PayUtils.Companion.channelOfPay(SettingsUtil.PAY_METHOD.JIAN_SHU_SHELL);
        assertEquals("alipay", ali);
        assertTrue(PayUtils.Companion.isAliPayChannel(ali));
        assertTrue(PayUtils.Companion.isWxPayChannel(wx));
        assertTrue(PayUtils.Companion.isJianShuBalanceChannel(balance));
        assertTrue(PayUtils.Companion.isJianShuShellChannel(shell));
        assertFalse(PayUtils.Companion.isJianShuBalanceChannel(shell));
        assertFalse(PayUtils.Companion.isAliPayChannel("AliPay"));
    }
}
