package com.obrovan.jshulib.router;

import android.app.Activity;

import com.obrovan.jshulib.manager.NotebookOpener;

/**
 * Opens pages of the shared library.
 */
public class Navigator {

    public static void openNotebook(Activity activity, String id, String from) {
        NotebookOpener.openNotebook(activity, id, from);
    }
}
