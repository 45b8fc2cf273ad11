/*
 * Background choices for a generated image; WHITE also gets a thin border.
 */
package com.obrovan.wireless.articleV2.share;

public enum BgColorEnum {
    WHITE,
    BLACK
}
