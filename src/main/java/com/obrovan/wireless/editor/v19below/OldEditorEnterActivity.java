/*
 * Hosts the editor download fragment in one container: launch opens this screen unless a fast
 * repeated click is detected, and onCreate sets the layout and then always installs a new fragment
 * instance.
 */
package com.obrovan.wireless.editor.v19below;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.util.SafeClickListener;
import com.sybevik.jianshu.jseditor.R;

public class OldEditorEnterActivity extends BaseJianShuActivity {

    public static void launch(Activity activity) {
        // Taps in quick succession are dropped, so only one copy of the screen is started.
        if (SafeClickListener.isFastMultiClick()) {
            return;
        }
        Intent intent = new Intent(activity, OldEditorEnterActivity.class);
        activity.startActivity(intent);
    }

    private void addEditorFragment() {
        // After recreation the fragment manager may already hold a restored fragment in the
        // container; removing it first keeps a single fragment there.
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.enter_old_editor_fragment);
        if (f != null) {
            getSupportFragmentManager().beginTransaction().remove(f).commit();
        }
        OldEditorEnterFragment editorFragment = OldEditorEnterFragment.newInstance();
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.enter_old_editor_fragment, editorFragment)
                .commitAllowingStateLoss();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_old_editor);
        addEditorFragment();
    }
}
