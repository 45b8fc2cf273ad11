/*
 * Builds the serial discovery list as a fixed run of optional header rows followed by
 * BookRecommend rows. getItemCount rebuilds a position-to-type map holding only the headers whose
 * data is present. getViewType reads header types from that map and gives type 7 to every later
 * position. getItem shifts positions past the headers into the underlying list. getViewType and
 * getItem read the map as getItemCount last built it, so setter changes show up only after a new
 * count. A banner auto-scroll controller is created by initToStartTrigger and paused, resumed or
 * released by the other trigger methods.
 */
package com.sybevik.jianshu.ui.serial.adapter;

import android.util.SparseArray;
import android.view.ViewGroup;

import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter;
import com.sybevik.jianshu.common.widget.LoopViewpager.AutoScrollController;
import com.sybevik.jianshu.core.http.models.BannerRB;
import com.sybevik.jianshu.core.http.models.BookRecommend;
import com.sybevik.jianshu.core.http.models.BookRecommendCategory;
import com.sybevik.jianshu.core.http.models.SerialList;
import com.sybevik.jianshu.ui.serial.adapter.holder.PreferredSerialViewHolder;
import com.sybevik.jianshu.ui.serial.adapter.holder.PreferredSpecialViewHolder;
import com.sybevik.jianshu.ui.serial.adapter.holder.SerialBookCategoryViewHolder;
import com.sybevik.jianshu.ui.serial.adapter.holder.SerialEditorRecommendViewHolder;
import com.sybevik.jianshu.ui.serial.adapter.holder.SerialRankBookViewHolder;
import com.sybevik.jianshu.ui.serial.adapter.holder.SerialRankTabViewHolder;
import com.sybevik.jianshu.ui.serial.contract.SerialView;
import com.obrovan.jshulib.universal.adapter.BigBannerViewHolder;

import java.util.List;

public class SerialAdapter extends AutoFlipOverRecyclerViewAdapter<BookRecommend> {

    /**
     * Key is a header's adapter position and value is its view type code. getItemCount clears and
     * refills it on every call.
     */
    private SparseArray<Integer> viewTypes = new SparseArray<>();
    private List<BannerRB> banners;
    private AutoScrollController bannerLooper;
    private List<BookRecommendCategory> categories;
    private SerialList preferredSpecialList;
    private SerialList preferredSerialList;
    private SerialList editorList;
    private String source;
    private SerialView presenter;
    /**
     * Passed to the rank-tab header when it binds.
     */
    private List<BookRecommend> bookRecommends;

    public SerialAdapter(SerialView presenter) {
        this.presenter = presenter;
    }

    private boolean hasBanners() {
        return banners != null && banners.size() > 0;
    }

    /**
     * True only when the list exists and its selection_items is non-null and non-empty. The two
     * preferred checks below follow the same rule.
     */
    private boolean hasEditorList() {
        return editorList != null && editorList.selection_items != null && editorList.selection_items.size() > 0;
    }

    private boolean hasPreferredSerial() {
        return preferredSerialList != null && preferredSerialList.selection_items != null && preferredSerialList.selection_items.size() > 0;
    }

    private boolean hasPreferredSpecial() {
        return preferredSpecialList != null && preferredSpecialList.selection_items != null && preferredSpecialList.selection_items.size() > 0;
    }

    private boolean hasItems() {
        return getAllItems()!=null&&getAllItems().size()>0;
    }

    @Override
    public int getItemCount() {
        // The map is cleared so that headers whose data went away or became empty drop out of the
        // layout.
        viewTypes.clear();
        if (hasCategories()) {// 先放分类
            // Putting at key size() appends at the next free position. Headers therefore take
            // positions 0, 1, 2… in a fixed order: categories, preferred special, preferred
            // serial, banner, editor picks, rank tab.
            viewTypes.put(viewTypes.size(), 0);
        }
        // 再放，优选专题，优选连载
        if (hasPreferredSpecial()) {
            viewTypes.put(viewTypes.size(), 1);
        }
        if (hasPreferredSerial()) {
            viewTypes.put(viewTypes.size(), 2);
        }
        if (hasBanners()) {
            viewTypes.put(viewTypes.size(), 3);
        }
        if (hasEditorList()) {// 编辑推荐
            viewTypes.put(viewTypes.size(), 5);
        }
        // The rank-tab header appears only when there are list rows after it.
        if (super.getItemCount() > 0) {// group放最后面
            viewTypes.put(viewTypes.size(), 6);
        }

        // Example: categories and banners set, other headers empty, and 10 list rows. The map
        // becomes {0→0, 1→3, 2→6} and the count is 10 + 3 = 13.
        return super.getItemCount() + viewTypes.size();
    }

    @Override
    public int getViewType(int position) {
        // Header positions are always 0..size-1, so any position from size upward is a book row.
        if (position < viewTypes.size()) {
            return viewTypes.get(position);
        } else {
            return 7;
        }
    }

    /**
     * Auto-scroll runs only with two or more banners. With zero or one banner, an existing
     * controller is paused and none is created.
     */
    public void initToStartTrigger() {
        if (hasManyBigBanner()) {
            if (bannerLooper == null) {
                bannerLooper = new AutoScrollController();
            }
            bannerLooper.start();
        } else {
            pauseTrigger();
        }
    }

    public void pauseTrigger() {
        if (bannerLooper != null) {
            bannerLooper.pause();
        }
    }

    public void startTrigger() {
        // Resumes an existing controller but never creates one. It does nothing until
        // initToStartTrigger has run with two or more banners.
        if (bannerLooper != null && hasManyBigBanner()) {
            bannerLooper.start();
        }
    }

    public void destroyTrigger() {
        if (bannerLooper != null) {
            // Releases the controller but keeps the field pointing at it.
            bannerLooper.release();
        }
    }

    private boolean hasManyBigBanner() {
        return banners != null && banners.size() > 1;
    }

    private boolean hasCategories() {
        return categories != null && categories.size() > 0;
    }

    public void setBanners(List<BannerRB> banners) {
        this.banners = banners;
    }

    public void setCategories(List<BookRecommendCategory> categories) {
        this.categories = categories;
    }

    @Override
    public BookRecommend getItem(int position) {
        // Header positions have no backing item, so they return null.
        if (viewTypes.indexOfKey(position) >= 0) {
            return null;
        }
        // Turns an adapter position into a list index. With three headers, position 5 becomes
        // index 2. With no headers or no items, the position passes through unchanged.
        if (hasItems() && viewTypes.size()>0){
            position = position - viewTypes.size();
        }
        return super.getItem(position);
    }

    @Override
    protected void onBindItemViewHolder(ThemeViewHolder holder, int position) {
        super.onBindItemViewHolder(holder, position);
        int viewType = holder.getItemViewType();
        // Each header type binds adapter-level data rather than a list item. Only type 7 reads
        // from the list.
        switch (viewType) {
            case 0:
                SerialBookCategoryViewHolder categoryViewHolder = (SerialBookCategoryViewHolder) holder;
                categoryViewHolder.bindData(categories);
                break;
            case 1:
                PreferredSpecialViewHolder preferredSpecialViewHolder = (PreferredSpecialViewHolder) holder;
                // preferredSpecialList is non-null here because type 1 is only mapped when
                // hasPreferredSpecial held at the last count. Types 2 and 5 rely on the same rule.
                preferredSpecialViewHolder.bindData(preferredSpecialList, preferredSpecialList.selection_items);
                break;
            case 2:
                PreferredSerialViewHolder preferredSerialViewHolder = (PreferredSerialViewHolder) holder;
                preferredSerialViewHolder.bindData(preferredSerialList, preferredSerialList.selection_items);
                break;
            case 3:
                BigBannerViewHolder bannerViewHolder = (BigBannerViewHolder) holder;
                bannerViewHolder.bindBanners(banners);
                break;
            case 5:
                SerialEditorRecommendViewHolder editorRecommendViewHolder = (SerialEditorRecommendViewHolder) holder;
                editorRecommendViewHolder.bind(editorList, editorList.selection_items);
                break;
            case 6:
                SerialRankTabViewHolder rankTabViewHolder = (SerialRankTabViewHolder) holder;
                rankTabViewHolder.bind(bookRecommends);
                break;
            case 7:
                // getItem applies the header offset before reading the list.
                BookRecommend bookRecommend = getItem(position);
                SerialRankBookViewHolder rankBookViewHolder = (SerialRankBookViewHolder) holder;
                // The source string from setSource travels with every book row.
                rankBookViewHolder.bind(bookRecommend, source);
                break;
        }
    }

    @Override
    protected ThemeViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                return SerialBookCategoryViewHolder.create(parent);
            case 1:
                return PreferredSpecialViewHolder.create(parent);
            case 2:
                return PreferredSerialViewHolder.create(parent);
            case 3:
                // The banner holder gets the controller as it is at creation time. This is null if
                // initToStartTrigger has not yet run.
                BigBannerViewHolder holder = BigBannerViewHolder.createWithVerticalPadding(parent, true);
                holder.attachLoopHelper(bannerLooper);
                return holder;
            case 5:
                return SerialEditorRecommendViewHolder.create(parent);
            case 6:
                // Only the rank-tab header receives the presenter passed to the constructor.
                return SerialRankTabViewHolder.create(parent, presenter);
            case 7:
                return SerialRankBookViewHolder.create(parent);
        }
        // Reached only for a type code that getViewType never produces; only 0, 1, 2, 3, 5, 6 and
        // 7 occur.
        return null;
    }

    public void setPreferredSpecialList(SerialList preferredSpecialList) {
        this.preferredSpecialList = preferredSpecialList;
    }

    public void setPreferredSerialList(SerialList preferredSerialList) {
        this.preferredSerialList = preferredSerialList;
    }

    public void setEditorList(SerialList serialList) {
        this.editorList = serialList;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setBookRecommends(List<BookRecommend> bookRecommends) {
    }
}
