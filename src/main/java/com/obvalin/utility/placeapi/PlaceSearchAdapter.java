/*
 * Binds a list of place predictions to rows inflated from item_place_search, shows each one's name
 * and address, and sends the tapped prediction to the listener. refreshAdapterDataSet replaces the
 * list as a whole, and a null list shows no rows.
 */
package com.obvalin.utility.placeapi;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvalin.R;

import java.util.ArrayList;

/**
 * The search's predictions, a row each with the place's name and address; a tap hands the
 * prediction to the listener.
 */
public class PlaceSearchAdapter extends RecyclerView.Adapter<PlaceSearchAdapter.ViewHolder> {
    private final OnItemListener listener;
    private ArrayList<Predictions> predictions;

    public interface OnItemListener {
        void onAddressSelected(Predictions predictions);
    }

    public PlaceSearchAdapter(OnItemListener listener, ArrayList<Predictions> predictions) {
        this.listener = listener;
        this.predictions = predictions;
    }

    public void refreshAdapterDataSet(ArrayList<Predictions> predictions) {
        this.predictions = predictions;
        // No detail of the change is known, so every row is rebound.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_place_search, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Predictions prediction = predictions.get(position);
        holder.tvName.setText(prediction.getName());
        holder.tvAddress.setText(prediction.getAddress());
        // The listener is set again on each bind, so a recycled row reports the prediction bound
        // to it now, not an earlier one.
        holder.itemView.setOnClickListener(v -> listener.onAddressSelected(prediction));
    }

    @Override
    public int getItemCount() {
        // Null counts as zero rows, so onBindViewHolder is never reached with a null list.
        return predictions == null ? 0 : predictions.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvName;
        final TextView tvAddress;

        ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            tvAddress = itemView.findViewById(R.id.tvAddress);
        }
    }
}
