/*
 * A comment input dialog that collects text, emoji and up to 9 pictures and returns them to the
 * screen that opened it. The static launch helpers pack an id, a title, a prefill, a page type and
 * a flag into an Intent and start the activity for a result. onCreate reads those extras, then
 * sets up the edit text and a horizontal picture list. Clicks pass through onMyClick to sending,
 * mentioning a user, the emoji popup and picture picking. Picked images go through
 * UploadPicManager into the adapter, and submitComment returns text, ids and image keys. finish
 * stores the current text as a draft.
 */
package com.obrovan.jshulib.comment.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.common.util.AppPreferences;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.common.util.ViewUtils;
import com.sybevik.jianshu.common.view.emoji.EmojiCenterAlignEditText;
import com.sybevik.jianshu.common.view.emoji.EmojiPopup;
import com.sybevik.jianshu.core.http.models.ImageEntity;
import com.sybevik.jianshu.core.http.models.TimelineRB;
import com.obrovan.jshulib.R;
import com.obrovan.jshulib.imagepicker.AlbumManager;
import com.obrovan.jshulib.utils.UploadPicManager;
import com.obrovan.jshulib.widget.PersonalizedHintTextFactory;
import com.obrovan.jshulib.widget.SoftKeyboardHelper;
import com.obrovan.jshulib.widget.comment.CommentPicAdapter;
import com.vanniktech.emoji.emoji.Emoji;
import com.vanniktech.emoji.listeners.OnEmojiBackspaceClickListener;
import com.vanniktech.emoji.listeners.OnEmojiClickListener;
import com.vanniktech.emoji.listeners.OnEmojiPopupDismissListener;
import com.vanniktech.emoji.listeners.OnEmojiPopupShownListener;
import com.vanniktech.emoji.listeners.OnSoftKeyboardCloseListener;
import com.vanniktech.emoji.listeners.OnSoftKeyboardOpenListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.util.KeyboardUtil;
import jianshu.foundation.util.LogUtil;
import jianshu.foundation.util.ParseUtil2;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.Nullable;

/**
 * 评论主页的弹出窗
 */
public class CommentDialogActivity extends BaseJianShuActivity {

    /**
     * Its icon switches to the keyboard image when the emoji popup shows and back to the smile
     * image when the popup is dismissed.
     */
    private ImageView emojiButton;
    /**
     * Built lazily by getEmojiPopup on the first emoji click, so closeEmojiPopup and onDestroy
     * must allow it to be null.
     */
    private EmojiPopup emojiPopup;
    private EmojiCenterAlignEditText commentEditText;
    private RecyclerView picRecyclerView;

    private UploadPicManager uploadPicManager;
    private CommentPicAdapter picAdapter;

    /**
     * Created in onCreate before any popup is built; its maximum height sets the emoji popup's
     * keyboard height, and it is released in onDestroy.
     */
    private SoftKeyboardHelper softKeyboardHelper;

    /**
     * Read from KEY_ID with a default of 0; a positive value makes finish store the draft per
     * comment instead of per article, book or post.
     */
    private long commentId;

    /**
     * Only passed through: read from KEY_DATA2 and returned unchanged in the result.
     */
    private TimelineRB.TYPE timelineType;

    /**
     * Carried in and out under KEY_BOOLEAN; the launch helpers fill it from their showPostButton
     * argument.
     */
    private boolean boolFlag;

    private String prefilledText;

    /**
     * Selects the hint text (1004), the draft store used in finish and the upload path (1003 or
     * 1004); the launch helpers pass 1001, 1002 or 1004.
     */
    private int pageType;
    /**
     * Key for draft storage when commentId is not positive; returned as article_id.
     */
    private String articleOrBookId;
    /**
     * Group id supplied by launchForGroup; used for group picture uploads and returned as
     * extra_id.
     */
    private String extraId;

    private String sourceTag = "";

    /**
     * Keeps an existing adapter if there is one. The delete callback removes the item at the given
     * position and hides the list when the adapter reports it should; addPicsToAdapter makes the
     * list visible again.
     */
    private void initRecycleView() {
        if (null == picAdapter) {
            picAdapter = new CommentPicAdapter(this);
        }
        picRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        picRecyclerView.setAdapter(picAdapter);
        picAdapter.setMOnCommentPicDeleteListener(new Function2<Integer, Boolean, Unit>() {
            @Override
            public Unit invoke(Integer integer, Boolean hideList) {
                if (picAdapter != null && picRecyclerView != null) {
                    picAdapter.removeItem(integer);
                    if (hideList) {
                        picRecyclerView.setVisibility(View.GONE);
                    }
                }
                return null;
            }
        });
    }

    /**
     * With any picture present, the text may be empty but every picture must have finished
     * uploading. With no pictures, the text must be non-empty. For example, one uploaded image and
     * empty text gives true, while two images with one still uploading shows a toast and gives
     * false. A null adapter gives false without a toast.
     */
    private boolean canSubmit() {
        if (null != picAdapter) {
            List<ImageEntity> imageEntityList = picAdapter.getAllItems();
            if (!imageEntityList.isEmpty()) {
                for (int i = 0; i < imageEntityList.size(); i++) {
                    ImageEntity imageEntity = imageEntityList.get(i);
                    if (!imageEntity.hasUploaded) {
                        SafeToast.showShort(this, "图片还没上传完成哦～");
                        return false;
                    }
                }
                return true;
            } else {
                // TextUtils.isEmpty rejects only zero-length text, so text made only of spaces
                // passes.
                if (TextUtils.isEmpty(commentEditText.getText().toString())) {
                    SafeToast.showShort(this, "您还没有填写评论内容哦");
                    return false;
                } else {
                    return true;
                }
            }
        } else {
            return false;
        }
    }

    /**
     * Used both for the 9-picture cap in addPicsToAdapter and as the already-chosen count given to
     * the picker.
     */
    private int getPicCount() {
        return picAdapter != null ? picAdapter.getItemCount() : 0;
    }

    /**
     * Builds the popup once, anchored to the content root and bound to the edit text. The shown
     * and dismiss listeners swap the button icon, a keyboard close dismisses the popup, and the
     * other listeners only log.
     */
    private EmojiPopup getEmojiPopup() {
        if (emojiPopup == null) {
            EmojiPopup.Builder builder = EmojiPopup.Builder.fromRootView(findViewById(android.R.id.content));
            builder.setOnEmojiBackspaceClickListener(new OnEmojiBackspaceClickListener() {
                @Override
                public void onEmojiBackspaceClicked(View v) {
                    LogUtil.logInfo("CommentDialogActivity", "Clicked on Backspace");
                }
            });
            builder.setOnEmojiClickListener(new OnEmojiClickListener() {
                @Override
                public void onEmojiClicked(Emoji emoji) {
                    LogUtil.logInfo("CommentDialogActivity", "Clicked on emoji");
                }
            });

            builder.setOnEmojiPopupShownListener(new OnEmojiPopupShownListener() {
                @Override
                public void onEmojiPopupShown() {
                    emojiButton.setImageResource(R.drawable.icon_keybroad_grey);
                }
            });

            builder.setOnSoftKeyboardOpenListener(new OnSoftKeyboardOpenListener() {
                @Override
                public void onKeyboardOpen(final int keyBoardHeight) {
                    LogUtil.logInfo("CommentDialogActivity", "Opened soft keyboard");
                }
            });

            builder.setOnEmojiPopupDismissListener(new OnEmojiPopupDismissListener() {
                @Override
                public void onEmojiPopupDismiss() {
                    emojiButton.setImageResource(R.drawable.icon_emoji_smile);
                }
            });
            builder.setOnSoftKeyboardCloseListener(new OnSoftKeyboardCloseListener() {
                @Override
                public void onKeyboardClose() {
                    closeEmojiPopup();
                }
            });

            // The height is read only at build time and falls back to 0 without a helper; since
            // the popup is cached, later height changes are not applied.
            builder.setKeyboardHeight(softKeyboardHelper != null ? softKeyboardHelper.getMaxHeight() : 0);
            emojiPopup = builder.build(commentEditText);
        }
        return emojiPopup;
    }

    /**
     * Takes the key of every adapter item without checking hasUploaded; submitComment calls
     * canSubmit first, which rejects any item not yet uploaded. Returns an empty list when there
     * is no adapter.
     */
    private ArrayList<String> getUploadedImageKeys() {
        ArrayList<String> pics = new ArrayList<>();
        if (picAdapter != null) {
            List<ImageEntity> entityList = picAdapter.getAllItems();
            for (int i = 0; i < entityList.size(); i++) {
                ImageEntity imageEntity = entityList.get(i);
                pics.add(imageEntity.key);
            }
        }
        return pics;
    }

    /**
     * Must run after getDataFromIntent, because it reads pageType and prefilledText. The prefill
     * is inserted before the 2000-character filter is set.
     */
    private void initEditText() {
        commentEditText.requestFocus();
        if (pageType == 1004) {
            commentEditText.setHint(PersonalizedHintTextFactory.INSTANCE.getCommentHintText());
        }

        InputFilter[] filters = new InputFilter[]{new InputFilter.LengthFilter(2000)};
        if (prefilledText != null) {
            commentEditText.getText().insert(0, prefilledText);
        }

        commentEditText.setFilters(filters);

        commentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // The length is checked before the edit is applied. At 2000 characters, typing one
                // more shows the toast, and the LengthFilter then refuses the extra character.
                if (commentEditText.getText().length() >= 2000) {
                    SafeToast.showShort(CommentDialogActivity.this, "评论字数不能超过2000字哦");
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Routed through onMyClick so that tapping the field closes the emoji popup and leaves
        // room for the keyboard.
        commentEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMyClick(v);
            }
        });

    }

    /**
     * Reuses the launching Intent, so its original extras travel back with the new values. The
     * result is set before onBackPressed so it is attached when the activity closes.
     */
    private void submitComment() {
        if (!canSubmit()) {
            return;
        }
        Intent intent = getIntent();
        intent.putExtra("KEY_ID", commentId);
        intent.putExtra("KEY_DATA", commentEditText.getText().toString());
        intent.putExtra("KEY_BOOLEAN", boolFlag);
        intent.putExtra("KEY_SOURCE", sourceTag);
        intent.putStringArrayListExtra("token_list", getUploadedImageKeys());
        // The result uses the key article_id, which differs from the article_or_book_id key that
        // the launch helpers write.
        Bundle bundle = new Bundle();
        bundle.putSerializable("KEY_DATA2", timelineType);
        bundle.putString("article_id", articleOrBookId);
        bundle.putString("extra_id", extraId);
        intent.putExtras(bundle);
        setResult(Activity.RESULT_OK, intent);
        onBackPressed();
    }

    /**
     * Hides the keyboard, then picks the draft store. commentId 42 saves under "42"; commentId 0
     * with pageType 1002 saves a book draft, 1004 a post draft, and any other page type an article
     * draft, each keyed by articleOrBookId.
     */
    @Override
    public void finish() {
        DeviceUiUtils.toggleKeyboard(CommentDialogActivity.this, false);
        if (commentId > 0) {
            AppPreferences.saveCommentContent(CommentDialogActivity.this, String.valueOf(commentId), commentEditText.getText().toString());
        } else if (pageType == 1002) {
            AppPreferences.saveBookCommentContent(articleOrBookId, commentEditText.getText().toString());
        } else if (pageType == 1004) {
            AppPreferences.savePostCommentContent(articleOrBookId, commentEditText.getText().toString());
        } else {
            AppPreferences.saveArticleCommentContent(articleOrBookId, commentEditText.getText().toString());
        }
        super.finish();
    }

    @Override
    protected boolean isOverrideDefaultTransition() {
        return false;
    }

    @Override
    protected boolean isSupportSwipeBack() {
        return false;
    }

    /**
     * Reads the keys written by startActivityWithExtras, with defaults of 0 for commentId and
     * pageType and false for the flag.
     */
    public void getDataFromIntent() {
        Intent intent = getIntent();
        prefilledText = intent.getStringExtra("KEY_DATA");
        commentId = intent.getLongExtra("KEY_ID", 0);
        timelineType = (TimelineRB.TYPE) intent.getSerializableExtra("KEY_DATA2");
        boolFlag = intent.getBooleanExtra("KEY_BOOLEAN", false);
        sourceTag = intent.getStringExtra("KEY_SOURCE");
        pageType = intent.getIntExtra("page_type", 0);
        articleOrBookId = intent.getStringExtra("article_or_book_id");
        extraId = intent.getStringExtra("extra_id");

    }

    /**
     * The picture list is set up before the edit text, and both depend on fields filled by
     * getDataFromIntent.
     */
    @Override
    protected void initView() {
        emojiButton = findViewById(R.id.iv_emoji);
        findViewById(R.id.root_layout);
        commentEditText = findViewById(R.id.edit_comment);
        picRecyclerView = findViewById(R.id.pic_list);
        initRecycleView();
        initEditText();
    }

    /**
     * Does nothing when the popup was never built or is already hidden.
     */
    public void closeEmojiPopup() {
        if (emojiPopup != null && emojiPopup.isShowing()) {
            emojiPopup.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 3006 && resultCode == RESULT_OK) {
            String name = data.getStringExtra("KEY_NAME");
            int position = commentEditText.getText().length();
            commentEditText.getText().insert(position, " @" + name + " ");
        }

        // Every result, whatever its request code, is also handed to AlbumManager, and any picked
        // list it reports goes to uploadPics.
        AlbumManager.Companion.onPickMultiImagesResult(requestCode, resultCode, data, new AlbumManager.OnPickMultiListener() {
            @Override
            public void onPickMulti(boolean isOrigin, @Nullable ArrayList<ImageEntity> list) {
                uploadPics(list, isOrigin);
            }
        });
    }

    /**
     * Creates the upload manager on first use. For page types 1003 and 1004 it also makes a
     * group-related request with extraId. requestAddPic is called in every case, and each callback
     * feeds addPicsToAdapter.
     */
    private void uploadPics(ArrayList<ImageEntity> pics, boolean isOrigin) {
        if (null == uploadPicManager) {
            uploadPicManager = new UploadPicManager(this);
        }

        if (pageType == 1003 || pageType == 1004) {
            uploadPicManager.requestAddGroupRelativePic(extraId, pageType, pics, isOrigin, new Function1<ArrayList<ImageEntity>, Unit>() {
                @Override
                public Unit invoke(ArrayList<ImageEntity> imageEntities) {
                    addPicsToAdapter(imageEntities);
                    return null;
                }
            });
        }

        uploadPicManager.requestAddPic(pageType, pics, isOrigin, new Function1<ArrayList<ImageEntity>, Unit>() {
            @Override
            public Unit invoke(ArrayList<ImageEntity> imageEntities) {
                addPicsToAdapter(imageEntities);
                return null;
            }
        });
    }

    /**
     * Each batch is accepted whole or dropped whole. With 7 pictures already present, a batch of 3
     * exceeds the 2 free places and nothing is added.
     */
    private void addPicsToAdapter(ArrayList<ImageEntity> pics) {
        if (picAdapter == null) {
            return;
        }

        if (pics == null || pics.isEmpty()) {
            return;
        }

        if (pics.size() > 9 - getPicCount()) {
            return;
        }

        picRecyclerView.setVisibility(View.VISIBLE);
        // Sorts by selectedIndex in ascending order, so items arriving as 2, 0, 1 are added as 0,
        // 1, 2, which keeps the order in which they were chosen.
        Collections.sort(pics, new Comparator<ImageEntity>() {
            @Override
            public int compare(ImageEntity o1, ImageEntity o2) {
                return Integer.valueOf(o1.selectedIndex).compareTo(o2.selectedIndex);
            }
        });
        picAdapter.addItems(pics, 2);
    }


    /**
     * After the base handling, hides the keyboard and clears the transition animation, matching
     * the zero animation used at launch.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        KeyboardUtil.hideKeyboard(this);
        overridePendingTransition(0, 0);// 移除Activity默认的切换动画
    }

    /**
     * The keyboard helper must exist before the emoji popup reads its height, and the intent data
     * must be read before initView uses it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_article_input);
        DeviceUiUtils.setTranslucentStatusBar(this);
        softKeyboardHelper = SoftKeyboardHelper.create(this);
        getDataFromIntent();
        initView();
    }

    /**
     * The popup is dismissed and released only when it is showing at destruction time.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (emojiPopup != null && emojiPopup.isShowing()) {
            emojiPopup.dismiss();
            emojiPopup.release();
        }
        if (softKeyboardHelper != null) {
            softKeyboardHelper.release();
        }
    }

    /**
     * Rapid repeated clicks are ignored before dispatching by view id.
     */
    @Override
    public void onMyClick(View v) {
        if (ViewUtils.isRapidClick()) return;
        int vId = v.getId();
        if (vId == R.id.text_comment_send) {
            submitComment();
        } else if (vId == R.id.root_layout) {
            DeviceUiUtils.toggleKeyboard(CommentDialogActivity.this, false);
            onBackPressed();
        } else if (vId == R.id.at) {
            closeEmojiPopup();
            BusinessBus.post(this, "article/atUser");
        } else if (vId == R.id.edit_comment) {
            closeEmojiPopup();
        } else if (vId == R.id.iv_emoji) {
            // Keeps the soft keyboard hidden while the emoji popup is toggled, so the two do not
            // overlap.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            getEmojiPopup().toggle();
        } else if (vId == R.id.iv_choose_pic) {
            closeEmojiPopup();
            // The picker gets the current picture count and the cap of 9.
            AlbumManager.Companion.pickMultiImageWithAssertMemberConditon(this, getPicCount(), 9);
        }
    }

    /**
     * Replaces whatever initEditText inserted with the saved text, empty if none was saved, and
     * attaches the click listener again.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        String tmp = savedInstanceState.getString("tmp_comment", "");
        EditText cmt = findViewById(R.id.edit_comment);
        cmt.setText(tmp);
        cmt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMyClick(v);
            }
        });
    }

    /**
     * Saves the current text under tmp_comment, the key that onRestoreInstanceState reads.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        EditText cmt = findViewById(R.id.edit_comment);
        outState.putString("tmp_comment", cmt.getText().toString());
    }

    @Override
    protected void setTheme(ThemeManager.THEME theme) {
        // Any theme other than NIGHT gets the transparent day style.
        if (ThemeManager.THEME.NIGHT.equals(theme)) {
            setTheme(R.style.theme_transparent_night);
        } else {
            setTheme(R.style.theme_transparent_day);
        }
    }

    /**
     * The comment argument is parsed into the long KEY_ID, and originSource becomes the prefill
     * under KEY_DATA.
     */
    public static void launchWithPageType(Activity activity, String originSource, String comment, String articleId, int pageType) {
        startActivityWithExtras(articleId, null, activity, "连载", originSource, ParseUtil2.parseLongOrDefault(comment), false, null, pageType);
    }

    public static void launchDefault(Activity activity, String originSource, String comment, String bookId) {
        startActivityWithExtras(bookId, null, activity, "连载", originSource, ParseUtil2.parseLongOrDefault(comment), false, null, 1002);
    }

    /**
     * groupId is stored as extra_id, which later feeds group picture uploads for page type 1004.
     */
    public static void launchForGroup(Activity activity, String originSource, String articleOrBookId, String groupId, long notesId) {
        startActivityWithExtras(articleOrBookId, groupId, activity, "小组", originSource, notesId, false, null, 1004);
    }

    /**
     * The type argument is stored as article_or_book_id, id is parsed into KEY_ID, and
     * timelineType is passed through.
     */
    public static void launchInteraction(String type, Activity context, String comment, String id, TimelineRB.TYPE timelineType) {
        startActivityWithExtras(type, null, context, "互动消息", comment, ParseUtil2.parseLongOrDefault(id), false, timelineType, 1001);
    }

    /**
     * Shows the closed-comment toast when commentable is false, and a restriction toast (serial or
     * general) when restricted is true. Otherwise it launches with id "0" and page type 1002 when
     * columned, 1001 when not.
     */
    public static void launchIfAllowed(Activity context, String comment, boolean commentable, boolean restricted, boolean columned, String comment2, long noteId, boolean showPostButton) {
        if (commentable) {
            if (restricted) {
                SafeToast.showShort(context, columned? context.getString(R.string.limit_write_serial_comment) : context.getString(R.string.limit_write_comment));
            } else {
                startActivityWithExtras("0", null, context, comment, comment2, noteId, showPostButton, null, columned ? 1002 : 1001);
            }
        } else {
            SafeToast.showShort(context, context.getString(R.string.author_close_comment));
        }
    }

    public static void launchForArticle(Activity activity, String comment, String articleId, String originSource, long commentId, boolean showPostBtn) {
        startActivityWithExtras(articleId,null, activity, comment, originSource, commentId, showPostBtn, null, 1001);
    }

    /**
     * Writes the exact keys that getDataFromIntent reads, starts the activity with request code
     * 257 and turns off the transition animation.
     */
    private static void startActivityWithExtras(String id, String groupId, Activity context, String title, String comment, long notesId, boolean showPostButton, TimelineRB.TYPE timelineRBType, int pageType) {
        Intent intent = new Intent();
        intent.setClass(context, CommentDialogActivity.class);
        intent.putExtra("KEY_DATA", comment);
        intent.putExtra("KEY_ID", notesId);
        intent.putExtra("KEY_BOOLEAN", showPostButton);
        intent.putExtra("KEY_SOURCE", title);
        intent.putExtra("page_type", pageType);
        intent.putExtra("article_or_book_id", id);
        intent.putExtra("extra_id", groupId);
        Bundle bundle = new Bundle();
        bundle.putSerializable("KEY_DATA2", timelineRBType);
        intent.putExtras(bundle);
        context.startActivityForResult(intent, 257);
        context.overridePendingTransition(0, 0);
    }

}
