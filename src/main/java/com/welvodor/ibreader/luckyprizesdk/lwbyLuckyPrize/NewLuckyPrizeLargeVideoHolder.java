/*
 * View holder for the video ad layout. Its constructor resolves the outer and inner content
 * containers, the title, the reward text, the corner logo and the container that hosts the video
 * view. Each is stored in a public field for binding code.
 */
package com.welvodor.ibreader.luckyprizesdk.lwbyLuckyPrize;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welvodor.ibreader.luckyprizesdk.R;

public class NewLuckyPrizeLargeVideoHolder extends RecyclerView.ViewHolder{
    /** 视频广告外层根布局 */
    public RelativeLayout adContentContainer;
    /** 视频广告内层布局 */
    public RelativeLayout adContentContainerInner;
    /** 广告标题 */
    public TextView adTitle;
    /** 视频容器 */
    public RelativeLayout videoAdContainer;
    /** 广告奖励文字描述 */
    public TextView adRewardDesc;
    /** 广告角标ImageView */
    public ImageView adCommonLogo;

    public NewLuckyPrizeLargeVideoHolder(@NonNull View itemView) {
        super(itemView);
        adContentContainer = itemView.findViewById(R.id.ad_content_container_wrapper);
        adContentContainerInner = itemView.findViewById(R.id.ad_content_container);
        // The title, reward text and logo use the same ids as the large-image layout, so binding
        // code can fill these three fields the same way in both holders.
        adTitle = itemView.findViewById(R.id.new_lucky_prize_large_title);
        videoAdContainer = itemView.findViewById(R.id.new_lucky_prize_video_container);
        adRewardDesc = itemView.findViewById(R.id.new_lucky_prize_ad_item_desc);
        adCommonLogo = itemView.findViewById(R.id.new_lucky_prize_common_ad_logo);
    }
}
