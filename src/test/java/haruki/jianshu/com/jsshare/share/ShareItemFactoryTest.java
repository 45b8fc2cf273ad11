package haruki.jianshu.com.jsshare.share;

import static org.junit.Assert.assertEquals;

import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.core.user.UserSessionManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareItemFactoryTest {

    private static String describe(List<ShareItem> items) {
        List<String> out = new ArrayList<>();
        for (ShareItem item : items) {
            out.add(item.getId() + ":" + item.getTitle());
        }
        return out.toString();
    }

    @Before
    public void setUp() {
        // as the app's start does: context and user database
    }

    @Test
    public void itemsComeInFixedOrderWithoutTheExcludedOnesAndNeverWeibo() {
        assertEquals("[11:保存到相册, 1:微信好友, 2:微信朋友圈, 4:QQ空间, 5:QQ, 6:复制链接, 7:更多]",
                describe(ShareItemFactory.buildItems(9, 0)));
        assertEquals("[1:微信好友, 2:微信朋友圈, 4:QQ空间, 5:QQ]", describe(ShareItemFactory.getFullItems()));
    }

    @Test
    public void siteFriendNeedsALoggedInUserAndCopyItemsAreRenamedPerList() {
        UserSessionManager.getInstance().refreshUser(new UserRB());
        assertEquals("[0:生成图片, 10:站内好友, 1:微信好友, 2:微信朋友圈, 4:QQ空间, 5:QQ, 6:复制专题链接]",
                describe(ShareItemFactory.getTopicShareItems()));
        assertEquals("6:复制用户链接", describe(ShareItemFactory.getUserShareItems()).split(", ")[6]);
        // each list is built anew, so renaming one never leaks into another
        assertEquals("6:复制链接", describe(ShareItemFactory.getDefaultItems()).split(", ")[4]);
        UserSessionManager.getInstance().clearCurrentUser();
    }
}
