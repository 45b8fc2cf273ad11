/*
 * Lets the user pick one image and uploads it as the current user's avatar. pickAvatar opens the
 * album, and the host forwards its result to onPickResult, which notifies the caller's listener
 * and then calls upload. If the file is still empty, postDelayToCropImage polls it once a second
 * on a Timer and relays each tick to a main-thread Handler. Once the file has content,
 * startCommitAvatar posts it as multipart and stores the returned avatar on the session user. The
 * progress dialog is shown after a 100 ms delay and hidden on success, on failure, or when polling
 * gives up.
 */
package com.obrovan.jshulib.utils

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Message
import com.sybevik.jianshu.common.widget.dialogs.CancelableProgressDialog
import com.sybevik.jianshu.core.http.ApiManager
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback
import com.sybevik.jianshu.core.http.models.UserRB
import com.sybevik.jianshu.core.user.UserSessionManager
import com.obrovan.jshulib.imagepicker.AlbumManager
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File
import java.util.Timer
import java.util.TimerTask

class UserAvatarUploader(activity: Activity?) {

    /**
     * Created on the first showProgress call and reused; it is hidden, not dismissed.
     */
    private var mProgressDialog: CancelableProgressDialog? = null

    /**
     * Holds the delayed showProgress call. removeCallbacksAndMessages(null) cancels it if the
     * upload ends within 100 ms.
     */
    private val mHandler = Handler()

    var activity: Activity? = null

    /**
     * Poll counter, written by the Timer thread and reset by the handler; 1 means no checks have
     * run yet.
     */
    private var taskCount = 1

    init {
        this.activity = activity
    }

    // 每秒检查一次裁剪后的文件是否已写入，有内容后再上传
    private fun postDelayToCropImage(file: File) {
        // The Timer runs on a background thread, so each tick posts a message to uiHandler, which
        // is bound to the looper of the calling thread.
        taskCount = 1
        val timerTask: Timer = Timer()
        val uiHandler: Handler = object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                // Every message checks the file length first, whatever its what value, so even the
                // final what == 1 message uploads the file if it has arrived.
                if (file.length() > 0) {
                    startCommitAvatar(file)
                    timerTask.cancel()
                    taskCount = 1
                } else if (msg.what == 1) {
                    // Give-up path: clears the pending show and hides the dialog without
                    // uploading.
                    mHandler.removeCallbacksAndMessages(null)
                    mProgressDialog?.hide()
                }
            }
        }
        timerTask.schedule(object : TimerTask() {
            override fun run() {
                // Trace: ticks at 1 s through 10 s send what 0 while taskCount goes from 1 to 11.
                // The tick at 11 s sees 11 > 10, stops the timer and sends what 1.
                if (taskCount > 10) {
                    timerTask.cancel()
                    taskCount = 1
                    uiHandler.sendEmptyMessage(1)
                    return
                }
                uiHandler.sendEmptyMessage(0)
                taskCount++
            }

        }, 1000, 1000)
    }

    private fun showProgress() {
        if (mProgressDialog == null) {
            mProgressDialog = CancelableProgressDialog(activity)
        }
        mProgressDialog?.show()
    }

    private fun startCommitAvatar(file: File) {
        // Sent as image/jpeg under the form field "upload_avatar" with the file's own name.
        val requestFile = RequestBody.create(MediaType.parse("image/jpeg"), file)
        val fileBody = MultipartBody.Part.createFormData("upload_avatar", file.name, requestFile)
        // The target user id is the session's current user id, converted to a string.
        ApiManager.getInstance().uploadAvatar(
                UserSessionManager.getInstance().currentUserId.toString(), fileBody,
                object : DefaultHttpCallback<UserRB>() {
                    override fun onFailure(code: Int, msg: String) {
                        super.onFailure(code, msg)
                        mHandler.removeCallbacksAndMessages(null)
                        mProgressDialog?.hide()
                    }

                    override fun onSuccess(model: UserRB?) {
                        mHandler.removeCallbacksAndMessages(null)
                        mProgressDialog?.hide()
                        // A null model leaves the session unchanged. Otherwise refreshUser
                        // receives the current user, which may be null, with the new avatar set
                        // when it is present.
                        if (model != null) {
                            val sessionManager = UserSessionManager.getInstance()
                            val currentUser = sessionManager.currentUser
                            if (currentUser != null) {
                                currentUser.avatar = model.avatar
                            }
                            UserSessionManager.getInstance().refreshUser(currentUser)
                        }
                    }
                })
    }


    private fun upload(imagePath: String?) {
        if (imagePath == null) {
            return
        }
        val file = File(imagePath)
        // The dialog appears only if the work is still pending after 100 ms.
        mHandler.postDelayed({ this.showProgress() }, 100)

        // File.length() is 0 for a missing file too, so a missing or still-empty file both fall
        // into polling.
        if (file.length() <= 0) {
            postDelayToCropImage(file)
        } else {
            startCommitAvatar(file)
        }
    }

    fun onPickResult(requestCode: Int, resultCode: Int, data: Intent?, listener: AlbumManager.OnPickOneImageListener?) {
        AlbumManager.onPickSingleResult(requestCode, resultCode, data, object : AlbumManager.OnPickOneImageListener {
            override fun onPickOneImage(imagePath: String?) {
                // The caller's listener is notified first, even with a null path; upload then
                // returns early for null.
                listener?.onPickOneImage(imagePath)
                upload(imagePath)
            }
        })
    }

    fun pickAvatar() {
        // Does nothing when no activity is set.
        activity?.let { AlbumManager.pickSingleImage(it) }
    }
}
