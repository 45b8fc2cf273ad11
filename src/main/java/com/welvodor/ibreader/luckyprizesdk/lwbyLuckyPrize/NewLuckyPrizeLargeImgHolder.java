/*
 * View holder for the large-image ad layout. It looks up its five child views by resource id once,
 * when the holder is created, so binding code can read them from public fields.
 */
package com.welvodor.ibreader.luckyprizesdk.lwbyLuckyPrize;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welvodor.ibreader.luckyprizesdk.R;

public class NewLuckyPrizeLargeImgHolder extends RecyclerView.ViewHolder{
    /** 广告根布局 */
    public RelativeLayout adContainer;
    /** 广告图片 */
    public ImageView adImg;
    /** 广告标题 */
    public TextView adTitle;
    /** 广告描述 */
    public TextView adRewardDesc;
    /** 广告角标ImageView */
    public ImageView adCommonLogo;

    /**
     * A field is null when the inflated layout has no view with the matching id, since
     * findViewById returns null then.
     */
    public NewLuckyPrizeLargeImgHolder(@NonNull View itemView) {
        super(itemView);
        adContainer = itemView.findViewById(R.id.new_lucky_prize_ad_container);
        adImg = itemView.findViewById(R.id.new_lucky_prize_image_large_container);
        adTitle = itemView.findViewById(R.id.new_lucky_prize_large_title);
        adRewardDesc = itemView.findViewById(R.id.new_lucky_prize_ad_item_desc);
        adCommonLogo = itemView.findViewById(R.id.new_lucky_prize_common_ad_logo);
    }
}
