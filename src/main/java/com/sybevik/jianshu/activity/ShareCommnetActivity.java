/*
 * Renders a comment, its author and its article title into an HTML template inside a hidden
 * WebView. It snapshots the rendered page to a JPEG in the temp directory, hands that image to the
 * share target chosen by shareType, and then closes. Control runs from onCreate through
 * clearCache, setupWebView and buildPage; for share types 0 and 1, buildPage also writes a QR code
 * image and links it into the page. When the page finishes loading, the WebView callback waits,
 * then captures, saves and calls shareToPlatform. All temp files from one run share a name prefix
 * built from startTime. The Weibo and Douban paths append tracking parameters to articleUrl before
 * they build their text.
 */
package com.sybevik.jianshu.activity;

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
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import cn.sharesdk.douban.Douban;

import com.sybevik.jianshu.util.ToastUtil;
import com.sybevik.jianshu.util.KeyboardUtils;
import com.sybevik.jianshu.util.FileUtils;
import com.sybevik.jianshu.util.LogUtil;
import com.sybevik.jianshu.widget.dialogs.MyProgressDialog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obrovan.haruki.R;

import haruki.jianshu.com.lib_share.weibo.WBShareActivity;
import haruki.jianshu.com.lib_share.weibo.WeiboShareHelper2;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Launched through start(); it finishes after one share attempt or after a failure to save the
 * image.
 */
public class ShareCommnetActivity extends Activity {

    private WebView webView;
    private String comment;
    private String author;
    private String title;
    private String articleUrl;
    /**
     * Picks the branch in shareToPlatform: values 0 to 6 map to the share methods in switch order,
     * and any other value shares nothing. Only values 0 and 1 also get a QR code in buildPage.
     */
    private int shareType;

    private MyProgressDialog progressDialog;
    private Handler handler = new Handler();
    /**
     * Set once when the instance is created, so every temp file of one run gets the same "tmp" +
     * millis prefix.
     */
    private long startTime = System.currentTimeMillis();

    /**
     * Packs every argument as an extra under the keys that onCreate and shareToDouban read back;
     * isMineComment is read only by shareToDouban. The no-animation flag pairs with
     * overridePendingTransition(0, 0) in finishSharing, so the screen neither animates in nor out.
     */
    public static void start(Context context, int shareType, String articleUrl,
                          String comment, String author, String title, boolean isMineComment) {
        Intent intent = new Intent(context, ShareCommnetActivity.class);
        intent.putExtra("shareType", shareType);
        intent.putExtra("articleUrl", articleUrl);
        intent.putExtra("comment", comment);
        intent.putExtra("author", author);
        intent.putExtra("title", title);
        intent.putExtra("isMineComment", isMineComment);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent data = getIntent();
        // A missing extra gives 5, which shareToPlatform sends to the system chooser.
        shareType = data.getIntExtra("shareType", 5);
        articleUrl = data.getStringExtra("articleUrl");
        comment = data.getStringExtra("comment");
        author = data.getStringExtra("author");
        title = data.getStringExtra("title");
        setContentView(R.layout.fragment_draw_picture);

        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the window takes the full width and only
        // the height its content needs.
        getWindow().setLayout(-1, -2);

        webView = (WebView) findViewById(R.id.browser);
        // INVISIBLE keeps the view's layout size, so captureBitmap still reads a real width from
        // it.
        webView.setVisibility(View.INVISIBLE);
        // Must run before buildPage, because buildPage writes the QR image into the same temp
        // directory and this call would otherwise delete it.
        clearCache();
        setupWebView();
        buildPage();
        // Assigned after the load starts. onPageFinished is delivered on the main thread, so it
        // cannot run before onCreate returns and finds this field set.
        progressDialog = new MyProgressDialog(this, false);
    }

    private void clearCache() {
        File parent = FileUtils.getTempDir();
        clearDirectory(parent);
    }



    private void setupWebView() {
        WebSettings webSettings = webView.getSettings();
        // Needed so onPageFinished can call the page's showNormalFooter script.
        webSettings.setJavaScriptEnabled(true);

        WebViewClient webViewClient = new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                LogUtil.d(this, "---onPageFinished---");

                // Runs the template's showNormalFooter script so the footer is in its final state
                // when the snapshot is taken.
                webView.loadUrl("javascript:showNormalFooter()");

                // Stays up until finishSharing dismisses it, on both the success path and the
                // failure path.
                progressDialog.show();

                // capture the page once it has had time to render
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        LogUtil.d("MSGG", "browser page finished");
                        Bitmap bitmap = captureBitmap();
                        // A null file means creation failed; succeed then stays false and the flow
                        // ends in the failure toast.
                        File saveFile = createTempFile("TMP_COMMENT_IMAGE.jpg");
                        boolean succeed = false;

                        if (saveFile != null) {

                            succeed = saveBitmap(bitmap, saveFile);
                        }

                        if (succeed)
                            shareToPlatform(shareType, saveFile);
                        else {

                            ToastUtil.show(ShareCommnetActivity.this, "分享失败", Toast.LENGTH_LONG);
                            finishSharing();
                        }

                    }
                }, 500);

            }
        };


        webView.setWebViewClient(webViewClient);

    }


    /**
     * 组装分享的页面
     */
    public void buildPage() {
        // get the template
        StringBuilder template = KeyboardUtils.readAsset(this,
                "template_comment.html", "UTF-8");

        // Each replace step fills only the first occurrence of its placeholder and requires it to
        // be present: a missing one makes indexOf return -1, and replace then throws inside
        // onCreate. The comment is inserted unescaped, so its markup renders as HTML.
        replaceComment(template, comment);
        replaceAuthor(template, author);
        replaceTitle(template, title);

        // generate the qr code
        if (this.shareType == 0 || shareType == 1) {
            LogUtil.d("MSGG", "url " + articleUrl);
            insertQrCode(template);
        }

        String baseURL = "file:///android_asset/";
        webView.loadDataWithBaseURL(baseURL, template.toString(), "text/html", "utf-8", null);

    }



    private void replaceComment(StringBuilder template, String comment) {

        String placeHolder = "{{comment}}";
        int index = template.indexOf(placeHolder);

        template.replace(index, index + placeHolder.length(), comment);
    }


    private void replaceAuthor(StringBuilder template, String authorName) {
        String placeHolder = "{{author}}";
        int index = template.indexOf(placeHolder);

        // htmlEncode turns markup characters into entities, so an author named "A & B" is inserted
        // as "A &amp; B".
        template.replace(index, index + placeHolder.length(), TextUtils.htmlEncode(authorName));
    }

    private void replaceTitle(StringBuilder template, String title) {

        String placeHolder = "{{title}}";
        int index = template.indexOf(placeHolder);

        template.replace(index, index + placeHolder.length(), TextUtils.htmlEncode(title));

    }

    /**
     * Every exception here is caught and logged, including one from encoding, from file creation
     * or from a missing placeholder. The page is then still built, just without the QR image.
     */
    private void insertQrCode(StringBuilder template) {

        // generate the qr code
        QRCodeWriter writer = new QRCodeWriter();
        String content = articleUrl;
        BitMatrix matrix;

        try {
            // Requests a 75 by 75 code for articleUrl; the bitmap below is sized from the returned
            // matrix, not from these numbers.
            matrix = writer.encode(content, BarcodeFormat.QR_CODE, 75, 75);

            int height = matrix.b();
            int width = matrix.a();
            // RGB_565 is enough because only black and white pixels are written.
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

            for (int i = 0; i < width; i++) {
                for (int j = 0; j < height; j++) {
                    // Each true cell of the matrix becomes one black pixel and each false cell one
                    // white pixel.
                    bmp.setPixel(i, j, matrix.get(i, j) ? Color.BLACK : Color.WHITE);
                }
            }

            File saveFile = createTempFile("TMP_QRCODE_IMAGE.jpg");
            boolean succeed = false;

            if (saveFile != null) {

                succeed = saveBitmap(bmp, saveFile);
            }

            if (succeed) {

                String qrcode_path = saveFile.getAbsolutePath();

                String placeHolder = "{{qrcode_path}}";
                int index = template.indexOf(placeHolder);

                template.replace(index, index + placeHolder.length(), "file://" + qrcode_path);
                LogUtil.d("MSGG", "absolute path  " + qrcode_path);
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d("MSGG", KeyboardUtils.getStackTraceString(e));
        }

    }


    private Bitmap captureBitmap() {

        int width = webView.getWidth();

        // The WebView's content height is converted with dip2px; a result of 0 or less falls back
        // to 700 px so createBitmap gets a positive size.
        int height = KeyboardUtils.dip2px(this, webView.getContentHeight());

        if (height <= 0)
            height = 700;

        LogUtil.d("MSGG", "drawpicture width "
                + width + ", height " + height);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Draws the page as currently rendered; the 500 ms delay in onPageFinished is what gives
        // it time to lay out.
        webView.draw(canvas);

        int strokeWith = KeyboardUtils.dip2px(this, 0.5f);
        // The border is painted over the page content, inside the bitmap edges.
        drawBorder(canvas, width, height, strokeWith);
        return bitmap;
    }


    /**
     * Four filled rectangles, each strokeWith thick and flush with the inner edges; the corners
     * are painted twice in the same color. With width 720, height 900 and stroke 1, the top strip
     * is (0,0)-(720,1) and the right strip is (719,0)-(720,900).
     */
    private void drawBorder(Canvas canvas, int width, int height, int strokeWith) {

        Paint paint = new Paint();

        paint.setColor(getResources().getColor(R.color.color_dx6));

        // 上
        canvas.drawRect(0, 0, width, strokeWith, paint);
        // 右
        canvas.drawRect(width - strokeWith, 0, width, height, paint);
        //  下
        canvas.drawRect(0, height - strokeWith, width, height, paint);
        //左
        canvas.drawRect(0, 0, strokeWith, height, paint);
    }

    /**
     * Returns what compress reports. Any Exception or OutOfMemoryError leaves the result false,
     * and the stream is closed in finally in every case.
     */
    private boolean saveBitmap(Bitmap bitmap, File saveFile) {
        BufferedOutputStream bos = null;
        boolean flag = false;

        try {

            bos = new BufferedOutputStream(new FileOutputStream(saveFile));
            flag = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();

            // Recycled right after writing, so callers must not touch the bitmap afterwards. If an
            // exception occurs earlier, this line is skipped and the bitmap is not recycled.
            bitmap.recycle();

        } catch (OutOfMemoryError e) {

        } catch (Exception e) {

            LogUtil.d("MSG", KeyboardUtils.getStackTraceString(e));
        } finally {
            try {
                if (bos != null)
                    bos.close();
            } catch (Exception e) {

            }
        }


        return flag;
    }

    /**
     * The name is "tmp" + startTime + filename; for example, startTime 1000 with
     * TMP_QRCODE_IMAGE.jpg gives tmp1000TMP_QRCODE_IMAGE.jpg. Only an exception turns the return
     * value into null; the boolean result of createNewFile is not checked.
     */
    private File createTempFile(String filename) {

        File parent = FileUtils.getTempDir();
        File mFile = new File(parent, "tmp" + startTime + filename);

        // remove a stale file with the same name
        if (mFile.exists()) {
            boolean fileDeleted = mFile.delete();
            LogUtil.d("MSGG", "file exists and delete " + fileDeleted);
        }

        try {
            mFile.createNewFile();
        } catch (Exception e) {
            LogUtil.d("MSGG", "save File " + KeyboardUtils.getStackTraceString(e));
            mFile = null;
        }

        return mFile;

    }


    /**
     * finishSharing runs after every branch, including 6 (shareNone does nothing) and unknown
     * values, so this screen closes right after launching the target.
     */
    private void shareToPlatform(int shareType, File picture) {

        switch (shareType) {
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
                shareToSystem(picture);
                break;

            case 6:
                shareNone(picture);
                break;

            default:
                break;

        }

        finishSharing();
    }

    /**
     * Targets one activity of another app by explicit component. If that app is absent,
     * startActivity throws and the failure toast is shown; the picture is passed as a file: URI.
     */
    private void shareToWeChat(File picture) {
        try {

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/jpg");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
            startActivity(intent);

            ToastUtil.show(this, "分享到微信", -1);
        } catch (Exception e) {
            LogUtil.d("MSG", "e " + KeyboardUtils.getStackTraceString(e));
            ToastUtil.show(this, "分享到微信失败", -1);
        }
    }

    /**
     * Same pattern as shareToWeChat with a different component; here a failure is only toasted,
     * not logged.
     */
    private void shareToWeChatMoments(File picture) {
        try {

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/jpeg");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(new ComponentName("com.tencent.mm",
                    "com.tencent.mm.ui.tools.ShareToTimeLineUI"));
            startActivity(intent);

            ToastUtil.show(this, "分享到微信朋友圈", -1);
        } catch (Exception e) {

            ToastUtil.show(this, "分享到微信朋友圈失败", -1);
        }
    }

    /**
     * The comment is stripped of anchor tags and cut to 80 characters plus "..." when longer; then
     * title, comment, link and tag are joined into one text.
     */
    private void shareToWeibo(File picture) {
        String commentShort = truncate(stripHtmlTags(comment),80);
        // Changes the field itself, so articleUrl carries the tracking query from here on.
        this.articleUrl = this.articleUrl + "?utm_campaign=haruki&utm_content=note&utm_medium=reader_share&utm_source=weibo";
        //~~~ 分享到微博的内容：
        //"推荐文章《xxx》中的评论："
        // + (字数在80字内)xxxxxxx
        // + (如果字数超过110字：xxxxx...)
        // + 文章链接（这里的链接是有后缀的）
        //+（分享自简书）
        StringBuilder contentBuilder = new StringBuilder();
        contentBuilder.append("推荐文章《").append(title).append("》中的评论:")
                .append(commentShort);
        // Applies only to the prefix plus the comment, because the link and tag are appended after
        // the cut and stay whole. For example, a 30-char title gives a 41-char prefix; with an
        // 83-char commentShort the total is 124, which is cut to 110 and gets "..." again.
        if(contentBuilder.length() > 110){
            contentBuilder.setLength(110);
            contentBuilder.append("...");
        }
        contentBuilder.append(articleUrl).append("(分享自简书)");

        // If the helper reports the client installed, WBShareActivity is used. Otherwise
        // ShareEditActivity opens with platform "weibo" and attach flag false, so the saved path
        // is used directly as the image.
        if (WeiboShareHelper2.getInstance().isInstalled(this)) {
            WBShareActivity.start(this, contentBuilder.toString(), picture.getAbsolutePath());
        } else {
            ShareEditActivity.start(this,contentBuilder.toString(), picture.getAbsolutePath(), "weibo", false);
            ToastUtil.show(this, "分享到微博", Toast.LENGTH_SHORT);
        }

    }

    private void shareToQQ(File picture) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/jpeg");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // If the target app is missing, startActivity throws and the catch shows the failure
            // toast instead.
            intent.setClassName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
            startActivity(intent);

            ToastUtil.show(this, "分享到QQ", Toast.LENGTH_SHORT);

        } catch (Exception e) {
            LogUtil.d("MSG", "e " + e.toString());
            ToastUtil.show(this, "分享到QQ失败", Toast.LENGTH_SHORT);
        }
    }


    private void shareNone(File picture) {

    }

    /**
     * isMineComment chooses between the two wordings described below. The comment is stripped of
     * links and cut to 45 chars, plus "..." when longer; the result goes to ShareEditActivity
     * under the Douban platform name.
     */
    private void shareToDouban(File picture){
        boolean isMinComment = getIntent().getBooleanExtra("isMineComment",false);
        String commentShort = truncate(stripHtmlTags(comment),45);
        this.articleUrl = this.articleUrl + "?utm_campaign=haruki&utm_content=note&utm_medium=reader_share&utm_source=douban";
        //自己评论的文章：
        //"我评论了文章《xxx》:“" + (字数控制在45以内xxxxxx) + "” + 文章链接（有后缀）+（分享自简书）"
        //
        //别人的文章：
        //"推荐文章《xxx》中的评论：“" + (字数控制在45以内xxxxxx) + "” + 文章链接（有后缀）+（分享自简书）"
        String text;
        if(isMinComment){
            text = "我评论了文章《" + title + "》：“" + commentShort+"” " +articleUrl +"（分享自简书）";
        }else{
            text = "推荐文章《" + title + "》中的评论：“" + commentShort + "” "+articleUrl +"（分享自简书）";
        }
        ShareEditActivity.start(this, text, picture.getAbsolutePath(), Douban.NAME, false);
        ToastUtil.show(this, "分享到豆瓣", Toast.LENGTH_SHORT);
    }

    /**
     * The chooser lets the user pick any app that accepts images, so no specific package is
     * needed.
     */
    private void shareToSystem(File picture) {

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture));
        intent.setType("image/*");
        startActivity(Intent.createChooser(intent, "分享评论"));
    }


    /**
     * Dismisses the dialog before finishing; the zero transitions match the no-animation flag set
     * in start.
     */
    private void finishSharing() {
        progressDialog.dismiss();
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Deletes only regular files directly inside the directory; subdirectories are kept. A null,
     * missing or non-directory argument is ignored, and delete failures are ignored too.
     */
    private void clearDirectory(File directory) {
        if (directory == null || !directory.exists()
                || !directory.isDirectory())
            return;

        File[] files = directory.listFiles();

        for (File file : files) {
            if (file.exists() && file.isFile()) {
                try {
                    file.delete();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Removes only anchor tags and keeps their text: 'see <a href="x">this</a>' becomes 'see
     * this'. Other tags stay, and null or blank input gives "".
     */
    private String stripHtmlTags(String html) {

        if (html == null || html.trim().length() == 0)
            return "";

        // The lazy match runs from "<a href=" to the first quote followed by ">", so each opening
        // anchor tag is removed separately.
        String link = "<a href=.+?\">";
        String linkEnd = "</a>";

        html = html.replaceAll(link, "");
        html = html.replaceAll(linkEnd, "");

        return html;
    }

    /**
     * Trims first, then cuts: truncate("  hello world ", 5) gives "hello...", so the result can be
     * up to length + 3 chars. A null string or a non-positive length gives "".
     */
    private static String truncate(String orig, int length) {

        if (orig == null || length <= 0)
            return "";

        String s = orig.trim();

        if (s.length() > length) {

            s = s.substring(0, length) + "...";
        }

        return s;
    }
}
