/*
 * Routes editor-related action strings from the business bus to the matching editor screen,
 * shortcut or type check. A new-article request is re-posted as either the v19 or the below-v19
 * action, depending on login state and whether the device is at least KitKat, and both of those
 * actions are handled further down in this same switch. Arguments arrive as an untyped Object
 * array and are cast by position, so each action expects a fixed argument order and types. Most
 * actions return null; the two type-check actions return a Boolean, and the URL and async entry
 * points do nothing.
 */
package com.obrovan.wireless;

import android.app.Activity;
import android.content.Context;

import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.core.http.models.article.ArticleDetailModel;
import com.sybevik.jianshu.core.http.models.h5.OpenEditorH5Obj;
import com.sybevik.jianshu.core.utils.LoginChecker;
import com.sybevik.jianshu.jseditor.R;
import com.obrovan.wireless.cache.OpenEditorStore;
import com.obrovan.wireless.editor.flowcover.FlowCoverActivity;
import com.obrovan.wireless.editor.publish.PublishSuccessActivity;
import com.obrovan.wireless.editor.v19.EditorV19Activity;
import com.obrovan.wireless.editor.v19below.EditorActivity;
import com.obrovan.wireless.editor.v19below.OldEditorEnterActivity;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.bus.BusinessBusObject;

public class EditorBusAcceptor extends BusinessBusObject {
    public EditorBusAcceptor(String action) {
        super(action);
    }

    @Override
    public Object doBusinessJob(Context context, String action, Object... args) {
        boolean isEditor;
        // An action with no matching case falls to default and returns null.
        switch (action) {
            case "editor/launch_for_new_article":
                // When not logged in, the login screen for writing is requested instead and no
                // editor opens.
                if(LoginChecker.isLoggedIn()){
                    if(DeviceUiUtils.isAtLeastKitKat()){
                        BusinessBus.post(context,"editor/launch_for_new_article_v19");
                    }else {
                        BusinessBus.post(context,"editor/launch_for_result_below_v19");
                    }
                }else {
                    BusinessBus.post(context,"login/callLoginForWriteNote");
                }

                break;
            case "editor/launch_for_new_from_h5":
                // The H5 payload is stored in the OpenEditorStore singleton before the editor
                // starts; context must be an Activity.
                OpenEditorH5Obj h5Obj = (OpenEditorH5Obj) args[0];
                OpenEditorStore.getInstance().setOpenEditorObj(h5Obj);

                EditorV19Activity.startEditorFromBrowser((Activity) context);
                break;
            case "editor/launch_for_public_private_article":
                // Casting Object to a primitive unboxes it, so args[0] must be a boxed Integer and
                // args[1] a boxed Long; an Integer passed for the id throws ClassCastException.
                int title_id = (int) args[0];
                long articleID = (long) args[1];
                EditorV19Activity.startEditorWithFlag((Activity)context,title_id,articleID);
                break;
            case "editor/launch_for_local_draft":
                long draft_id = (long) args[0];
                EditorV19Activity.startEditorWithArticle((Activity)context,draft_id);
                break;
            case "editor/launch_for_new_article_v19":
                EditorV19Activity.startNewEditor((Activity)context);
                break;
            case "editor/launch_for_result_below_v19":
                // If the old editor's library is not ready, the fallback entry screen opens and a
                // toast explains the automatic switch.
                if (!EditorActivity.isXWalkLibReady()) {
                    OldEditorEnterActivity.launch((Activity) context);
                    SafeToast.showShort(context, context.getString(R.string.editor_not_install_auto_switch_to_editor));
                } else {
                    // Argument count selects the mode: none opens a blank editor, one Long opens a
                    // draft by note id, and two (Long notebook id, Boolean alert flag) open a
                    // note; any other count opens nothing.
                    if (args != null && args.length > 0) {
                        if (args.length == 1) {
                            long noteId = (long) args[0];
                            EditorActivity.startEditorForDraft((Activity) context, noteId);
                        } else if (args.length == 2) {
                            long notebookId = (long) args[0];
                            boolean alertFlag = (boolean) args[1];
                            EditorActivity.startEditorForNote((Activity) context, notebookId, alertFlag);
                        }
                    } else {
                        EditorActivity.startEditor((Activity) context);
                    }
                }
                break;
            case "editor/create_editor_short_cut":
                // The shortcut targets the same editor generation that new-article launches pick
                // on this device.
                if (DeviceUiUtils.isAtLeastKitKat()) {
                    DeviceUiUtils.createShortcut(context, EditorV19Activity.class, context.getString(R.string.write_article), R.drawable.write_icon);
                } else {
                    DeviceUiUtils.createShortcut(context, EditorActivity.class, context.getString(R.string.write_article), R.drawable.write_icon);
                }
                break;
            case "editor/is_editor_activity":
                // Null args yield false rather than throwing; otherwise args[0] is taken as the
                // Activity to test.
                if (args == null) {
                    return false;
                }
                Activity activity = (Activity) args[0];
                isEditor = false;
                if (activity instanceof EditorActivity || activity instanceof EditorV19Activity) {
                    isEditor = true;
                }
                return isEditor;
            case "editor/CallPublishNoteShareActivity":
                long articleId = (long) args[0];
                PublishSuccessActivity.Companion.start(context, articleId);
                break;
            case "editor/instanceOfPublishSuccessActivity":
                // Tests the caller's context, not an argument.
                return context instanceof PublishSuccessActivity;
            case "editor/start_flow_cover_edit":
                ArticleDetailModel model = (ArticleDetailModel) args[0];
                // Source label used when no second argument is given; args[1], if present, must be
                // a String.
                String from = "其他";
                if (args.length > 1) {
                    from = (String) args[1];
                }
                FlowCoverActivity.Companion.launch(context, model, from);
                break;
            default:
                break;
        }
        return null;
    }

    @Override
    public Object doURLJob(Context context, String action) {
        return null;
    }

    @Override
    public void doAsyncBusinessJob(Context context, String action, AsyncCallResultListener listener, Object... args) {

    }

    @Override
    public void doAsyncURLJob(Context context, String action, AsyncCallResultListener listener) {

    }
}
