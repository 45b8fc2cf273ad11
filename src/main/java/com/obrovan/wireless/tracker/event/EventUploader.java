/*
 * Collects log events in one shared queue and uploads them in batches. logKey, logKeyValue and
 * enqueue each build or take one event, add it to the queue while holding the instance lock, and
 * then call flush. flush does nothing until at least six events are waiting. It then drains them
 * all into one request model and posts it asynchronously. The upload result is only logged, and
 * exceptions thrown inside flush are printed and posted to the bus.
 */
package com.obrovan.wireless.tracker.event;

import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver;
import com.sybevik.jianshu.core.http.log.LogEvent;
import com.sybevik.jianshu.core.http.log.LogEventRequestModel;

import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.util.LogUtil;

import okhttp3.ResponseBody;

public class EventUploader {
  private final static String TAG = "com.obrovan.wireless.tracker.f.b";
  /**
   * Holds at most 128 events. add in logKey throws IllegalStateException when the queue is full,
   * while offer in the other two methods returns false and drops the event.
   */
  private ArrayBlockingQueue<LogEvent> pendingEvents = new ArrayBlockingQueue<>(128);
  /**
   * volatile makes the double-checked locking in getInstance publish a fully built instance to
   * other threads.
   */
  private volatile static EventUploader instance;

  private EventUploader() {
  }

  /**
   * The second null check inside the lock stops two threads that both saw null from each creating
   * an instance.
   */
  public static EventUploader getInstance() {
    if (instance == null) {
      synchronized (EventUploader.class) {
        if (instance == null) {
          instance = new EventUploader();
        }
      }
    }
    return instance;
  }

  public void logKey(String key) {
    synchronized (this) {
      LogEvent.Builder builder = new LogEvent.Builder();
      builder.setEventKey(key);
      LogEvent logEvent = builder.build();
      pendingEvents.add(logEvent);
      LogUtil.logWarn(TAG, "log step1 event size = " + pendingEvents.size() + " key:" + logEvent.getEventKey());
      flush(pendingEvents);
    }
  }

  public void logKeyValue(String key, String value) {
    synchronized (this) {
      LogEvent.Builder builder = new LogEvent.Builder();
      builder.setEventKey(key);
      builder.setMessage(value);
      LogEvent logEvent = builder.build();
      pendingEvents.offer(logEvent);
      LogUtil.logWarn(TAG, "log step1 event size = " + pendingEvents.size() + " key:" + logEvent.getEventKey());
      flush(pendingEvents);
    }
  }

  public synchronized void enqueue(final LogEvent event) {
    synchronized (this) {
      pendingEvents.offer(event);
      LogUtil.logWarn(TAG, "log step1 event size = " + pendingEvents.size() + " key:" + event.getEventKey());
      flush(pendingEvents);
    }
  }

  /**
   * Called after every insert while the caller already holds the same lock, so draining cannot
   * interleave with new inserts.
   */
  private synchronized void flush(BlockingQueue pendingEvents) {
    int buffer = 6;//log时的缓冲消息数
    try {
      // With buffer 6, the fifth event returns here and the sixth triggers an upload of all six.
      if (pendingEvents.size() < buffer) {
        return;
      }
      LogUtil.logVerbose(TAG, "log step2 event size = " + pendingEvents.size());
      ArrayList<LogEvent> myLogs = new ArrayList<>();
      // The size is captured once so the loop polls exactly the events present at this point.
      int count = pendingEvents.size();
      for (int i = 0; i < count; i++) {
        LogEvent event = (LogEvent) pendingEvents.poll();
        myLogs.add(event);
      }
      LogUtil.logInfo(TAG, "log step3 event size = " + pendingEvents.size());
      LogEventRequestModel model = new LogEventRequestModel();
      model.setLogs(myLogs);
      HttpClientManager.getApiService().postLogEvent(model)
              .compose(HttpClientManager.wrapResponse())
              .subscribe(new BaseResponseObserver<ResponseBody>() {
                @Override
                public void onSuccess(ResponseBody responseBody) {
                  LogUtil.logInfo(TAG, "step4 log upload success!");
                }

                @Override
                public void onError(Throwable e) {
                  LogUtil.logInfo(TAG, "step4 log upload error...");
                }
              });
    } catch (Exception e) {
      e.printStackTrace();
      BusinessBus.post(null, "mainApps/postException2Bugly", e);
    }
  }
}
