/*
 * Shows a profile-style intro card built from the IntroDetailModel passed in the intent under
 * "intro_detail_model", and lets the viewer share a screenshot of it. onCreate stores the model,
 * calls initView (which reads the model, so the order matters), and subscribes to EmptyEventH so
 * edits by the current user refresh the avatar, name and intro. Detail type 1 fetches the profile
 * and badges over the network before bindCard runs; any other type binds straight from the intent
 * model. Share buttons go through a permission request, then drawLayout is rendered to a JPEG by
 * captureView and handed to WeChat or to a share dialog.
 */
package com.sybevik.jianshu.ui.user.collection;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.permission.PermissionHelper;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.util.ImageFileUtils;
import com.sybevik.jianshu.common.util.QrCodeUtils;
import com.sybevik.jianshu.common.util.ViewUtils;
import com.sybevik.jianshu.common.util.ActivityUtils;
import com.sybevik.jianshu.common.view.RoundishImageView;
import com.sybevik.jianshu.common.view.rounded_imageview.RoundedImageView;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.models.IntroDetailModel;
import com.sybevik.jianshu.core.http.models.RequestBadgeModel;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.core.http.models.article.BadgeModel;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.core.utils.LoginChecker;
import com.sybevik.jianshu.jsuser.R;
import com.sybevik.jianshu.ui.sharecontent.ShareUserIntroContentImp;
import com.sybevik.jianshu.ui.user.collection.intro.IntroDetailManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.obrovan.jshulib.member.MemberBadgeUtil;
import com.obrovan.jshulib.rxbus.events.EmptyEventH;
import com.obrovan.jshulib.utils.HtmlUtils;
import com.obrovan.jshulib.utils.UrlLinkConvertUtil;
import com.obrovan.wireless.tracker.EventTracker;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import haruki.jianshu.com.jsshare.share.ShareDialog;
import haruki.jianshu.com.jsshare.share.ShareController;
import haruki.jianshu.com.jsshare.share.ShareItem;
import haruki.jianshu.com.jsshare.share.ShareItemFactory;
import haruki.jianshu.com.jsshare.wechat.shareinstance.WechatShareInstance;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.callback.SingleCallback;
import jianshu.foundation.event.EventBus;
import jianshu.foundation.event.SafeConsumer;
import jianshu.foundation.util.ImageUrlUtil;
import jianshu.foundation.util.ParseUtil2;
import jianshu.foundation.util.ScreenUtils;

public class IntroCardActivity extends BaseJianShuActivity implements View.OnClickListener {
    private RoundedImageView avatarImage;
    private RoundedImageView novelAvatarImage;
    private RoundishImageView coverImage;
    private TextView nameText;
    private TextView writeCountText;
    private TextView introText;
    private LinearLayout badgeLayout;
    /**
     * Subscription made in onCreate and released in onDestroy.
     */
    private Disposable busDisposable;
    private TextView qrCodeIntroText;
    private TextView addText;
    private TextView titleText;
    private ImageView qrCodeImage;
    private ImageView memberBadgeImage;

    /**
     * Set by createCardImage on every share. saveCardImage and shareToWechat reuse this path
     * afterwards.
     */
    private File imageFile;
    /**
     * Starts as the intent model. loadUserInfo replaces it with a model converted from the fetched
     * profile.
     */
    private IntroDetailModel introDetail;
    /**
     * Set only in bindCard, when the logged-in user's id equals the card's user id. It decides
     * what the toolbar_add click opens.
     */
    private boolean isMine = false;
    /**
     * Avatar view chosen by bindCard, either the round avatar or the novel avatar. The edit-event
     * handler reloads the image into it.
     */
    private RoundedImageView currentAvatarView;
    /**
     * Stored in pixels, converted once from dp, and used for each badge row built by addBadge.
     */
    private int badgeMarginRight = DeviceUiUtils.dpToPx(7);
    private int badgeIconSize = DeviceUiUtils.dpToPx(17);
    private FrameLayout drawLayout;

    private int cardType;
    /**
     * Set by bindCard: 112dp for card type 1003, otherwise 84dp.
     */
    private int avatarSize;

    /**
     * createCardImage writes a fresh file first. The length check skips sharing when the capture
     * failed or produced an empty file. The share channel is tracked whether or not an image was
     * sent.
     */
    private void shareToWechat(boolean isFriendItem) {
        createCardImage();
        if (imageFile != null && imageFile.length() > 0) {
            saveCardImage();
            WechatShareInstance.Companion
                    .getInstance(this)
                    .shareAsPic(isFriendItem ? "firend" : "firendcircle", imageFile);
        }
        trackCardShare(isFriendItem ? "微信好友" : "微信朋友圈");
    }

    /**
     * Re-captures drawLayout into the existing imageFile and registers it with the gallery. It
     * relies on imageFile being non-null, which shareToWechat checks before calling it. Any
     * Throwable is printed and swallowed so the share flow carries on.
     */
    private void saveCardImage() {
        try {
            Bitmap bitmap = captureView(drawLayout);
            if (bitmap != null) {
                FileOutputStream fileOutputStream = new FileOutputStream(imageFile);
                try {
                    // JPEG quality 95 of 100. The finally block closes the stream even if compress
                    // throws.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fileOutputStream);
                } finally {
                    fileOutputStream.close();
                }
                ImageFileUtils.saveImageToGallery(imageFile.getAbsolutePath(), this);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the written file, or null when the capture fails or anything throws. imageFile is
     * assigned before the capture, so on failure it still points at the new path. shareToWechat's
     * length check covers that case. The share dialog's ImageProvider also calls this.
     */
    private File createCardImage() {
        try {
            // Names the file after the current time in milliseconds plus ".jpg", so each share
            // gets its own file.
            imageFile = ImageFileUtils.getCaptureFile(System.currentTimeMillis() + ".jpg");
            Bitmap bitmap = captureView(drawLayout);
            if (bitmap != null) {
                FileOutputStream fileOutputStream = new FileOutputStream(imageFile);
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fileOutputStream);
                } finally {
                    fileOutputStream.close();
                }
                ImageFileUtils.saveImageToGallery(imageFile.getAbsolutePath(), this);
                return imageFile;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Binds the toolbar and card views and dereferences introDetail, so onCreate must set a
     * non-null model before calling this.
     */
    @Override
    protected void initView() {

        ImageView ivBack = findViewById(R.id.iv_nav);
        ivBack.setBackgroundResource(R.drawable.selector_press_bg_dark);
        ivBack.setVisibility(View.VISIBLE);
        ivBack.setOnClickListener(this);
        titleText = findViewById(R.id.toolbar_tv);
        addText = findViewById(R.id.toolbar_add);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.color_3f3f3f));
        toolbar.setNavigationIcon(R.drawable.zw_icon_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        nameText = findViewById(R.id.tv_name);
        writeCountText = findViewById(R.id.tv_write_count);
        introText = findViewById(R.id.tv_detail);
        qrCodeIntroText = findViewById(R.id.tv_qrcode_intro);
        qrCodeImage = findViewById(R.id.iv_qrcode);
        avatarImage = findViewById(R.id.iv_avatar);
        novelAvatarImage = findViewById(R.id.iv_novel_avatar);
        drawLayout = findViewById(R.id.fl_draw);
        findViewById(R.id.root_view);
        coverImage = findViewById(R.id.iv_cover);
        badgeLayout = findViewById(R.id.ll_badge);
        memberBadgeImage = findViewById(R.id.iv_member_badge);
        titleText.setTextColor(getResources().getColor(R.color.color_B1B1B1));
        addText.setTextColor(getResources().getColor(R.color.color_B1B1B1));
        titleText.setText(R.string.personal_intro);
        // setBackground only exists from API 16, so older devices use the deprecated
        // setBackgroundDrawable to clear the background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            addText.setBackground(null);
        } else {
            addText.setBackgroundDrawable(null);
        }
        addText.setVisibility(View.VISIBLE);
        addText.setOnClickListener(this);

        findViewById(R.id.iv_share_monment).setOnClickListener(this);
        findViewById(R.id.iv_share_wechat).setOnClickListener(this);
        findViewById(R.id.iv_share_more).setOnClickListener(this);
        // For detail type 1 the cover is shown, and the name (189dp) and avatar (152dp) are pushed
        // down so they sit below it.
        coverImage.setVisibility(1 == introDetail.getDetailType() ? View.VISIBLE : View.GONE);
        if (1 == introDetail.getDetailType()) {
            RelativeLayout.LayoutParams nameParams = ((RelativeLayout.LayoutParams) nameText.getLayoutParams());
            nameParams.setMargins(DeviceUiUtils.dpToPx(22), DeviceUiUtils.dpToPx(189), 0, 0);
            nameText.setLayoutParams(nameParams);
            FrameLayout.LayoutParams avatarParams = ((FrameLayout.LayoutParams) avatarImage.getLayoutParams());
            avatarParams.setMargins(0, DeviceUiUtils.dpToPx(152), 0, 0);
            avatarImage.setLayoutParams(avatarParams);
        }
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // Rapid repeat clicks are ignored, but they are still reported to the click tracker.
        if (ViewUtils.isRapidClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        int id = v.getId();
        // On the user's own card this opens the edit-profile route. On anyone else's card it opens
        // the current user's own intro.
        if (id == R.id.toolbar_add) {
            if (isMine) {
                //编辑个人信息
                BusinessBus.post(IntroCardActivity.this, "mainApps/edit_user_info");
            } else {
                //走到自己主页
                IntroDetailManager.showUserIntro(this, UserSessionManager.getInstance().getCurrentUser());
            }
        } else if (id == R.id.iv_share_monment
                || id == R.id.iv_share_wechat
                || id == R.id.iv_share_more) {
            shareWithPermission(id);
        } else if (id == R.id.iv_nav) {
            finish();
        }
        // Runs after every non-rapid click, whatever branch was taken.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_intro);
        DeviceUiUtils.setTranslucentStatusBar(this);
        introDetail = (IntroDetailModel) getIntent().getSerializableExtra("intro_detail_model");
        // Without a model the activity stays open with its layout but binds nothing and subscribes
        // to nothing.
        if (introDetail == null) return;
        initView();
        //响应用户编辑
        busDisposable = EventBus.getInstance().subscribeByType(EmptyEventH.class, new SafeConsumer<EmptyEventH>() {
            @Override
            public void consume(EmptyEventH event) {
                if (isFinishing()) return;
                UserRB userRB = UserSessionManager.getInstance().getCurrentUser();
                // Only reacts when the signed-in user is the one shown on this card.
                if (userRB != null && userRB.id == introDetail.getId()) {
                    //更新头像
                    loadAvatar(avatarSize, currentAvatarView, avatarSize, userRB.avatar);
                    if (!TextUtils.isEmpty(userRB.nickname)) { //更新用户名
                        nameText.setText(userRB.nickname);
                    }
                    if (!TextUtils.isEmpty(userRB.intro)) { //更新简介
                        introText.setText(userRB.intro);
                    } else {
                        introText.setText(getString(R.string.no_intro));
                    }
                }
            }
        });
        // Type 1 builds the card only after the profile request succeeds. Other types bind
        // immediately from the intent data.
        if (introDetail.getDetailType() == 1) {
            loadUserInfo();
            loadBadges();
        } else {
            bindCard(introDetail);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unsubscribe(busDisposable);
    }

    /**
     * The clicked id is captured for the callback. If permission is denied, nothing is shared and
     * nothing is tracked.
     */
    private void shareWithPermission(int id) {
        PermissionHelper.requestPermission(this, new SingleCallback<Boolean>() {
            @Override
            public void onCallback(Boolean isPermissionGranted) {
                if (!isPermissionGranted) {
                    return;
                }
                if (R.id.iv_share_monment == id) {
                    shareToWechat(false);
                } else if (R.id.iv_share_wechat == id) {
                    shareToWechat(true);
                } else if (R.id.iv_share_more == id) { //弹出分享框
                    showShareDialog();
                }
            }
        });
    }

    /**
     * Called both from onCreate and from a network callback, so it first bails out if the activity
     * is already destroyed.
     */
    private void bindCard(final IntroDetailModel item) {
        if (ActivityUtils.isDestroyed(this)) return;
        final int smallHeadSize = DeviceUiUtils.dpToPx(84);
        final int bigHeadSize = DeviceUiUtils.dpToPx(112);
        int qrSize = DeviceUiUtils.dpToPx(49);
        MemberBadgeUtil.Companion.initMemberBadge(memberBadgeImage, item);
        cardType = item.getCardType();
        // Card type 1003 swaps to the larger novel avatar, shortens the cover to 148dp and sets
        // the name's top margin to 95dp. Other types keep the round avatar with a placeholder that
        // depends on the oval flag.
        if (cardType == 1003) {
            avatarImage.setVisibility(View.GONE);
            novelAvatarImage.setVisibility(View.VISIBLE);
            int coverHeight = DeviceUiUtils.dpToPx(148);
            RelativeLayout.LayoutParams coverLayout = (RelativeLayout.LayoutParams) coverImage.getLayoutParams();
            coverLayout.height = coverHeight;
            coverImage.setLayoutParams(coverLayout);
            int top = DeviceUiUtils.dpToPx(95);
            RelativeLayout.LayoutParams nameMargin = (RelativeLayout.LayoutParams) nameText.getLayoutParams();
            nameMargin.setMargins(0, top, 0, 0);
            nameText.setLayoutParams(nameMargin);
            currentAvatarView = novelAvatarImage;
            avatarSize = bigHeadSize;
        } else {
            avatarImage.setOval(item.isAvatarOval());
            novelAvatarImage.setVisibility(View.GONE);
            avatarImage.setImageResource(item.isAvatarOval() ? R.drawable.tx_image : R.drawable.zt_image);
            currentAvatarView = avatarImage;
            avatarSize = smallHeadSize;
        }
        if (currentAvatarView != null) {
            String imageUrl = ImageUrlUtil.ensureHttpsUrl(item.getImage());
            // Width comes from smallHeadSize and height from avatarSize. For type 1003 that
            // requests 84dp × 112dp; for other types it is a square 84dp.
            loadAvatar(smallHeadSize, currentAvatarView, avatarSize, imageUrl);
        }
        // The visibility set here is overridden below to GONE when nobody is logged in.
        addText.setVisibility(item.isAvatarOval() ? View.VISIBLE : View.GONE);
        nameText.setText(item.getNickname());
        writeCountText.setText(item.getWriteCountDetail());
        if (!TextUtils.isEmpty(item.getIntro())) {
            // Line breaks become <br /> so fromHtml keeps them, e.g. "a\r\nb" becomes "a<br />b".
            // The plain setText on the next line is replaced at once by the HTML version.
            String intro = item.getIntro().replaceAll("(\r\n|\n)", "<br />");
            introText.setText(item.getIntro());
            introText.setText(HtmlUtils.fromHtml(intro));
            UrlLinkConvertUtil.Companion.addLinkToIntroDetail(introText, this);
        } else {
            introText.setText(getString(R.string.no_intro));
        }
        qrCodeIntroText.setText(item.getQrCodeIntro());
        // Encodes the card URL into a 49dp-square QR bitmap.
        final Bitmap qrCodeBitmap = QrCodeUtils.encodeQrCode(item.getUrl(), qrSize, qrSize);
        qrCodeImage.setImageBitmap(qrCodeBitmap);

        if (!LoginChecker.isLoggedIn()) {
            addText.setVisibility(View.GONE);
        } else {
            if (item.getUserId() == UserSessionManager.getInstance().getCurrentUserId()) {
                isMine = true;
                addText.setText(getString(R.string.edit));
            } else {
                addText.setText(R.string.go_to_mine);
            }
        }

        // Card type 1003 sets its title and then falls into default's break. Unknown types keep
        // the title set in initView.
        switch (cardType) {
            case 1002:
                titleText.setText(getString(R.string.collection_intro));
                break;
            case 1004:
                titleText.setText(getString(R.string.group_intro));
                break;
            case 1001:
                titleText.setText(getString(R.string.personal_intro));
                break;
            case 1003:
                titleText.setText(getString(R.string.novel_intro));
            default:
                break;
        }
        coverImage.setVisibility(item.isAvatarOval() ? View.VISIBLE : View.GONE);
        if (item.isAvatarOval()) {
            // Uses the background image URL when present, otherwise the default cover drawable.
            RequestBuilder<Drawable> builder = Glide.with(IntroCardActivity.this)
                    .load(!TextUtils.isEmpty(item.getBackgroundImage()) ? (Object) item.getBackgroundImage() : Integer.valueOf(R.drawable.img_cover_default));
            // Width is the screen width minus 22dp on each side. For example, a 1080px screen at
            // density 3 gives 1080 − 132 = 948px by 426px.
            builder.override(ScreenUtils.getScreenWidth() - 2 * DeviceUiUtils.dpToPx(22), DeviceUiUtils.dpToPx(142));
            builder.sizeMultiplier(1.0F);
            builder.centerCrop();
            builder.dontAnimate();
            builder.placeholder(R.drawable.img_cover_default);
            builder.into(coverImage);
        }
    }

    /**
     * Fetches the profile by user id, converts it to a card model and binds it. On failure only
     * the base callback's handling runs and the card stays unbound.
     */
    private void loadUserInfo() {
        ApiManager.getInstance().getUserProfile(ParseUtil2.longToString(introDetail.getUserId()), new DefaultHttpCallback<UserRB>() {
            @Override
            public void onFailure(int statusCode, String msg) {
                super.onFailure(statusCode, msg);
            }

            @Override
            public void onSuccess(UserRB userRB) {
                introDetail = IntroDetailManager.convertUserToModel(userRB);
                bindCard(introDetail);
            }
        });
    }

    private void loadBadges() {
        RequestBadgeModel requestBadgeModel = new RequestBadgeModel();
        // Requests only the first page, with up to 15 badges.
        requestBadgeModel.page = 1;
        requestBadgeModel.page_count = 15;
        ApiManager.getInstance().getBadges("" + introDetail.getUserId(), requestBadgeModel, new DefaultHttpCallback<List<BadgeModel>>() {
            @Override
            public void onSuccess(List<BadgeModel> badgeModels) {
                // Skips the work when the activity is no longer active by the time the response
                // arrives.
                if (!isActive()) return;
                RelativeLayout.LayoutParams lp1 = ((RelativeLayout.LayoutParams) badgeLayout.getLayoutParams());
                lp1.setMargins(0, DeviceUiUtils.dpToPx(2), 0, 0);
                // An empty or null list hides the badge row. Otherwise each badge is appended as
                // its own row.
                if (badgeModels == null || badgeModels.isEmpty()) { //如果没有勋章，隐藏
                    badgeLayout.setVisibility(View.GONE);
                    return;
                }
                badgeLayout.setVisibility(View.VISIBLE);
                for (BadgeModel item : badgeModels) {
                    addBadge(badgeLayout, item);
                }
            }

            @Override
            public void onFailure(int statusCode, String msg) {

            }
        });
    }

    /**
     * The dialog offers items without a save option. The ImageProvider renders the card only when
     * the dialog asks for an image, so nothing is captured unless sharing goes ahead.
     */
    private void showShareDialog() {
        List<ShareItem> shareItems = ShareItemFactory.getItemsWithoutSave();
        ShareUserIntroContentImp
                itemClickCallback = new ShareUserIntroContentImp(introDetail);
        ShareDialog
                shareDialog = ShareDialog.newInstance();
        shareDialog.setItems(shareItems);
        shareDialog.setShareContent(itemClickCallback);
        shareDialog.setShareListener(this, new ShareController.ImageProvider() {
            @Override
            public File createImage() {
                return createCardImage();
            }
        });
        shareDialog.show(this);
    }

    public void trackCardShare(String name) {
        if (introDetail == null) return;
        String position = "用户卡片";
        // Card types 1002, 1003 and 1004 get their own position label. Every other type keeps the
        // user-card label.
        switch (introDetail.getCardType()) {
            case 1002:
                position = "专题卡片";
                break;
            case 1003:
                position = "连载卡片";
                break;
            case 1004:
                position = "小岛卡片";
                break;

            default:
                break;
        }
        EventTracker.trackShareChannel(this, name, position);
    }

    /**
     * The URL is fitted to width finalAvatarSize by height downloadSize. Glide decodes at that
     * size and center-crops it into the view without animation.
     */
    private void loadAvatar(int finalAvatarSize, RoundedImageView view, int downloadSize, String imageUrl) {
        if (ActivityUtils.isDestroyed(this)) return;
        RequestBuilder<Drawable> builder = Glide.with(IntroCardActivity.this).load(ImageUrlUtil.fittedImageUrl(imageUrl, finalAvatarSize, downloadSize));
        builder.override(finalAvatarSize, downloadSize);
        builder.centerCrop();
        builder.dontAnimate();
        builder.into(view);
    }

    /**
     * Builds one badge row with a 5dp top margin: a 17dp icon, vertically centred with 7dp on its
     * right, followed by the badge text. A null item adds nothing.
     */
    private void addBadge(LinearLayout parentLayout, BadgeModel item) {
        if (item == null) {
            return;
        }
        LinearLayout layout = new LinearLayout(this);
        LinearLayout.LayoutParams badgeItemLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        badgeItemLayoutParams.topMargin = DeviceUiUtils.dpToPx(5);
        layout.setLayoutParams(badgeItemLayoutParams);
        layout.setVerticalGravity(Gravity.NO_GRAVITY);
        ImageView imageView = new ImageView(this);
        LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(badgeIconSize, badgeIconSize);
        imageLayoutParams.setMargins(0, 0, badgeMarginRight, 0);
        imageLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        imageView.setLayoutParams(imageLayoutParams);
        // A remote image URL takes priority. Without one, the icon code picks a bundled drawable.
        Glide.with(this).load(!TextUtils.isEmpty(item.getImage_url()) ? item.getImage_url() : Integer.valueOf(getBadgeIcon(item))).into(imageView);
        layout.addView(imageView);
        TextView textView = new TextView(this);
        textView.setText(item.getText());
        textView.setTextColor(getResources().getColor(R.color.color_262626));
        layout.addView(textView);
        parentLayout.addView(layout);
    }


    /**
     * Icon codes 1–10 each map to a bundled drawable. Any other code falls back to badge_1.
     */
    private int getBadgeIcon(BadgeModel item) {
        int badgeRes = R.drawable.badge_1;
        switch (item.getIcon()) {
            case 1:
                badgeRes = R.drawable.badge_1;
                break;
            case 2:
                badgeRes = R.drawable.badge_2;
                break;
            case 3:
                badgeRes = R.drawable.badge_3;
                break;
            case 4:
                badgeRes = R.drawable.badge_4;
                break;
            case 5:
                badgeRes = R.drawable.icon_mine_member;
                break;
            case 6:
                badgeRes = R.drawable.icon_mine_zunxiang_member;
                break;
            case 7:
                badgeRes = R.drawable.ic_user_platina_member;
                break;
            case 8:
                badgeRes = R.drawable.ic_user_gold_member;
                break;
            case 9:
                badgeRes = R.drawable.ic_user_silver_member;
                break;
            case 10:
                badgeRes = R.drawable.ic_user_bronze_member;
                break;
            default:
                break;
        }
        return badgeRes;
    }

    /**
     * 根据给定的布局 View 获取截图
     */
    public Bitmap captureView(FrameLayout view) {
        // Sized to the view's current laid-out bounds, so the view must already be measured.
        // Bitmap.createBitmap throws when either dimension is 0. ARGB_8888 uses 4 bytes per pixel,
        // so a 1000×1500 view needs 6,000,000 bytes.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }
}
