/*
 * Builds a plain Android Dialog that shows a title and a list of text rows with optional icons,
 * and reports which row was tapped. Construction only stores the title, items and icons. onCreate
 * inflates the layout and binds them through an ArrayAdapter. A tap closes the dialog before the
 * OnItemSelectedListener receives the dialog, the row view and the position.
 */
package com.sybevik.jianshu.jspay.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sybevik.jianshu.jspay.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * A titled list of rows with icons. items and icons are parallel arrays; a row past the end of
 * icons shows no icon.
 */
public class ListDialog extends Dialog {

    /**
     * Receives the dialog itself, so one listener can serve several dialogs. The dialog is already
     * dismissed when this runs.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(Dialog dialog, View v, int position);
    }

    private Context context;
    private OnItemSelectedListener listener;
    private String title;
    private String[] items;
    private int[] icons;

    public ListDialog(Context context, String title, String[] items, int[] icons) {
        super(context, R.style.MySimpleDialog);
        this.context = context;
        this.title = title;
        this.items = items;
        this.icons = icons;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_list);
        ((TextView)findViewById(R.id.title)).setText(title);

        ListView listView = findViewById(R.id.list_view);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.dialog_item_list, items){
            // Replaces ArrayAdapter's default row binding so both text and icon are filled. New
            // rows are inflated and their views cached in a ViewHolder tag, and recycled rows
            // reuse that holder. Because of that, the icon is set on every call so a recycled row
            // never keeps an earlier row's image.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder;
                LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.dialog_item_list, null);
                    holder = new ViewHolder();
                    holder.iconView = convertView.findViewById(R.id.icon);
                    holder.titleView = convertView.findViewById(R.id.title);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                holder.titleView.setText(items[position]);
                holder.iconView.setImageResource(position < icons.length ? icons[position] : 0);
                return convertView;
            }

            class ViewHolder {
                TextView titleView;
                ImageView iconView;
            }
        };
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The dialog is dismissed before the listener runs, and the analytics event is
                // recorded last.
                dismiss();
                if (listener != null) {
                    listener.onItemSelected(ListDialog.this, view, i);
                }
                SensorsDataAutoTrackHelper.trackListView(adapterView, view, i);
            }
        });
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Combines construction and listener registration. The dialog is not shown here, so the caller
     * still calls show().
     */
    public static ListDialog createDialog(Context context, String title, String[] items, int[] icons, OnItemSelectedListener listener) {
        ListDialog dialog = new ListDialog(context, title, items, icons);
        dialog.setOnItemSelectedListener(listener);
        return dialog;
    }
}
