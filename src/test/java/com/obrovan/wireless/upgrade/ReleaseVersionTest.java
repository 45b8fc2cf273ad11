package com.obrovan.wireless.upgrade;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ReleaseVersionTest {

    @Test
    public void remoteVersionIsComparedPartByPartAsNumbers() {
        ReleaseVersion local = ReleaseVersion.create("3.2.0", 320);
        assertTrue(local.isNewerThan(ReleaseVersion.create("3.10.0", 310), false));
        assertTrue(local.isNewerThan(ReleaseVersion.create("3.2.1-beta", 321), false));
        assertFalse(local.isNewerThan(ReleaseVersion.create("3.1.9", 319), false));
        assertFalse(local.isNewerThan(ReleaseVersion.create("2.9.9", 299), false));
    }

    @Test
    public void aLongerRemoteVersionIsComparedWithTheMissingPartsAsZero() {
        assertTrue(ReleaseVersion.create("3.2", 320).isNewerThan(ReleaseVersion.create("3.2.1", 321), false));
        assertFalse(ReleaseVersion.create("3.2.1", 321).isNewerThan(ReleaseVersion.create("3.2", 320), false));
    }

    @Test
    public void sameVersionWithALaterBuildCountsOnlyWhenBuildChangesAreAnnounced() {
        ReleaseVersion local = ReleaseVersion.create("3.2.0", 320);
        assertFalse(local.isNewerThan(ReleaseVersion.create("3.2.0", 321), false));
        assertTrue(local.isNewerThan(ReleaseVersion.create("3.2.0", 321), true));
        assertFalse(local.isNewerThan(ReleaseVersion.create("3.2.0", 320), true));
    }
}
