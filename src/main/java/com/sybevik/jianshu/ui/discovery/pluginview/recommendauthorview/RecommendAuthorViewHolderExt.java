/*
 * Sets up a horizontally scrolling row of recommended authors as a list item. The constructor
 * gives the inner RecyclerView a wrap-content horizontal layout manager, default animations and
 * spacing decoration. It then attaches a RecommendAuthorAdapter and routes item clicks to the user
 * center screen. Items are not bound here; the RecyclerView and adapter are public fields, and
 * onRecycled only delegates to the base class.
 */
package com.sybevik.jianshu.ui.discovery.pluginview.recommendauthorview;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sybevik.jianshu.R;
import com.sybevik.jianshu.common.base.adapter.BaseViewHolder;
import com.sybevik.jianshu.common.widget.HorizontalItemDecoration;
import com.sybevik.jianshu.common.widget.WrapContentLinearLayoutManager;
import com.sybevik.jianshu.core.http.models.RecommendAuthorResponseModel;
import com.sybevik.jianshu.ui.user.userinfo.UserCenterActivity;
import com.obrovan.jshulib.flow.adapter.RecommendAuthorAdapter;

public class RecommendAuthorViewHolderExt extends BaseViewHolder {

    public RecyclerView recyclerView;
    public RecommendAuthorAdapter adapter;

    public RecommendAuthorViewHolderExt(View itemView) {
        super(itemView);

        recyclerView = itemView.findViewById(R.id.recommend_author_recyclerView);

        LinearLayoutManager wclayoutManager = new WrapContentLinearLayoutManager(recyclerView.getContext());
        wclayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(wclayoutManager);

        recyclerView.setItemAnimator(new DefaultItemAnimator());

        //设置分割线
        HorizontalItemDecoration itemDecoration = new HorizontalItemDecoration(itemView.getContext(), 3);
        itemDecoration.setSpace(5);
        recyclerView.addItemDecoration(itemDecoration);


        adapter = new RecommendAuthorAdapter();
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new RecommendAuthorAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, Object xc) {
                // The listener receives an untyped item and casts it, so every item must be a
                // RecommendAuthorResponseModel. The clicked view's context must be an Activity for
                // the cast in the start call. The screen opened is for the id of the
                // subscription's source.
                RecommendAuthorResponseModel responseModel = (RecommendAuthorResponseModel) xc;
                UserCenterActivity.start((Activity) v.getContext(), String.valueOf(responseModel.subscription.source.getId()));
            }
        });

    }


    @Override
    public void onRecycled() {
        super.onRecycled();

    }
}
