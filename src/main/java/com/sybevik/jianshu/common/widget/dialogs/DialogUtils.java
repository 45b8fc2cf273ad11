/*
 * Static helpers that build and show appcompat AlertDialogs in shared styles: confirm and message
 * dialogs, a single-choice list, and dialogs hosting a custom view. The showConfirmDialog
 * overloads fill in defaults and all end in the nine-argument version. That version skips a null
 * context or a finishing Activity, falls back to string resources for empty button texts, adds a
 * negative button only when a NegativeCallback is given, and catches BadTokenException from
 * show(). Each button listener runs the caller's callback and then reports the click to
 * SensorsDataAutoTrackHelper.
 */
package com.sybevik.jianshu.common.widget.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.sybevik.jianshu.common.R;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class DialogUtils {

    /**
     * Defaults: negative text "取消", cancelable, and an empty NegativeCallback so the cancel button
     * is shown but only closes the dialog. The positive text falls back to the que_ding resource.
     */
    public static void showConfirmDialog(Context context, String message, PositiveCallback positiveCallback) {
        showConfirmDialog(context, null, message, null, "取消", true, positiveCallback, new NegativeCallback() {
            @Override
            public void onNegativeCallback() {

            }
        }, null);
    }

    /**
     * Unlike the other short overloads, this one passes cancelable false, so only a button can
     * close the dialog.
     */
    public static void showConfirmDialog(Context context, String message, PositiveCallback positiveCallback,
                                         NegativeCallback negativeCallback) {
        showConfirmDialog(context, null, message, null, "取消", false, positiveCallback, negativeCallback, null);
    }

    /**
     * Title plus message, cancelable, with default texts on both buttons.
     */
    public static void showConfirmDialog(Context context, String title, String message, PositiveCallback positiveCallback,
                                         NegativeCallback negativeCallback) {
        showConfirmDialog(context, title, message, null, "取消", true, positiveCallback, negativeCallback, null);
    }

    /**
     * The null negativeText falls back to the qu_xiao resource, but only when negativeCallback is
     * non-null.
     */
    public static void showConfirmDialog(Context context, String title, String message, String positiveText,
                                         PositiveCallback positiveCallback, NegativeCallback negativeCallback) {
        showConfirmDialog(context, title, message, positiveText, null, positiveCallback, negativeCallback);
    }

    public static void showConfirmDialog(Context context, String title, String message, String positiveText, String negativeText,
                                         PositiveCallback positiveCallback, NegativeCallback negativeCallback) {
        showConfirmDialog(context, title, message, positiveText, negativeText, true, positiveCallback, negativeCallback, null);
    }

    /**
     * The only short overload that forwards a DialogCancelCallback, which fires when the dialog is
     * cancelled rather than closed by a button.
     */
    public static void showConfirmDialog(Context context, String title, String message, String positiveText, String negativeText,
                                         PositiveCallback positiveCallback, NegativeCallback negativeCallback,
                                         DialogCancelCallback dialogCancelCallback) {
        showConfirmDialog(context, title, message, positiveText, negativeText, true, positiveCallback, negativeCallback, dialogCancelCallback);
    }

    public static void showConfirmDialog(Context context, String title, String message, String positiveText, String negativeText,
                                         boolean cancelable, PositiveCallback positiveCallback, NegativeCallback negativeCallback) {
        showConfirmDialog(context, title, message, positiveText, negativeText, cancelable, positiveCallback, negativeCallback, null);
    }

    /**
     * No NegativeCallback is passed, so the dialog has a single positive button.
     */
    public static void showMessageDialog(Context context, String message, boolean cancelable, PositiveCallback positiveCallback) {
        DialogUtils.showConfirmDialog(context, null, message, null, null, cancelable, positiveCallback, null, null);
    }

    /**
     * 显示ALERT样式的对话框
     *
     * @param context                Context
     * @param title                  请输入标题
     * @param message                请输入消息类容
     * @param positiveText           确定text,null时默认：“确定”
     * @param negativeText           取消text,null时默认：“取消”
     * @param cancelable             dialog是否可取消
     * @param positiveCallback       确定按钮回调
     * @param negativeCallback       取消按钮回调，为null时不显示取消按钮
     * @param dialogCancelCallback   dialog被取消时的回调
     */
    public static void showConfirmDialog(Context context, String title, String message, String positiveText, String negativeText,
                                         boolean cancelable, PositiveCallback positiveCallback, NegativeCallback negativeCallback, DialogCancelCallback dialogCancelCallback) {
        // A finishing Activity can no longer host a window, so the method returns silently and no
        // callback ever fires.
        if (context == null || (context instanceof Activity && ((Activity)context).isFinishing())) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CommonAlertDialogStyle);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        // A null or empty positiveText becomes the que_ding string resource.
        if (TextUtils.isEmpty(positiveText)) {
            positiveText = context.getText(R.string.que_ding).toString();
        }
        builder.setCancelable(false);
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                // positiveCallback may be null, in which case the button still closes the dialog.
                // Tracking runs after the callback either way.
                if (positiveCallback != null) {
                    positiveCallback.onPositiveClicked();
                }
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        });
        // The cancel listener is attached only when one is given, and it can fire only if
        // cancelable ends up true.
        if (dialogCancelCallback != null) {
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialogCancelCallback.onDialogCancelListener(dialog);
                }
            });
        }
        // negativeText alone never adds a button; without negativeCallback it is ignored.
        if (negativeCallback != null) {
            if (TextUtils.isEmpty(negativeText)) {
                negativeText = context.getString(R.string.qu_xiao);
            }
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(DialogInterface dialog, int which) {
                    negativeCallback.onNegativeCallback();
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                }
            });
        }
        // The cancelable argument is applied last, so it is the value the dialog keeps.
        builder.setCancelable(cancelable);
        // show() can throw BadTokenException when the context's window is gone. The exception is
        // caught and logged, and nothing is shown.
        try {
            builder.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示警告对话框
     */
    public static void showWarmReminderDialog(Context context, String message,
                                              PositiveCallback positiveCallback, NegativeCallback negativeCallback) {
        // Takes the reminder title, the go_on_play positive text and the cancel negative text from
        // resources, and leaves the dialog cancelable. context is read for these strings before
        // showConfirmDialog's null check, so it must be non-null here.
        DialogUtils.showConfirmDialog(context, context.getString(R.string.title_dialog_warm_reminder), message, context.getString(R.string.go_on_play),
                context.getString(R.string.cancel), positiveCallback, negativeCallback);
    }

    /**
     * The empty NegativeCallback keeps the cancel button visible.
     */
    public static void showWarmReminderDialog(Context context, String message, PositiveCallback positiveCallback) {
        showWarmReminderDialog(context, message, positiveCallback, new NegativeCallback() {
                                   @Override
                                   public void onNegativeCallback() {

                                   }
                               }
        );
    }

    /**
     * Passing this where a negative button appears only for a non-null callback gives a cancel
     * button that just closes the dialog.
     */
    public static NegativeCallback createEmptyNegativeCallback() {
        return new NegativeCallback() {
            @Override
            public void onNegativeCallback() {

            }
        };
    }

    /**
     * 显示选择类型对话框
     *
     * @param context  Context
     * @param title    对话框标题
     * @param array    选项列表
     * @param position 当前选项位置
     * @param positive 确认按钮文字
     * @param negative 取消按钮文字
     */
    public static void showSingleChoiceDialog(Context context, String title, String[] array, int position,
                                              String positive, String negative,
                                              SingleChoiceCallback singleChoiceCallback,
                                              PositiveCallback positiveCallback, NegativeCallback negativeCallback) {
        // Only a null context is skipped here.
        if (context == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CommonAlertDialogStyle);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        // A negative position is clamped to 0, so −1 preselects the first item.
        // singleChoiceCallback receives the tapped index on every tap, and the dialog stays open
        // because AlertDialog single-choice lists do not dismiss on tap.
        builder.setSingleChoiceItems(array, (position < 0) ? 0 : position, new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                singleChoiceCallback.onSelectedSingleChoice(dialog, which);
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        });
        if (TextUtils.isEmpty(positive)) {
            positive = context.getString(R.string.que_ding);
        }
        // Positive and negative buttons appear only for non-null callbacks. With neither, the list
        // can only be closed by cancelling.
        if (positiveCallback != null) {
            builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(DialogInterface dialog, int which) {
                    positiveCallback.onPositiveClicked();
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                }
            });
        }
        if (negativeCallback != null) {
            if (TextUtils.isEmpty(negative)) {
                negative = context.getString(R.string.qu_xiao);
            }
            builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(DialogInterface dialog, int which) {
                    negativeCallback.onNegativeCallback();
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                }
            });
        }
        builder.show();
    }

    @SuppressLint("RestrictedApi")
    public static void showCustomViewDialog(Context context, String title, int resId, String positiveText,
                                            String negativeText, CustomViewCallback customViewCallback,
                                            final DialogShowCallback dialogShowCallback, NegativeCallback negativeCallback) {
        if (context == null || (context instanceof Activity && ((Activity)context).isFinishing())) {
            return;
        }
        // Uses CustomAlertDialogStyle, unlike the confirm and choice dialogs.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomAlertDialogStyle);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent, so the layout root's layout_* attributes are not applied.
        View view = inflater.inflate(resId, null);
        // Adds 19 dp padding on the left and right and none at top or bottom. This spacing
        // overload of setView is library-restricted API, hence the SuppressLint.
        builder.setView(view, DeviceUiUtils.dpToPx(19.0F), 0, DeviceUiUtils.dpToPx(19.0F), 0);
        // Runs before the dialog is created, so the caller can fill in or wire the inflated view
        // first.
        if (customViewCallback != null) {
            customViewCallback.onCustomViewListener(view);
        }
        if (TextUtils.isEmpty(positiveText)) {
            positiveText = context.getString(R.string.que_ding);
        }
        // With no positive listener, the button only closes the dialog, as AlertDialog buttons do.
        builder.setPositiveButton(positiveText, null);

        // A null negativeText hides the negative button; an empty one shows it with the qu_xiao
        // text. negativeCallback is optional either way.
        if (negativeText != null) {
            if (TextUtils.isEmpty(negativeText)) {
                negativeText = context.getString(R.string.qu_xiao);
            }
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(DialogInterface dialog, int which) {
                    if (negativeCallback != null) {
                        negativeCallback.onNegativeCallback();
                    }
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                }
            });
        }

        final AlertDialog dialog = builder.create();
        // An AlertDialog's buttons exist only after show(), so this show callback is the point
        // where getButton can reach them.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                if (dialogShowCallback != null) {
                    dialogShowCallback.onDialogShowListener(dialog);
                }
            }
        });
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    /**
     * The caller supplies a ready view and raw listeners. Both buttons always appear, with empty
     * texts falling back to que_ding and qu_xiao, and a null listener leaves a button that just
     * closes the dialog.
     */
    @SuppressLint("RestrictedApi")
    public static void showViewDialog(Context context, String title, View view, String positiveText, String negativeText, DialogInterface.OnClickListener mPositiveListener,
                                      DialogInterface.OnClickListener mNegativeListener, DialogInterface.OnShowListener mOnShowListener) {
        if (context == null || (context instanceof Activity && ((Activity)context).isFinishing())) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomAlertDialogStyle);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setView(view, DeviceUiUtils.dpToPx(19.0F), 0, DeviceUiUtils.dpToPx(19.0F), 0);
        if (TextUtils.isEmpty(positiveText)) {
            positiveText = context.getString(R.string.que_ding);
        }
        builder.setPositiveButton(positiveText, mPositiveListener);
        if (TextUtils.isEmpty(negativeText)) {
            negativeText = context.getString(R.string.qu_xiao);
        }
        builder.setNegativeButton(negativeText, mNegativeListener);
        Dialog dialog = builder.create();
        dialog.setOnShowListener(mOnShowListener);
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    /**
     * The negative button only records tracking and closes the dialog; the show listener does
     * nothing.
     */
    @SuppressLint("RestrictedApi")
    public static void showViewDialog(Context context, String title, View view, final DialogInterface.OnClickListener mPositiveListener) {
        DialogUtils.showViewDialog(context, title, view, null, null, mPositiveListener, new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        }, new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
            }
        });
    }

    /**
     * Invoked from the confirm dialog's OnCancelListener with the cancelled dialog.
     */
    public interface DialogCancelCallback {
        void onDialogCancelListener(DialogInterface dialogInterface);
    }

    /**
     * 单项对话框回调
     */
    public interface SingleChoiceCallback {
        /**
         * 当选项被点击的时候调用
         * param dialog    对话框
         * param which  当前位置*/
        void onSelectedSingleChoice(DialogInterface dialog, int which);
    }

    /**
     * 确认按钮回调
     */
    public interface PositiveCallback {
        /**
         * Called after a positive-button click, before the click is tracked.
         */
        void onPositiveClicked();
    }

    /**
     * 取消按钮回调
     */
    public interface NegativeCallback {
        /**
         * 当取消按钮被点击的时候调用
         */
        public void onNegativeCallback();
    }

    /**
     * view填充的显示回调
     */
    public interface DialogShowCallback {
        /**
         * 填充好页面样式之后，显示dialog的时候调用
         *
         * @param dialog AlertDialog
         */
        void onDialogShowListener(AlertDialog dialog);
    }

    /**
     * view自定义回调
     */
    public interface CustomViewCallback {
        /**
         * view填充之后调用
         *
         * @param view view
         */
        void onCustomViewListener(View view);
    }
}
