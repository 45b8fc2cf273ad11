/*
 * Caches the discovery recommend page: banners, sub-banners, a page number and a list of flows.
 * setFlows filters the flows before storing them and keeps a copy rather than the caller's list.
 * It drops each entry whose flow object reports that it is not cached. It keeps null entries and
 * entries that have no flow object.
 */
package com.sybevik.jianshu.core.http.models.pagecache;

import com.sybevik.jianshu.core.http.models.BannerRB;
import com.sybevik.jianshu.core.http.models.SubBanneRb;
import com.sybevik.jianshu.core.http.models.flow.Flow;
import com.sybevik.jianshu.core.http.models.flow.FlowObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jianshu.foundation.bus.BusinessBus;

public class DiscoveryRecommendPageCacheModel extends PageCacheBean implements Serializable {

    private List<BannerRB> banners = null;
    private List<Flow> flows = null;
    /**
     * Stays -1 until setPage is called.
     */
    private int page = -1;
    private List<SubBanneRb> subBanners = null;

    public List<BannerRB> getBanners() {
        return banners;
    }

    public List<Flow> getFlows() {
        return flows;
    }

    public int getPage() {
        return page;
    }

    public List<SubBanneRb> getSubBanners() {
        return subBanners;
    }

    public void setBanners(List<BannerRB> banners) {
        this.banners = banners;
    }

    public void setFlows(List<Flow> flows) {
        // Working on a copy leaves the caller's list unchanged. A null argument throws
        // NullPointerException here, outside the try block, so it reaches the caller.
        List<Flow> copiedFlows = new ArrayList<>(flows);

        try {
            Iterator<Flow> iterator = copiedFlows.iterator();
            while (iterator.hasNext()) {
                Flow entry = iterator.next();
                if (entry != null && entry.getFlowObject() != null) {
                    // For example, given [A cached, B not cached, null], the stored list is [A,
                    // null].
                    if(!entry.getFlowObject().isCached()){
                        iterator.remove();
                        continue;
                     }

                     FlowObject object = entry.getFlowObject();
                    if(object!=null){
                        object.isVendorAd();
                    }

                }
            }

        }catch (Throwable e){
            // Any Throwable raised while filtering is posted on BusinessBus under this route and
            // is not rethrown. The copy, possibly only partly filtered, is still stored.
            BusinessBus.post(null,"mainApps/postException2Bugly",e);
        }

        this.flows = copiedFlows;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setSubBanners(List<SubBanneRb> subBanners) {
        this.subBanners = subBanners;
    }
}
