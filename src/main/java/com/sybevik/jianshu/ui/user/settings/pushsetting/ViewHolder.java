/*
 * Caches the child views of one row. get stores the holder in the row's tag so later binds reuse
 * it, and findView looks up each id once with findViewById and then serves it from a SparseArray
 * keyed by id.
 */
package com.sybevik.jianshu.ui.user.settings.pushsetting;

import android.util.SparseArray;
import android.view.View;

public class ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();
    private View root;

    private ViewHolder(View rootView) {
        root = rootView;
        root.setTag(this);
    }

    /**
     * 当调用了rootView#setTag()方法,再次获取holder即为之前创建的实例
     */
    public static ViewHolder get(View root) {
        ViewHolder holder = (ViewHolder) root.getTag();
        if (holder == null) {
            holder = new ViewHolder(root);
        }
        return holder;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        View item = views.get(id);
        if (item == null) {
            item = root.findViewById(id);
            views.put(id, item);
        }
        return (T) item;
    }

}
