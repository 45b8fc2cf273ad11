/*
 * Base type for notification adapters such as NotificationAdapter. It adds getData, which exposes
 * the NotificationRB list, to the BaseAdapter contract. Every method here throws a
 * NullPointerException when called, so a subclass must override all five before it is used.
 */
package com.sybevik.jianshu.ui.messages.other.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sybevik.jianshu.core.http.models.NotificationRB;

import java.util.List;

public class NotifyBaseAdapter extends BaseAdapter {
    @Override
    public int getCount() {
        throw null;
    }

    @Override
    public Object getItem(int i) {
        throw null;
    }

    @Override
    public long getItemId(int i) {
        throw null;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        throw null;
    }

    public List<NotificationRB> getData() {
        throw null;
    }
}
