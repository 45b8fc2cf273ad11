package com.obrovan.jshulib.notebook;

import android.app.Activity;

/**
 * Opens a notebook page (see manager.NotebookOpener).
 */
public class NotebookOpener {

    public static void open(Activity activity, String id, String from) {
        com.obrovan.jshulib.manager.NotebookOpener.openNotebook(activity, id, from);
    }
}
