/*
 * Shows a user, collection or serialized-work intro card built from an IntroDetailModel passed in
 * the launching intent, and lets the viewer share a rendered image of that card. onCreate reads
 * the model, looks up views in initView and subscribes to profile-update events. It then either
 * binds the passed model at once or, for detail type 1, fetches the user and badges from the API
 * first. bindIntroDetail picks the avatar view and size that the update callback later reuses, and
 * it also creates the file path that the share actions write into. Sharing draws the fl_draw frame
 * into a bitmap, saves it as a JPEG and hands the file to the WeChat sharer or the share dialog.
 */
package com.sybevik.jianshu.ui.user.collection;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.util.ClickFilter;
import com.sybevik.jianshu.common.util.QrCodeUtils;
import com.sybevik.jianshu.common.util.AppUtil;
import com.sybevik.jianshu.common.util.FileUtils;
import com.sybevik.jianshu.common.view.RoundishImageView;
import com.sybevik.jianshu.common.view.rounded_imageview.RoundedImageView;
import com.sybevik.jianshu.core.user.UserManager;
import com.sybevik.jianshu.core.http.ApiClient;
import com.sybevik.jianshu.core.http.callback.HttpCallback;
import com.sybevik.jianshu.core.http.models.IntroDetailModel;
import com.sybevik.jianshu.core.http.models.RequestBadgeModel;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.core.http.models.article.BadgeModel;
import com.sybevik.jianshu.core.utils.LoginHelper;
import com.sybevik.jianshu.jsuser.R;
import com.sybevik.jianshu.ui.share.UserIntroShareContent;
import com.sybevik.jianshu.ui.user.collection.helper.IntroHelper;
import com.sybevik.jianshu.widget.CustomURLSpan;
import com.bumptech.glide.Glide;
import com.obrovan.jshulib.rxbus.events.UpdateUserCenterInfoEvent;
import com.obrovan.jshulib.analytics.ClickTracker;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import haruki.jianshu.com.jsshare.share.ShareChannelModel;
import haruki.jianshu.com.jsshare.share.ShareChannelProvider;
import haruki.jianshu.com.jsshare.share.ShareDialog;
import haruki.jianshu.com.jsshare.share.listener.ImageFileProvider;
import haruki.jianshu.com.jsshare.wechat.shareinstance.image.WechatImageSharer;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.regex.Pattern;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.rxbus.BusEventCallback;
import jianshu.foundation.rxbus.EventBus;
import jianshu.foundation.util.Logger;
import jianshu.foundation.util.ScreenUtils;
import jianshu.foundation.util.StringUtils;
import jianshu.foundation.util.UrlUtils;

public class UserIntroActivity extends BaseJianShuActivity implements View.OnClickListener {

    private ImageView ivQrCode;
    private IntroDetailModel introDetail;
    private TextView toolbarAdd;
    private TextView toolbarTitle;
    private Disposable userSubscription;
    private TextView tvName;
    private TextView tvWriteCount;
    private TextView tvDetail;
    private TextView tvQrCodeIntro;
    /**
     * Set only in bindIntroDetail when the logged-in user is the one on the card. It decides
     * whether the toolbar button opens profile editing or the viewer's own page.
     */
    private boolean isOwnProfile = false;
    private FrameLayout flDraw;
    private View rootView;
    /**
     * Target of every card capture. bindIntroDetail creates it, so it is null until binding has
     * run. Each share overwrites this same file.
     */
    private File imageFile;
    private boolean isWechatFriend;
    private RoundishImageView ivCover;
    private RoundedImageView ivAvatar;
    private RoundedImageView ivNovelAvatar;
    private boolean isNovel;

    /**
     * Right gap after each ordinary badge icon; member icons get no gap.
     */
    private int badgeMarginRight = AppUtil.dp2px(7.0f);
    private int badgeSize = AppUtil.dp2px(17.0f);
    private LinearLayout llBadge;
    /**
     * Chosen together with currentAvatarView in bindIntroDetail. The update-event callback reuses
     * both so the avatar reloads into the same view at the same size.
     */
    private int avatarHeight;
    private RoundedImageView currentAvatarView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_intro);
        AppUtil.setupStatusBar(this);
        // Without this extra nothing is looked up or bound, and the layout stays as inflated.
        introDetail = (IntroDetailModel) getIntent().getSerializableExtra("intro_detail_model");
        if (introDetail != null) {
            initView();
            // Keeps the card in step when the logged-in user edits their profile elsewhere. Other
            // users' cards ignore the event.
            userSubscription = EventBus.getInstance().subscribe(UpdateUserCenterInfoEvent.class, new BusEventCallback<UpdateUserCenterInfoEvent>() {
                @Override
                public void onEvent(UpdateUserCenterInfoEvent updateUserCenterInfoEvent) {
                    if (isFinishing()) {
                        return;
                    }

                    UserRB user = UserManager.getInstance().getUser();
                    if (user == null) {
                        return;
                    }

                    if (user.id == introDetail.getId()) {
                        //更新头像
                        loadAvatar(avatarHeight, currentAvatarView, avatarHeight, user.avatar);
                        //更新昵称
                        if (!TextUtils.isEmpty(user.nickname)) {
                            tvName.setText(user.nickname);
                        }
                        //更新简介
                        if (!TextUtils.isEmpty(user.intro)) {
                            tvDetail.setText(user.intro);
                        } else {
                            // Same empty-intro placeholder that bindIntroDetail uses.
                            tvDetail.setText(getString(R.string.no_intro));
                        }
                    }
                }
            });
            // For type 1 the shown data comes from the network: loadUserInfo replaces introDetail
            // and binds it, while loadBadges fills the badge row on its own. Every other type
            // binds the passed model immediately.
            if (introDetail.getDetailType() == 1) {
                loadUserInfo();
                loadBadges();
            } else {
                bindIntroDetail(introDetail);
            }
        }
    }

    private void loadUserInfo() {
        // On success the fetched user is converted by IntroHelper and stored in the field, so
        // later sharing and tracking use the fresh model.
        ApiClient.getInstance().getUserInfo(StringUtils.valueOf(introDetail.getUserId()), new HttpCallback<UserRB>() {
            @Override
            public void onSuccess(UserRB data) {
                // The reply can arrive after the activity is gone, and binding then would touch
                // views of a dead screen.
                if (!isActive()) {
                    return;
                }
                introDetail = IntroHelper.toIntroDetail(data);
                bindIntroDetail(introDetail);
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the bus subscription so the callback stops being delivered to this activity.
        EventBus.getInstance().unsubscribe(userSubscription);
    }

    private void bindIntroDetail(IntroDetailModel introDetail) {

        int avatarSize = AppUtil.dp2px(84);
        int novelAvatarSize = AppUtil.dp2px(112);
        int qrCodeSize = AppUtil.dp2px(49);
        // Novel mode hides the regular avatar and shows the larger one. It sets the cover height
        // to 148dp and the name's top margin to 95dp.
        isNovel = introDetail.isNovel();
        if (isNovel){
            ivAvatar.setVisibility(View.GONE);
            ivNovelAvatar.setVisibility(View.VISIBLE);
            int dp148 = AppUtil.dp2px(148);
            int dp95 = AppUtil.dp2px(95);
            RelativeLayout.LayoutParams ivCoverLayoutParams = (RelativeLayout.LayoutParams) ivCover.getLayoutParams();
            ivCoverLayoutParams.height = dp148 ;
            ivCover.setLayoutParams(ivCoverLayoutParams);

            RelativeLayout.LayoutParams tvNameLayoutParams = (RelativeLayout.LayoutParams) tvName.getLayoutParams();
            tvNameLayoutParams.setMargins(0,dp95,0,0);
            tvName.setLayoutParams(tvNameLayoutParams);

            currentAvatarView = ivNovelAvatar;
            avatarHeight = novelAvatarSize;
        }else {
            // Oval avatars mark user cards and square ones collections. The placeholder drawable
            // follows that shape until Glide replaces it.
            ivAvatar.setOval(introDetail.isAvatarOval());
            ivNovelAvatar.setVisibility(View.GONE);
            ivAvatar.setImageResource(introDetail.isAvatarOval() ? R.drawable.tx_image : R.drawable.zt_image);
            currentAvatarView = ivAvatar;
            avatarHeight = avatarSize;
        }

        if (currentAvatarView != null) {
            String image = introDetail.getImage();

            String validNetworkUrl = UrlUtils.getValidNetworkUrl(image);
            // Width is always the 84dp avatarSize while the height is avatarHeight. A novel cover
            // is therefore requested at 84 by 112dp, and a regular avatar at 84 by 84dp.
            loadAvatar(avatarSize, currentAvatarView, avatarHeight, validNetworkUrl);
        }
        // Only oval (user) cards get the toolbar button. The login checks below change its text,
        // and hide it only when nobody is logged in.
        toolbarAdd.setVisibility(introDetail.isAvatarOval() ? View.VISIBLE : View.GONE);
        tvName.setText(introDetail.getNickname());
        tvWriteCount.setText(introDetail.getWriteCountDetail());
        if (!TextUtils.isEmpty(introDetail.getIntro())) {
            // Line breaks become <br /> so Html.fromHtml keeps them. fromHtml then strips any
            // markup and decodes entities, and the plain result is linkified. The setText just
            // below is replaced straight away by setLinkedText.
            String intro = introDetail.getIntro().replaceAll("(\r\n|\n)", "<br />");
            tvDetail.setText(introDetail.getIntro());
            // The flag-taking fromHtml overload exists only from API 24; older devices use the
            // one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                setLinkedText(tvDetail, Html.fromHtml(intro, Html.FROM_HTML_MODE_LEGACY).toString());
            } else {
                setLinkedText(tvDetail, Html.fromHtml(intro).toString());
            }
        } else {
            tvDetail.setText(getString(R.string.no_intro));
        }
        tvQrCodeIntro.setText(introDetail.getQrCodeIntro());

        // The QR code encodes the card's URL as a 49dp square bitmap.
        Bitmap qrCodeImg = QrCodeUtils.createQrCode(introDetail.getUrl(), qrCodeSize, qrCodeSize);
        ivQrCode.setImageBitmap(qrCodeImg);

        // Logged out hides the button. Viewing yourself shows it as edit. Anyone else gets a
        // shortcut to their own page.
        if (!LoginHelper.isLoggedIn()) {
            toolbarAdd.setVisibility(View.GONE);
        } else if (introDetail.getUserId() == UserManager.getInstance().getUserId()) {
            isOwnProfile = true;
            toolbarAdd.setText(getString(R.string.edit));
        } else {
            toolbarAdd.setText(R.string.go_to_mine);
        }
        if (isNovel){
            toolbarTitle.setText("连载介绍");
        }else {
            toolbarTitle.setText(introDetail.isAvatarOval() ? getString(R.string.personal_intro) : getString(R.string.collection_intro));
        }
        // A new timestamp-named JPEG path under the app's "jianshu" directory is chosen on every
        // bind. Only sharing writes to it.
        imageFile = new File(FileUtils.getDirPath("jianshu") + File.separator + System.currentTimeMillis() + ".jpg");
        ivCover.setVisibility(introDetail.isAvatarOval() ? View.VISIBLE : View.GONE);
        if (introDetail.isAvatarOval()) {
            // An empty background URL falls back to the default cover drawable. The size is the
            // screen width minus 22dp on each side by 142dp; on a 360dp-wide screen that is 316 by
            // 142dp.
            Glide.with(this).load(!TextUtils.isEmpty(introDetail.getBackgroundImage()) ? introDetail.getBackgroundImage() : Integer.valueOf(R.drawable.img_cover_default))
                    .override(ScreenUtils.getScreenWidth() - AppUtil.dp2px(22) * 2, AppUtil.dp2px(142))
                    .a(1.0f).a().c()
                    .b(R.drawable.img_cover_default)
                    .into(ivCover);
        }
    }

    private void loadBadges() {
        RequestBadgeModel model = new RequestBadgeModel();
        // Only the first page is requested, with up to 15 badges.
        model.page = 1;
        model.page_count = 15;
        ApiClient.getInstance().getUserBadges(introDetail.getUserId() + "", model, new HttpCallback<List<BadgeModel>>() {
            @Override
            public void onSuccess(List<BadgeModel> data) {

                if (isActive()) {
                    // Changes the existing params object in place, giving the row a 2dp top
                    // margin.
                    RelativeLayout.LayoutParams llParams = (RelativeLayout.LayoutParams) llBadge.getLayoutParams();
                    llParams.setMargins(0, AppUtil.dp2px(2), 0,0);

                    // The membership badge goes first. Its type string maps to icon codes 5 to 10,
                    // which isVipIcon lays out wide and badgeResId maps to member drawables. An
                    // unknown type yields null, and addBadge skips it.
                    if (introDetail.getMember() != null) {
                        BadgeModel badgeModel = new BadgeModel();
                        if ("ordinary".equals(introDetail.getMember().type)) {
                            badgeModel.setIcon(5);
                        } else if ("distinguished".equals(introDetail.getMember().type)) {
                            badgeModel.setIcon(6);
                        } else if ("platina".equals(introDetail.getMember().type)) {
                            badgeModel.setIcon(7);
                        } else if ("gold".equals(introDetail.getMember().type)) {
                            badgeModel.setIcon(8);
                        } else if ("silver".equals(introDetail.getMember().type)) {
                            badgeModel.setIcon(9);
                        } else if ("bronze".equals(introDetail.getMember().type)) {
                            badgeModel.setIcon(10);
                        } else {
                            badgeModel = null;
                        }

                        addBadge(llBadge, badgeModel);
                    }

                    // Server badges follow the membership badge in the order returned.
                    for (BadgeModel badge : data) {
                        addBadge(llBadge, badge);
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {

            }
        });
    }

    private void loadAvatar(int avatarSize, RoundedImageView finalImgView, int finalImgHeight, String validNetworkUrl) {
        // Asks the server for a thumbnail at the display size, and override makes Glide decode at
        // that same size.
        Glide.with(this).load(UrlUtils.getThumbnailUrl(validNetworkUrl, avatarSize, finalImgHeight)).override(avatarSize, finalImgHeight).a().d().into(finalImgView);
    }

    private void setLinkedText(TextView tvDetail, String introDetail) {
        // Plain text is set first so Linkify has text to scan.
        tvDetail.setText(introDetail);

        String http = "http://";
        String https = "https://";

        Linkify.addLinks(tvDetail, Pattern.compile("http://[a-zA-Z0-9+&@#/%?=~_\\-|!:,\\.;]*[a-zA-Z0-9+&@#/%=~_|]"), http);
        Linkify.addLinks(tvDetail, Pattern.compile("https://[a-zA-Z0-9+&@#/%?=~_\\-|!:,\\.;]*[a-zA-Z0-9+&@#/%=~_|]"), https);

        replaceUrlSpans(tvDetail);
    }

    /**
     * Swaps each URLSpan for a CustomURLSpan over the same range, so taps go through
     * CustomURLSpan. When Linkify found no link, the text may not be a SpannableString. The cast
     * then fails, the error is logged and the text stays unlinked.
     */
    private void replaceUrlSpans(TextView tv) {
        try {
            SpannableString current = (SpannableString) tv.getText();
            URLSpan[] spans = current.getSpans(0, current.length(), URLSpan.class);

            for (URLSpan span : spans) {
                int start = current.getSpanStart(span);
                int end = current.getSpanEnd(span);
                // The old span is removed before the new one is set, so each range carries exactly
                // one URL span.
                current.removeSpan(span);
                current.setSpan(new CustomURLSpan(this, span.getURL()), start, end, 0);
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
            if (Logger.isDebug()) {
                Log.e("UserIntroActivity", "SpannableString cannot cast to String");
            }
        }
    }

    @Override
    protected void initView() {
        // Must run before bindIntroDetail, because binding and the click handlers use the fields
        // looked up here.
        ImageView ivToolbarNav = (ImageView) findViewById(R.id.iv_nav);
        ivToolbarNav.setVisibility(View.VISIBLE);
        ivToolbarNav.setOnClickListener(this);

        toolbarTitle = (TextView) findViewById(R.id.toolbar_tv);
        toolbarAdd = (TextView) findViewById(R.id.toolbar_add);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.color_3f3f3f));
        toolbar.setNavigationIcon(R.drawable.zw_icon_back);
        setSupportActionBar(toolbar);
        // The default up arrow is hidden; the custom iv_nav view handles going back.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        tvName = (TextView) findViewById(R.id.tv_name);
        tvWriteCount = (TextView) findViewById(R.id.tv_write_count);
        tvDetail = (TextView) findViewById(R.id.tv_detail);
        tvQrCodeIntro = (TextView) findViewById(R.id.tv_qrcode_intro);
        ivQrCode = (ImageView) findViewById(R.id.iv_qrcode);
        ivAvatar = (RoundedImageView) findViewById(R.id.iv_avatar);
        ivNovelAvatar = (RoundedImageView) findViewById(R.id.iv_novel_avatar);

        flDraw = (FrameLayout) findViewById(R.id.fl_draw);
        rootView = findViewById(R.id.root_view);
        ivCover = (RoundishImageView) findViewById(R.id.iv_cover);
        llBadge = (LinearLayout) findViewById(R.id.ll_badge);

        toolbarTitle.setTextColor(getResources().getColor(R.color.color_B1B1B1));
        toolbarAdd.setTextColor(getResources().getColor(R.color.color_B1B1B1));

        toolbarTitle.setText(R.string.personal_intro);
        // setBackground exists only from API 16; older devices need the deprecated setter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            toolbarAdd.setBackground(null);
        } else {
            toolbarAdd.setBackgroundDrawable(null);
        }

        toolbarAdd.setVisibility(View.VISIBLE);
        toolbarAdd.setOnClickListener(this);

        findViewById(R.id.iv_share_monment).setOnClickListener(this);
        findViewById(R.id.iv_share_wechat).setOnClickListener(this);
        findViewById(R.id.iv_share_more).setOnClickListener(this);

        // Type 1 cards show the cover. They move the name down to a 189dp top margin with 22dp
        // sides, and the avatar down to 152dp.
        ivCover.setVisibility(1 == introDetail.getDetailType() ? View.VISIBLE : View.GONE);
        if (1 == introDetail.getDetailType()) {
            //重置tvName 的margin top
            RelativeLayout.LayoutParams nameParams = (RelativeLayout.LayoutParams) tvName.getLayoutParams();
            nameParams.setMargins(AppUtil.dp2px(22), AppUtil.dp2px(189), AppUtil.dp2px(22), 0);
            tvName.setLayoutParams(nameParams);
            //重置ivAvatar margin top
            FrameLayout.LayoutParams avatarParams = (FrameLayout.LayoutParams) ivAvatar.getLayoutParams();
            avatarParams.setMargins(0, AppUtil.dp2px(152), 0, 0);
            ivAvatar.setLayoutParams(avatarParams);
        }
    }

    private void addBadge(LinearLayout root, BadgeModel badge) {
        // Null badges, such as an unknown membership type, add nothing.
        if (badge != null) {

            // Each badge becomes its own horizontal row, centered, with a 5dp top margin: icon
            // first, then label.
            LinearLayout llBadge = new LinearLayout(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            layoutParams.topMargin = AppUtil.dp2px(5);
            llBadge.setLayoutParams(layoutParams);
            llBadge.setVerticalGravity(Gravity.NO_GRAVITY);

            ImageView ivBadge = new ImageView(this);
            LinearLayout.LayoutParams ivParams;
            if (isVipIcon(badge.getIcon())) {
                // Member icons are 70dp wide by 17dp high. Other badges are 17dp squares with the
                // 7dp right gap.
                ivParams = new LinearLayout.LayoutParams(AppUtil.dp2px(70), badgeSize);
            } else {
                ivParams = new LinearLayout.LayoutParams(badgeSize, badgeSize);
                ivParams.setMargins(0, 0, badgeMarginRight, 0);
            }
            ivParams.gravity = Gravity.CENTER_VERTICAL;
            ivBadge.setLayoutParams(ivParams);
            // A remote image URL wins. Otherwise the icon code picks a bundled drawable.
            Glide.with(this).load(!TextUtils.isEmpty(badge.getImage_url()) ? badge.getImage_url() : badgeResId(badge)).into(ivBadge);
            llBadge.addView(ivBadge);

            TextView tvBadge = new TextView(this);
            tvBadge.setText(badge.getText());
            tvBadge.setTextColor(getResources().getColor(R.color.color_262626));
            llBadge.addView(tvBadge);

            root.addView(llBadge);
        }
    }

    /**
     * Codes 5 to 10 are the membership codes that loadBadges assigns.
     */
    private boolean isVipIcon(int type) {
        return type == 5 || type == 6 ||type == 7 ||type == 8 ||type == 9 ||type == 10;
    }

    /**
     * Codes 1 to 10 map to bundled drawables. Any other code falls back to badge_1.
     */
    private int badgeResId(BadgeModel badge) {
        int badgeImgId = R.drawable.badge_1;
        switch (badge.getIcon()) {
            case 1:
                badgeImgId = R.drawable.badge_1;
                break;
            case 2:
                badgeImgId = R.drawable.badge_2;
                break;
            case 3:
                badgeImgId = R.drawable.badge_3;
                break;
            case 4:
                badgeImgId = R.drawable.badge_4;
                break;
            case 5:
                badgeImgId = R.drawable.icon_user_member;
                break;
            case 6:
                badgeImgId = R.drawable.icon_user_zunxiang_member;
                break;
            case 7:
                badgeImgId = R.drawable.ic_user_platina_member;
                break;
            case 8:
                badgeImgId = R.drawable.ic_user_gold_member;
                break;
            case 9:
                badgeImgId = R.drawable.ic_user_silver_member;
                break;
            case 10:
                badgeImgId = R.drawable.ic_user_bronze_member;
                break;

        }
        return badgeImgId;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // Rapid repeat taps are dropped but still reported to tracking. Every path ends in
        // trackViewOnClick exactly once.
        if (ClickFilter.isFastDoubleClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
        }
        int i = view.getId();
        if (i == R.id.toolbar_add) {
            if (isOwnProfile) {
                BusinessBus.post(this, "mainApps/edit_user_info");
            } else {
                // Opens the logged-in user's own page, not the one shown on the card.
                IntroHelper.openUserPage(this, UserManager.getInstance().getUser());
            }

        } else if (i == R.id.iv_share_monment) {
            share(false);

        } else if (i == R.id.iv_share_wechat) {
            share(true);

        } else if (i == R.id.iv_share_more) {
            showShareDialog();

        } else if (i == R.id.iv_nav) {
            finish();

        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private void share(boolean toWechatFriend) {
        if (toWechatFriend) {
            // The platform label passed to tracking distinguishes a friend chat from the moments
            // feed.
            trackShare("微信好友");
        } else {
            trackShare("微信朋友圈");
        }
        isWechatFriend = toWechatFriend;
        // The card is redrawn on every share. The image is shared only if the file ended up
        // non-empty.
        captureToFile();
        if (imageFile != null && imageFile.length() > 0) {
            // Writes again only when the file is still missing or empty, so after a successful
            // capture it leaves the file as it is.
            saveShareImage();
            // The first argument picks the WeChat target: a friend chat or the moments feed.
            WechatImageSharer.getInstance(this).shareImage(toWechatFriend ? "firend" : "firendcircle", imageFile);
        }
    }

    private void saveShareImage() {
        if (imageFile == null || imageFile.length() <= 0) {
            Bitmap bitmap = captureView(flDraw);
            if (bitmap != null) {
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 95, new FileOutputStream(imageFile));
                    FileUtils.scanFile(imageFile.getAbsolutePath(), this);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public Bitmap captureView(FrameLayout view) {
        // The bitmap takes the view's current laid-out size. Bitmap.createBitmap throws if the
        // width or height is zero, for example before layout.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    private void showShareDialog() {
        // The dialog gets the default channels and content built from the current model. It
        // recaptures the card whenever a channel needs an image file.
        List<ShareChannelModel> shareChannels = ShareChannelProvider.getDefaultChannels();

        UserIntroShareContent shareContentImp = new UserIntroShareContent(introDetail);

        ShareDialog.newInstance()
                .setShareChannelModelList(shareChannels)
                .setShareContent(shareContentImp)
                .createImageFileSync(this, new ImageFileProvider() {
                    @Override
                    public File createImageFile() {
                        return captureToFile();
                    }
                })
                .show(this);
    }

    private File captureToFile() {
        Bitmap bitmap = captureView(flDraw);
        if (bitmap != null) {
            try {
                // JPEG at quality 95. The stream is closed in finally even when compress throws.
                FileOutputStream out = new FileOutputStream(imageFile);
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
                } finally {
                    out.close();
                }
                // The saved file is registered with the media scanner.
                FileUtils.scanFile(imageFile.getAbsolutePath(), this);
                return imageFile;
            } catch (Throwable e) {
                // Any failure, including a null imageFile before binding, is printed and the
                // method returns null instead of a file.
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 分享
     */
    public void trackShare(String sharePlatform) {
        if (introDetail != null) {
            boolean isNovel = introDetail.isNovel();
            boolean avatarOval = introDetail.isAvatarOval();
            // The card kind is checked in order: novel first, then an oval avatar as a user card,
            // otherwise a collection card.
            ClickTracker.trackShareCard(this, sharePlatform, isNovel ? "连载卡片" : (avatarOval ? "用户卡片" : "专题卡片"));
        }
    }
}
