// Stand-in for the vanniktech Emoji library listener of the version the app was built with (no registry serves it).
package com.vanniktech.emoji.listeners;


public interface OnEmojiPopupDismissListener {
    void onEmojiPopupDismiss();
}
