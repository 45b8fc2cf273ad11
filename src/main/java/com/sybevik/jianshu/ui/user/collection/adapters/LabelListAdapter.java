/*
 * Keeps an in-memory list of label strings and shows each one as a row with a delete icon. Callers
 * add labels either one at a time, which skips empty names and rejects duplicates with a toast, or
 * in bulk, which appends them as given. Tapping a row's delete icon removes the label at that
 * index. Every change calls notifyDataSetChanged so the rows rebind, and getLabels hands out the
 * same list the adapter draws from.
 */
package com.sybevik.jianshu.ui.user.collection.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.jsuser.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter itself is the click listener for every delete icon.
 */
public class LabelListAdapter extends BaseAdapter implements View.OnClickListener{
    private LayoutInflater inflater;
    private Context context;

    /**
     * Starts empty; only addLabel checks for duplicates, so addLabels can bring them in.
     */
    private ArrayList<String> labels = new ArrayList<>();

    public LabelListAdapter(Context c) {
        context = c;
        inflater = LayoutInflater.from(context);
    }

    private void removeLabel(int pos) {
        //防止异常位置出现导致删除失败
        if (pos >= 0 && pos < labels.size()) {
            labels.remove(pos);
            notifyDataSetChanged();
        }
    }

    private void showToast(int resId) {
        SafeToast.showResId(context, resId);
    }

    public ArrayList<String> getLabels() {
        return labels;
    }

    @Override
    public int getCount() {
        return labels.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LabelViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so layout params on the XML root are not applied.
            convertView = inflater.inflate(R.layout.item_label_list, null);
            holder = new LabelViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (LabelViewHolder) convertView.getTag();
        }
        bindViewHolder(holder, position);
        return convertView;
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.image_delete) {
            // The position comes from the tag that bindDeleteButton set for the row currently
            // shown.
            int position = (int) v.getTag();
            deleteLabel(position);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public void addLabel(String name) {
        // Null or empty names are ignored silently; a name already present shows a toast and is
        // not added.
        if (name != null && name.length() > 0) {
            if (!containsLabel(name)) {
                labels.add(name);
                notifyDataSetChanged();
            } else {
                showToast(R.string.label_to_add_is_redundant);
            }
        }
    }

    @Override
    public String getItem(int position) {
        return labels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A linear scan with case-sensitive equals, so for example "Java" and "java" can both be
     * added.
     */
    private boolean containsLabel(String name) {
        boolean ret = false;
        for (String label : labels) {
            if (label.equals(name)) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * Appends all given labels without the duplicate check that addLabel does; a null or empty
     * list changes nothing.
     */
    public void addLabels(List<String> l) {
        if (l != null && l.size() > 0) {
            labels.addAll(l);
            notifyDataSetChanged();
        }
    }

    private void bindViewHolder(LabelViewHolder holder, int position) {
        String labelName = getItem(position);
        setLabelText(holder.getLabelName(), labelName);
        bindDeleteButton(holder.getDeleteButton(), position);
    }

    private void setLabelText(TextView labelName, String label) {
        labelName.setText(label);
    }

    /**
     * The listener and tag are reset on every bind, since a recycled row may show a different
     * index. For example, with labels [a, b, c], deleting row 1 removes "b", the list becomes [a,
     * c], and the rebind tags row 1 for "c".
     */
    private void bindDeleteButton(ImageView deleteButton, int position) {
        deleteButton.setOnClickListener(this);
        deleteButton.setTag(position);
    }

    private void deleteLabel(int position) {
        removeLabel(position);
    }

    /**
     * Finds each child view on its first request and caches it, so each lookup runs once per
     * inflated row.
     */
    private static class LabelViewHolder {
        private View itemView;
        private TextView labelName;
        private ImageView deleteButton;

        LabelViewHolder(View itemView) {
            this.itemView = itemView;
        }

        ImageView getDeleteButton() {
            if (deleteButton == null) {
                deleteButton = (ImageView) itemView.findViewById(R.id.image_delete);
            }
            return deleteButton;
        }

        TextView getLabelName() {
            if (labelName == null) {
                labelName = (TextView) itemView.findViewById(R.id.tv_label_name);
            }
            return labelName;
        }
    }
}
