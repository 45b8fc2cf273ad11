package com.sybevik.jianshu.ui.login.normal.contract;

import android.view.View;

/**
 * The password login screen as its presenter sees it.
 */
public interface LoginContract {

    interface Listener {
        View getContentView();

        String getAccount();

        String getPassword();

        /**
         * 0: find back the password, 1: log in with a phone code.
         */
        void onOptionSelected(int type);
    }
}
