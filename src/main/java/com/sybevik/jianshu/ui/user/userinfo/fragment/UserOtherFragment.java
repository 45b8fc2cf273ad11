/*
 * Shows another user's profile summary and routes taps on it to other screens: counters for
 * notebooks, collections, following and followers, a liked-notes row, an optional website row and
 * icons for public social accounts. The user arrives serialized in the fragment arguments through
 * newInstance and is read back in onAttach; initView fills the views only when that user is
 * present. initSnsesViews is where social icons are shown, hidden and tagged. It is rerun when a
 * social-account event arrives for the logged-in user, and when request code 2250 returns
 * RESULT_OK. onSwitchTheme restyles the same views for the active theme.
 */
package com.sybevik.jianshu.ui.user.userinfo.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sybevik.jianshu.common.base.fragment.BaseJianShuFragment;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.common.eventbasket.EventBasket;
import com.sybevik.jianshu.common.util.AppUtil;
import com.sybevik.jianshu.common.util.ClickFilter;
import com.sybevik.jianshu.core.user.UserManager;
import com.sybevik.jianshu.core.http.models.Snses;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.jsuser.R;
import com.obrovan.jshulib.rxbus.events.SocialAccountChangedEvent;
import com.obrovan.jshulib.urlroute.UrlRouter;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.util.SettingsUtil;
import jianshu.foundation.util.Logger;

public class UserOtherFragment extends BaseJianShuFragment implements View.OnClickListener {

    /**
     * The profile being shown. It is set from the arguments in onAttach and replaced by the
     * current user when the social-account event matches its id. Every click handler dereferences
     * it.
     */
    private UserRB user;

    private TextView notebook;
    private TextView collection;
    private TextView following;
    private TextView follower;

    /**
     * item is the whole social-account row. The three icon views carry in their tags what their
     * click needs, as set by initSnsesViews.
     */
    private View item;
    private View viewWeibo;
    private View viewDouban;
    private View viewGplus;

    /**
     * On a social-account change, when the viewed user is the logged-in user, the field is
     * refreshed from the current user. Only the social icons are redrawn.
     */
    private SocialAccountChangedEvent mSocialAccoutShownChangeObserver = new SocialAccountChangedEvent(new
                                                                                                               SocialAccountChangedEvent.Listener() {
        @Override
        public void onChanged() {
            // Ids are compared as strings built with "" +, which works whatever type id has and
            // does not throw on a null id. A null viewed user or no logged-in user skips the
            // refresh.
            UserRB current = UserManager.getInstance().getCurrentUser();
            if (user != null && current != null && ("" + current.id).equals("" + user.id)) {
                user = current;
                initSnsesViews(user);
            }
        }
    });

    /**
     * The user is stored under "KEY_DATA", the key getDataFromBundle reads back. getArguments must
     * be non-null there, so the fragment is expected to be created through this factory.
     */
    public static UserOtherFragment newInstance(UserRB user) {
        UserOtherFragment fragment = new UserOtherFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("KEY_DATA", user);
        fragment.setArguments(bundle);
        return fragment;

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        getDataFromBundle();
        // Registering on attach and unregistering on detach keeps the observer registered only
        // while the fragment is attached.
        EventBasket.getInstance().register(mSocialAccoutShownChangeObserver);
    }

    @Override
    public void onDetach() {
        EventBasket.getInstance().unregister(mSocialAccoutShownChangeObserver);
        super.onDetach();
    }

    private void getDataFromBundle() {
        user =  (UserRB) getArguments().getSerializable("KEY_DATA");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user_other;
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        // With no user, no view is looked up or bound and the view fields stay null; onSwitchTheme
        // checks notebook for that case.
        if (user != null) {
            notebook = (TextView) getViewById(R.id.text_tab_notebook);
            notebook.setText(String.format(getString(R.string.notebook_count_f), user
                .notebooks_count));
            collection = (TextView) getViewById(R.id.text_tab_collection);
            collection.setText(String.format(getString(R.string.collection_count_f), user
                .editable_collections_count));
            following = (TextView) getViewById(R.id.text_tab_following);
            following.setText(String.format(getString(R.string.following_count_f), user
                .following_count));
            follower = (TextView) getViewById(R.id.text_tab_follower);
            follower.setText(String.format(getString(R.string.follower_count_f), user
                .followers_count));

            mViewBuilder.findView(R.id.view_space).setBackgroundAttr(R.attr.common_bg_lightest).apply();

            notebook.setOnClickListener(this);
            following.setOnClickListener(this);
            collection.setOnClickListener(this);
            follower.setOnClickListener(this);

            // These rows share the fragment's onClick, which dispatches on view id.
            rootView.findViewById(R.id.item_liked_note).setOnClickListener(this);
            rootView.findViewById(R.id.item_following_notebook_collection).setOnClickListener(this);
            rootView.findViewById(R.id.item_social_account).setOnClickListener(this);
            rootView.findViewById(R.id.item_user_website).setOnClickListener(this);


            TextView likeNoteCount = (TextView) getViewById(R.id.text_like_note_count);
            likeNoteCount.setText("" + user.liked_notes_count);


            // A null or empty homepage hides the website row entirely, so its click only fires
            // when there is a homepage string.
            if (user.homepage == null || user.homepage.equals("")) {
                rootView.findViewById(R.id.item_user_website).setVisibility(View.GONE);
            } else {
                TextView textView = (TextView) getViewById(R.id.text_website);
                textView.setText(user.homepage);
            }

            viewWeibo = rootView.findViewById(R.id.img_sns_weibo);
            viewDouban = rootView.findViewById(R.id.img_sns_douban);
            viewGplus = rootView.findViewById(R.id.img_sns_google);
            item = rootView.findViewById(R.id.item_social_account);
            // The icons use a separate listener because each carries its target in its view tag.
            viewWeibo.setOnClickListener(onSNSclickListener);
            viewDouban.setOnClickListener(onSNSclickListener);
            viewGplus.setOnClickListener(onSNSclickListener);
            initSnsesViews(user);
        }
    }

    /**
     * Resets all three icons to hidden with no tag first, so a later call with a changed user
     * leaves no stale icon or tag. Entries whose name equals snsNames[0], [2] or [3] reveal the
     * weibo, douban or google icon; other names are logged and ignored. The weibo tag is the whole
     * Snses object, because goToWeibo needs both its nickname and homepage; the other two tags
     * hold just the homepage string that their click routes to.
     */
    private void initSnsesViews(UserRB user){
        boolean showSNSitem = false;
        viewWeibo.setVisibility(View.GONE);
        viewWeibo.setTag(null);
        viewDouban.setVisibility(View.GONE);
        viewDouban.setTag(null);
        viewGplus.setVisibility(View.GONE);
        viewGplus.setTag(null);
        // A non-empty list first makes the row visible, and the later check hides it again when
        // nothing matched. For example, a list holding only unmatched names ends with the row
        // gone; a null or empty list also ends gone.
        if (user.public_snses != null && user.public_snses.size() > 0) {
            for (Snses snses : user.public_snses) {
                if (snses != null) {
                    Logger.d(this, "snse name : " + snses.name);
                    if (snses.name.equals(UserRB.snsNames[0])) {
                        viewWeibo.setVisibility(View.VISIBLE);
                        viewWeibo.setTag(snses);
                        showSNSitem = true;
                    } else if (snses.name.equals(UserRB.snsNames[2])) {
                        viewDouban.setVisibility(View.VISIBLE);
                        viewDouban.setTag(snses.homepage);
                        showSNSitem = true;
                    } else if (snses.name.equals(UserRB.snsNames[3])) {
                        viewGplus.setVisibility(View.VISIBLE);
                        viewGplus.setTag(snses.homepage);
                        showSNSitem = true;
                    }
                }
            }
            item.setVisibility(View.VISIBLE);
        }
        if (!showSNSitem) {
            item.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSwitchTheme(ThemeManager.THEME themeEnum, TypedValue typedValue) {
        super.onSwitchTheme(themeEnum, typedValue);
        // One TypedValue is reused for every attribute lookup, so each block must resolve its
        // attribute just before it reads resourceId.
        Resources.Theme theme = getActivity().getTheme();
        LinearLayout llRoot = (LinearLayout) getViewById(R.id.ll_root);
        if (llRoot != null) {
            theme.resolveAttribute(R.attr.shap_line, typedValue, true);
            Drawable drawable;
            // From API 21 the drawable is resolved against the activity theme, so theme attributes
            // inside it follow the switch; earlier versions use the overload without a theme.
            if (Build.VERSION.SDK_INT >= 21) {
                drawable = getResources().getDrawable(typedValue.resourceId, theme);
            } else {
                drawable = getResources().getDrawable(typedValue.resourceId);
            }
            llRoot.setDividerDrawable(drawable);
        }

        theme.resolveAttribute(R.attr.press_selector, typedValue, true);
        if (notebook != null) {
            notebook.setBackgroundResource(typedValue.resourceId);
            collection.setBackgroundResource(typedValue.resourceId);
            following.setBackgroundResource(typedValue.resourceId);
            follower.setBackgroundResource(typedValue.resourceId);
        }

        // The color_2f_b1 value resolved here also colors the note labels and the website label
        // below, which do not resolve it again. An attribute lookup inserted between them would
        // change their color.
        theme.resolveAttribute(R.attr.color_2f_b1, typedValue, true);
        if (notebook != null) {
            notebook.setTextColor(getResources().getColor(typedValue.resourceId));
            collection.setTextColor(getResources().getColor(typedValue.resourceId));
            following.setTextColor(getResources().getColor(typedValue.resourceId));
            follower.setTextColor(getResources().getColor(typedValue.resourceId));
        }

        TextView tvPublicNote = (TextView) getViewById(R.id.text_public_note);
        if (tvPublicNote != null) {
            tvPublicNote.setTextColor(getResources().getColor(typedValue.resourceId));
        }
        TextView tvPrivate = (TextView) getViewById(R.id.text_private_note);
        if (tvPrivate != null) {
            tvPrivate.setTextColor(getResources().getColor(typedValue.resourceId));
        }
        TextView tvMarkNote = (TextView) getViewById(R.id.text_mark_note);
        if (tvMarkNote != null) {
            tvMarkNote.setTextColor(getResources().getColor(typedValue.resourceId));
        }

        TextView tvUserWebsite = (TextView) getViewById(R.id.tv_user_website);
        if (tvUserWebsite != null) {
            tvUserWebsite.setTextColor(getResources().getColor(typedValue.resourceId));
        }

        // shap_line is resolved again here because typedValue now holds a color.
        LinearLayout llContainer = (LinearLayout) getViewById(R.id.linear_container_user);
        if (llContainer != null) {
            theme.resolveAttribute(R.attr.shap_line, typedValue, true);
            Drawable drawable;
            if (Build.VERSION.SDK_INT >= 21) {
                drawable = getResources().getDrawable(typedValue.resourceId, theme);
            } else {
                drawable = getResources().getDrawable(typedValue.resourceId);
            }
            llContainer.setDividerDrawable(drawable);
        }

        RelativeLayout rlLike = (RelativeLayout) getViewById(R.id.item_liked_note);
        if (rlLike != null) {
            theme.resolveAttribute(R.attr.press_selector, typedValue, true);
            rlLike.setBackgroundResource(typedValue.resourceId);
        }
        RelativeLayout rlNotebook = (RelativeLayout) getViewById(R.id.item_following_notebook_collection);
        if (rlNotebook != null) {
            theme.resolveAttribute(R.attr.press_selector, typedValue, true);
            rlNotebook.setBackgroundResource(typedValue.resourceId);
        }
        RelativeLayout rlSocial = (RelativeLayout) getViewById(R.id.item_social_account);
        if (rlSocial != null) {
            theme.resolveAttribute(R.attr.press_selector, typedValue, true);
            rlSocial.setBackgroundResource(typedValue.resourceId);
        }
        RelativeLayout rlWebsite = (RelativeLayout) getViewById(R.id.item_user_website);
        if (rlWebsite != null) {
            theme.resolveAttribute(R.attr.press_selector, typedValue, true);
            rlWebsite.setBackgroundResource(typedValue.resourceId);
        }
        TextView tvLikeCount = (TextView) getViewById(R.id.text_like_note_count);
        if (tvLikeCount != null) {
            theme.resolveAttribute(R.attr.text_color_2, typedValue, true);
            tvLikeCount.setTextColor(getResources().getColor(typedValue.resourceId));
        }
        TextView tvWebsite = (TextView) getViewById(R.id.text_website);
        if (tvWebsite != null) {
            theme.resolveAttribute(R.attr.text_color_2, typedValue, true);
            tvWebsite.setTextColor(getResources().getColor(typedValue.resourceId));
        }
    }

    private View.OnClickListener onSNSclickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {
            // A click inside the fast-click window is still reported to analytics but does nothing
            // else.
            if (ClickFilter.isFastClick()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            int i = view.getId();
            if (i == R.id.img_sns_weibo) {
                UserOtherFragment.this.goToWeibo(view);
            } else if (i == R.id.img_sns_douban || i == R.id.img_sns_google) {
                String url = (String) view.getTag();
                UrlRouter.route(getActivity(), url);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    };

    private void goToWeibo(View view) {
        Snses snses = (Snses) view.getTag();
        if (AppUtil.isInstalled(getContext(), "com.sina.weibo")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            String url = "sinaweibo://userinfo?nick=" + snses.nickname;
            intent.setData(Uri.parse(url));
            intent.setPackage("com.sina.weibo");
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                BusinessBus.post(getContext(), "mainApps/startBrowser", snses.homepage);
            }
        } else {
            BusinessBus.post(getContext(), "mainApps/startBrowser", snses.homepage);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (ClickFilter.isFastClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        int i = v.getId();
        if (i == R.id.text_tab_notebook) {
            // For these routes ids are passed as strings built with "" +, while
            // to_followed_collection_and_novel below receives user.id unconverted.
            BusinessBus.post(getActivity(), "mainApps/to_my_notebook", "" + user.id, user.notebooks_count);

        } else if (i == R.id.text_tab_collection) {
            // Saves the viewed user's weibo nickname in settings before the collection screen
            // opens; the value is null when the user has none.
            SettingsUtil.saveWeiboNickname(getActivity(), getUserWeiboName());
            BusinessBus.post(getActivity(), "mainApps/to_my_collection", user);

        } else if (i == R.id.text_tab_following) {
            // The same route serves both the following and the follower taps, and the trailing
            // boolean is their only difference.
            BusinessBus.post(getActivity(), "mainApps/to_following", "" + user.id, true);

        } else if (i == R.id.text_tab_follower) {
            BusinessBus.post(getActivity(), "mainApps/to_following", "" + user.id, false);

        } else if (i == R.id.item_liked_note) {
            BusinessBus.post(getActivity(), "mainApps/to_love_article", "" + user.id, user.liked_notes_count);

        } else if (i == R.id.item_following_notebook_collection) {
            BusinessBus.post(getActivity(), "mainApps/to_followed_collection_and_novel", user.id, user.subscriptions_count);
        } else if (i == R.id.item_user_website) {
            UrlRouter.route(getActivity(), user.homepage);

        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d(this, "requestCode = " + requestCode);
        // Only request code 2250 with resultCode -1, which is Activity.RESULT_OK, redraws the
        // icons. It uses the logged-in user, and the user field stays unchanged.
        switch (requestCode) {
            case 2250:
                if (resultCode == -1) {
                    UserRB user = UserManager.getInstance().getCurrentUser();
                    initSnsesViews(user);
                }
                break;
            default:
                break;

        }

    }

    /**
     * Returns the nickname of the first public account named weibo in any letter case, or null
     * when the list is null or has no such entry.
     */
    private String getUserWeiboName() {
        String name = null;
        if (user.public_snses != null) {
            for (Snses snses : user.public_snses) {
                if (snses.name.equalsIgnoreCase("weibo")) {
                    return snses.nickname;
                }
            }
        }
        return name;
    }
}
