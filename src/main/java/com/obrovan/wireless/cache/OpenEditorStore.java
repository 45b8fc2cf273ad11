/*
 * Keeps one process-wide OpenEditorH5Obj behind a singleton whose InstanceHolder builds it on the
 * first getInstance call; the stored object is null until set, and each set replaces it.
 */
package com.obrovan.wireless.cache;

import com.sybevik.jianshu.core.http.models.h5.OpenEditorH5Obj;

public class OpenEditorStore {

    private OpenEditorH5Obj openEditorObj;

    private static class InstanceHolder {
        private static final OpenEditorStore INSTANCE = new OpenEditorStore();
    }

    public static OpenEditorStore getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void setOpenEditorObj(OpenEditorH5Obj openEditorObj) {
        this.openEditorObj = openEditorObj;
    }

    public OpenEditorH5Obj getOpenEditorObj() {
        return openEditorObj;
    }
}
