package haruki.jianshu.com.jsshare.share.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.sybevik.jianshu.common.util.UriUtil;

import java.io.File;

/**
 * 调起系统分享面板
 */
public class IntentUtils {

    /**
     * 分享本地图片
     */
    public static void shareGeneral(Activity activity, String imagePath) {
        Uri uri = UriUtil.Companion.parseFile(new File(imagePath));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * 分享文字
     */
    public static void shareGeneral(Activity activity, String title, String content) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        activity.startActivity(Intent.createChooser(intent, title));
    }
}
