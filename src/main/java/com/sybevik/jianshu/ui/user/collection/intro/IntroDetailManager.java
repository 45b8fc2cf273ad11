/*
 * Turns a user, collection, notebook or group into one IntroDetailModel and opens
 * IntroCardActivity with it as an intent extra. Each show method ignores a null argument, converts
 * it, stamps a detail type that is distinct per kind (1 to 4) and hands off to startIntroCard;
 * only the user and collection paths also log a view event. The converters fill the same fields
 * differently: a title from a nickname, title or name, a counts line from a kind-specific string
 * resource, a QR hint, a page URL built from a slug or id, and a card type from 1001 to 1004.
 */
package com.sybevik.jianshu.ui.user.collection.intro;

import android.app.Activity;
import android.content.Intent;

import com.sybevik.jianshu.common.AppContext;
import com.sybevik.jianshu.core.http.models.Collection;
import com.sybevik.jianshu.core.http.models.GroupInfoResp;
import com.sybevik.jianshu.core.http.models.IntroDetailModel;
import com.sybevik.jianshu.core.http.models.Notebook;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.jsuser.R;
import com.sybevik.jianshu.ui.user.collection.IntroCardActivity;
import com.obrovan.wireless.tracker.EventTracker;

import jianshu.foundation.util.ParseUtil2;

public class IntroDetailManager {
    /**
     * show user intro
     */
    public static void showUserIntro(Activity activity, UserRB user) {
        if (user == null) return;
        EventTracker.trackEventAndLog(activity, "view_user_detail_desc_page");
        IntroDetailModel model = convertUserToModel(user);
        // The detail type is set only here, after conversion, so a model returned straight from a
        // public converter has no detail type set by this class.
        model.setDetailType(1);
        startIntroCard(activity, model);
    }

    /**
     * show collection intro
     */
    public static void showCollectionIntro(Activity activity, Collection collection) {
        if (collection == null) return;
        EventTracker.trackEventAndLog(activity, "view_collection_detail_desc_page");
        IntroDetailModel model = convertCollectionToModel(collection);
        model.setDetailType(2);
        startIntroCard(activity, model);
    }


    /**
     * show intro model
     */
    public static void showNotebookIntro(Activity activity, Notebook notebook) {
        if (notebook == null) return;
        IntroDetailModel model = convertNotebookToModel(notebook);
        model.setDetailType(3);
        startIntroCard(activity, model);
    }
    /**
     * show intro model
     */
    public static void showGroupIntro(Activity activity, GroupInfoResp groupInfo) {
        if (groupInfo == null) return;
        IntroDetailModel model = convertGroupToModel(groupInfo);
        model.setDetailType(4);
        startIntroCard(activity, model);
    }

    /**
     * The model travels as an intent extra under intro_detail_model, so IntroDetailModel must be a
     * type that Intent.putExtra accepts, and IntroCardActivity has to read it back under that same
     * key.
     */
    private static void startIntroCard(Activity activity, IntroDetailModel model) {
        Intent intent = new Intent(activity, IntroCardActivity.class);
        intent.putExtra("intro_detail_model", model);
        activity.startActivity(intent);
    }

    public static IntroDetailModel convertUserToModel(UserRB user) {
        // Unlike the other converters, this one rejects null with an exception instead of relying
        // on the caller's guard.
        if (user == null)
            throw new IllegalArgumentException("IntroDetailManagerconvertUserToIntroDetailModel : user cannot be null");

        IntroDetailModel model = new IntroDetailModel();
        // On a user card the subject and the owner are the same person, so id and userId both hold
        // user.id.
        model.setId(user.id);
        model.setUserId(user.id);
        model.setAvatarOval(true);
        model.setIntro(user.intro_compiled);
        model.setNickname(user.nickname);
        model.setImage(user.avatar);
        // The counts line passes the total wordage and then the total likes received to the format
        // string, in that order.
        model.setWriteCountDetail(AppContext.getContext().getString(R.string.word_like_count, user.total_wordage, user.total_likes_received));
        model.setQrCodeIntro(AppContext.getContext().getString(R.string.long_press_distinguish_qr_code_to_view_user_page));
        // The profile URL is built from the slug, not from the numeric id.
        model.setUrl("http://www.notes-site.example/u/" + user.slug);
        model.setBackgroundImage(user.background_image);
        model.setBadgeCount(user.badges_count);
        model.setMember(user.member);
        model.setCardType(1001);
        return model;
    }


    /**
     * Sets no id or userId, so a collection card carries only display fields, its URL and its card
     * type; the counts line reads collection.owner, so the collection must have an owner.
     */
    private static IntroDetailModel convertCollectionToModel(Collection collection) {
        IntroDetailModel model = new IntroDetailModel();
        model.setAvatarOval(false);
        model.setIntro(collection.description);
        model.setNickname(collection.title);
        model.setImage(collection.getImage());
        model.setWriteCountDetail(AppContext.getContext().getString(R.string.collection_owner_info, collection.owner.nickname, collection.notes_count));
        model.setQrCodeIntro(AppContext.getContext().getString(R.string.long_press_distinguish_qr_code_to_view_collection_page));
        model.setUrl("http://www.notes-site.example/c/" + collection.slug);
        model.setCardType(1002);
        return model;
    }


    static IntroDetailModel convertNotebookToModel(Notebook notebook) {
        // The owner is optional here: without a user, userId, the oval flag and the counts line
        // stay unset, while the remaining fields are still filled.
        UserRB user = notebook.getUser();
        IntroDetailModel model = new IntroDetailModel();
        if (user != null) {
            model.setUserId(user.id);
            model.setAvatarOval(false);
            model.setWriteCountDetail(AppContext.getContext().getString(R.string.novel_owner_info, user.getNickname(), notebook.getNotes_count()));
        }

        model.setIntro(notebook.getIntro());
        // The notebook id arrives as a string; parseLongOrDefault converts it for the numeric id,
        // while the URL uses the raw string.
        model.setId(ParseUtil2.parseLongOrDefault(notebook.getNotebook_id()));
        model.setNickname(notebook.getName());
        model.setImage(notebook.getImage());
        // Uses the same QR hint resource as user cards rather than one specific to notebooks.
        model.setQrCodeIntro(AppContext.getContext().getString(R.string.long_press_distinguish_qr_code_to_view_user_page));
        model.setUrl("http://www.notes-site.example/nb/" + notebook.getNotebook_id());
        model.setCardType(1003);
        return model;
    }


    /**
     * Like the collection converter, this sets no id or userId; the counts line formats the member
     * count and then the post count.
     */
    public static IntroDetailModel convertGroupToModel(GroupInfoResp groupInfo) {
        IntroDetailModel model = new IntroDetailModel();
        model.setAvatarOval(false);
        model.setIntro(groupInfo.getIntro());
        model.setNickname(groupInfo.getName());
        model.setImage(groupInfo.getImage());
        model.setWriteCountDetail(AppContext.getContext().getString(R.string.group_info, groupInfo.getMembers_count(), groupInfo.getPosts_count()));
        model.setQrCodeIntro(AppContext.getContext().getString(R.string.long_press_distinguish_qr_code_to_view_group_page));
        model.setUrl("http://www.notes-site.example/g/" + groupInfo.getSlug());
        model.setCardType(1004);
        return model;
    }
}
