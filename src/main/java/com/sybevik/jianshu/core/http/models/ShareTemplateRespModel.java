package com.sybevik.jianshu.core.http.models;

import com.sybevik.jianshu.core.http.models.article.BaseTemplateRespModel;

import java.io.Serializable;
import java.util.List;

/**
 * The share-as-picture page template, with the themes it offers and their prices.
 */
public class ShareTemplateRespModel extends BaseTemplateRespModel implements Serializable {
    private List<ShareArticleBottomThemeModel> themes;

    public List<ShareArticleBottomThemeModel> getThemes() {
        return themes;
    }

    public void setThemes(List<ShareArticleBottomThemeModel> themes) {
        this.themes = themes;
    }

    /**
     * A picture theme: its names, thumbnail, whether the user may use it, and its prices.
     */
    public static class ShareArticleBottomThemeModel implements Serializable {
        private String name;
        private String cn_name;
        private String thumbnail;
        private boolean available;
        private boolean memberSencil;
        private boolean purchursed;
        private boolean selected;
        public String upgrade_message;
        public List<PriceModel> prices;

        public String getName() {
            return name;
        }

        public String getCn_name() {
            return cn_name;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public boolean isAvailable() {
            return available;
        }

        public boolean isMemberSencil() {
            return memberSencil;
        }

        public boolean isPurchursed() {
            return purchursed;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    /**
     * One way to buy a theme: months of use, price in fen and in bei.
     */
    public static class PriceModel implements Serializable {
        public String slug;
        public int period;
        public long amount;
        public String jsb_amount18;
    }
}
