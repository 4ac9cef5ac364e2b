/*
 * Binds a list of ModelTransferListPlayers into RecyclerView rows inflated from
 * row_transfer_player_layout, showing name, element type with team, price, sort value, a shirt
 * image and an injury badge. The constructor keeps the caller's list and click listener and
 * fetches the shirt display options once from ImageOptions. onCreateViewHolder builds a
 * ViewListHolder that caches the row's views and wires the row click, and onBindViewHolder fills
 * each of those views for one position. Row taps go to RecyclerViewClickListener with the holder's
 * position, so the caller decides what a tap does.
 */
package com.zalrelin.football.league.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrelin.football.league.R;
import com.zalrelin.football.league.helpers.ImageOptions;
import com.zalrelin.football.league.models.ModelTransferListPlayers;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Locale;

public class AdapterTransferListPlayers extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private RecyclerViewClickListener itemListener;
    /**
     * Holds the caller's list reference rather than a copy; getItemCount and onBindViewHolder read
     * it directly, so the caller's later changes to it show up on the next bind.
     */
    private ArrayList<ModelTransferListPlayers> modelTransferListPlayersArrayList;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions displayImageOptions;

    public AdapterTransferListPlayers(Context context, ArrayList<ModelTransferListPlayers> modelTransferListPlayersArrayList, RecyclerViewClickListener itemListener) {
        this.context = context;
        this.modelTransferListPlayersArrayList = modelTransferListPlayersArrayList;
        this.itemListener = itemListener;

        ImageOptions imageOptions = ImageOptions.getInstance();
        displayImageOptions = imageOptions.displayImageOptionsPlayerShirt();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_transfer_player_layout, parent, false);
        return new ViewListHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder rawHolder, final int position) {

        final ModelTransferListPlayers modelTransferListPlayers = modelTransferListPlayersArrayList.get(position);

        // The cast holds because onCreateViewHolder returns a ViewListHolder for every view type.
        final ViewListHolder holder = (ViewListHolder) rawHolder;
        holder.rtpl_tv_name.setText(modelTransferListPlayers.getName());
        holder.rtpl_tv_team.setText(String.format(Locale.ENGLISH, "%s / %s", modelTransferListPlayers.getElement_type(), modelTransferListPlayers.getTeam()));
        holder.rtpl_tv_price.setText(modelTransferListPlayers.getPrice());
        holder.rtpl_tv_sort_values.setText(modelTransferListPlayers.getSort_value());

        // Clears the recycled row's previous bitmap first, so an old shirt is not shown while the
        // new image loads.
        holder.rtpl_iv_shirt.setImageBitmap(null);
        imageLoader.displayImage(modelTransferListPlayers.getShirt(), holder.rtpl_iv_shirt, displayImageOptions);

        // Lower injury values get the stronger badge: below 30 uses the high drawable with white
        // text, 30 to 59 the medium drawable, and 60 or more the light drawable. For example, 45
        // gives the medium drawable with primary_text color.
        int injury = modelTransferListPlayers.getInjury();
        holder.ft_tv_injury.setText(String.valueOf(injury));
        holder.ft_tv_injury.setVisibility(View.VISIBLE);
        if (injury < 30) {
            holder.ft_tv_injury.setBackgroundResource(R.drawable.ic_injury_high);
            holder.ft_tv_injury.setTextColor(ContextCompat.getColor(context, R.color.app_white));
        } else if (injury < 60) {
            holder.ft_tv_injury.setBackgroundResource(R.drawable.ic_injury_medium);
            holder.ft_tv_injury.setTextColor(ContextCompat.getColor(context, R.color.primary_text));
        } else {
            holder.ft_tv_injury.setBackgroundResource(R.drawable.ic_injury_light);
            holder.ft_tv_injury.setTextColor(ContextCompat.getColor(context, R.color.primary_text));
        }

        // A value of exactly 100 hides the badge; this works with recycling only because the badge
        // is made VISIBLE again above on every bind.
        if (injury == 100) {
            holder.ft_tv_injury.setVisibility(View.GONE);
        }

        // Color and alpha are reset on every bind so a recycled row that was dimmed for an in-team
        // player does not stay dimmed; in-team players get grey text, shirt alpha 0.5 and badge
        // alpha 0.7.
        int color = ContextCompat.getColor(context, R.color.primary_text);
        holder.rtpl_iv_shirt.setAlpha(1.0f);
        holder.ft_tv_injury.setAlpha(1.0f);
        if (modelTransferListPlayers.isInTeam()) {
            color = ContextCompat.getColor(context, R.color.app_row_bg_grey);
            holder.rtpl_iv_shirt.setAlpha(0.5f);
            holder.ft_tv_injury.setAlpha(0.7f);
        }
        holder.rtpl_tv_name.setTextColor(color);
        holder.rtpl_tv_team.setTextColor(color);
        holder.rtpl_tv_price.setTextColor(color);
        holder.rtpl_tv_sort_values.setTextColor(color);
    }

    @Override
    public int getItemCount() {
        // Returns 0 both for a null list and an empty one.
        return (modelTransferListPlayersArrayList != null && modelTransferListPlayersArrayList.size() > 0) ? modelTransferListPlayersArrayList.size() : 0;
    }

    private class ViewListHolder extends RecyclerView.ViewHolder {
        ImageView rtpl_iv_shirt;
        TextView rtpl_tv_name;
        TextView rtpl_tv_team;
        TextView rtpl_tv_price;
        TextView rtpl_tv_sort_values;
        TextView ft_tv_injury;

        ViewListHolder(View itemView) {
            super(itemView);

            rtpl_iv_shirt = itemView.findViewById(R.id.rtpl_iv_shirt);
            rtpl_tv_name = itemView.findViewById(R.id.rtpl_tv_name);
            rtpl_tv_team = itemView.findViewById(R.id.rtpl_tv_team);
            rtpl_tv_price = itemView.findViewById(R.id.rtpl_tv_price);
            rtpl_tv_sort_values = itemView.findViewById(R.id.rtpl_tv_sort_values);
            ft_tv_injury = itemView.findViewById(R.id.ft_tv_injury);

            // The listener is set once per holder, and getLayoutPosition is read at click time, so
            // the reported position matches where the row is now rather than where it was first
            // bound.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemListener.onItemClickListener(getLayoutPosition(), view);
                }
            });
        }
    }


    public interface RecyclerViewClickListener {
        void onItemClickListener(int position, View view);
    }
}
