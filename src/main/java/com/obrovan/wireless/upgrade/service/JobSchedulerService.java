/*
 * Defers the APK download to a JobScheduler job that waits for any network connection.
 * startDownload starts this service with the arguments as extras, and onStartCommand copies them
 * into fields and schedules job 2001 carrying the same values. When the system runs the job,
 * onStartJob posts message 1001 to a handler on the main thread. The handler fills the fields from
 * the job extras if no intent was received, then starts the shared ApkDownloader from a new
 * thread. When the download ends, finishJob stops the service and cancels the job; onStopJob and
 * onDestroy also mark the update ready.
 */
package com.obrovan.wireless.upgrade.service;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;

import androidx.annotation.RequiresApi;

import com.obrovan.wireless.AppUpdateManager;

import jianshu.foundation.util.LogUtil;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class JobSchedulerService extends JobService implements DownloadStarter {
    private ApkDownloader downloader = new ApkDownloader();
    /**
     * These fields are shared between onStartCommand, the handler and the download thread, and the
     * latest onStartCommand overwrites them.
     */
    private String url, filePath, sha256;
    private boolean silent;
    private Intent intent;
    private JobScheduler scheduler;

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppUpdateManager.setUpdateReady(true);
        LogUtil.logInfo("ALEX", "JobSchedulerService onDestroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.logInfo("ALEX", "JobSchedulerService onStartCommand");
        if (intent != null) {
            this.intent = intent;
            url = intent.getStringExtra("KEY_URL");
            filePath = intent.getStringExtra("KEY_FILEPATH");
            sha256 = intent.getStringExtra("KEY_SHA256");
            // A missing silent extra defaults to false here, unlike DownloadApkService, which
            // defaults to true.
            silent = intent.getBooleanExtra("KEY_IS_SILENTLY", false);

            if (scheduler == null) {
                scheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
            }

            PersistableBundle extras = new PersistableBundle();
            extras.putString("KEY_URL", url);
            extras.putString("KEY_FILEPATH", filePath);
            extras.putString("KEY_SHA256", sha256);
            // Stored as 1 or 0 because PersistableBundle.putBoolean needs API 22, above this
            // class's required API 21.
            extras.putInt("KEY_IS_SILENTLY", silent ? 1 : 0);
            // The job id is fixed, so scheduling again replaces a pending job instead of adding a
            // second one; finishJob cancels by the same id.
            JobInfo jobInfo = new JobInfo.Builder(2001, new ComponentName(getPackageName(), JobSchedulerService.class.getName()))
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setExtras(extras)
                    .build();
            scheduler.schedule(jobInfo);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        LogUtil.logInfo("ALEX", "JobSchedulerService onStartJob");
        if (handler != null) {
            handler.sendMessage(Message.obtain(handler, 1001, params));
            // Returning true tells the system the work goes on after this method returns.
            return true;
        }
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        LogUtil.logInfo("ALEX", "JobSchedulerService onStopJob");
        if (handler != null) {
            // Drops a 1001 message still waiting in the queue; a download already started on its
            // thread is not touched here. Returning false asks the system not to reschedule the
            // job.
            handler.removeMessages(1001);
        }
        AppUpdateManager.setUpdateReady(true);
        return false;
    }

    // 收到任务消息后在子线程中开始下载
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // 1001 is the only message posted, by onStartJob; the JobParameters in obj supply the
            // download data when onStartCommand did not run in this instance.
            if (msg.what == 1001) {
                if (intent == null && msg.obj instanceof JobParameters) {
                    PersistableBundle extras = ((JobParameters) msg.obj).getExtras();
                    url = extras.getString("KEY_URL");
                    filePath = extras.getString("KEY_FILEPATH");
                    sha256 = extras.getString("KEY_SHA256");
                    // Read back with a default of 0, so a missing value means not silent.
                    silent = extras.getInt("KEY_IS_SILENTLY", 0) == 1;
                    // The rebuilt intent fills the intent field, which ApkDownloader uses as the
                    // retry notification's target, and it makes later messages skip this restore.
                    Intent restored = new Intent(JobSchedulerService.this, JobSchedulerService.class);
                    restored.putExtra("KEY_URL", url);
                    restored.putExtra("KEY_SHA256", sha256);
                    restored.putExtra("KEY_FILEPATH", filePath);
                    restored.putExtra("KEY_IS_SILENTLY", silent);
                    intent = restored;
                }
                // start only enqueues the request, so this thread ends quickly; onWorkAfter later
                // arrives on the downloader's executor thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Uses the fields saved by the latest onStartCommand or restored from the job extras.
                        ApkDownloader.DownloadParams params = new ApkDownloader.DownloadParams(intent, filePath, sha256, url, silent);
                        // Replaces any listener left from an earlier run of the shared downloader.
                        downloader.setListener(new DownloadWorkListener() {
                            @Override
                            public void onWorkBefore() {
                                LogUtil.logInfo("ALEX", "JobSchedulerService onWorkBefore");
                            }

                            @Override
                            public void onWorkAfter() {
                                // Runs after success and failure alike.
                                finishJob();
                            }
                        });
                        downloader.init(JobSchedulerService.this, params);
                        downloader.start();
                    }
                }).start();
                return true;
            }
            return false;
        }
    });

    @Override
    public void startDownload(Context context, String url, String filePath, String sha256, boolean silent) {
        Intent intent = new Intent(context, JobSchedulerService.class);
        intent.putExtra("KEY_URL", url);
        intent.putExtra("KEY_SHA256", sha256);
        intent.putExtra("KEY_FILEPATH", filePath);
        intent.putExtra("KEY_IS_SILENTLY", silent);
        context.startService(intent);
    }

    private void finishJob() {
        // Stops the service and cancels job 2001 so the job does not run again; both steps run on
        // the finished download's executor thread.
        stopSelf();
        if (scheduler != null) {
            scheduler.cancel(2001);
        }
        LogUtil.logInfo("ALEX", "JobSchedulerService jobFinished");
    }
}
