package com.sybevik.jianshu.ui.submission;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter;
import com.sybevik.jianshu.common.glide.ImageLoader;
import com.sybevik.jianshu.core.http.models.Collection;
import com.sybevik.jianshu.core.http.models.CollectionSubmissionState;
import com.sybevik.jianshu.core.http.models.MyRecentlySubmittedCollectionsListResp;
import com.sybevik.jianshu.ui.user.collection.adapters.SubmissionRecommendCollectionsAdapter;
import com.obrovan.haruki.R;

/**
 * A header section of the submission screen: a title, a "view all" link and a horizontal row of
 * collection cards whose buttons act through the screen's list adapter.
 */
public class CollectionTemplate {
    private RecyclerView recyclerView;

    public View getTemplateView(Activity activity, ListView listView) {
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_collection_template, listView, false);
        recyclerView = view.findViewById(R.id.recycler_collection_template);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        return view;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    static class CardViewHolder extends AutoFlipOverRecyclerViewAdapter.ThemeViewHolder {
        ImageView image;
        TextView title;
        TextView optButton;

        CardViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.img_collect_icon);
            title = itemView.findViewById(R.id.text_collection_title);
            optButton = itemView.findViewById(R.id.btn_submission_opt);
        }
    }

    /**
     * Collections the user edits: the button includes, submits or withdraws the note as the list
     * rows do.
     */
    public static class CollectionViewAdapter extends AutoFlipOverRecyclerViewAdapter<Collection> {
        private final Activity activity;
        private final SubmissionRecommendCollectionsAdapter actions;

        public CollectionViewAdapter(Activity activity, SubmissionRecommendCollectionsAdapter actions) {
            this.activity = activity;
            this.actions = actions;
        }

        @Override
        protected ThemeViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            return new CardViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_collection_template_card, parent, false));
        }

        @Override
        protected void onBindItemViewHolder(ThemeViewHolder holder, int position) {
            super.onBindItemViewHolder(holder, position);
            final Collection item = getItem(position);
            CardViewHolder card = (CardViewHolder) holder;
            card.title.setText(item.title);
            ImageLoader.loadRoundedImage(activity, card.image, item.image);
            actions.updateStateView(item, card.optButton);
            card.optButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.collection_note_state == null || item.collection_note_state == CollectionSubmissionState.COLLECTION_NOTE_STATE.not_included) {
                        if (item.is_current_user_editor) {
                            actions.includeNote(item, v);
                        } else {
                            actions.submitToCollection(item, v, "");
                        }
                    } else if (item.collection_note_state == CollectionSubmissionState.COLLECTION_NOTE_STATE.included) {
                        actions.withdrawNote(item, v);
                    } else if (item.collection_note_state == CollectionSubmissionState.COLLECTION_NOTE_STATE.pending) {
                        actions.confirmWithdraw(item, (TextView) v);
                    }
                }
            });
        }
    }

    /**
     * Collections the user submitted to lately: the button submits this note to the same one.
     */
    public static class RecentlySubmitCollectionsViewAdapter extends AutoFlipOverRecyclerViewAdapter<MyRecentlySubmittedCollectionsListResp> {
        private final Activity activity;
        private final SubmissionRecommendCollectionsAdapter actions;

        public RecentlySubmitCollectionsViewAdapter(Activity activity, SubmissionRecommendCollectionsAdapter actions) {
            this.activity = activity;
            this.actions = actions;
        }

        @Override
        protected ThemeViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            return new CardViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_collection_template_card, parent, false));
        }

        @Override
        protected void onBindItemViewHolder(ThemeViewHolder holder, int position) {
            super.onBindItemViewHolder(holder, position);
            MyRecentlySubmittedCollectionsListResp resp = getItem(position);
            CardViewHolder card = (CardViewHolder) holder;
            final Collection collection = new Collection();
            collection.id = resp.getId();
            collection.title = resp.getTitle();
            collection.image = resp.getImage();
            card.title.setText(resp.getTitle());
            ImageLoader.loadRoundedImage(activity, card.image, resp.getImage());
            actions.updateStateView(collection, card.optButton);
            card.optButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actions.submitToCollection(collection, v, "最近投稿");
                }
            });
        }
    }
}
