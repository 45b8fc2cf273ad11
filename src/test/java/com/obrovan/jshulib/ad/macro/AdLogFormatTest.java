package com.obrovan.jshulib.ad.macro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obrovan.jshulib.ad.macro.model.ExposedJsonModel;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdLogFormatTest {

    @Test
    public void exposureJsonCarriesTheAdFields() throws Exception {
        ExposedJsonModel model = new ExposedJsonModel();
        model.setTraceId("t1");
        model.setTarget("desc");
        model.setPosition(3);
        model.setUrls(Arrays.asList("a.png", ""));
        model.setSource("ad-9");
        JSONObject json = new JSONObject(model.toJson4());
        assertEquals("t1", json.getString("traceId"));
        assertEquals("desc", json.getString("target"));
        assertEquals(3, json.getInt("position"));
        assertEquals(2, json.getJSONArray("urls").length());
        assertEquals("ad-9", json.getString("source"));
    }

    @Test
    public void macrosComeInFourBracketedSegments() {
        String line = new MacroBuilder().appendMacros(new StringBuffer()).toString();
        assertTrue(line, line.startsWith("[__IP__] [version="));
        assertTrue(line, line.contains(";duk=") && line.contains("] [__TIME__] ["));
        assertTrue(line, line.endsWith("] "));
    }
}
