package com.obrovan.wireless.topic.contract;

/**
 * 群组的 id 与角色
 */
public interface IGroupData {
    /**
     * Host activities of AddTopicFragment must implement this, because it casts them without a
     * check.
     */
    long getGroupId();

    int getGroupRole();
}
