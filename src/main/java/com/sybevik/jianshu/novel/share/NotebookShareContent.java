/*
 * Supplies share text, title, image and link for a notebook to the sharing module. The channel set
 * by the share flow changes the output. Channel 10 gets only the name and link, channel 3 gets the
 * author's avatar and a download note, and all other channels get the title, a shortened intro,
 * the link and a source tag.
 */
package com.sybevik.jianshu.novel.share;

import android.text.TextUtils;

import com.sybevik.jianshu.core.http.models.Notebook;

import haruki.jianshu.com.jsshare.share.model.ShareData;

public class NotebookShareContent implements ShareData {

    private Notebook notebook;

    /**
     * Starts at -1, which takes the general branches. setChannel must run before getContent or
     * getImage for a channel to take effect.
     */
    private int channel = -1;

    public NotebookShareContent(Notebook notebook) {
        this.notebook = notebook;
    }

    @Override
    public Object getContent() {
        StringBuffer stringBuffer = new StringBuffer();
        // 渠道 10：只分享名称和链接
        if (channel == 10) {
            stringBuffer.append("《" + notebook.getName() + "》");
            stringBuffer.append(getUrl());
        } else {
            stringBuffer.append(getTitle());
            String desc = getDesc();
            if (!TextUtils.isEmpty(desc)) {
                // The intro is cut to its first 50 characters, with "..." added. For example, an
                // 80-character intro shares characters 0 to 49 followed by "...", while a
                // 50-character intro is kept whole.
                if (desc.length() > 50) {
                    stringBuffer.append("\n" + desc.substring(0, 50));
                    stringBuffer.append("...");
                } else {
                    stringBuffer.append("\n" + desc);
                }
            }
            stringBuffer.append(" ");
            stringBuffer.append(getUrl());
            if (channel == 3) {
                stringBuffer.append("（下载@墨页 App，创作你的创作 https://moye.example/app）");
            } else {
                stringBuffer.append("（来自@墨页）");
            }
        }
        return stringBuffer.toString();
    }

    @Override
    public String getDesc() {
        // A null intro becomes "", which makes getContent skip the description line.
        return TextUtils.isEmpty(notebook.getIntro()) ? "" : notebook.getIntro();
    }

    @Override
    public String getImage() {
        if (channel == 3){
            return notebook.getAuthorAvatar();
        }
        return notebook.getImage();
    }

    @Override
    public String getThumbImage() {
        // Shares getImage's channel rule, so channel 3 also gets the author avatar as thumbnail.
        return getImage();
    }

    @Override
    public String getTitle() {
        return String.format("[墨页]优质连载：%s", notebook.getName());
    }

    @Override
    public String getUrl() {
        // Fills the notebook id into notebookUrlFormat.
        return String.format(notebookUrlFormat, notebook.getNotebook_id());
    }

    @Override
    public void setChannel(int channel) {
        this.channel = channel;
    }

    @Override
    public String getAnalysisType() {
        return "连载";
    }

    @Override
    public String getShareType() {
        return "share_type_url";
    }
}
