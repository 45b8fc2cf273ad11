/*
 * Selectable grid item that is either a network image loaded from imgUrl, a local drawable, or an
 * image-picker entry, told apart by the modelType constants.
 */
package com.sybevik.jianshu.core.http.models;

public class ShareArticleBottomModel extends BaseResponData {
    public static final int MODEL_TYPE_IMAGE_PICKER = 3001;
    public static final int MODEL_TYPE_NET_IMAGE = 3002;
    public static final int MODEL_TYPE_LOCAL_IMAGE = 3003;

    public String imgUrl;
    /**
     * The no-argument constructor leaves an item as a network image. The two-argument constructor
     * sets the type and the local resource id together, as a picker or local-image entry needs.
     */
    private int modelType = MODEL_TYPE_NET_IMAGE;
    private int localImageResId;
    /**
     * Starts unselected; the flag is only changed through setSelected.
     */
    private boolean isSelected = false;

    public ShareArticleBottomModel() {

    }

    public ShareArticleBottomModel(int modelType, int localImageResId) {
        this.modelType = modelType;
        this.localImageResId = localImageResId;
    }

    public int getModelType() {
        return modelType;
    }

    public void setModelType(int modelType) {
        this.modelType = modelType;
    }

    public int getLocalImageResId() {
        return localImageResId;
    }

    public void setLocalImageResId(int localImageResId) {
        this.localImageResId = localImageResId;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

}
