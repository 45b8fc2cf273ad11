/*
 * Holds one process-wide set of thread pools, built with the lazily created singleton and handed
 * out through getters, plus helpers that run work on the IO pool or the Android main thread. Most
 * pools are fixed-size with a 1000-slot queue and silently drop tasks once that queue is full. The
 * IO pool instead grows past its core size when its 256-slot queue fills, and it cancels rejected
 * Futures. Single-thread pools run their tasks one at a time in submission order, so callers can
 * use them to serialize related work.
 */
package com.welvodor.overseas.ad.thread;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPoolUtils {

    private static ThreadPoolUtils instance;
    private static final Object object = new Object();

    /**
     * 实时获取广告线程池的线程数
     */
    private static final int sAdRealTimeFetchThreadNumber = 6;
    /**
     * 新版广告数据缓存线程池的线程数
     */
    private static final int sNewBaseAdCache = 6;
    /**
     * 全局IO线程数参数，IO为大于CPU核数
     */
    private int ioMaxnumber = Runtime.getRuntime().availableProcessors() * 2 + 1;
    /**
     * The IO pool's core size is the smaller of ioMaxnumber and 10. With 4 cores that gives
     * ioMaxnumber 9 and core 9; with 8 cores it gives 17 and 10. Both fields must stay above
     * mIOExecutor, because instance initializers run in textual order and the pool would otherwise
     * see both sizes as 0, which ThreadPoolExecutor rejects.
     */
    private int IO_Runtime = Math.min(ioMaxnumber, 10);
    /** 新版广告数据缓存线程池 **/
    private final Executor mNewBaseAdCacheExecutor = new ThreadPoolExecutor(
            sNewBaseAdCache,
            sNewBaseAdCache,
            60,
            TimeUnit.SECONDS,
            new ArrayBlockingQueue<Runnable>(1000),
            new MyThreadFactory("lwby-new-base-ad-cache"),
            new ThreadPoolExecutor.DiscardPolicy()
    );
    /** 实时获取广告线程池 **/
    private final Executor mAdRealTimeFetchExecutor = new ThreadPoolExecutor(
            sAdRealTimeFetchThreadNumber,
            sAdRealTimeFetchThreadNumber,
            60,
            TimeUnit.SECONDS,
            new ArrayBlockingQueue<Runnable>(1000),
            new MyThreadFactory("lwby-real-fetch-ad-log"),
            new ThreadPoolExecutor.DiscardPolicy()
    );
    /**
     * Uses one worker, so tasks run strictly one after another, and a task offered while 1000 are
     * waiting is dropped without error. The 60 second keep-alive does not retire this core thread.
     */
    private final Executor singleExecutor = new ThreadPoolExecutor(
            1,
            1,
            60,
            TimeUnit.SECONDS,
            new ArrayBlockingQueue<Runnable>(1000),
            new MyThreadFactory("lwby-single-common"),
            new ThreadPoolExecutor.DiscardPolicy()
    );

    private final Executor singleAdCodeExecutor = new ThreadPoolExecutor(
            1,
            1,
            60,
            TimeUnit.SECONDS,
            new ArrayBlockingQueue<Runnable>(1000),
            new MyThreadFactory("lwby-single-ad-fixed"),
            new ThreadPoolExecutor.DiscardPolicy()
    );


    private final Executor singleLocalAdExecutor = new ThreadPoolExecutor(
            1,
            1,
            60,
            TimeUnit.SECONDS,
            new ArrayBlockingQueue<Runnable>(1000),
            new MyThreadFactory("lwby-single-local-ad-fixed"),
            new ThreadPoolExecutor.DiscardPolicy()
    );


    private final Executor singleSensorExecutor = new ThreadPoolExecutor(
            1,
            1,
            60,
            TimeUnit.SECONDS,
            new ArrayBlockingQueue<Runnable>(1000),
            new MyThreadFactory("lwby-single-sensor-fixed"),
            new ThreadPoolExecutor.DiscardPolicy()
    );

    /**
     * A separate single worker, so tasks queued here are ordered only against each other, not
     * against the sensor or ad-code pools.
     */
    private final Executor singleAdExecutor = new ThreadPoolExecutor(
            1,
            1,
            60,
            TimeUnit.SECONDS,
            new ArrayBlockingQueue<Runnable>(1000),
            new MyThreadFactory("lwby-single-sensor-fixed"),
            new ThreadPoolExecutor.DiscardPolicy()
    );

    /**
     * With a core size of 3, a new thread is started for each task until three are running.
     * Further tasks wait in the 1000-slot queue.
     */
    private final Executor threeThreadExecutor = new ThreadPoolExecutor(
            3,
            3,
            60,
            TimeUnit.SECONDS,
            new ArrayBlockingQueue<Runnable>(1000),
            new MyThreadFactory("lwby-thread"),
            new ThreadPoolExecutor.DiscardPolicy()
    );
    private final Executor mMainThread = new MainThreadExecutor();
    /**
     * A new task starts a thread while fewer than IO_Runtime threads run. After that it waits in
     * the 256-slot queue, and only a full queue adds threads up to ioMaxnumber; those extra
     * threads end after 60 idle seconds. With 8 cores that means 10 threads, then 256 queued
     * tasks, then up to 7 more threads before a task is rejected.
     */
    private final ThreadPoolExecutor mIOExecutor = new ThreadPoolExecutor(
            IO_Runtime,
            ioMaxnumber,
            60,
            TimeUnit.SECONDS,
            new ArrayBlockingQueue<Runnable>(256), // 等待队列
            new MyThreadFactory("lwby-io-scheduled-common"), // 创建线程的工厂类
            new ThreadPoolExecutor.DiscardPolicy() {
                // Tasks passed to execute arrive here as plain Runnables and are still dropped
                // silently. Tasks from submit arrive wrapped in a FutureTask and are cancelled, so
                // threads waiting on them are released.
                @Override
                public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
                    if (r instanceof Future) {
                        ((Future<?>) r).cancel(false);
                    }
                }
            }
    );
    private final Executor singleLogExecutor = new ThreadPoolExecutor(
            1,
            1,
            60,
            TimeUnit.SECONDS,
            new ArrayBlockingQueue<Runnable>(1000),
            new MyThreadFactory("lwby-single-common-log"),
            new ThreadPoolExecutor.DiscardPolicy()
    );

    private ThreadPoolUtils() {
    }

    /**
     * 单例模式获取ThreadPoolUtils对象
     *
     * @return ThreadPoolUtils对象
     */
    public static ThreadPoolUtils getInstance() {
        // The unlocked check skips synchronization once the instance exists. The second check
        // inside the lock stops two threads that both saw null from each building their own set of
        // pools.
        if (instance == null) {
            synchronized (object) {
                if (instance == null) {
                    instance = new ThreadPoolUtils();
                }
            }
        }
        return instance;
    }

    /** 获取实时广告加载线程池 **/
    public Executor getAdRealTimeFetchExecuter() {
        return mAdRealTimeFetchExecutor;
    }

    /**
     * Returns the concrete ThreadPoolExecutor, so callers can submit Callables or read the pool's
     * state.
     */
    public ThreadPoolExecutor getIOExecuter() {
        return mIOExecutor;
    }

    /** 获取AdCache新版广告数据缓存线程池 **/
    public Executor getNewBaseAdCacheExecutor() {
        return mNewBaseAdCacheExecutor;
    }

    public Executor getSingleAdCodeExecutor() {
        return singleAdCodeExecutor;
    }

    public Executor getSingleAdExecutor() {
        return singleAdExecutor;
    }

    public Executor getSingleLocalADExecutor() {
        return singleLocalAdExecutor;
    }

    public Executor getSingleSensorExecutor() {
        return singleSensorExecutor;
    }



    public Executor getThreeThreadExecutor() {
        return threeThreadExecutor;
    }

    public Executor mainThread() {
        return mMainThread;
    }

    /**
     * The task shares the IO pool with all other IO work and is lost without notice if the pool
     * rejects it.
     */
    public void runOnThreadPool(Runnable runnable) {
        mIOExecutor.execute(runnable);
    }

    /**
     * Called on the main thread, the runnable finishes before this method returns; called from any
     * other thread, it is posted and runs later.
     */
    public void runOnUIThread(Runnable runnable) {
        mMainThread.execute(runnable);
    }

    /**
     * Always posts to the main looper, even when called from the main thread, but only after an IO
     * thread picks up the wrapper. If the IO pool rejects the wrapper, the runnable never runs.
     */
    public void runOnUIThreadByThreadPool(final Runnable runnable) {
        mIOExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(runnable);
            }
        });
    }

    public Executor singleExecutor() {
        return singleExecutor;
    }

    public Executor singleLogExecutor() {
        return singleLogExecutor;
    }

    /**
     * If the IO pool discards this task, the returned Future is cancelled, so get() throws a
     * CancellationException.
     */
    public <T> Future<T> runOnThreadPool(Callable<T> callable) {
        return mIOExecutor.submit(callable);
    }

    /**
     * Names each thread from the pool label and a counter that starts at 1 for each factory, for
     * example lwby-thread-1- then lwby-thread-2-.
     */
    private static class MyThreadFactory implements ThreadFactory {

        private final AtomicInteger mCount = new AtomicInteger(1);
        private final String name;

        MyThreadFactory(String name) {
            this.name = name;
        }

        @Override
        public Thread newThread(@NonNull Runnable r) {
            return new Thread(r, name + "-" + mCount.getAndIncrement() + "-");
        }
    }

    /**
     * Compares the caller's thread with the main looper's thread and runs the command directly on
     * a match, which avoids a message round trip.
     */
    private static class MainThreadExecutor implements Executor {

        private Handler mainThreadHandler = new Handler(
                Looper.getMainLooper());

        @Override
        public void execute(@NonNull Runnable command) {
            if (Thread.currentThread() == Looper.getMainLooper()
                    .getThread()) {
                command.run();
            } else {
                mainThreadHandler.post(command);
            }
        }
    }
}
