/*
 * Builds the ShareItem lists shown in share dialogs. buildItems starts from a fixed order of
 * entries and drops each id passed as an argument; the in-app friend entry also requires a
 * logged-in user. Each preset method calls buildItems with its own exclusions, and some rename the
 * copy-link entry. Two lookups map an item id to a display title or to a type name.
 */
package haruki.jianshu.com.jsshare.share;

import com.sybevik.jianshu.core.utils.LoginChecker;

import haruki.jianshu.com.lib_share.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 构造具体的 Item 实例
 */
public class ShareItemFactory {

    /** 
     * 该方法是对item 进行删除操作， 如果不设置， 则默认添加
     */
    public static List<ShareItem> buildItems(Integer... exceptItems) {
        // Only an explicit null array gets here as null; calling with no arguments gives an empty
        // array, and both cases exclude nothing.
        List<Integer> except = null;
        if (exceptItems == null) {
            except = new ArrayList<>();
        } else {
            // The fixed-size list from Arrays.asList is only read. contains uses Integer.equals,
            // so ids are compared by value.
            except = Arrays.asList(exceptItems);
        }

        // Items always come out in the order 11, 0, 10, 1, 2, 4, 5, 6, 7, 9, whatever the order of
        // the arguments.
        List<ShareItem> items = new ArrayList<>();

        if ( ! except.contains(11)) {
            items.add(new ShareItem(11, R.drawable.icon_savepic, "保存到相册"));
        }

        if (!except.contains(0)) {
            items.add(new ShareItem(0, R.drawable.icon_generatepic, "生成图片"));
        }

        // Added only for a logged-in user, even when not excluded.
        if ( ! except.contains(10) && LoginChecker.isLoggedIn()) {
            items.add(new ShareItem(10, R.drawable.icon_jianfriend, "站内好友"));
        }

        if ( ! except.contains(1)) {
            items.add(new ShareItem(1, R.drawable.icon_wechat_share, "微信好友"));
        }

        if ( ! except.contains(2)) {
            items.add(new ShareItem(2, R.drawable.icon_moments, "微信朋友圈"));
        }

        // 3 对应微博，不加入列表
        except.contains(3);

        if ( ! except.contains(4)) {
            items.add(new ShareItem(4, R.drawable.icon_qqzone, "QQ空间"));
        }

        if ( ! except.contains(5)) {
            items.add(new ShareItem(5, R.drawable.icon_qq, "QQ"));
        }

        if ( ! except.contains(6)) {
            items.add(new ShareItem(6, R.drawable.icon_copy, "复制链接"));
        }

        if ( ! except.contains(7)) {
            items.add(new ShareItem(7, R.drawable.icon_more, "更多"));
        }

        if ( ! except.contains(9)) {
            items.add(new ShareItem(9, R.drawable.icon_safari, "浏览器打开"));
        }

        return items;
    }

    /**
     * 定制 专题item
     */
    public static List<ShareItem> getTopicShareItems() {
        // Excluding 7, 9 and 11 leaves 0, 10 (when logged in), 1, 2, 4, 5 and 6; id 6 is then
        // retitled.
        List<ShareItem> topicItems = buildItems(
                7,
                9,
                11
        );
        // Each buildItems call creates fresh ShareItem objects, so retitling here changes no other
        // list.
        for (ShareItem item : topicItems) {
            if (item.getId() == 6) {
                item.setTitle("复制专题链接");
            }
        }
        return topicItems;
    }

    public static List<ShareItem> getPicShareItems() {
        // Leaves 1, 2, 4, 5, 6, 7 and 9.
        return buildItems(
                0,
                10,
                11
        );
    }

    /**
    * 保存-浏览器打开
    */
    public static List<ShareItem> getBrowserOnlyItems() {
        // Leaves 0, 10 (when logged in), 1, 2, 4, 5, 6 and 7.
        return buildItems(
                9,
                11
        );
    }

    /**
     * 保存-浏览器打开
     */
    public static List<ShareItem> getSaveAndBrowserItems() {
        // Same exclusions and result as getBrowserOnlyItems.
        return buildItems(
                9,
                11
        );
    }

    /**
     * 保存-浏览器打开
     */
    public static List<ShareItem> getSaveAndBrowserItemsAlt() {
        // Same exclusions and result as getBrowserOnlyItems.
        return buildItems(
                9,
                11
        );
    }

    /**
     * 生成图片分享-好友-保存到本地
     */
    public static List<ShareItem> getPicWithFriendItems() {
        // Same result as getPicShareItems: 1, 2, 4, 5, 6, 7 and 9.
        return buildItems(
                0,
                10,
                11
        );
    }

    /**
     * 文集
     */
    public static List<ShareItem> getArticleItems() {
        // Leaves 10 (when logged in), 1, 2, 4, 5, 6 and 7, with id 6 retitled below.
        List<ShareItem> items = buildItems(
                0,
                9,
                11
        );
        for (ShareItem item : items) {
            if (item.getId() == 6) {
                item.setTitle("复制文集链接");
            }
        }
        return items;
    }

    public static List<ShareItem> getArticleSaveItems() {
        // Same list as getArticleItems, but the copy-link title is left unchanged.
        return buildItems(
                0,
                9,
                11
        );
    }

    public static List<ShareItem> getFullItems() {
        // Leaves only 10 (when logged in), 1, 2, 4 and 5.
        return buildItems(
                0,
                6,
                7,
                9,
                11
        );
    }

    /**
     * 生成-》》保存-》》浏览器打开
     */
    public static List<ShareItem> getGenerateBrowserSaveItems() {
        // Leaves 10 (when logged in), 1, 2, 4, 5, 6 and 7.
        return buildItems(
                0,
                9,
                11
        );
    }

    /**
     * 更多-》》浏览器打开-》》保存
     */
    public static List<ShareItem> getCopyLinkItems() {
        // Same exclusions as getTopicShareItems; only the title given to id 6 differs.
        List<ShareItem> items = buildItems(
                7,
                9,
                11
        );

        for (ShareItem item : items) {
            if (item.getId() == 6) {
                item.setTitle("复制连载链接");
            }
        }
        return items;
    }

    /**
     * 生成海报-》》保存-》》浏览器打开
     */
    public static List<ShareItem> getPosterItems() {
        // Same result as getGenerateBrowserSaveItems.
        return buildItems(
                0,
                9,
                11
        );
    }

    public static List<ShareItem> getAllItemsA() {
        // Leaves 1, 2, 5 and 7; the login state does not matter because 10 is excluded.
        return buildItems(
                9,
                6,
                0,
                4,
                10,
                11
        );
    }

    public static List<ShareItem> getAllItemsB() {
        // Same exclusions and result as getAllItemsA.
        return buildItems(
                9,
                6,
                0,
                4,
                10,
                11
        );
    }

    public static List<ShareItem> getItemsWithoutSave() {
        // Unlike getAllItemsA, this keeps 11, giving 11, 1, 2, 5 and 7.
        return buildItems(
                9,
                6,
                0,
                4,
                10
        );
    }

    public static List<ShareItem> getBrowserSaveItems() {
        return buildItems(
                0,
                9,
                11
        );
    }

    public static List<ShareItem> getPicFriendBrowserItems() {
        // Excluding 9 as well gives 1, 2, 4, 5, 6 and 7.
        return buildItems(
                0,
                10,
                11,
                9
        );
    }

    public static List<ShareItem> getUserShareItems() {
        // Leaves 0, 10 (when logged in), 1, 2, 4, 5, 6 and 7, with id 6 retitled below.
        List<ShareItem> userShare = buildItems(
                9,
                11
        );
        for(ShareItem shareItem : userShare){
            if(shareItem.getId() == 6){
                shareItem.setTitle("复制用户链接");
            }
        }
        return userShare;
    }

    public static List<ShareItem> getDefaultItems() {
        // Same result as getPicShareItems.
        return buildItems(
                0,
                10,
                11
        );
    }

    public static String getShareTitle(int type) {
        // Some titles differ from the ones buildItems uses, for example ids 0 and 5. Ids 8, 9 and
        // any other unlisted id fall through to the empty string.
        switch (type) {
            case 0:
                return "生成图片分享";
            case 1:
                return "微信好友";
            case 2:
                return "微信朋友圈";
            case 5:
                return "QQ好友";
            case 4:
                return "QQ空间";
            case 10:
                return "站内好友";
            case 3:
                return "微博";
            case 11:
                return "保存到相册";
            case 6:
                return "复制链接";
            case 7:
                return "更多";
            default:
        }

        return "";
    }

    public static String getShareTypeName(int itemType) {
        // Ids 0, 6, 7, 9, 11 and any unknown id give OTHERS.
        switch (itemType){
            case 10:
                return "JIANSHU_FRIEND";
            case 5:
                return "QQ";
            case 4:
                return "QZONE";
            case 3:
                return "WEIBO";
            case 1:
                return "WX_FRIEND";
            case 2:
                return "WX_TIMELINE";
        }
        return "OTHERS";
    }
}
