/*
 * Shows a note list screen. launch packs the shared flag, note tag and title into an Intent;
 * onCreate reads them back, sets the title on the toolbar and places a NoteListFragment built from
 * shared and title in the fragment_replace container.
 */
package com.sybevik.jianshu.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sybevik.jianshu.BaseActivity;
import com.sybevik.jianshu.NoteListFragment;
import com.obrovan.haruki.R;

public class UserNoteActivity extends BaseActivity {

    private String title;
    private boolean shared;
    private String noteTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.layout_fragment_replace);

        // Without a title the screen closes at once; the return stops the fragment from being
        // created for a finishing activity.
        if(!readExtras()) {
            finish();
            return;
        }
        if (title != null) {
            toolbar.setTitle(title);
        }
        NoteListFragment fragment = NoteListFragment.newInstance(shared, title);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_replace, fragment, UserNoteActivity.class.getSimpleName())
                .commit();
    }

    private boolean readExtras() {
        // When the extra is absent, shared defaults to true.
        shared = getIntent().getBooleanExtra("shared", true);
        noteTag = getIntent().getStringExtra("note_tag");
        title = getIntent().getStringExtra("title");
        return title != null;
    }

    /**
     * The extra keys here must match those read in readExtras; a null title makes the launched
     * screen finish immediately.
     */
    public static void launch(Activity act, boolean shared, String noteFromTag, String title) {
        Intent intent = new Intent(act, UserNoteActivity.class);
        intent.putExtra("shared", shared);
        intent.putExtra("note_tag", noteFromTag);
        intent.putExtra("title", title);
        act.startActivity(intent);
    }
}
