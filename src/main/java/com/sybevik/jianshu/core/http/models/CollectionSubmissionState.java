package com.sybevik.jianshu.core.http.models;

public class CollectionSubmissionState {
    /**
     * Constant names are lowercase; Enum.valueOf and name() use these exact spellings, withdrawed
     * included.
     */
    public enum SUBMISSION_STATE {
        approved,      //通过
        pending,       //等待审核
        declined,      //拒绝
        withdrawed     //撤回
    }

    public enum COLLECTION_NOTE_STATE {
        included,   //已收录
        pending,    //等待收录
        not_included,//未收录
    }
}
