/*
 * Event holding one private boolean flag, fixed by its only constructor.
 */
package com.sybevik.jianshu.support.rxbus.events;

public class OnSwitchToEditorTabEvent {

    private boolean isSwitchToEditor;

    public OnSwitchToEditorTabEvent(boolean isSwitchToEditor) {
        this.isSwitchToEditor = isSwitchToEditor;
    }
}
