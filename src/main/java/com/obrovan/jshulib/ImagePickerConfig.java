package com.obrovan.jshulib;

import com.obrovan.jshulib.manager.IntStateHolder;

/**
 * The image picker's settings: the crop type that the album set before cropping (1 square, 2 4:3).
 */
public class ImagePickerConfig {

    private static final ImagePickerConfig INSTANCE = new ImagePickerConfig();

    public static ImagePickerConfig getInstance() {
        return INSTANCE;
    }

    public int getCropType() {
        return IntStateHolder.getInstance().getValue();
    }
}
