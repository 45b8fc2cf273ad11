package com.belnezo.ecmall;

/**
 * The mall page's gold-task callbacks under the name the mall SDK gives them: the same four as
 * GoldTaskListener.
 */
public interface e extends GoldTaskListener {
}
