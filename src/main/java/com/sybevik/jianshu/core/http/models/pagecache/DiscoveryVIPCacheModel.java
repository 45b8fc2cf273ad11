/*
 * Caches the VIP discovery page as six lists: top banners, editor recommendations, ranked books,
 * recommendation categories, serials and sub-banners. Each setter stores the given reference
 * without copying or filtering it, unlike DiscoveryRecommendPageCacheModel.setFlows. The fields
 * have no initialiser, so each one is null until it is set. The fetch time is inherited from
 * PageCacheBean.
 */
package com.sybevik.jianshu.core.http.models.pagecache;

import com.sybevik.jianshu.core.http.models.BannerRB;
import com.sybevik.jianshu.core.http.models.BookRecommend;
import com.sybevik.jianshu.core.http.models.BookRecommendCategory;
import com.sybevik.jianshu.core.http.models.SubBanneRb;
import com.sybevik.jianshu.core.http.models.novel.SerialRespModel;

import java.io.Serializable;
import java.util.List;

public class DiscoveryVIPCacheModel extends PageCacheBean implements Serializable {

    private List<BannerRB> banners; //顶部广告栏
    /**
     * Editor recommendations and the rank list share the BookRecommend type, so the same list type
     * fits either setter.
     */
    private List<BookRecommend> editorRecommends; //编辑推荐
    private List<BookRecommend> rankBooks;//排行榜
    private List<BookRecommendCategory> recommendCategories;//分类推荐，限时免费，总裁豪门
    /**
     * Stored as SerialRespModel, so each serial's categories are Notebook.CategoryModel objects.
     */
    private List<SerialRespModel> serials; //精品连载
    private List<SubBanneRb> subBanners; //广告栏

    public List<BannerRB> getBanners() {
        return banners;
    }

    public List<BookRecommend> getEditorRecommends() {
        return editorRecommends;
    }

    public List<BookRecommend> getRankBooks() {
        return rankBooks;
    }

    public List<BookRecommendCategory> getRecommendCategories() {
        return recommendCategories;
    }

    public List<SerialRespModel> getSerials() {
        return serials;
    }

    public List<SubBanneRb> getSubBanners() {
        return subBanners;
    }

    public void setBanners(List<BannerRB> banners) {
        this.banners = banners;
    }

    public void setEditorRecommends(List<BookRecommend> editorRecommends) {
        this.editorRecommends = editorRecommends;
    }

    public void setRankBooks(List<BookRecommend> rankBooks) {
        this.rankBooks = rankBooks;
    }

    public void setRecommendCategories(List<BookRecommendCategory> recommendCategories) {
        this.recommendCategories = recommendCategories;
    }

    public void setSerials(List<SerialRespModel> serials) {
        this.serials = serials;
    }

    public void setSubBanners(List<SubBanneRb> subBanners) {
        this.subBanners = subBanners;
    }
}
