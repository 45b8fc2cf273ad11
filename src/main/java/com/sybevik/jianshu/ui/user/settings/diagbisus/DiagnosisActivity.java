/*
 * Runs a network diagnosis screen as a chain of stages that a button press starts. First a curl
 * header request goes to one API host, then hostList is built and every host in it is pinged ten
 * times, and finally a traceroute of the same hosts is offered. Every output line is added to the
 * RecyclerView through pingAdapter. Curl, host and ping lines also go into resultBuilder and
 * traceroute results into advancedBuilder, and the copy and share actions combine these with the
 * device report from refreshPhoneInfo. Views revealed at the end of each stage lead the user to
 * the next one, while updateProgress estimates progress from a shared counter.
 */
package com.sybevik.jianshu.ui.user.settings.diagbisus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.core.http.models.CommonUser;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.ui.sharecontent.ShareDiagnosisContentImp;
import com.sybevik.jianshu.common.AppContext;
import com.obrovan.haruki.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import haruki.jianshu.com.jsshare.share.ShareController;
import haruki.jianshu.com.jsshare.share.ShareDialog;
import haruki.jianshu.com.jsshare.share.ShareItem;
import haruki.jianshu.com.jsshare.share.ShareItemFactory;
import haruki.jianshu.com.jsshare.wechat.shareinstance.WechatAuthHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.observers.DefaultObserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import jianshu.foundation.debug.BuildTypeChecker;
import jianshu.foundation.event.RxSchedulers;
import jianshu.foundation.util.AppMetaData;
import jianshu.foundation.util.ChannelUtil;
import jianshu.foundation.util.DeviceIdUtil;
import jianshu.foundation.util.DeviceRomUtil;
import jianshu.foundation.util.LogUtil;
import jianshu.foundation.util.ScreenUtils;

public class DiagnosisActivity extends BaseJianShuActivity implements Toolbar.OnMenuItemClickListener, View.OnClickListener {

    /**
     * Holds the device report; its text is the first part of the menu copy and the front-part
     * copy.
     */
    private TextView phoneInfoView;
    private RecyclerView resultList;
    private PingAdapter pingAdapter;
    private Button pingButton;
    private Button copyWechatButton;
    private Button copyAdvancedButton;
    /**
     * Collects curl, host and ping output for the copy actions; it is created in initViews, so it
     * stays null until onCreate has run.
     */
    private StringBuilder resultBuilder;
    /**
     * Holds only traceroute output with its host headers, and the advanced copy button copies it
     * on its own.
     */
    private StringBuilder advancedBuilder;
    private TextView completeText;
    private TextView diagnosingText;
    private TextView showResultText;
    private TextView tracerouteText;
    private ProgressBar progressBar;

    /**
     * Assigned by saveScreenshot and handed back to the share dialog by the image provider in
     * showShareDialog.
     */
    private File screenshotFile;

    /**
     * Counts hosts whose traceroute has reported; the run counts as finished when it equals
     * hostList.size().
     */
    private int traceCount = 0;
    /**
     * Counts updateProgress calls over the ping stage and the traceroute finish; it feeds the
     * estimated percentage.
     */
    private int progressCount = 0;

    /**
     * Appended to hostList after the custom hosts in resolveHosts; s0.inkpadapi.example is also a
     * custom host, so it appears twice and is pinged and traced twice.
     */
    private String[] defaultHosts = new String[]{"www.inkpad.example", "s0.inkpadapi.example", "s6.inkpadapi.example", "api.inkpadio.example", "upload.inkpadio.example", "upload-images.inkpadio.example", "downloads.inkpadio.example", "cdn2.inkpadio.example"};
    /**
     * Filled by resolveHosts, then read by pingHosts and startTraceRoute; with the two custom and
     * eight default entries it holds ten hosts.
     */
    private List<String> hostList = new ArrayList<>();

    // 返回 "-debug"、"-beta" 或空字符串
    private String getBuildSuffix() {
        if (BuildTypeChecker.isDebug()) {
            return "-debug";
        } else if (BuildTypeChecker.isBeta()) {
            return "-beta";
        } else {
            return "";
        }
    }

    /**
     * First stage: runs curl -I against the ping endpoint in a shell process and emits a header
     * line plus each output line. Because onComplete sits in finally, an IOException still ends
     * the stream normally, so resolveHosts runs even when curl could not be started.
     */
    private void startPing() {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                e.onNext("\n\n" + "===== curl -I " + "https://s0.inkpadapi.example" + "/ping =====" + "\n");
                try {
                    Process process = Runtime.getRuntime().exec("curl -I " + "https://s0.inkpadapi.example" + "/ping");
                    InputStream inputStream = process.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                    String content;
                    while ((content = reader.readLine()) != null) {
                        LogUtil.logVerbose("ping_cate_content", "____" + content);
                        e.onNext(content);
                    }
                    inputStream.close();
                    reader.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                } finally {
                    e.onComplete();
                }
            }
        }).compose(RxSchedulers.<String>applySchedulers()).subscribe(new DefaultObserver<String>() {
            @Override
            public void onNext(String value) {
                pingAdapter.addItem(value);
                // Each line is followed by a newline in resultBuilder so the copied text keeps the
                // process output line by line.
                resultBuilder.append(value);
                resultBuilder.append("\n");
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
                // The next stage starts only after all curl output has arrived.
                resolveHosts();
            }
        });

    }

    /**
     * Last stage: starts one Traceroute per host in hostList without waiting for the others,
     * passing 10 as the second argument, and shows the bar reset to zero. Results can arrive in
     * any order. Making the text non-clickable keeps a second run from being started from it.
     */
    private void startTraceRoute() {
        SafeToast.showShort(DiagnosisActivity.this, getString(R.string.diagosis_reminder));
        progressBar.setVisibility(View.VISIBLE);
        tracerouteText.setClickable(false);
        // Posting to the bar applies the reset through the view's message queue, which runs on the
        // UI thread.
        progressBar.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(0);
            }
        });
        for (String host : hostList) {
            new Traceroute(this).start(host, 10, new Traceroute.TracerouteListener() {
                @Override
                public void onResult(String traceroute) {
                    // The host header and the result are added as two separate list items.
                    pingAdapter.addItem("\n\n===== TraceRoute : url " + " " + host + " =====");
                    pingAdapter.addItem(traceroute);
                    advancedBuilder.append("\n");
                    advancedBuilder.append("\n");
                    advancedBuilder.append("=====TraceRoute url : ");
                    advancedBuilder.append(" ");
                    advancedBuilder.append(host);
                    advancedBuilder.append(" =====");
                    advancedBuilder.append(traceroute);

                    traceCount++;
                    // Completion is declared once every host in hostList has returned a
                    // traceroute result.
                    if (traceCount == hostList.size()) {
                        SafeToast.showShort(DiagnosisActivity.this, getString(R.string.diagnosis_complete));
                        // Passing true pins the bar at 100 whatever the counted estimate is.
                        updateProgress(true);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                        List<String> itemList = new ArrayList<>();
                        pingAdapter.addItems(itemList);
                    }

                }

                @Override
                public void onProgress(final int progress) {
                    // Every running Traceroute reports its own progress, so with several hosts the
                    // bar shows whichever value was posted last.
                    progressBar.post(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setProgress(progress);
                        }
                    });
                }
            });
        }
    }


    private String getSdkVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    /**
     * Time stamp for the device report, formatted with the default locale and time zone.
     */
    private String getCurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /**
     * Binds views, sets the toolbar as action bar, routes all clickable views to onClick and
     * creates the adapter and both builders. It must run before refreshPhoneInfo and before any
     * click, since both use these fields.
     */
    private void initViews() {
        phoneInfoView = (TextView) findViewById(R.id.tv_phone_info);
        Toolbar toolbar = (Toolbar) findViewById(com.sybevik.jianshu.R.id.toolbar);
        LinearLayout llRoot = (LinearLayout) findViewById(com.sybevik.jianshu.R.id.ll_root);

        pingButton = (Button) findViewById(R.id.btn_test_ping);
        copyWechatButton = (Button) findViewById(R.id.btn_copy_to_wechat);
        copyAdvancedButton = (Button) findViewById(R.id.btn_copy_advanced);
        resultList = (RecyclerView) findViewById(R.id.rl);
        progressBar = (ProgressBar) findViewById(com.sybevik.jianshu.R.id.progressBar);
        completeText = (TextView) findViewById(R.id.tv_diagnosis_complete);
        diagnosingText = (TextView) findViewById(R.id.tv_diagnosising);
        showResultText = (TextView) findViewById(R.id.tv_show_result);
        tracerouteText = (TextView) findViewById(R.id.tv_traceroute);


        progressBar.setIndeterminate(false);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(0);
            }
        });
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.diagnostic_application);
        }

        toolbar.setOnMenuItemClickListener(this);
        pingButton.setOnClickListener(this);
        completeText.setOnClickListener(this);
        diagnosingText.setOnClickListener(this);
        showResultText.setOnClickListener(this);
        copyWechatButton.setOnClickListener(this);
        copyAdvancedButton.setOnClickListener(this);
        tracerouteText.setOnClickListener(this);
        pingAdapter = new PingAdapter();
        resultList.setLayoutManager(new LinearLayoutManager(DiagnosisActivity.this));
        resultList.setAdapter(pingAdapter);
        // With nested scrolling off, the list is scrolled by its parent rather than on its own.
        resultList.setNestedScrollingEnabled(false);
        resultBuilder = new StringBuilder();
        advancedBuilder = new StringBuilder();
    }

    /**
     * Second stage: adds the two custom hosts to hostList, then replays them so each is shown and
     * written to resultBuilder. A host without inkpad in its name would be stripped of slashes and
     * added once more; both given hosts contain it, so nothing more is added here. On completion
     * the default hosts are appended and pingHosts starts on the full list.
     */
    private void resolveHosts() {
        String[] customHosts = new String[]{"s0.inkpadapi.example", "api.inkpadio.example"};
        List<String> customHostList = Arrays.asList(customHosts);
        hostList.addAll(customHostList);
        Observable.fromArray(customHosts).compose(RxSchedulers.<String>applySchedulers()).subscribe(new DefaultObserver<String>() {

            @Override
            public void onError(Throwable e) {
                LogUtil.logVerbose("onError", "_____" + e.fillInStackTrace());
            }

            @Override
            public void onComplete() {
                hostList.addAll(Arrays.asList(defaultHosts));
                pingHosts(hostList);
            }

            @Override
            public void onNext(String host) {
                pingAdapter.addItem(host);
                resultBuilder.append(host);
                if (!host.contains("inkpad")) {
                    // 去掉主机名中的 /
                    String last = "/";
                    host = host.replace(last, "");
                    hostList.add(host);
                }

            }
        });
    }

    /**
     * Opens the popup under the toolbar's more item. Share captures the current screen as a bitmap
     * for the share dialog; copy puts the device report and resultBuilder on the clipboard without
     * opening another app.
     */
    private void showMenu() {
        DiagnosisMenuPopup menu = new DiagnosisMenuPopup(this);
        menu.showAtAnchor(com.sybevik.jianshu.R.id.menu_more);
        menu.setListener(new DiagnosisMenuPopup.DiagnosisMenuListener() {
            @Override
            public void onShare() {
                Bitmap bitmap = DeviceUiUtils.captureScreenshot(DiagnosisActivity.this);
                showShareDialog(bitmap);
            }

            @Override
            public void onCopy() {
                String copy = phoneInfoView.getText().toString() + resultBuilder.toString();
                DeviceUiUtils.copyToClipboard(copy, DiagnosisActivity.this);
                SafeToast.showShort(DiagnosisActivity.this, getString(R.string.has_copy));
            }
        });
    }

    /**
     * Third stage: hides the start button and merges the ping streams of all hosts with flatMap,
     * so lines from different hosts may interleave. Every line adds one step to the progress
     * estimate. Once all inner streams have completed, onComplete pins the bar at 100, shows the
     * copy and traceroute controls and hides the in-progress text.
     */
    @SuppressLint("CheckResult")
    private void pingHosts(List<String> hosts) {
        pingButton.setVisibility(View.GONE);

        // Each host's ping output joins one stream. Lines get a trailing newline here, as in
        // startPing.
        Observable.fromIterable(hosts).flatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(String host) throws Exception {
                return createPingObservable(host);
            }
        }).compose(RxSchedulers.<String>applySchedulers()).subscribe(new DefaultObserver<String>() {

            @Override
            public void onNext(String content) {
                LogUtil.logVerbose("onNext", "____" + content);
                resultBuilder.append(content);
                resultBuilder.append("\n");
                pingAdapter.addItem(content);
                updateProgress(false);
            }

            @Override
            public void onError(Throwable e) {
                LogUtil.logVerbose("onError", "____" + e.fillInStackTrace());
                // An error ends the merged stream, so in that case the completion views set in
                // onComplete are not shown.
                updateProgress(false);
                e.printStackTrace();
            }

            @Override
            public void onComplete() {
                LogUtil.logVerbose("onComplete", "_____");
                updateProgress(true);
                pingAdapter.addItem("\n");
                List<String> itemList = new ArrayList<>();
                pingAdapter.addItems(itemList);
                copyWechatButton.setVisibility(View.VISIBLE);
                diagnosingText.setVisibility(View.GONE);
                completeText.setVisibility(View.VISIBLE);
                tracerouteText.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Builds the device report from the phone_all_info string resource. The arguments are
     * positional, so their order must match the placeholders in that resource. A missing user
     * gives an empty nickname. getIpAddress gets a callback that calls this method again, so the
     * whole report is rebuilt and reset each time that callback fires.
     */
    private void refreshPhoneInfo() {
        CommonUser user = UserSessionManager.getInstance().getCurrentUser();
        String romName = DeviceRomUtil.getRomName();
        String deviceInfo = getString(R.string.phone_all_info,
                Build.BRAND, Build.MODEL, getSdkVersion(), romName, DeviceIdUtil.getDeviceId2(),
                ScreenUtils.getNetworkType(), String.valueOf(ScreenUtils.getScreenWidth()),
                String.valueOf(ScreenUtils.getScreenHeight()),
                DeviceUiUtils.getAvailableMemory(this), getCurrentTime(),
                user == null ? "" : user.nickname,
                String.valueOf(UserSessionManager.getInstance().getCurrentUserId()),
                ScreenUtils.getVersionName() + getBuildSuffix(),
                ScreenUtils.getCarrierName(this),
                ScreenUtils.getPlaceholder(),
                ScreenUtils.getDnsServer(), DeviceIdUtil.getDeviceId2(),
                String.valueOf(DeviceUiUtils.getVersionCode(DiagnosisActivity.this)),
                AppMetaData.getMetaData("TINKER_ID"),
                AppMetaData.getMetaData("NEW_TINKER_ID"),
                AppMetaData.getMetaData("JIANSHU_BUILD_TIMESTAMP"),
                ScreenUtils.getIpAddress(new ScreenUtils.Callback() {
                    @Override
                    public void onResult() {
                        refreshPhoneInfo();
                    }
                }),
                ScreenUtils.getUserAgent(),
                ChannelUtil.getChannel());
        phoneInfoView.setText(deviceInfo);
    }


    /**
     * Takes an Activity, so the plain startActivity call needs no new-task flag.
     */
    public static void start(Activity context) {
        Intent intent = new Intent(context, DiagnosisActivity.class);
        context.startActivity(intent);
    }


    /**
     * The ping button starts the whole chain. The result text toggles the list's visibility and
     * its own label, and the traceroute text starts the last stage and reveals the advanced copy
     * button. The tracking call runs after every branch, including ids that match no case.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_test_ping:
                diagnosingText.setVisibility(View.VISIBLE);
                showResultText.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                startPing();
                break;
            case R.id.tv_show_result:
                if (resultList.getVisibility() == View.VISIBLE) {
                    showResultText.setText(R.string.show_diagnosis_network_result);
                    resultList.setVisibility(View.GONE);
                } else {
                    showResultText.setText(R.string.hide_diagnosis_network_result);
                    resultList.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btn_copy_to_wechat:
                // This front-part copy holds the device report followed by curl, host and ping
                // output; traceroute output is copied separately.
                String copy = phoneInfoView.getText().toString() + resultBuilder.toString();
                copyToWechat(copy);
                break;
            case R.id.btn_copy_advanced:
                copyToWechat(advancedBuilder.toString());
                break;
            case R.id.tv_traceroute:
                startTraceRoute();
                copyWechatButton.setText(getString(R.string.copy_front_part_to_wechat));
                copyWechatButton.setTextSize(12);
                copyAdvancedButton.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up the views.
        setContentView(R.layout.activity_diagosis);

        initViews();
        refreshPhoneInfo();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(com.sybevik.jianshu.R.menu.toolbar_menu, menu);
        return true;
    }

    /**
     * Returns false, so the click is not reported as consumed.
     */
    @Override
    @SensorsDataInstrumented
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == com.sybevik.jianshu.R.id.menu_more) {
            showMenu();
        }
        SensorsDataAutoTrackHelper.trackMenuItem(item);
        return false;
    }

    /**
     * The text is copied and the toast shown first, so copying happens even when the check below
     * fails. Only when the check reports the app installed is its launcher activity started in a
     * new task.
     */
    private void copyToWechat(String copy) {
        SafeToast.showShort(DiagnosisActivity.this, getString(R.string.has_copy));
        DeviceUiUtils.copyToClipboard(copy, DiagnosisActivity.this);
        boolean result = new WechatAuthHelper().checkWechatInstalled(this,
                new WechatAuthHelper().createApi(AppContext.getContext(), false), null);
        if (result) {
            Intent intent = new Intent();
            ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(comp);
            startActivity(intent);
        }
    }


    /**
     * Emits a header line, then each line printed by ping -c 10 for the host; reading ends when
     * the process closes its output.
     */
    @SuppressLint("CheckResult")
    private Observable<String> createPingObservable(final String host) {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) {
                try {
                    e.onNext("\n\n" + "===== ping : " + host + "=====");
                    Process process = Runtime.getRuntime().exec("ping -c 10 " + host);
                    InputStream inputStream = process.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                    String content;
                    while ((content = reader.readLine()) != null) {
                        LogUtil.logVerbose("ping_create_content", "____" + content);
                        e.onNext(content);
                    }
                    inputStream.close();
                    reader.close();
                } catch (IOException ex) {
                    // The error is reported as an output line, so the merged stream in pingHosts
                    // still completes through the onComplete in finally.
                    e.onNext(String.valueOf(ex));
                    ex.printStackTrace();
                } finally {
                    e.onComplete();
                }
            }
        });
    }

    /**
     * The screenshot is taken when the menu item is tapped, but it is written to a file only if
     * the dialog calls createImage.
     */
    private void showShareDialog(final Bitmap bitmap) {
        List<ShareItem> shareItems = ShareItemFactory.getAllItemsB();
        ShareDiagnosisContentImp dianosisContent = new ShareDiagnosisContentImp();
        ShareDialog shareDialog = ShareDialog.newInstance();
        shareDialog.setItems(shareItems);
        shareDialog.setCallback(dianosisContent);
        shareDialog.setShareListener(this, new ShareController.ImageProvider() {
            @Override
            public File createImage() {
                saveScreenshot(bitmap);
                return screenshotFile;
            }
        });
        shareDialog.show(this);

    }


    /**
     * Writes the bitmap as PNG at quality 100 to screenshot.png at the root of external storage,
     * replacing any earlier file. screenshotFile is assigned before the write, so the path is
     * still returned when writing fails and the error is only logged.
     */
    private void saveScreenshot(final Bitmap bitmap) {
        screenshotFile = new File(Environment.getExternalStorageDirectory()
                + "/screenshot.png");
        try {
            FileOutputStream outputStream = new FileOutputStream(screenshotFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
        } catch (FileNotFoundException e) {
            Log.e(TAG, e.getMessage(), e);
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    // 按收到的输出条数估算进度，isFinish 为 true 时直接置为 100
    private void updateProgress(final boolean isFinish) {
        // The count rises on every call, even a finishing one. The estimate is count / 165 * 100,
        // cut off by the int cast: 33 calls give 20, 165 calls give 100, and later calls give
        // values above 100.
        progressCount += 1;
        final double progress = ((double) progressCount / 165) * 100;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinish) {
                    progressBar.setProgress(100);
                } else {
                    progressBar.setProgress((int) progress);
                }
            }
        });

    }
}
