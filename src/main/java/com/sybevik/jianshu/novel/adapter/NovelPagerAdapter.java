/*
 * Supplies the two tabs of a notebook page, a catalog tab and a comment tab, to a fragment pager.
 * Each fragment is built the first time the pager asks for it and is kept in a field. Later calls
 * to setNotebook, updateNotebook and refreshInteraction reach only fragments that already exist.
 */
package com.sybevik.jianshu.novel.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.sybevik.jianshu.core.http.models.Notebook;
import com.sybevik.jianshu.novel.fragment.CatalogFragment;
import com.sybevik.jianshu.novel.fragment.InteractionFragment;
import com.obrovan.jshulib.widget.comment.CommentItemLayout;

/**
 * 文集PageAdapter
 */

public class NovelPagerAdapter extends FragmentPagerAdapter {
    private String[] tabTitles = new String[]{"目录", "简友说"};
    private Notebook notebook;

    private CatalogFragment catalogFragment;

    private InteractionFragment interactionFragment;

    private CommentItemLayout.OnCommentListener commentListener;


    public NovelPagerAdapter(FragmentManager fm, Notebook notebook, CommentItemLayout.OnCommentListener commentListener) {
        super(fm);
        this.notebook = notebook;
        this.commentListener = commentListener;
    }

    @Override
    public int getCount() {
        // The tab count follows the title array, so a tab needs both a title and a case in
        // getItem.
        return tabTitles.length;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                if (catalogFragment == null) {
                    // Built from the notebook held at that moment; later notebooks reach it
                    // through setNotebook.
                    catalogFragment = CatalogFragment.newInstance(notebook);
                }
                return catalogFragment;
            case 1:
                if (interactionFragment == null) {
                    interactionFragment = InteractionFragment.Companion.newInstance(notebook);
                    // The comment listener is attached once, when the fragment is built.
                    interactionFragment.setCommentListener(commentListener);
                }
                return interactionFragment;
        }
        // Positions past the two tabs give no fragment.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so the pager keeps each tab's fragment by its index.
        return position;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }

    public void setNotebook(Notebook notebook) {
        this.notebook = notebook;
        if (getCatalogFragment() != null) {
            getCatalogFragment().updateModel(notebook);
        }
        if (getInteractionFragment() != null) {
            getInteractionFragment().updateModel(notebook);
        }
    }

    public CatalogFragment getCatalogFragment() {
        return catalogFragment;
    }

    public void updateNotebook(Notebook notebook) {
        if (catalogFragment != null) {
            catalogFragment.applySortOrder(notebook);
        }
    }

    public InteractionFragment getInteractionFragment() {
        return interactionFragment;
    }

    public void refreshInteraction() {
        if (interactionFragment != null) {
            interactionFragment.refreshData();
        }
    }
}
