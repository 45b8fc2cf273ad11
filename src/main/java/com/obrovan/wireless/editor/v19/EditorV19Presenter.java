package com.obrovan.wireless.editor.v19;

import com.sybevik.jianshu.common.mvp2.BasePresenter;

/**
 * <p>view to presenter<p/>
 */
public interface EditorV19Presenter extends BasePresenter{

}
