/*
 * Holds the footer row's load-more label, which NewLuckyPrizeAdapter shows or hides based on the
 * footer's position.
 */
package com.welvodor.ibreader.luckyprizesdk.lwbyLuckyPrize;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welvodor.ibreader.luckyprizesdk.R;

public class NewLuckyPrizeFooterHolder extends RecyclerView.ViewHolder {

    public TextView loadMore;

    public NewLuckyPrizeFooterHolder(@NonNull View itemView) {
        super(itemView);
        // The lookup returns null if the inflated footer layout lacks this id.
        loadMore = itemView.findViewById(R.id.lwby_breader_load_more);
    }
}
