/*
 * A bottom-styled dialog that lays the given ShareItems in a five-column grid. On a tap it either
 * hands the item id to a custom ItemClickListener or shares through a ShareController, then
 * notifies a ShareCallback and dismisses itself. Configuration goes through chainable setters
 * called before the dialog shows. The controller is either supplied directly or built lazily from
 * the activity and the share content; several overloads that take ShareData only set the content.
 */
package haruki.jianshu.com.jsshare.share;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter;
import com.sybevik.jianshu.common.widget.dialogs.BaseDialogFragment;

import haruki.jianshu.com.jsshare.share.model.ShareData;
import haruki.jianshu.com.lib_share.R;

import java.io.File;
import java.util.List;

public class ShareDialog extends BaseDialogFragment implements BaseRecyclerViewAdapter.OnItemClickedListener {

    private RecyclerView recyclerView;
    private List<ShareItem> items;
    /**
     * When null, this is built from shareContent on first need, so set the content before that
     * point; setting content afterwards does not rebuild it.
     */
    private ShareController shareHandler;
    private ShareData shareContent;
    private ShareCallback callback;
    private ItemClickListener itemClickListener;
    private ShareAdapter adapter;

    public static ShareDialog newInstance() {
        return new ShareDialog();
    }

    public ShareDialog setShareHandler(ShareController shareHandler) {
        this.shareHandler = shareHandler;
        return this;
    }

    /**
     * Callers that pass the share content: the handler is built from it when an item is picked.
     */
    public ShareDialog setShareHandler(ShareData shareContent) {
        return setShareContent(shareContent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_share;
    }

    @Override
    public void initViews(View parent) {
        recyclerView = (RecyclerView) parent.findViewById(R.id.rv_share);
        // Five items per row.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 5));
    }

    public ShareController getShareHandler() {
        return shareHandler;
    }

    @Override
    public void onActivityCreated() {
        setBottomDialogStyle();
        setWidth(1f);

        // Without setItems, no adapter is attached and the grid stays empty.
        if (items == null) {
            return;
        }

        adapter = new ShareAdapter(items);
        adapter.setOnItemClickedListener(this);
        recyclerView.setAdapter(adapter);
    }


    @Override
    public void onItemClicked(View itemView, int position) {
        // Clicks arrive only through the adapter's listener, so adapter is already set here.
        ShareItem item = adapter.getItem(position);
        if (item == null) {
            return;
        }
        int id = item.getId();

        // A custom listener replaces the built-in sharing entirely; the callback below runs in
        // both cases.
        if (itemClickListener == null) {
            if (shareHandler == null) {
                shareHandler = new ShareController(getActivity(), shareContent);
            }
            shareHandler.shareToChannel(id);
        } else {
            itemClickListener.onShareItemClick(id);
        }

        if (callback != null) {
            callback.onShare(id);
        }

        // Every tap that reaches here dismisses the dialog; a null item returns above without
        // dismissing.
        dismiss();
    }

    /**
     * 数据列表
     */
    public ShareDialog setItems(List<ShareItem> items) {
        this.items = items;
        return this;
    }

    /**
     * 如果使用默认的点击事件，则需要设置该内容
     *
     * @see #setItemClickListener(ItemClickListener) 使用自定义点击事件，需要手动处理分享事件
     */
    public ShareDialog setShareContent(ShareData shareContent) {
        this.shareContent = shareContent;
        return this;
    }

    public ShareDialog setCallback(ShareCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Callers that pass the share content here, as with setShareHandler(ShareData).
     */
    public ShareDialog setCallback(ShareData shareContent) {
        return setShareContent(shareContent);
    }

    /**
     * Despite its name, this overload only stores the share content.
     */
    public ShareDialog setItemClickListener(ShareData shareContent) {
        return setShareContent(shareContent);
    }

    /**
     * @return 设置此 listener, dialog 中的 点击事件由外界消费
     */
    public ShareDialog setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
        return this;
    }

    public ShareDialog setShareCompleteListener(FragmentActivity activity, ShareController.AsyncImageCreator compat) {
        // A controller built here uses whatever shareContent is set at this moment, which may
        // still be null, so call setShareContent first.
        if (shareHandler == null) {
            shareHandler = new ShareController(activity, shareContent);
        }
        shareHandler.setAsyncImageCreator(compat);
        return this;
    }

    /**
     * 外部回调接口
     */
    public ShareDialog setShareListener(FragmentActivity activity, ShareController.ImageProvider listener) {
        if (shareHandler == null) {
            shareHandler = new ShareController(activity, shareContent);
        }
        shareHandler.setImageProvider(listener);
        return this;
    }

    /**
     * 文件分享
     */
    public ShareDialog setFile(File file) {
        // Needs an existing shareHandler: call setShareHandler, setShareCompleteListener or
        // setShareListener first, or this throws NullPointerException.
        shareHandler.dispatchFile(file);
        return this;
    }

    /**
     * 分享项被点击后的回调
     */
    public interface ShareCallback {

        void onShare(int id);
    }

    public interface ItemClickListener {

        void onShareItemClick(int id);
    }
}
