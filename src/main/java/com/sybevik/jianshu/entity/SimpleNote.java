/*
 * Base article summary entity holding the title, description, image, counts, timestamps, flags and
 * note type.
 */
package com.sybevik.jianshu.entity;

@Deprecated
public class SimpleNote extends BaseResponData {
	private static final long serialVersionUID = 1L;
	public String slug;
    public String title;
    public String desc;
    public String list_image;//文章介绍图片地址
    public long received_at;

    public long recommended_at;

    public int views_count; // 文章阅读数

    public int likes_count; // 文章喜欢数
    public int comments_count; // 评论数

    /**
     * Both flags start as true and stay true unless set.
     */
    public boolean commentable = true; // 文章是否允许被评论
    public boolean shared = true; //文章是否允许被公开

    public boolean is_liked;

    public long first_shared_at;

    public NOTE_TYPE note_type; // 文章类型 markdown or plain
    public long published_at; //文章发布时间
    public long last_compiled_at; // 文章最后更新时间

    public int total_rewards_count; // 打赏人数
    public long content_updated_at;
    /**
     * A separate type from EditorBody.NOTE_TYPE with the same constants, so values convert between
     * the two only by name.
     */
    public enum NOTE_TYPE {
        plain, markdown
    };
}
