/*
 * Plugs a subclass-supplied FlipOverAdapter into the recycler-view fragment's adapter factory
 * hook.
 */
package com.sybevik.jianshu.base;

import com.sybevik.jianshu.base.adapter.BaseAdapter;
import com.sybevik.jianshu.base.adapter.FlipOverAdapter;

public abstract class AutoFlipOverFragment extends BaseRecyclerViewFragment {

    @Override
    protected BaseAdapter buildAdapter() {
        return createFlipAdapter();
    }

    protected abstract FlipOverAdapter createFlipAdapter();

}
