/*
 * Caches the discovery subject page as banners, sub-banners and a list of subjects. Each list is
 * null until its setter runs, and setters store the lists as given. The fetch time comes from
 * PageCacheBean.
 */
package com.sybevik.jianshu.core.http.models.pagecache;

import com.sybevik.jianshu.core.http.models.BannerRB;
import com.sybevik.jianshu.core.http.models.SubBanneRb;
import com.sybevik.jianshu.core.http.models.SubjectRespModel;

import java.io.Serializable;
import java.util.List;

public class DiscoverySubjectPageCacheModel extends PageCacheBean implements Serializable {

    private List<BannerRB> banners = null;
    private List<SubBanneRb> subBanners = null;
    /**
     * The field name starts with a capital letter, unlike the other fields.
     */
    private List<SubjectRespModel> Subjects = null; //专题集合

    public List<BannerRB> getBanners() {
        return banners;
    }

    public List<SubBanneRb> getSubBanners() {
        return subBanners;
    }

    public List<SubjectRespModel> getSubjects() {
        return Subjects;
    }

    public void setBanners(List<BannerRB> banners) {
        this.banners = banners;
    }

    public void setSubBanners(List<SubBanneRb> subBanners) {
        this.subBanners = subBanners;
    }

    public void setSubjects(List<SubjectRespModel> subjects) {
        // No "this." is needed here, because the parameter's lowercase name differs from the
        // field's capitalised one.
        Subjects = subjects;
    }
}
