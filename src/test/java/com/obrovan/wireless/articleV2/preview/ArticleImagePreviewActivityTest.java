package com.obrovan.wireless.articleV2.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.obrovan.article.R;
import com.obrovan.wireless.articleV2.EmptyActivity;
import com.sybevik.jianshu.core.http.models.PreViewImgListModel;
import com.sybevik.jianshu.jspay.PayFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Tapping the second of an article's two images opens the preview on that image, counted "2/2". */
@RunWith(RobolectricTestRunner.class)
public class ArticleImagePreviewActivityTest {

    @Test
    public void opensOnTheTappedImage() throws Exception {
        ArrayList<PreViewImgListModel.ImageModel> images = new ArrayList<>();
        for (String name : new String[]{"a", "b"}) {
            PreViewImgListModel.ImageModel image = new PreViewImgListModel.ImageModel();
            image.setUrl("https://upload.example.com/" + name + ".jpg");
            image.setSize(2048);
            images.add(image);
        }
        EmptyActivity host = Robolectric.buildActivity(EmptyActivity.class).setup().get();
        ArticleImagePreviewActivity.startWithoutId(host, images, images, "https://upload.example.com/b.jpg");
        Intent started = shadowOf(host).getNextStartedActivity();

        ArticleImagePreviewActivity preview = Robolectric.buildActivity(ArticleImagePreviewActivity.class, started).setup().get();
        assertEquals("2/2", ((TextView) preview.findViewById(R.id.tv_count)).getText().toString());
        assertEquals(1, ((ViewPager) preview.findViewById(R.id.view_pager)).getCurrentItem());
        assertTrue(preview.findViewById(R.id.preview_tip_rl).getHeight() > 0 && preview.findViewById(R.id.tv_count).getHeight() > 0); // the long-press tip and the count show above the pager
        PayFixture.idleUntil(() -> preview.findViewById(R.id.rl_retry).isShown());
        assertEquals("加载失败，点击重试|", PayFixture.texts(preview.findViewById(R.id.rl_retry))); // an image whose host is unknown fails to load, and its retry row says so
        View retry = preview.findViewById(R.id.rl_retry);
        PayFixture.idleUntil(() -> retry.getHeight() > 0);
        assertTrue(retry.getBottom() <= preview.findViewById(R.id.use_original).getTop()); // 查看原图 is below the retry row, not under it
        assertTrue(PayFixture.touch(preview.findViewById(R.id.iv_download_img)) && ShadowToast.showedToast(preview.getString(R.string.img_saving))); // 保存 starts the download
        assertTrue(PayFixture.touch(retry) && PayFixture.touch(preview.findViewById(R.id.use_original))); // 重试 and 查看原图 take a touch at their centre (their loads fail again here)
    }
}
