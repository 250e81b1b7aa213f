/*
 * Binds each checklist item to a check box and tracks, through saving, whether a save is running,
 * which getStatus exposes. While saving is true, every box is disabled, so only one save runs at a
 * time. The item list is the one the constructor received, not a copy, so ticks change the
 * caller's list. Each save sends the entire list as JSON and records it in the field once the
 * server accepts it.
 */
package com.obvalin.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.google.gson.Gson;
import com.obvalin.R;
import com.obvalin.activities.CheckListActivity;
import com.obvalin.appdata.Dependencies;
import com.obvalin.location.LocationUtils;
import com.obvalin.model.CustomField;
import com.obvalin.model.CustomFieldCheckListItem;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.MultipartParams;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.utility.Utils;

import java.util.ArrayList;

/**
 * A checklist's items, a check box each. A tick changes the item in place; in the edit-task screen
 * the checklist is then kept as the field's fleet data, outside it saved to the server as the
 * field's data, and a failed save takes the tick back.
 */
public class CheckListAdapter extends RecyclerView.Adapter<CheckListAdapter.ViewHolder> {
    private final CheckListActivity activity;
    private final ArrayList<CustomFieldCheckListItem> items;
    private final boolean isEditTask;
    private final CustomField customField;
    /**
     * Set by save and cleared by either outcome; every rebind reads it to enable or disable the
     * boxes.
     */
    private boolean saving;

    public CheckListAdapter(CheckListActivity activity, ArrayList<CustomFieldCheckListItem> items,
                            boolean isEditTask, CustomField customField) {
        this.activity = activity;
        this.items = items;
        this.isEditTask = isEditTask;
        this.customField = customField;
    }

    /**
     * True while a save runs.
     */
    public boolean getStatus() {
        return saving;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder((CheckBox) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_check_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CustomFieldCheckListItem item = items.get(position);
        // The listener is cleared before setChecked, so rebinding a recycled holder does not fire
        // the previous item's listener and start a save.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setText(item.getValue());
        holder.checkBox.setChecked(item.isCheck());
        holder.checkBox.setEnabled(!saving);
        holder.checkBox.setOnCheckedChangeListener((button, checked) -> {
            // The item changes before any request is made; on failure it is turned back.
            item.setCheck(checked);
            // In edit mode no request is made: the whole list is stored as fleet data and is sent
            // later by the edit-task save.
            if (!isEditTask) save(item);
            else customField.setFleet_data(new Gson().toJson(items));
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private void save(CustomFieldCheckListItem item) {
        saving = true;
        // The rebind disables every box until the response arrives.
        notifyDataSetChanged();
        // The JSON is captured once, so the field records exactly the list that was sent.
        String data = new Gson().toJson(items);
        MultipartParams params = new MultipartParams.Builder()
                .add("access_token", Dependencies.getAccessToken(activity))
                .add("custom_field_label", Utils.assign(customField.getParentLabel(), customField.getLabel()))
                .add("data", data)
                .add("job_id", activity.getCurrentTask().getJob_id())
                .add("lat", LocationUtils.getLATITUDE(activity))
                .add("lng", LocationUtils.getLONGITUDE(activity))
                .add("child_label", customField.getChildLabel())
                .add("item_label", customField.getLabel())
                .build();
        RestClient.getApiInterface(activity).updateCustomFields(params.getMap())
                .enqueue(new ResponseResolver<CommonResponse>(activity, false, true) {
                    @Override
                    public void success(CommonResponse commonResponse) {
                        // Both fleet data and data receive the sent list, so the field matches the
                        // server.
                        customField.setFleet_data(data);
                        customField.setData(data);
                        saving = false;
                        notifyDataSetChanged();
                    }

                    @Override
                    public void failure(APIError error) {
                        // At this point item.isCheck() is the new tick, so inverting it restores
                        // the earlier state. Only this item is reverted, and the rebind then shows
                        // the change.
                        item.setCheck(!item.isCheck());
                        saving = false;
                        notifyDataSetChanged();
                    }
                });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final CheckBox checkBox;

        ViewHolder(CheckBox checkBox) {
            super(checkBox);
            this.checkBox = checkBox;
        }
    }
}
