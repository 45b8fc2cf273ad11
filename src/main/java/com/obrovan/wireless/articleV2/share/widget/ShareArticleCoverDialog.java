/*
 * Bottom popup for choosing a share cover from a horizontal list; a choice is previewed at once
 * and committed only on confirm. Tapping a style sends its URL to the CoverImageListener and
 * stores it as pending. Confirm copies pending into confirmed, while cancel or any other dismissal
 * sends the confirmed URL back and restores the adapter's selection. The reason is recorded in
 * dismissResult before dismiss is called, so onDismiss can tell these cases apart, and an album
 * pick comes back from outside through selectPendingCover.
 */
package com.obrovan.wireless.articleV2.share.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter;
import com.sybevik.jianshu.common.widget.DimPopupWindow;
import com.sybevik.jianshu.core.http.models.ShareArticleCoverModel;
import com.obrovan.article.R;
import com.obrovan.jshulib.imagepicker.AlbumManager;
import com.obrovan.wireless.articleV2.share.adapter.ShareArticleCoverPicSelectionAdapter;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

@SuppressLint("ViewConstructor")
public class ShareArticleCoverDialog extends DimPopupWindow implements View.OnClickListener, BaseRecyclerViewAdapter.OnItemClickedListener, PopupWindow.OnDismissListener {

    /**
     * Reasons read by onDismiss; SHOW is set when the popup opens, so a dismissal with no button
     * press counts as a revert.
     */
    private static final int DIMISS_RESULT_SHOW = 1001;
    private static final int DIMISS_RESULT_CANCEL = 1002;
    private static final int DIMISS_RESULT_CONFIRM = 1003;

    private RecyclerView coverList;
    private View submitButton;
    private View cancelButton;
    private LinearLayoutManager coverLayoutManager;
    private Activity activity;
    private ShareArticleCoverPicSelectionAdapter coverAdapter;

    private CoverImageListener coverListener;
    private int dismissResult;
    /**
     * The confirmed fields hold the last committed cover and its adapter position; the pending
     * fields hold the choice being previewed until confirm.
     */
    private String confirmedUrl;
    private int confirmedIndex;
    private int pendingIndex;
    private final List<ShareArticleCoverModel> coverModels;
    private String pendingUrl;

    public ShareArticleCoverDialog(Activity activity, List<ShareArticleCoverModel> coverModels) {
        super(activity, R.layout.window_share_article_or_para);
        this.activity = activity;
        this.coverModels = coverModels;
        // initViews creates the adapter, so it must run before initSelection, which fills it.
        initViews();
        initSelection();
    }

    private void initSelection() {
        // The first cover's URL becomes both pending and confirmed, so cancelling before any
        // choice restores it; a null or empty list leaves both unset and the adapter empty.
        if (coverModels != null && !coverModels.isEmpty()) {
            ShareArticleCoverModel coverModel = this.coverModels.get(0);
            if (coverModel != null) {
                pendingUrl = confirmedUrl = coverModel.getUrl();
                confirmedIndex = 1;
            }
            coverAdapter.setCovers(coverModels);
        }
    }

    private void initCoverList() {
        coverLayoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        coverList.setLayoutManager(coverLayoutManager);
        if (coverAdapter == null) {
            coverAdapter = new ShareArticleCoverPicSelectionAdapter(activity);
            coverAdapter.setOnItemClickedListener(this);
        }
        coverList.setAdapter(coverAdapter);
    }

    public void setCoverListener(CoverImageListener listener) {
        coverListener = listener;
    }

    @Override
    public void showAtBottom(View dimView) {
        // Resets the reason so a dismissal left over from an earlier showing does not replay its
        // confirm or cancel.
        dismissResult = DIMISS_RESULT_SHOW;
        super.showAtBottom(dimView);
    }

    private void initViews() {
        View contentView = getContentView();
        coverList = contentView.findViewById(R.id.share_art_para_list);
        submitButton = contentView.findViewById(R.id.share_pic_para_cover_submit);
        cancelButton = contentView.findViewById(R.id.share_pic_para_cover_cancel);

        submitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        this.setOnDismissListener(this);

        // Outside taps are disabled; the interceptor then redispatches each touch to the content
        // view and reports it handled when the popup is focusable.
        this.setOutsideTouchable(false);
        this.setTouchInterceptor(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!isOutsideTouchable()) {
                    final View contentView = getContentView();
                    if (contentView != null) {
                        contentView.dispatchTouchEvent(event);
                    }
                }
                return isFocusable() && !isOutsideTouchable();
            }
        });

        initCoverList();

    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v.getId() == R.id.share_pic_para_cover_submit) {  //确认
            dismissResult = DIMISS_RESULT_CONFIRM;
            dismiss();
        } else if (v.getId() == R.id.share_pic_para_cover_cancel) {  //取消
            dismissResult = DIMISS_RESULT_CANCEL;
            dismiss();
        }
        // The click is reported to the SensorsData tracker after it is handled, whichever view was
        // clicked.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * 弹窗消失监听
     */
    @Override
    public void onDismiss() {
        switch (dismissResult) {
            case DIMISS_RESULT_CONFIRM:
                confirmSelection();
                break;
            case DIMISS_RESULT_CANCEL:
                applyThemeBackground();
                break;
            case DIMISS_RESULT_SHOW:
                applyThemeBackground();
                break;
            default:
        }
    }

    @Override
    public void onItemClicked(View view, int position) {
        if (coverAdapter == null) {
            return;
        }
        ShareArticleCoverModel coverModel = coverAdapter.getItem(position);
        if (coverModel == null) {
            return;
        }
        // Type 3001 opens the album picker without changing the selection; 3002 and 3003 are cover
        // styles that preview at once.
        switch (coverModel.getModelType()) {
            case 3001: // 从相册选图
                AlbumManager.Companion.pickSingleImage(activity);
                break;
            case 3002: //封面样式
            case 3003:
                coverAdapter.setSelectedPosition(position);
                String modelUrl = coverModel.getUrl();
                if (coverListener != null) {
                    coverListener.onCoverImageChanged(modelUrl);
                }
                // Stored only as pending; confirmedUrl stays unchanged until the confirm button is
                // pressed.
                pendingUrl = modelUrl;
                pendingIndex = position;
                break;
            default:
        }
    }

    /**
     * Sends the confirmed URL to the listener to undo any preview and moves the adapter highlight
     * back to the confirmed position.
     */
    private void applyThemeBackground() { //应用样式背景图
        if (coverListener != null) {
            coverListener.onCoverImageChanged(confirmedUrl);
        }
        if (coverAdapter != null) {
            coverAdapter.setSelectedPosition(confirmedIndex);
        }
        dismiss();
    }

    private void confirmSelection() { //确认图片背景URl
        if (coverListener != null) {
            coverListener.onCoverImageChanged(pendingUrl);
        }
        confirmedUrl = pendingUrl;
        confirmedIndex = pendingIndex;
        dismiss();
    }

    /**
     * Takes a cover chosen outside the list, such as from the album, selects position 0 and makes
     * the cover pending; the listener is not called here.
     */
    public void selectPendingCover(String cover) {
        if (coverAdapter != null) {   //0 ：自定义
            coverAdapter.setSelectedPosition(0);
        }
        pendingUrl = cover;
        pendingIndex = 0;
    }

    public interface CoverImageListener {
        void onCoverImageChanged(String url);
    }

    public void setupContent(View parent) {
        // Same reset as in showAtBottom, for the animated show path.
        dismissResult = DIMISS_RESULT_SHOW;
        super.showWithAnimation(parent, Gravity.BOTTOM, 0, 0, R.style.PopupAnimationFadeInFast);
    }

}
