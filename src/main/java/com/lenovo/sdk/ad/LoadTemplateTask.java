/*
 * Runnable that asks DMAdSdk for a feed template ad for the loader's placement id, with the
 * close-dislike dialog flag set, and passes the loader itself as the result listener.
 */
package com.lenovo.sdk.ad;

import com.domob.sdk.common.config.DMAdConfig;
import com.domob.sdk.platform.DMAdSdk;

/**
 * 加载模板任务
 */
public class LoadTemplateTask implements Runnable {
    public final TemplateAdLoader loader;
    public LoadTemplateTask(TemplateAdLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        DMAdConfig config = new DMAdConfig()
                .setCodeId(this.loader.request.pid)
                .setCloseDislikeDialog(true);
        DMAdSdk.getInstance().loadFeedAdTemplate(
                this.loader.activity, config, this.loader);
    }
}
