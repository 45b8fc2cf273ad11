/*
 * Turns a comment into a shareable image and sends it to the target picked by shareType. onCreate
 * clears old temp files and fills an HTML asset template with the comment, author, title and a QR
 * code for the article URL, then loads it into a hidden WebView. When the page finishes, a
 * JavaScript call switches on the QR footer. After a 500 ms delay the WebView is drawn into a
 * bitmap with a border and saved as a JPEG in the temp directory. shareByType then hands that file
 * to one target and finishes the activity, as does any save failure.
 */
package com.sybevik.jianshu.ui.articledetail.comment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import cn.sharesdk.douban.Douban;

import com.sybevik.jianshu.common.util.AssetUtil;
import com.sybevik.jianshu.common.util.ToastUtil;
import com.sybevik.jianshu.common.widget.dialog.LoadingDialog2;
import com.sybevik.jianshu.support.share.ShareEditActivity;
import com.sybevik.jianshu.util.StorageUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obrovan.haruki.R;

import haruki.jianshu.com.lib_share.weibo.WBShareActivity;
import haruki.jianshu.com.lib_share.weibo.WeiboShareManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import jianshu.foundation.util.Logger;

public class ShareCommnetActivity extends Activity {
    private int shareType;
    private String articleUrl;
    private String comment;
    private String author;
    private String title;
    private WebView webView;
    private Handler handler = new Handler();
    private LoadingDialog2 loadingDialog;

    public static void start(Context context, int shareTypeId, String shareUrl, String shareComment, String shareAuthor, String shareArticleTitle, boolean isMineComment){
        Intent intent = new Intent(context, ShareCommnetActivity.class);
        intent.putExtra("shareType", shareTypeId);
        intent.putExtra("articleUrl", shareUrl);
        intent.putExtra("comment", shareComment);
        intent.putExtra("author", shareAuthor);
        intent.putExtra("title", shareArticleTitle);
        intent.putExtra("isMineComment", isMineComment);
        // The share screen opens without a transition animation.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = getIntent();
        // A missing share type defaults to 5, which shareByType sends to the system chooser.
        shareType = data.getIntExtra("shareType", 5);
        articleUrl = data.getStringExtra("articleUrl");
        comment = data.getStringExtra("comment");
        author = data.getStringExtra("author");
        title = data.getStringExtra("title");
        setContentView(R.layout.fragment_draw_picture);

        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height for the window.
        getWindow().setLayout(-1, -2);
        webView = ((WebView) findViewById(R.id.browser));
        // INVISIBLE, unlike GONE, keeps the WebView laid out with a real width, so it can still be
        // drawn into a bitmap later.
        webView.setVisibility(View.INVISIBLE);
        // Deletes earlier share images from the temp dir before new ones are written.
        clearTmpFiles();
        setupWebView();
        //加载html内容.
        loadShareHtml();
        // The dialog is created here but only shown in onPageFinished. It exists well before that
        // callback can fire.
        loadingDialog = new LoadingDialog2(this, false);
    }

    private void clearTmpFiles() {
        File parentFile = StorageUtil.getTempDir();
        deleteFilesIn(parentFile);
    }

    private void setupWebView() {
        // 重要,必须允许js.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Logger.debug(this, "---onPageFinished---");
                // 重要.这里选择显示二维码作为footer.
                Logger.info(this, "showQRCodeFooter");
                // The footer is switched on by the page's own script, which is why JavaScript is
                // enabled above.
                webView.loadUrl("javascript:showQRCodeFooter()");

                loadingDialog.show();
                // The 500 ms wait gives the WebView time to draw the footer change before it is
                // captured.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug("MSGG", "browser page finished");
                        Bitmap bitmap = createShareBitmap();

                        boolean savedSuccess = false;
                        File saveFile = createSaveFile("TMP_COMMENT_IMAGE.jpg");
                        // createSaveFile returns null when the file cannot be created. That leaves
                        // savedSuccess false and takes the failure toast path.
                        if (saveFile != null) {
                            savedSuccess = saveBitmap(bitmap, saveFile);
                        }
                        if (savedSuccess) {
                            shareByType(shareType, saveFile);
                        } else {
                            ToastUtil.show(ShareCommnetActivity.this, "分享失败", Toast.LENGTH_LONG);
                            dismissAndFinish();
                        }
                    }
                }, 500);
            }
        });

    }

    public void loadShareHtml() {
        // Each fill method below replaces only the first occurrence of its placeholder.
        StringBuilder builder = AssetUtil.readAsset(this, "template_comment.html", "UTF-8");
        fillComment(builder, comment);
        fillAuthor(builder, author);
        fillTitle(builder, title);
        Logger.debug("MSGG", "url " + articleUrl);
        fillQrCode(builder);

        // The asset base URL lets relative references in the template resolve against the app's
        // assets.
        String baseUrl = "file:///android_asset/";
        webView.loadDataWithBaseURL(baseUrl, builder.toString(), "text/html", "utf-8", null);

    }

    private void fillComment(StringBuilder buffer, String comment) {
        String label = "{{comment}}";
        // The template must contain the label. Otherwise indexOf returns -1 and replace throws.
        int idx = buffer.indexOf(label);
        // The comment is parsed as HTML and then serialized back to HTML before being inserted.
        // Author and title, by contrast, are escaped as plain text.
        buffer.replace(idx, idx + label.length(), Html.toHtml(Html.fromHtml(comment)));
    }

    private void fillAuthor(StringBuilder buffer, String author) {
        String label = "{{author}}";
        int idx = buffer.indexOf(label);
        buffer.replace(idx, idx + label.length(), TextUtils.htmlEncode(author));
    }

    private void fillTitle(StringBuilder buffer, String title) {
        String label = "{{title}}";
        int idx = buffer.indexOf(label);
        buffer.replace(idx, idx + label.length(), TextUtils.htmlEncode(title));
    }

    private void fillQrCode(StringBuilder buffer) {
        // 写二维码.
        QRCodeWriter qrCodeWriter = new QRCodeWriter();
        try {
            // ZXing encodes the article URL into a 75 by 75 module matrix.
            BitMatrix bitMatrix = qrCodeWriter.encode(articleUrl, BarcodeFormat.QR_CODE, 75, 75);
            int height = bitMatrix.getHeight();
            int width = bitMatrix.getWidth();
            Bitmap codeBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            for (int wPos = 0; wPos < width; wPos++) {
                for (int hPos = 0; hPos < height; hPos++) {
                    // Set modules become black pixels and the rest white, filled column by column.
                    int color = bitMatrix.get(wPos, hPos) ? Color.BLACK : Color.WHITE;
                    codeBitmap.setPixel(wPos, hPos, color);
                }
            }
            // 保存二维码图片到本地.
            boolean saveSuccess = false;
            File file = createSaveFile("TMP_QRCODE_IMAGE.jpg");
            if (file != null) {
                saveSuccess = saveBitmap(codeBitmap, file);
            }
            // If the image could not be saved, the {{qrcode_path}} placeholder stays in the page
            // unchanged.
            if (saveSuccess) {
                String filePath = file.getAbsolutePath();
                String label = "{{qrcode_path}}";
                int filePathIdx = buffer.indexOf(label);
                buffer.replace(filePathIdx, filePathIdx + label.length(), "file://" + filePath);
                Logger.debug("MSGG", "absolute path  " + filePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.debug("MSGG", AssetUtil.getStackTraceString(e));
        }
    }

    private Bitmap createShareBitmap() {
        int width = webView.getWidth();
        // getContentHeight is passed through dpToPx before the bitmap is sized. A non-positive
        // result falls back to 700 pixels.
        int height = AssetUtil.dpToPx(webView.getContentHeight());
        if (height <= 0) {
            height = 700;
        }
        Logger.debug("MSGG", "drawpicture width " + width + ", height " + height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Draws the whole page, including the footer, onto the bitmap canvas.
        webView.draw(canvas);

        // 画出边框
        int STROKE_WITH = AssetUtil.dpFloatToPx(0.5f);
        drawBorder(canvas, width, height, STROKE_WITH);
        return bitmap;
    }

    private void drawBorder(Canvas canvas, int width, int height, int SHADOW_WIDTH_DP) {
        final Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.color_dx6));
        // Four filled rectangles of the given thickness run along the top, right, bottom and left
        // edges.
        canvas.drawRect(0, 0, width, SHADOW_WIDTH_DP, paint);
        canvas.drawRect(width - SHADOW_WIDTH_DP, 0, width, height, paint);
        canvas.drawRect(0, height - SHADOW_WIDTH_DP, width, height, paint);
        canvas.drawRect(0, 0, SHADOW_WIDTH_DP, height, paint);
    }

    private boolean saveBitmap(Bitmap bitmap, File saveFile) {
        boolean saveSuccess = false;
        OutputStream outputStream = null;
        try {
            outputStream = new BufferedOutputStream(
                    new FileOutputStream(saveFile));
            // Writes a JPEG at quality 100. The result is the return value of compress, and the
            // bitmap is recycled once written, so callers must not use it afterwards.
            saveSuccess = bitmap.compress(Bitmap.CompressFormat.JPEG,
                    100, outputStream);
            outputStream.flush();
            bitmap.recycle();
        } catch (OutOfMemoryError out) {
        } catch (Exception e) {
            Logger.debug("MSG", AssetUtil.getStackTraceString(e));
        } finally {
            try {
                if (outputStream != null)
                    outputStream.close();
            } catch (Exception ignore) {
            }
        }
        return saveSuccess;
    }

    private File createSaveFile(String name) {
        File parentFile = StorageUtil.getTempDir();
        // The millisecond timestamp prefix makes each call produce a new name, for example "tmp"
        // followed by the time and then "TMP_COMMENT_IMAGE.jpg".
        File mFile = new File(parentFile, "tmp" + System.currentTimeMillis() + name);//文件的路径
        if (mFile.exists()) {
            boolean deleted = mFile.delete();
            Logger.debug("MSGG", "file exists and delete " + deleted);
        }
        try {
            mFile.createNewFile();
        } catch (Exception e) {
            Logger.debug("MSGG", "save File " + AssetUtil.getStackTraceString(e));
            mFile = null;
        }
        return mFile;
    }

    /**
     * Types 0 to 5 each pick one target. Type 6 and any unknown value share nothing. Every type
     * ends in dismissAndFinish.
     */
    private void shareByType(int type, File picture) {
        switch (type) {
            case 0:
                shareToWeChat(picture);
                break;
            case 1:
                shareToWeChatMoments(picture);
                break;
            case 2:
                shareToQQ(picture);
                break;
            case 3:
                shareToWeibo(picture);
                break;
            case 4:
                shareToDouban(picture);
                break;
            case 5:
                shareViaChooser(picture);
                break;
            case 6:
                shareNone(picture);
            default:
                break;
        }
        dismissAndFinish();
    }

    private void shareToWeChat(File picture) {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpg");
            Uri imageUri = Uri.fromFile(picture);
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Sends to an explicit activity in another app's package. If that app is absent,
            // startActivity throws and the catch shows the failure toast.
            shareIntent.setComponent(new ComponentName("com.tencent.mm",
                    "com.tencent.mm.ui.tools.ShareImgUI"));
            startActivity(shareIntent);
            ToastUtil.show(ShareCommnetActivity.this, "分享到微信", -1);
        } catch (Exception e) {
            Logger.debug("MSG", "e " + AssetUtil.getStackTraceString(e));
            ToastUtil.show(ShareCommnetActivity.this, "分享到微信失败", -1);
        }
    }

    private void shareToWeChatMoments(File picture) {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");
            Uri imageUri = Uri.fromFile(picture);
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.setComponent(new ComponentName("com.tencent.mm",
                    "com.tencent.mm.ui.tools.ShareToTimeLineUI"));
            startActivity(shareIntent);
            ToastUtil.show(ShareCommnetActivity.this, "分享到微信朋友圈", -1);
        } catch (Exception e) {
            ToastUtil.show(ShareCommnetActivity.this, "分享到微信朋友圈失败", -1);
        }
    }

    private void shareToWeibo(File picture) {
        // Builds the post text: a prefix with the title and the comment, cut to 80 characters. The
        // whole prefix is cut to 100 characters with "..." added, and then the article URL is
        // appended.
        String strippedComment = stripHtmlLinks(comment);
        String resizedComment = truncate(strippedComment, 80);
        String footer = "（源于创作，不止遇见，下载@纸鸢 App 立刻创作 http://social.example/p/1000000000000 ）";
        String defaultText = "?utm_campaign=haruki&utm_content=note&utm_medium=reader_share&utm_source=weibo";
        StringBuilder sb = new StringBuilder();
        sb.append("推荐文章《").append(title).append("》中的评论:").append(resizedComment);

        int length = sb.length();
        if (length > 100) {
            sb.delete(100, length);
            sb.append("...");
        }

        sb.append(articleUrl);
        // The 78-character tracking query is added only if it keeps the text within 140
        // characters, and the footer only if there is still room after that. For example, 50
        // characters plus 78 gives 128, which is kept.
        if (sb.length() + defaultText.length() <= 140) {
            sb.append(defaultText);
            if (sb.length() + footer.length() <= 140) {
                sb.append(footer);
            }
        }

        // Without the app installed, only a toast from the string resource is shown, and no share
        // happens.
        if (WeiboShareManager.getInstance().isWeiboInstalled(this)) {
            WBShareActivity.start(this, sb.toString(),
                    picture.getAbsolutePath());
            ToastUtil.show(this, "分享到微博", Toast.LENGTH_SHORT);
        } else
            ToastUtil.showDefault(this, getString(R.string.share_img_not_install_weibo));
    }

    private void shareToQQ(File picture) {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");
            Uri imageUri = Uri.fromFile(picture);
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            // Targets a fixed activity class. A failure to start it is caught and shown as a
            // toast.
            shareIntent.setClassName("com.tencent.mobileqq",
                    "com.tencent.mobileqq.activity.JumpActivity");
            startActivity(shareIntent);
            ToastUtil.show(ShareCommnetActivity.this, "分享到QQ", Toast.LENGTH_SHORT);
        } catch (Exception e) {
            Logger.debug("MSG", "e " + e.toString());
            ToastUtil.show(ShareCommnetActivity.this, "分享到QQ失败", Toast.LENGTH_SHORT);
        }
    }

    private void shareNone(File picture) {
    }

    private void shareToDouban(File picture) {
        // The wording changes depending on whether the comment is the user's own.
        boolean fromMineComment = getIntent().getBooleanExtra("isMineComment", false);
        String strippedComment = stripHtmlLinks(comment);
        String resizedComment = truncate(strippedComment, 45);
        // This changes the articleUrl field itself by appending the tracking query.
        articleUrl += "?utm_campaign=haruki&utm_content=note&utm_medium=reader_share&utm_source=douban";
        String defaultText;
        if (fromMineComment) {
            defaultText = "我评论了文章《" + title + "》：“" + resizedComment
                    + "” " + articleUrl + "（分享自纸鸢）";
        } else {
            defaultText = "推荐文章《" + title + "》中的评论：“" + resizedComment
                    + "” " + articleUrl + "（分享自纸鸢）";
        }
        // Opens the share editor with the prepared text and the image path, for the platform named
        // by Douban.NAME.
        ShareEditActivity.launch(this, defaultText, picture.getAbsolutePath(), Douban.NAME, false);
        ToastUtil.show(this, "分享到豆瓣", Toast.LENGTH_SHORT);
    }

    private void shareViaChooser(File picture) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture));
        intent.setType("image/*");
        startActivity(Intent.createChooser(intent, "分享评论"));
    }

    private void dismissAndFinish() {
        // Also used on the failure path, so the loading dialog is dismissed whichever way the
        // share ends.
        loadingDialog.dismiss();
        finish();
        overridePendingTransition(0, 0);
    }

    private void deleteFilesIn(File file) {
        if (file == null || !file.exists()) return;
        File[] listFiles;
        // Only plain files directly inside the directory are removed. Subdirectories and their
        // contents are left as they are.
        if (file.isDirectory() && (listFiles = file.listFiles()) != null) {
            for (File file1 : listFiles) {
                if (file1.exists() && file1.isFile()) {
                    try {
                        file1.delete();
                    } catch (Exception ignore) {
                    }
                }
            }
        }
    }

    private String stripHtmlLinks(String comment) {
        if (comment == null || comment.trim().length() == 0)
            return "";
        // The lazy match removes each opening tag up to its first closing quote and bracket, so <a
        // href="x">Ann</a> becomes Ann. Null or blank input gives "".
        return comment.replaceAll("<a href=.+?\">", "").replaceAll("</a>", "");
    }

    private static String truncate(String text, int maxLength) {
        if (text == null || maxLength <= 0)
            return "";
        String trimmed = text.trim();
        // Trims first and then cuts. For example, "  abcdef " with a limit of 3 gives "abc...", so
        // the result can be up to three characters longer than the limit.
        return trimmed.length() > maxLength ? trimmed.substring(0, maxLength) + "..." : trimmed;
    }
}
