/*
 * Shares a QQInstanceModel to QQ or Qzone as a link, or to QQ as a picture, through a Tencent
 * instance bound to one activity. Each share first checks connectivity and shows a toast when
 * offline. One IUiListener, built in the constructor, turns the SDK's cancel, complete and error
 * results into toasts. getInstance caches a single manager and replaces it whenever a different
 * activity is passed.
 */
package haruki.jianshu.com.jsshare.qq;

import android.app.Activity;
import android.text.TextUtils;

import com.sybevik.jianshu.common.util.SafeToast;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import haruki.jianshu.com.jsshare.wechat.util.QQShareUtil;
import haruki.jianshu.com.lib_share.R;

import jianshu.foundation.util.NetworkUtil;

public class QQShareManager {

    /**
     * Cached manager, matched against the caller's activity by reference in getInstance.
     */
    private static QQShareManager instance;

    private Activity activity;
    private IUiListener listener;
    private Tencent tencent;

    public QQShareManager(Activity hostActivity) {
        // The listener reads the activity field only when a callback fires, so it is assigned
        // after this without harm.
        listener = new IUiListener() {

            public void onCancel() {
                SafeToast.showResId(activity, R.string.share_cancel);
            }

            public void onComplete(Object response) {
                SafeToast.showResId(activity, R.string.share_success);
            }

            public void onError(UiError error) {
                // The SDK's own message is preferred; a null error or an empty message falls back
                // to the generic error string.
                if (error != null && !TextUtils.isEmpty(error.errorMessage)) {
                    SafeToast.showShort(activity, error.errorMessage);
                    return;
                }
                SafeToast.showResId(activity, R.string.share_error);
            }
        };

        activity = hostActivity;
        tencent = new TencentFactory().createTencent(hostActivity);
    }

    /**
     * Returns the shared instance, building a new one whenever a different activity is passed in.
     */
    public static QQShareManager getInstance(Activity hostActivity) {
        // This is a reference comparison, so a new activity gets a new manager and a new Tencent
        // instance.
        if (instance == null || instance.activity != hostActivity) {
            instance = new QQShareManager(hostActivity);
        }
        return instance;
    }

    private boolean checkNetwork() {
        if (!NetworkUtil.isNetworkAvailable()) {
            SafeToast.showResId(activity, R.string.network_not_connected);
            return false;
        }
        return true;
    }

    public void share(QQInstanceModel model) {
        String shareType = model.getShareType();
        // A null share type throws NullPointerException in this switch. Unknown types do nothing
        // and show no toast.
        switch (shareType) {
            case "qq":
                if (checkNetwork()) {
                    QQShareUtil.Companion.shareToQQAsUrl(tencent, activity, model, listener);
                }
                break;
            case "qqzone":
                if (checkNetwork()) {
                    QQShareUtil.Companion.shareToQzoneAsUrl(tencent, activity, model, listener);
                }
                break;
            default:
                break;
        }
    }

    public void sharePic(QQInstanceModel model) {
        if (!checkNetwork()) {
            return;
        }
        QQShareUtil.Companion.shareToQQAsPic(tencent, activity, model, listener);
    }
}
