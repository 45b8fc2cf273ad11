/*
 * Lays out a discovery list whose top rows are optional headers: a big-banner carousel, a
 * small-banner strip and a followed-collections row. One row per collection follows them.
 * getItemCount rebuilds a position-to-type map for the headers on every call. getViewType, getItem
 * and isNeedMergePosition read that map, so they reflect the banner lists and the followed flag as
 * of the latest count. An AutoScrollController drives big-banner scrolling; it is created only
 * once more than one big banner is present, and callers start, pause and release it through the
 * trigger methods.
 */
package com.sybevik.jianshu.ui.discovery.adapters;

import android.util.SparseArray;
import android.view.ViewGroup;

import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter;
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter;
import com.sybevik.jianshu.common.widget.LoopViewpager.AutoScrollController;
import com.sybevik.jianshu.core.http.models.BannerRB;
import com.sybevik.jianshu.core.http.models.SubBanneRb;
import com.sybevik.jianshu.core.http.models.SubjectRespModel;
import com.sybevik.jianshu.ui.discovery.adapters.view_holders.MineFollowedCollectionViewHolder;
import com.sybevik.jianshu.ui.discovery.adapters.view_holders.RecommendCollectionViewHolder;
import com.sybevik.jianshu.ui.discovery.adapters.view_holders.SmallBannerViewHolder;
import com.obrovan.jshulib.universal.adapter.BigBannerViewHolder;

import java.util.List;

public class DiscoveryCollectionAdapter extends AutoFlipOverRecyclerViewAdapter<SubjectRespModel> {
    /**
     * Maps each header position to its view type. Entries are added in order, so the keys run 0,
     * 1, 2 without gaps.
     */
    private SparseArray<Integer> viewTypes = new SparseArray<>();
    private List<BannerRB> bigBanners;
    private List<SubBanneRb> smallBanners;
    /**
     * Stays null until initToStartTrigger sees two or more big banners. Every trigger method
     * checks for null.
     */
    private AutoScrollController bannerTrigger;
    private boolean mineFollowedShown;

    private boolean hasBigBanners() {
        return bigBanners != null && bigBanners.size() > 0;
    }

    private boolean isMineFollowedShown() {
        return mineFollowedShown;
    }

    private boolean hasSmallBanners() {
        return smallBanners != null && smallBanners.size() > 0;
    }

    private boolean hasItems() {
        return (getAllItems() == null) ? false : (getAllItems().size() > 0);
    }

    private boolean hasManyBigBanner() {
        return bigBanners != null && bigBanners.size() > 1;
    }

    public void destroyTrigger() {
        if (bannerTrigger != null) {
            bannerTrigger.release();
        }
    }

    // Header rows (big banner 0, small banner 1, followed 3) come before the list items (type 2).
    @Override
    public int getItemCount() {
        // Example: big banners present, no small banners, followed row shown and 10 collections.
        // The map becomes {0:0, 1:3} and the count is 12.
        viewTypes.clear();
        if (hasBigBanners()) {
            viewTypes.put(viewTypes.size(), 0);
        }
        if (hasSmallBanners()) {
            viewTypes.put(viewTypes.size(), 1);
        }
        if (isMineFollowedShown()) {
            viewTypes.put(viewTypes.size(), 3);
        }
        int templateSize = super.getItemCount();
        int baseSize = viewTypes.size();
        return templateSize + baseSize;
    }

    @Override
    public int getViewType(int position) {
        // Positions past the headers are collection rows; in the example above, position 2 gets
        // type 2.
        if (position < viewTypes.size()) {
            return viewTypes.get(position);
        }
        return 2;
    }

    public void initToStartTrigger() {
        // With zero or one big banner there is nothing to rotate, so any existing controller is
        // paused instead.
        if (hasManyBigBanner()) {
            if (bannerTrigger == null) {
                bannerTrigger = new AutoScrollController();
            }
            bannerTrigger.start();
        } else {
            pauseTrigger();
        }
    }

    @Override
    public boolean isNeedMergePosition(int position) {
        // Every header position reports true; collection rows defer to the base rule.
        return viewTypes.get(position) != null ? true : super.isNeedMergePosition(position);
    }

    public void pauseTrigger() {
        if (bannerTrigger != null) {
            bannerTrigger.pause();
        }
    }

    public void startTrigger() {
        if (bannerTrigger != null) {
            // Unlike initToStartTrigger, this never creates the controller; it only resumes one
            // that already exists.
            if (hasManyBigBanner()) {
                bannerTrigger.start();
            }
        }
    }

    public void setBigBanners(List<BannerRB> bigBanners) {
        this.bigBanners = bigBanners;
    }

    public void setSmallBanners(List<SubBanneRb> smallBanners) {
        this.smallBanners = smallBanners;
    }

    @Override
    public SubjectRespModel getItem(int position) {
        // Header positions have no collection and return null.
        if (viewTypes.indexOfKey(position) >= 0) return null;
        int typeSize = viewTypes.size();
        // Subtracts the header count, so position 2 with two headers reads collection 0. With an
        // empty collection list the position passes through unchanged.
        if (hasItems() && typeSize > 0) {
            position = position - typeSize;
        }
        return super.getItem(position);
    }

    @Override
    protected void onBindItemViewHolder(BaseRecyclerViewAdapter.ThemeViewHolder holder, int position) {
        super.onBindItemViewHolder(holder, position);
        // Type 3 has no binding step here, so the followed row keeps what it was created with.
        switch (holder.getItemViewType()) {
            case 0:
                ((BigBannerViewHolder) holder).bindBanners(bigBanners);
                break;
            case 1:
                ((SmallBannerViewHolder) holder).bindItems(smallBanners);
                break;
            case 2:
                ((RecommendCollectionViewHolder) holder).bind(getItem(position));
                break;
        }
    }

    @Override
    protected BaseRecyclerViewAdapter.ThemeViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 3:
                return MineFollowedCollectionViewHolder.Companion.newInstance(parent);
            case 0:
                BigBannerViewHolder viewHolder = BigBannerViewHolder.create(parent);
                // The holder receives whatever controller exists at creation time, which is null
                // if initToStartTrigger has not yet created one.
                viewHolder.attachLoopHelper(bannerTrigger);
                return viewHolder;
            case 1:
                return SmallBannerViewHolder.create(parent);
            case 2:
                return RecommendCollectionViewHolder.create(parent);
        }
        return null;
    }

    public void setMineFollowedShown(boolean mineFollowedShown) {
        this.mineFollowedShown = mineFollowedShown;
    }
}
