/*
 * Shows a list of countries as one text row per item, marking selected items with a check drawable
 * at the end of the row. A tap on a row is reported to the listener with only its position. The
 * selection lives in each model's isSelected flag, which the caller changes; rows redraw only when
 * the caller notifies the adapter.
 */
package com.zalrelin.football.league.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrelin.football.league.R;
import com.zalrelin.football.league.models.ModelCountries;

import java.util.List;

public class AdapterCountries extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private RecyclerViewClickListener itemListener;
    private List<ModelCountries> modelCountriesList;

    /**
     * The list is kept by reference, so later changes to it appear on the next bind or notify.
     */
    public AdapterCountries(Context context, List<ModelCountries> modelCountriesList,
                            RecyclerViewClickListener itemListener) {
        this.modelCountriesList = modelCountriesList;
        this.itemListener = itemListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.row_countries, parent, false);
        return new ItemListHolder(view);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ModelCountries modelCountriesSingle = modelCountriesList.get(position);

        ItemListHolder itemListHolder = (ItemListHolder) holder;

        itemListHolder.rc_tv_country_name.setText(modelCountriesSingle.getCountryName());

        // The else branch clears the drawable explicitly, because recycled holders would otherwise
        // keep the check from an earlier selected row.
        if(modelCountriesSingle.isSelected()){
            itemListHolder.rc_tv_country_name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_action_check, 0);
        }else{
            itemListHolder.rc_tv_country_name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty and returns 0.
        return (null != modelCountriesList && modelCountriesList.size() > 0) ? modelCountriesList.size() : 0;
    }

    private class ItemListHolder extends RecyclerView.ViewHolder{
        TextView rc_tv_country_name;

        ItemListHolder(View itemView) {
            super(itemView);
            rc_tv_country_name = itemView.findViewById(R.id.rc_tv_country_name);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the row's position in the current layout, which the listener uses to
                    // index its own list.
                    itemListener.onItemClickListener(getLayoutPosition());
                }
            });
        }
    }

    public interface RecyclerViewClickListener {
        void onItemClickListener(int position);
    }
}
