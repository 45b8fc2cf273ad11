/*
 * View holder for the three-image ad layout. The constructor resolves the root, three image slots,
 * title, reward text and corner logo by id, so the adapter can fill them directly.
 */
package com.welvodor.ibreader.luckyprizesdk.lwbyLuckyPrize;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welvodor.ibreader.luckyprizesdk.R;

/**
 * 宝箱广告-三图文
 */
public class NewLuckyPrizeThreeHolder extends RecyclerView.ViewHolder {
    /** 三图广告根布局 */
    public RelativeLayout adContainer;
    /** 三图广告图片1 */
    public ImageView adImg1;
    /** 三图广告图片2 */
    public ImageView adImg2;
    /** 三图广告图片3 */
    public ImageView adImg3;
    /** 三图广告描述 */
    public TextView adRewardDesc;
    /** 三图广告标题 */
    public TextView adTitle;
    /** 广告角标ImageView */
    public ImageView adCommonLogo;
    /** 三图广告大标题 */
    public TextView adMTitle;

    /**
     * Seven fields are looked up here; adMTitle is not assigned, so it is null after construction.
     */
    public NewLuckyPrizeThreeHolder(@NonNull View itemView) {
        super(itemView);
        adContainer = itemView.findViewById(R.id.new_lucky_prize_ad_container);
        adImg1 = itemView.findViewById(R.id.new_lucky_prize_img_1);
        adImg2 = itemView.findViewById(R.id.new_lucky_prize_img_2);
        adImg3 = itemView.findViewById(R.id.new_lucky_prize_img_3);
        adRewardDesc = itemView.findViewById(R.id.new_lucky_prize_ad_item_desc);
        adTitle = itemView.findViewById(R.id.new_lucky_prize_three_desc);
        adCommonLogo = itemView.findViewById(R.id.new_lucky_prize_common_ad_logo);
    }
}
