/*
 * Browsing-history entry with a title, its slug and view time.
 */
package com.sybevik.jianshu.api.entity;

public class HistoryRB extends BaseResponData{
        public String title; // (string)标题
        public String slug; // (string)标题的标识
        public long viewed_at; // 标题的浏览时间
}
