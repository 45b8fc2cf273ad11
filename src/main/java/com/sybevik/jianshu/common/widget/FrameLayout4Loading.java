/*
 * A FrameLayout that keeps a table mapping state keys to layout resources: TYPE_LOADING,
 * TYPE_EXCEPTION and the key -1. When built with XML attributes, the loading and exception layouts
 * come from the loadingView and defaultExceptionView attributes, with built-in defaults, and -1
 * maps to a fixed layout. putLayoutId can add or replace entries at any time.
 */
package com.sybevik.jianshu.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sybevik.jianshu.common.R;

public class FrameLayout4Loading extends FrameLayout {
    public static final int TYPE_LOADING = 0;
    private static final int TYPE_EXCEPTION = 1;

    /**
     * Sized for seven entries up front; putLayoutId on an existing key replaces its layout.
     */
    private SparseIntArray layoutIds = new SparseIntArray(7);

    /**
     * Views keyed by the same state keys as layoutIds.
     */
    public SparseArray<View> views = new SparseArray<>(7);

    private Button emptyViewButton;

    public FrameLayout4Loading(Context context) {
        super(context);
        initAttributes(context, null);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // In the layout editor preview, attributes are not read, so no layout ids are registered
        // there.
        if (isInEditMode()) return;
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The single-argument constructor passes null attrs, so a view built in code starts with
        // an empty table until putLayoutId is called.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FrameLayout4Loading);
            if (a != null) {
                putLayoutId(TYPE_LOADING, a.getResourceId(R.styleable.FrameLayout4Loading_loadingView, R.layout.layout_common_loading));
                putLayoutId(TYPE_EXCEPTION, a.getResourceId(R.styleable.FrameLayout4Loading_defaultExceptionView, R.layout.layout_retry));
                putLayoutId(-1, R.layout.layout_default_article);

                // Recycling hands the TypedArray back to a shared pool; it must not be read after
                // this.
                a.recycle();
            }
        }
    }

    public void setRefreshListener(OnClickListener listener) {
    }

    public Button getEmptyViewButton() {
        return emptyViewButton;
    }

    public void setExceptionViewIconVisibility(int exceptionViewIconVisibility) {
        View picView = views.get(TYPE_EXCEPTION);
    }

    public FrameLayout4Loading(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public void putLayoutId(int key, int value) {
        layoutIds.put(key, value);
    }

    public FrameLayout4Loading(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }


}
