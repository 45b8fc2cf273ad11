package com.sybevik.jianshu.ui.user.userinfo.other;

import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.HobbyModel;
import com.sybevik.jianshu.core.http.models.UserRB;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The "complete your profile" screen as its step fragments see it: what was picked so far, the
 * submits, and the step changes for signed-out, signed-in and newly registered users.
 */
public interface ICompleteUserInfo {

    List<HobbyModel> getHobbies();

    void setHobbies(List<HobbyModel> hobbies);

    void pickGender(Integer gender);

    Integer getPickedGender();

    String getPickedGenderText();

    void pickBirthday(String birthday);

    String getPickedBirthday();

    void pickHobbyPosSet(Set<Integer> posSet);

    void pickNickName(String nickName);

    void showProgress(boolean show);

    void hideProgress(boolean show);

    void submitLoginUserInfo(boolean isShowProgress);

    void submitLoginUserInfo(boolean isShowProgress, DefaultHttpCallback<UserRB> apiCallback);

    void submitNotLoginUserInfo(boolean isShowProgress);

    void finishActivity();

    interface NotLoginStep {
        void showGenderPickFragment();

        void showCategoryPickFragment(boolean isNewUser, boolean isOnlyFroCategoryChosen);
    }

    interface LoginOldUserStep {
        void showGenderAgePickFragment();
    }

    interface LoginNewUserStep {
        void showNewUserInfoFragment();

        void showSubjectOrCategory();

        void showRecommendUser(ArrayList<String> recommendUserIds);

        void showRecommendSubject();
    }
}
