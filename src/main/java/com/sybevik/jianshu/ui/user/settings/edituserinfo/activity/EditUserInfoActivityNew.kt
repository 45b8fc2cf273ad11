package com.sybevik.jianshu.ui.user.settings.edituserinfo.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.sybevik.jianshu.common.base.activity.BaseRecycleActiivty
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.core.http.ApiManager
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback
import com.sybevik.jianshu.core.http.models.EditMyInfoModel
import com.sybevik.jianshu.ui.user.settings.edituserinfo.adapter.EditUserInfoAdapter
import com.obrovan.jshulib.imagepicker.AlbumManager

/**
 * 编辑个人资料：设置页与"编辑资料"链接打开，资料修改后以 RESULT_OK 返回
 */
class EditUserInfoActivityNew : BaseRecycleActiivty() {

    companion object {
        const val CONST_LABEL = "编辑个人资料"

        fun launchForResult(activity: Activity) {
            activity.startActivityForResult(Intent(activity, EditUserInfoActivityNew::class.java), 2240)
        }
    }

    override fun getLabelText() = CONST_LABEL

    override fun getAdapter(): BaseRecyclerViewAdapter<Any> = EditUserInfoAdapter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestEditInfo()
    }

    private fun requestEditInfo() {
        showLargeProgress()
        ApiManager.getInstance().getEditMyInfo(object : DefaultHttpCallback<EditMyInfoModel>() {
            override fun onSuccess(t: EditMyInfoModel) {
                (mAdapter as EditUserInfoAdapter).setData(t)
            }

            override fun onCompleted() {
                dismissLargeProgress()
            }
        })
    }

    // 个人简介改好(请求码 1)后重新请求资料；选好的头像图片交给资料行上传
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) requestEditInfo()
        AlbumManager.onPickSingleResult(requestCode, resultCode, data, object : AlbumManager.OnPickOneImageListener {
            override fun onPickOneImage(imagePath: String?) {
                (mAdapter as EditUserInfoAdapter).mRegularItem?.onActivityResult(imagePath)
            }
        })
    }
}
