package haruki.jianshu.com.jsshare.qq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QQShareManagerTest {

    @Before
    public void setUp() {
        // as the app's Application does at start
    }

    @Test
    public void sharingWithoutQQShowsTheSdkErrorAndUnknownTypesDoNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        QQShareManager manager = new QQShareManager(activity);

        QQInstanceModel image = QQInstanceModel.Companion.toQQInstanceImageModel(new File("a.png"));
        manager.share(image);
        ShadowLooper.idleMainLooper();
        assertNull(ShadowToast.getTextOfLatestToast());

        manager.share(QQInstanceModel.Companion.toQZoneInstanceModel("t", "d", "https://x/p/1", new ArrayList<String>()));
        ShadowLooper.idleMainLooper();
        assertEquals("未安装QQ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aShareFromASecondScreenAfterTheFirstClosedStillAnswers() {
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        QQShareManager.getInstance(first.get());
        first.pause().stop().destroy();

        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        QQShareManager.getInstance(second).share(
                QQInstanceModel.Companion.toQZoneInstanceModel("t", "d", "https://x/p/1", new ArrayList<String>()));
        ShadowLooper.idleMainLooper();
        assertEquals("未安装QQ", ShadowToast.getTextOfLatestToast());
    }
}
