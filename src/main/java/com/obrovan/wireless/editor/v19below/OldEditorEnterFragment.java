/*
 * The button's label serves as the screen's state: the download label leads to a network check, an
 * optional confirmation and an editor-info request for this device's CPU family, while the
 * start-writing label opens the editor. The returned URL is streamed into a temporary file in the
 * app's private lib directory on a single-thread executor. Progress, failure and completion are
 * posted back to the main thread through mainHandler. On completion the file size is checked
 * against the reported length, the file is renamed to its final library name, a bus route is
 * posted and the host activity is finished.
 */
package com.obrovan.wireless.editor.v19below;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sybevik.jianshu.common.base.fragment.BaseJianShuFragment;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.common.widget.dialogs.InputDialog;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.apiservices.JianshuApiService;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.dns.HttpDnsUpdated;
import com.sybevik.jianshu.core.http.models.editor.EditorV14Info;
import com.sybevik.jianshu.jseditor.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.util.LogUtil;
import jianshu.foundation.util.NetworkUtil;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

// 旧版编辑器入口：按 CPU 架构下载 xwalk 内核 so，完成后启动编辑器
public class OldEditorEnterFragment extends BaseJianShuFragment {
    private TextView downloadButton;
    private Activity hostActivity;
    /**
     * Set only after the library is renamed into place and cleared on every resume; the click
     * handler opens the editor only while it is false.
     */
    public boolean editorReady = false;
    /**
     * One thread, so response callbacks run one at a time off the main thread; it also serves as
     * Retrofit's callback executor and is shut down in onDestroy.
     */
    private ExecutorService downloadExecutor = Executors.newFixedThreadPool(1);
    /**
     * Bound to the looper of the thread that constructs the fragment, which here is the activity's
     * onCreate path, and every UI update is posted to it.
     */
    private Handler mainHandler = new Handler();
    /**
     * Last whole percentage shown; reset to 0 for each download so the displayed value only moves
     * forward.
     */
    private int downloadProgress = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_default_editor;
    }

    @Override
    protected void initView(View rootView) {
        downloadButton = (TextView) rootView.findViewById(R.id.tv_download);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The visible text is compared with string resources to choose the action; while
                // downloading it matches neither, so taps do nothing.
                if (downloadButton.getText().toString().equals(getString(R.string.download_editor))) {
                    checkNetworkAndDownload();
                } else if (downloadButton.getText().toString().equals(getString(R.string.kai_shi_chuang_zuo))) {
                    if (!editorReady) {
                        EditorActivity.startEditor(hostActivity);
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    // 下载编辑器lib
    private void checkNetworkAndDownload() {
        // Type 0 asks for confirmation first, type 1 downloads straight away, and any other value
        // besides -1 does nothing.
        int networkType = NetworkUtil.getCachedNetworkType();
        // -1 表示无网络
        if (networkType != -1) {
            switch (networkType) {
                case 0:
                    // 先提示用户确认再下载
                    showDownloadConfirm();
                    break;
                case 1:
                    downloadEditorLib();
                    break;
            }
        } else {
            SafeToast.showShort(getActivity(), getString(R.string.network_not_connected));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept so the editor can be started from the click handler; cleared again in onDetach.
        hostActivity = (Activity) context;
    }

    @Override
    public void onDetach() {
        hostActivity = null;
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        downloadExecutor.shutdown();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resetting here lets the start-writing button open the editor again after the user
        // returns to this screen.
        editorReady = false;
    }

    private OkHttpClient buildHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Host names resolve through HttpDnsUpdated; only the read timeout is set, allowing 10
        // seconds between reads of the streamed body.
        builder.dns(HttpDnsUpdated.INSTANCE);
        builder.readTimeout(10000, TimeUnit.MILLISECONDS);
        return builder.build();
    }

    @Override
    public void onSwitchTheme(ThemeManager.THEME theme, TypedValue typedValue) {
        super.onSwitchTheme(theme, typedValue);

        // The same TypedValue is reused for every attribute, so each resourceId must be read
        // before the next resolveAttribute overwrites it.
        Resources.Theme mTheme = getActivity().getTheme();
        mTheme.resolveAttribute(R.attr.image_writting_bg, typedValue, true);
        ImageView imageView = (ImageView) getViewById(R.id.image);
        imageView.setImageResource(typedValue.resourceId);

        mTheme.resolveAttribute(R.attr.likes_count_bg, typedValue, true);
        downloadButton.setBackgroundResource(typedValue.resourceId);

        mTheme.resolveAttribute(R.attr.common_bg_white_black, typedValue, true);
        View contentView = getViewById(R.id.container);
        contentView.setBackgroundResource(typedValue.resourceId);

        mTheme.resolveAttribute(R.attr.color_978582_71, typedValue, true);
        TextView titleTv = (TextView) getViewById(R.id.tv_title);
        // One resolved colour is applied to both the title and the description.
        titleTv.setTextColor(getResources().getColor(typedValue.resourceId));
        TextView descTv = (TextView) getViewById(R.id.tv_desc);
        descTv.setTextColor(getResources().getColor(typedValue.resourceId));
    }

    private static String getCpuArch() {
        // Only the primary ABI is checked, and arm is tested first: arm64-v8a gives arm, x86_64
        // gives x86, and an empty or other value gives no_cpu.
        String cpuAbi = Build.CPU_ABI;
        if (!TextUtils.isEmpty(cpuAbi)) {
            cpuAbi = cpuAbi.toLowerCase();
            if (cpuAbi.contains("arm")) {
                return "arm";
            } else if (cpuAbi.contains("x86")) {
                return "x86";
            } else {
                return "no_cpu";
            }
        } else {
            return "no_cpu";
        }
    }

    public static OldEditorEnterFragment newInstance() {
        return new OldEditorEnterFragment();
    }

    private void downloadEditorLib() {
        // Progress restarts and the button is disabled, so a second request cannot start while one
        // is running.
        downloadProgress = 0;
        downloadButton.setText(R.string.downloading);
        downloadButton.setEnabled(false);

        ApiManager.getEditorInfo(getCpuArch(), new DefaultHttpCallback<EditorV14Info>() {
            @Override
            public void onSuccess(EditorV14Info editorInfo) {
                // isAdded guards getContext, which returns null once the fragment has left its
                // activity.
                if (editorInfo != null && isAdded()) {
                    File dir = getContext().getDir("lib", Context.MODE_PRIVATE);
                    // The download goes to a .downloading name, so the final library file is
                    // replaced only after a complete download.
                    File tmpSo = new File(dir, "libxwalkcore.so.downloading");
                    //下载So库
                    downloadFile(editorInfo.url, tmpSo);
                } else {
                    if (isAdded()) {
                        SafeToast.showResId(getContext(), R.string.parse_error);
                        downloadButton.setText(R.string.download_editor);
                        downloadButton.setEnabled(true);
                    }
                }
            }

            @Override
            public void onFailure(int status, String errorMsg) {
                super.onFailure(status, errorMsg);
                // Restores the download label so the user can retry.
                downloadButton.setText(R.string.download_editor);
                downloadButton.setEnabled(true);
                SafeToast.showResId(getActivity(), R.string.request_so_download_url_fail);
            }
        });
    }

    private void showDownloadConfirm() {
        InputDialog inputDialog = new InputDialog(getActivity(), 3);
        inputDialog.setTitleText(getString(R.string.reminder));
        inputDialog.setHintText(getString(R.string.download_apk_reminder));
        inputDialog.setNegativeText(getString(R.string.qu_xiao));
        inputDialog.setPositiveText(getString(R.string.que_ding));
        inputDialog.setPositiveListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Confirming follows the same path as an immediate download.
                downloadEditorLib();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        inputDialog.show();
    }

    private void downloadFile(String url, final File file) {
        // Any leftover partial file from an earlier attempt is deleted first.
        if (file.exists()) {
            file.delete();
        }

        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl("https://downloads.jianshu.io/");
        builder.client(buildHttpClient());
        // Callbacks are delivered on downloadExecutor instead of the main thread, so the blocking
        // body read below does not run on the UI thread.
        builder.callbackExecutor(downloadExecutor);

        JianshuApiService jianshuApiService = builder.build().create(JianshuApiService.class);
        jianshuApiService.streamFileFromUrl(url).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull final Call<ResponseBody> call, @NonNull final Response<ResponseBody> response) {
                if (LogUtil.isEnabled()) {
                    String message = "onResponse " + Thread.currentThread().getName();
                }
                BufferedInputStream is = null;
                BufferedOutputStream os = null;
                try {

                    ResponseBody body = response.body();

                    os = new BufferedOutputStream(new FileOutputStream(file));
                    is = new BufferedInputStream(body.byteStream());
                    byte[] buf = new byte[8192];
                    int len = 0;
                    // contentLength is -1 when the server sends no length; updateProgress then
                    // shows nothing, and the size check on completion always passes because no
                    // file length is below -1.
                    int total = (int) body.contentLength();
                    int count = 0;

                    // Copies in 8 KB chunks and reports the running byte count after each write.
                    while ((len = is.read(buf)) != -1) {
                        os.write(buf, 0, len);
                        count += len;
                        updateProgress(count, total);
                    }

                    os.flush();
                    // Streams are closed before the completion check so the file length reflects
                    // every flushed byte; the finally block closes them again and ignores errors.
                    is.close();
                    os.close();
                    onDownloadFinished(file, total);
                } catch (Exception e) {
                    // Any I/O error, including one partway through, leaves the partial temp file
                    // in place and restores the download button.
                    e.printStackTrace();
                    showDownloadFailed();
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (Exception e1) {
                        }
                    }

                    if (os != null) {
                        try {
                            os.close();
                        } catch (Exception e1) {
                        }
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                showDownloadFailed();
            }
        });
    }

    private void showDownloadFailed() {
        // Called from the download thread, so UI changes are posted to the main thread and skipped
        // if the fragment is no longer added.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    SafeToast.showResId(getContext(), R.string.xia_zai_shi_bai);
                    downloadButton.setText(R.string.download_editor);
                    downloadButton.setEnabled(true);
                }
            }
        });
    }

    private void updateProgress(int downloadedBytes, int total) {
        // Without a positive total no percentage can be computed.
        if (total <= 0) {
            return;
        }
        // With total 100000, 8192 bytes gives 8 and 16384 gives 16; a chunk that leaves the
        // rounded value unchanged is skipped, but reaching the total always posts.
        int progress = (int) Math.round(downloadedBytes * 100.0 / total);
        if (downloadedBytes < total && progress <= downloadProgress) {
            return;
        }
        downloadProgress = progress;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Reads the field when it runs, so it may show a newer value than the one that
                // triggered the post.
                downloadButton.setText("正在下载 " + downloadProgress + "%");
            }
        });
    }

    private void onDownloadFinished(final File file, final int total) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
                downloadButton.setEnabled(true);

                // A file shorter than the reported length counts as failed: with total 500000 and
                // 499000 bytes written, the download label comes back.
                if (file.length() < total) {
                    SafeToast.showResId(getContext(), R.string.xia_zai_shi_bai);
                    downloadButton.setText(R.string.download_editor);
                    return;
                }
                downloadButton.setText(R.string.kai_shi_chuang_zuo);
                File dir = getContext().getDir("lib", Context.MODE_PRIVATE);
                File rawName = new File(dir, "libxwalkcore.so");
                // Renaming within the same directory makes the library appear under its final name
                // only when complete; on failure the temp file stays and only a toast is shown.
                if (!file.renameTo(rawName)) {
                    //TODO 重命名失败，是否会出现白屏问题？
                    SafeToast.showShort(getContext(), getContext().getString(R.string.rename_sofile_failed));
                } else if (isAdded()) {
                    editorReady = true;
                    // Posts the launch route through BusinessBus, then finishes the host activity
                    // if it is still active so the entry screen does not stay behind the editor.
                    BusinessBus.post(getActivity(), "editor/launch_for_result_below_v19");
                    if (isActive()) {
                        getActivity().finish();
                    }
                }
            }
        });
    }
}
