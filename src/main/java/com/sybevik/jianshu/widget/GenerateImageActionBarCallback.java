/*
 * Adds a single item with id 100 to an action mode's menu and treats clicks on that item as
 * handled, without doing anything else on the click.
 */
package com.sybevik.jianshu.widget;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import jianshu.foundation.util.Logger;

public class GenerateImageActionBarCallback implements ActionMode.Callback {
    private static final int GENERATE_PICTURE_ID = 100;

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        // Using menu.size() as the order places the item after those already in the menu.
        menu.add(0, GENERATE_PICTURE_ID, menu.size(), "生成图片");
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // Returning false tells the framework the menu was not changed.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        Logger.debug("MSG", "generate picture id " + menuItem.getItemId() + " group id" + menuItem.getGroupId());
        // Clicks on any other item return false, so they are left for other handling.
        return menuItem.getItemId() == GENERATE_PICTURE_ID;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {

    }
}
