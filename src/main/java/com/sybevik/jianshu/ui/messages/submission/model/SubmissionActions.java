/*
 * Wraps two submission API calls behind a lazily created shared instance: fetchMessage asks for a
 * message tied to a submission id, and sendReply posts a reply for one. Both send the id as a
 * string and translate DefaultHttpCallback results into small listener interfaces, calling a
 * listener only when it is non-null.
 */
package com.sybevik.jianshu.ui.messages.submission.model;

import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.ResponseBean;

public class SubmissionActions {
    private static SubmissionActions instance;


    public interface MessageListener {
        void onMessage(String message);

        void onComplete();
    }

    public interface ResultListener {
        void onSuccess();

        void onFailure();
    }



    public static SubmissionActions getInstance() {
        if (instance == null) {
            instance = new SubmissionActions();
        }
        return instance;
    }

    /**
     * On success onMessage receives the bean's message, or null when the bean itself is null;
     * onComplete is called only on failure, so a caller waiting for a result has to handle both
     * methods.
     */
    public void fetchMessage(long submissionId, final MessageListener listener) {
        ApiManager.getRecycledNote(String.valueOf(submissionId), new DefaultHttpCallback<ResponseBean>() {

            @Override
            public void onFailure(int statusCode, String message) {
                // super.onFailure keeps DefaultHttpCallback's own failure handling before the
                // listener is told.
                super.onFailure(statusCode, message);
                if(listener != null){
                    listener.onComplete();
                }
            }

            @Override
            public void onSuccess(ResponseBean bean) {
                String message = null;
                if(bean != null) {
                    message = bean.message;
                }
                if(listener != null) {
                    listener.onMessage(message);
                }
            }
        });
    }


    /**
     * The HTTP success and failure map one-to-one onto the listener's onSuccess and onFailure; the
     * response bean is not inspected.
     */
    public void sendReply(long submissionId, String reply, final ResultListener listener) {
        ApiManager.createNotebook(String.valueOf(submissionId), reply, new DefaultHttpCallback<ResponseBean>() {

            @Override
            public void onFailure(int statusCode, String message) {
                super.onFailure(statusCode, message);
                if(listener != null) {
                    listener.onFailure();
                }
            }

            @Override
            public void onSuccess(ResponseBean bean) {
                if(listener != null) {
                    listener.onSuccess();
                }
            }
        });
    }
}
