/*
 * View holder for the small single-image ad layout. It fetches the root container, image, title,
 * reward text and corner logo by id once, when it is created.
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
 * 宝箱广告-小图
 */
public class NewLuckyPrizeSmallHolder extends RecyclerView.ViewHolder{
    /** 小图广告根布局 */
    public RelativeLayout adContainer;
    /** 小图广告图片 */
    public ImageView adImg;
    /** 小图广告标题 */
    public TextView adTitle;
    /** 小图广告奖励文字描述 */
    public TextView adRewardDesc;
    /** 广告角标ImageView */
    public ImageView adCommonLogo;

    public NewLuckyPrizeSmallHolder(@NonNull View itemView) {
        super(itemView);
        adContainer = itemView.findViewById(R.id.new_lucky_prize_ad_container);
        adImg = itemView.findViewById(R.id.new_lucky_prize_small_img);
        // The title field is filled from the view with the small_desc id. The root, reward text
        // and logo share their ids with the large-image holder.
        adTitle = itemView.findViewById(R.id.new_lucky_prize_small_desc);
        adRewardDesc = itemView.findViewById(R.id.new_lucky_prize_ad_item_desc);
        adCommonLogo = itemView.findViewById(R.id.new_lucky_prize_common_ad_logo);
    }
}
