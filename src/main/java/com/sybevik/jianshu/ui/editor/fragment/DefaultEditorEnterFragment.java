/*
 * Lets the user download a native editor library for the device's CPU family and then open the
 * editor. A click on the single button is dispatched by the button's current text. The download
 * path checks network state, may ask for confirmation in a dialog, asks the comment API for a
 * download URL, and then streams the file through Retrofit on a one-thread executor. Progress,
 * failure and completion are posted back through a Handler to update the button. On completion the
 * temporary file is size-checked, renamed inside the app's private lib directory, and the editor
 * route is opened.
 */
package com.sybevik.jianshu.ui.editor.fragment;

import a.ae;
import a.y;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sybevik.jianshu.common.base.dialog.ConfirmDialog;
import com.sybevik.jianshu.common.base.fragment.BaseJianShuFragment;
import com.sybevik.jianshu.common.util.ToastUtils;
import com.sybevik.jianshu.core.http.CommentApi;
import com.sybevik.jianshu.core.http.DownloadApi;
import com.sybevik.jianshu.core.http.callback.SimpleCallback;
import com.sybevik.jianshu.core.http.interceptor.LoggingInterceptor;
import com.sybevik.jianshu.core.http.models.editor.EditorV14Info;
import com.sybevik.jianshu.jseditor.R;
import com.sybevik.jianshu.ui.editor.EditorActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import jianshu.foundation.router.Router;
import jianshu.foundation.util.Logger;
import jianshu.foundation.util.Preferences;
import jianshu.foundation.util.Theme;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class DefaultEditorEnterFragment extends BaseJianShuFragment {

    private TextView downloadButton;
    private Activity activity;
    /**
     * Single worker on which Retrofit runs the download callbacks, so the blocking stream copy in
     * onResponse runs off the main thread; it is shut down in onDestroy.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(1);
    /**
     * Created when the fragment is constructed, so it posts to that thread's looper; every button
     * and toast update from the download path goes through it.
     */
    private Handler handler = new Handler();
    /**
     * Last percentage shown on the button; it is reset per download so updateProgress posts only
     * when the rounded value rises.
     */
    private int lastPercent = 0;

    //true: 已经下载SO并重命名成功，并启动编辑器。
    public boolean editorReady = false;

    public static DefaultEditorEnterFragment newInstance() {
        DefaultEditorEnterFragment fragment = new DefaultEditorEnterFragment();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity)context;
    }

    @Override
    public void onDetach() {
        activity = null;
        super.onDetach();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_default_editor;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared each time the fragment resumes, so after returning from an editor opened by
        // onDownloadComplete the start label can launch the editor again.
        editorReady = false;
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    protected void initViews(View rootView) {

        downloadButton = (TextView) rootView.findViewById(R.id.tv_download);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button text doubles as its state: only the download label and the start
                // label act, and while the text shows download progress neither matches, so a
                // click does nothing.
                if (downloadButton.getText().toString().equals(getString(R.string.download_editor))) {
                    handleDownloadClick();
                } else if (downloadButton.getText().toString().equals(getString(R.string.kai_shi_chuang_zuo))) {
                    if (!editorReady) {
                        // Skipped while editorReady is set, because onDownloadComplete has already
                        // opened the editor route itself; onResume clears the flag.
                        EditorActivity.startNew(activity);
                    }
                }
            }
        });
    }

    private void handleDownloadClick() {
        int state = Preferences.getNetworkState();
        // Only -1, 0 and 1 are handled: -1 shows a no-network toast, 0 asks for confirmation
        // before downloading, and 1 starts at once; any other value leaves the click without
        // effect.
        switch (state) {
            case -1:
                ToastUtils.show(getActivity(), getString(R.string.no_network_connection),
                        Toast.LENGTH_SHORT);
                break;
            case 0:
                showDownloadReminder();
                break;
            case 1:
                startDownload();
                break;
        }
    }

    private void showDownloadReminder() {
        ConfirmDialog dialog = new ConfirmDialog(getActivity(), 3);
        dialog.setTitle(getString(R.string.reminder))//
                .setMessage(getString(R.string.download_apk_reminder))//
                .setNegativeButton(getString(R.string.qu_xiao))//
                .setPositiveButton(getString(R.string.que_ding))//
                .setPositiveClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startDownload();
                    }
                })//
                .show();
    }

    private void startDownload() {
        // The button shows the downloading label and stays disabled until a failure or completion
        // handler enables it again; lastPercent restarts at 0 so the first progress step is
        // posted.
        downloadButton.setText(R.string.downloading);
        lastPercent = 0;
        downloadButton.setEnabled(false);
        final String cpuArch = getCpuArch();

        // The server is asked for the file that matches getCpuArch(), and the url in its reply is
        // downloaded under a temporary name.
        CommentApi.getEditorInfo(cpuArch, new SimpleCallback() {
            @Override
            public void onSuccess(Object object) {
                handleEditorInfo((EditorV14Info)object);
            }

            public void handleEditorInfo(EditorV14Info model) {
                // isAdded() guards getContext(), which has no context once the fragment is
                // detached; a null model while attached is reported as a parse error and the
                // button is reset.
                if (model != null && isAdded()) {
                    File libDir = getContext().getDir("lib", Context.MODE_PRIVATE);
                    // Written under a .downloading suffix so a partial file never carries the
                    // final library name; onDownloadComplete renames it only after the size check.
                    File downloadingSOFile = new File(libDir, "libxwalkcore.so" + ".downloading");
                    downloadFile(model.url, downloadingSOFile);
                } else if (isAdded()) {
                    ToastUtils.show(getContext(), R.string.parse_error, Toast.LENGTH_SHORT);
                    downloadButton.setText(R.string.download_editor);
                    downloadButton.setEnabled(true);
                }
            }

            @Override
            public void onFailure(int statusCode, String message) {
                super.onFailure(statusCode, message);

                // The download label and an enabled button let the user retry after the URL
                // request fails.
                downloadButton.setText(R.string.download_editor);
                downloadButton.setEnabled(true);
                ToastUtils.show(getActivity(),R.string.request_so_download_url_fail, Toast.LENGTH_SHORT);

            }
        });
    }

    private void downloadFile(String url, final File saveFile) {

        // A leftover file from an earlier attempt is removed before writing starts.
        if (saveFile.exists()) {
            saveFile.delete();
        }

        // callbackExecutor(executor) makes onResponse and onFailure run on the single worker
        // thread instead of the main thread.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://downloads.jianshu.io/")
                .client(createHttpClient())
                .callbackExecutor(executor)
                .build();
        DownloadApi service = retrofit.create(DownloadApi.class);
        Call<ae> call = service.download(url);
        call.enqueue(new Callback<ae>() {
            @Override
            public void onResponse(Call<ae> call, Response<ae> response) {
                if (Logger.isDebug()) {
                    Log.d("TestIt", "onResponse " + Thread.currentThread().getName());
                }
                int progress = 0;
                int readed;
                byte[] buffer = new byte[8192];
                BufferedInputStream bis = null;
                BufferedOutputStream bos = null;
                try {
                    ae responseBody = response.body();
                    bos = new BufferedOutputStream(new FileOutputStream(saveFile));
                    bis = new BufferedInputStream(responseBody.d());
                    int fileLength = (int) responseBody.b();
                    // Copies in chunks of up to 8192 bytes, adding each chunk to progress; when
                    // fileLength is not positive, updateProgress shows nothing.
                    while ((readed = bis.read(buffer)) != -1) {
                        bos.write(buffer, 0, readed);
                        progress += readed;
                        updateProgress(progress, fileLength);
                    }
                    // Streams are flushed and closed before the size check, so saveFile.length()
                    // counts every written byte; the finally block closes them again and ignores
                    // any exception from that.
                    bos.flush();
                    bis.close();
                    bos.close();
                    // When fileLength is not positive the bytes read are used as the expected
                    // size: fileLength -1 with 5000 bytes read passes 5000, and a 5000-byte file
                    // then passes the check.
                    onDownloadComplete(saveFile, fileLength > 0 ? fileLength : progress);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception in the copy ends in the same failure path as a network
                    // failure.
                    onDownloadFailed();
                } finally {
                    if (bis != null) {
                        try {
                            bis.close();
                        } catch (Exception ignored) {
                        }
                    }
                    if (bos != null) {
                        try {
                            bos.close();
                        } catch (Exception ignored) {
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ae> call, Throwable t) {
                onDownloadFailed();
            }
        });
    }

    private y createHttpClient() {
        // Client for the download Retrofit instance, carrying the logging interceptor and a 10 *
        // 1000 millisecond setting.
        return new y.a_2()
                .a(new LoggingInterceptor())
                .b(10 * 1000, TimeUnit.MILLISECONDS)
                .b();
    }

    private void updateProgress(int progress, int fileLength) {
        if (fileLength <= 0) {
            return;
        }
        // Rounded to the nearest whole percent: 4096 of 10000 bytes gives round(40.96) = 41, which
        // is posted because 41 > 0; the next chunk at 8192 gives 82.
        int currentPercent = (int) Math.round(progress * 100.0 / fileLength);
        // Posts only when the percent rises or the last byte arrives, which keeps the main-thread
        // queue short for large files.
        if (progress >= fileLength || currentPercent > lastPercent) { //download finish
            lastPercent = currentPercent;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // lastPercent is read when the runnable runs, so the label shows the latest
                    // value rather than the one at posting time.
                    downloadButton.setText("正在下载 "+lastPercent+"%");
                }
            });
        }
    }

    private void onDownloadFailed() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Skipped once the fragment is detached, since getContext() and the string
                // resources need an attached fragment.
                if (isAdded()) {
                    ToastUtils.show(getContext(), R.string.xia_zai_shi_bai, Toast.LENGTH_SHORT);
                    downloadButton.setText(R.string.download_editor);
                    downloadButton.setEnabled(true);
                }
            }
        });
    }

    private void onDownloadComplete(final File saveFile, final int originFileLength) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
                downloadButton.setEnabled(true);
                //1. if downloadSuccess
                if (saveFile.length() < originFileLength) {
                    ToastUtils.show(getContext(), R.string.xia_zai_shi_bai, Toast.LENGTH_SHORT);
                    downloadButton.setText(R.string.download_editor);
                    return;
                }

                // The start label is set before the rename and replaced by the download label
                // again if the rename fails.
                downloadButton.setText(R.string.kai_shi_chuang_zuo);

                //2. 进行so文件重命名
                final String LIB_XWALKCORE = "libxwalkcore.so";
                File libDir = getContext().getDir("lib", Context.MODE_PRIVATE);
                File soFile = new File(libDir, LIB_XWALKCORE);
                //重命名so文件
                if (saveFile.renameTo(soFile)) {
                    if (isAdded()) {
                        editorReady = true;
                        Router.open(getActivity(), "editor/launch_for_result_below_v19");
                    }
                } else {
                    ToastUtils.show(getContext(), "重命名SO失败", -1);
                    downloadButton.setText(R.string.download_editor);
                }
            }
        });
    }

    private static String getCpuArch() {
        String cpuABI = android.os.Build.CPU_ABI;
        String cpuArch = "no_cpu";
        // The ABI is lowercased and matched by substring: armeabi-v7a and arm64-v8a give arm, x86
        // and x86_64 give x86, and an empty or other ABI gives no_cpu, which is sent to the server
        // as is.
        if (!TextUtils.isEmpty(cpuABI)) {
            cpuABI = cpuABI.toLowerCase();
            if (cpuABI.contains("arm")) {
                cpuArch = "arm";
            } else if (cpuABI.contains("x86")) {
                cpuArch = "x86";
            }
        }
        return cpuArch;
    }

    @Override
    public void applyTheme(Theme.ThemeMode themeEnum, TypedValue typedValue) {
        super.applyTheme(themeEnum, typedValue);
        // One TypedValue is reused for every attribute, so each resourceId is read before the next
        // resolveAttribute overwrites it; the title and the description share one colour.
        Resources.Theme theme = getActivity().getTheme();
        theme.resolveAttribute(R.attr.image_writting_bg, typedValue, true);
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(typedValue.resourceId);
        theme.resolveAttribute(R.attr.likes_count_bg, typedValue, true);
        downloadButton.setBackgroundResource(typedValue.resourceId);
        theme.resolveAttribute(R.attr.common_bg_white_black, typedValue, true);
        View container = findViewById(R.id.container);
        container.setBackgroundResource(typedValue.resourceId);
        theme.resolveAttribute(R.attr.color_978582_71, typedValue, true);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setTextColor(getResources().getColor(typedValue.resourceId));
        TextView tvDesc = (TextView) findViewById(R.id.tv_desc);
        tvDesc.setTextColor(getResources().getColor(typedValue.resourceId));
    }
}
