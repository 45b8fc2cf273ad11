package com.sybevik.jianshu.common.image.compress;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CompressorTest {

    @Test
    public void sampleSizeIsTheSmallestPowerOfTwoThatBringsTheLongSideTo1280() {
        assertEquals(1, Compressor.sampleSize(1280, 720));
        assertEquals(2, Compressor.sampleSize(720, 1281));
        assertEquals(4, Compressor.sampleSize(4000, 3000));
        assertEquals(8, Compressor.sampleSize(10240, 100));
    }
}
