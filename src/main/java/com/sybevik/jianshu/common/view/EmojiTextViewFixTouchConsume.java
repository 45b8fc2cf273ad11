/*
 * Renders HTML into this emoji-aware text view and replaces each URLSpan with a UrlClickSpan. A
 * touch counts as consumed only when a clickable span or the emoji-text click listener handles it.
 * LinkTouchMovementMethod finds the span under the finger. On a hit, or when a listener is
 * registered, it sets the view's touchConsumed flag. onTouchEvent clears that flag before
 * delegating to super and, while fixTouchConsume is on, returns the flag instead of super's
 * result. The flag is set to true only inside LinkTouchMovementMethod, so with any other movement
 * method every touch reports as not consumed.
 */
package com.sybevik.jianshu.common.view;

import android.content.Context;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.sybevik.jianshu.common.view.emoji.EmojiCenterAlignTextView;

/**
 * description ：EmojiTextView 支持 html形式的表情
 */
public class EmojiTextViewFixTouchConsume extends EmojiCenterAlignTextView{

    /**
     * While true, onTouchEvent returns touchConsumed rather than TextView's own result.
     */
    boolean fixTouchConsume = true;

    /**
     * Consulted by LinkTouchMovementMethod only when a touch lands on no clickable span.
     */
    OnEmojiTextClickListener onEmojiTextClickListener;

    public EmojiTextViewFixTouchConsume(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //URL点击支持

    public static Spannable linkifyUrlSpans(Spannable buffer) {
        // getSpans returns a fresh array, so removing spans inside the loop is fine. Each
        // replacement keeps the original start and end, so a link over characters 4 to 9 stays
        // over 4 to 9. The buffer is changed in place and then returned.
        for (URLSpan span : buffer.getSpans(0, buffer.length(), URLSpan.class)) {
            int start = buffer.getSpanStart(span);
            int end = buffer.getSpanEnd(span);
            buffer.removeSpan(span);
            buffer.setSpan(new UrlClickSpan(span.getURL()), start, end, 0);
        }
        return buffer;
    }

    public CharSequence buildHtmlText(String content, Html.ImageGetter imageGetter) {

        // Empty or null content skips this step. U+FFFC, which Html.fromHtml places under each
        // image span, is removed from the raw input along with the appended space. Unlike the two
        // methods below, this one leaves URLSpans unconverted.
        if (!TextUtils.isEmpty(content)) {
            content = content + " ";
            content = content.replaceAll(String.valueOf('\uFFFC'), "");
        }

        return Html.fromHtml(content, imageGetter, null);
    }

    public void setHtmlWithImages(String htmlContent, Html.ImageGetter imageGetter) {

        Spanned html;
        if (!TextUtils.isEmpty(htmlContent)) {
            htmlContent = htmlContent + " ";
            htmlContent = htmlContent.replaceAll(String.valueOf('\uFFFC'), "");
        }

        // Copying into a SpannableStringBuilder gives linkifyUrlSpans a mutable Spannable to
        // rewrite.
        html = Html.fromHtml(htmlContent, imageGetter, null);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(html);
        linkifyUrlSpans(spannableStringBuilder);
        setText(spannableStringBuilder);
    }

    /**
     * Unlike setHtmlWithImages, this takes no image getter and skips the space and U+FFFC
     * preprocessing.
     */
    public void setTextViewHTML(String html) {
        // 设置可以相应点击链接HRML标签内容
        Spanned spanned = Html.fromHtml(html);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(spanned);
        linkifyUrlSpans(spannableStringBuilder);
        setText(spannableStringBuilder);
    }

    //设置html内容，图片的资源获取
    public SpannableStringBuilder htmlToSpannable(String content, Html.ImageGetter imageGetter) {

        // Same preprocessing and URL conversion as setHtmlWithImages, but the result is returned
        // rather than set as text.
        if (!TextUtils.isEmpty(content)) {
            content = content + " ";
            content = content.replaceAll(String.valueOf('\uFFFC'), "");
        }

        Spanned spanned = Html.fromHtml(content, imageGetter, null);
        SpannableStringBuilder ssb = new SpannableStringBuilder(spanned);
        linkifyUrlSpans(ssb);
        return ssb;
    }

    /**
     * Shared through a lazily created static instance. The widget is checked per event, so one
     * instance can serve many views.
     */
    public static class LinkTouchMovementMethod extends LinkMovementMethod {
        static LinkTouchMovementMethod instance;

        public static LinkTouchMovementMethod getInstance() {
                if (instance == null) {
                    instance = new LinkTouchMovementMethod();
                }
                return instance;
            }


        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {


            int action = event.getAction();

            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Subtracting padding and adding scroll turns view coordinates into layout
                // coordinates. For example, a touch at x=50 with 10 left padding and scrollX 0
                // becomes x=40.
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                // A zero-width query returns the spans touching the character offset, and only the
                // first one is used. DOWN is consumed without clicking so the matching UP arrives,
                // and the click fires only on UP.
                ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
                if (links.length != 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        links[0].onClick(widget);
                    }
                    if(widget instanceof EmojiTextViewFixTouchConsume){
                        EmojiTextViewFixTouchConsume textView = (EmojiTextViewFixTouchConsume) widget;
                        textView.touchConsumed = true;
                    }
                    return true;
                } else if(widget instanceof EmojiTextViewFixTouchConsume) {
                    EmojiTextViewFixTouchConsume textView = (EmojiTextViewFixTouchConsume) widget;
                    OnEmojiTextClickListener onEmojiTextClickListener = textView.onEmojiTextClickListener;
                    if (onEmojiTextClickListener != null) {
                        if (action == MotionEvent.ACTION_UP) {
                            onEmojiTextClickListener.onEmojiTextClicked(widget);
                        }
                        textView.touchConsumed = true;
                        return true;
                    }
                }
                // no span and no listener: let Touch handle it but report not consumed
                Touch.onTouchEvent(widget, buffer, event);
                return false;
            }

            // MOVE, CANCEL and other actions never set touchConsumed, so with fixTouchConsume on
            // they return false whatever Touch returns.
            return Touch.onTouchEvent(widget, buffer, event);
        }
    }

    public EmojiTextViewFixTouchConsume(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiTextViewFixTouchConsume(Context context) {
        super(context);
    }

    boolean touchConsumed;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Cleared before each event so a previous true cannot leak. TextView calls its movement
        // method from inside super.onTouchEvent, which may set the flag again.
        touchConsumed = false;

        boolean result = super.onTouchEvent(event);

        if (fixTouchConsume) {
            return touchConsumed;
        }

        return result;
    }

    public void setOnEmojiTextViewClickListener(OnEmojiTextClickListener onEmojiTextClickListener) {
        this.onEmojiTextClickListener = onEmojiTextClickListener;
    }

    public interface OnEmojiTextClickListener {
        void onEmojiTextClicked(View view);
    }
}
