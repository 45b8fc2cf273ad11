package com.obrovan.jshulib.urlroute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlRouterTest {

    @Test
    public void segmentsMatchOneForOneAndCollectParameters() {
        ArrayList<String> args = new ArrayList<>();
        assertTrue(UrlRouter.matchSegments(args, Arrays.asList("", "p", ":slug"), Arrays.asList("", "p", "abc")));
        assertEquals(Arrays.asList("abc"), args);

        assertFalse(UrlRouter.matchSegments(new ArrayList<>(), Arrays.asList("", "p", ":slug"), Arrays.asList("", "p", "abc", "x")));
        assertFalse(UrlRouter.matchSegments(new ArrayList<>(), Arrays.asList("", "u", ":slug"), Arrays.asList("", "p", "abc")));
    }

    @Test
    public void linksOutsideTheAppAreNotRoutes() {
        assertFalse(UrlRouter.isRoutableUrl("https://example.org/p/abc", RuntimeEnvironment.getApplication()));
        assertFalse(UrlRouter.isRoutableUrl("", RuntimeEnvironment.getApplication()));
    }
}
