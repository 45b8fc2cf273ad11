/*
 * Shows countries in a RecyclerView, each row with its Chinese name, its calling code prefixed
 * with "+" and, for rows flagged isFirst, the pinyin first letter as a section header. The adapter
 * itself is the click listener for every row. Binding stores the row's position in the row's tag,
 * and onClick reads it back to pass the matching country to an optional OnItemClickListener.
 */
package com.obrovan.wireless.login.features.security.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sybevik.jianshu.common.util.PinyinUtils;
import com.sybevik.jianshu.core.http.models.CountrySpell;
import com.sybevik.jianshu.jslogin.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

public class CountryListAdapter extends RecyclerView.Adapter<CountryListAdapter.NormalViewHolder> implements
        View.OnClickListener {
    /**
     * Kept as the reference passed to the constructor. Item count and binding read it directly, so
     * it must be non-null.
     */
    private List<CountrySpell.Country> countries;
    private OnItemClickListener onItemClickListener = null;

    @Override
    public int getItemCount() {
        return countries.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, CountrySpell.Country country);
    }

    public CountryListAdapter(List<CountrySpell.Country> countries) {
        this.countries = countries;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // The position comes from the tag set at bind time, not from the holder, so it is the
        // value from the row's latest binding.
        int position = (Integer) v.getTag();
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(v, countries.get(position));
        }
        // Click tracking runs whether or not a listener is set.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onBindViewHolder(NormalViewHolder holder, int position) {
        CountrySpell.Country country = countries.get(position);
        holder.nameText.setText(country.name_zh_cn);
        holder.codeText.setText("+" + country.calling_code);

        holder.itemLayout.setOnClickListener(this);
        // Rebinding a recycled row replaces both the listener and the stored position.
        holder.itemLayout.setTag(position);

        // The letter is hidden on recycled rows that are not first, and INVISIBLE keeps its space
        // in the layout.
        if (country.isFirst) {
            // Concatenating with "" turns the returned letter into text for setText.
            holder.spellText.setText("" + PinyinUtils.getFirstLetter(country.name_zh_cn));
            holder.spellText.setVisibility(View.VISIBLE);
        } else {
            holder.spellText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public NormalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_country_item, parent, false);
        return new NormalViewHolder(view);
    }

    public class NormalViewHolder extends RecyclerView.ViewHolder {
        private TextView spellText;
        private TextView nameText;
        private TextView codeText;
        private RelativeLayout itemLayout;

        public NormalViewHolder(View view) {
            super(view);
            spellText = (TextView) view.findViewById(R.id.tv_country_spell);
            nameText = (TextView) view.findViewById(R.id.tv_country_name);
            codeText = (TextView) view.findViewById(R.id.tv_country_code);
            itemLayout = (RelativeLayout) view.findViewById(R.id.rl);
        }
    }
}
