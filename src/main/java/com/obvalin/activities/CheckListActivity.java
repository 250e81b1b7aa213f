/*
 * Shows a custom field's checklist for viewing or editing and hands the field back to the caller
 * on exit. init reads the field, task and edit flag from saved state or the launch intent, then
 * setAdapter parses the checklist JSON into checkListItems and gives that list to
 * CheckListAdapter. On back, performBackAction serialises checkListItems into the field's data and
 * returns the field as the activity result, unless the adapter reports a true status.
 */
package com.obvalin.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jungle.safepas.R;
import com.obvalin.adapter.CheckListAdapter;
import com.obvalin.model.CustomField;
import com.obvalin.model.CustomFieldCheckListItem;
import com.obvalin.model.Task;
import com.obvalin.structure.BaseActivity;
import com.obvalin.utility.Log;
import com.obvalin.utility.Transition;
import com.obvalin.utility.Utils;

import java.util.ArrayList;

public class CheckListActivity extends BaseActivity implements View.OnClickListener {

    private final int iBack = R.id.llBack;
    private final String TAG = CheckListActivity.class.getName();
    private CustomField customField;

    private CheckListAdapter checkListAdapter;
    private RecyclerView rvCheckList;
    private boolean isEditTask;
    private Task currentTask;
    private ArrayList<CustomFieldCheckListItem> checkListItems;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.obvalin.R.layout.activity_check_list);
        init(savedInstanceState);
    }

    @Override
    public void onClick(final View v) {
        // Only the llBack view registers this listener, so a click is acted on only when its id
        // matches iBack.
        if (v.getId() == iBack) {
            performBackAction();
        }
    }


    private void init(final Bundle savedInstanceState) {
        Log.e(TAG, "init");
        // Saved state wins over the launch intent so a recreated activity keeps the values it had.
        Bundle bundle = savedInstanceState;
        if (bundle == null) {
            bundle = getIntent().getExtras();
        }
        if (bundle != null) {
            customField = bundle.getParcelable(CustomField.class.getName());
            currentTask = bundle.getParcelable(Task.class.getName());
            isEditTask = bundle.getBoolean("is_edit_task");
        }

        TextView tvTitle = findViewById(R.id.tvTitle);
        findViewById(R.id.llBack).setOnClickListener(this);

        rvCheckList = findViewById(com.obvalin.R.id.rvCheckList);
        rvCheckList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is set up before the title, so a parse failure shows its snackbar and the
        // title still gets the field's label.
        setAdapter();

        tvTitle.setText(customField.getLabelName(CheckListActivity.this));
    }

    public void performBackAction() {
        // While the adapter's getStatus() is true, the activity stays open and only shows a
        // please-wait snackbar. The result is sent once that turns false, or at once when no
        // adapter was created.
        if (checkListAdapter != null && checkListAdapter.getStatus()) {
            Utils.snackBar(CheckListActivity.this, getString(com.obvalin.R.string.please_wait_while_updating_data_text), findViewById(com.obvalin.R.id.rlParent), 2);
        } else {
            String data = new Gson().toJson(checkListItems, new TypeToken<ArrayList<CustomFieldCheckListItem>>() {
            }.getType());
            // A list that failed to parse leaves the field's data as it was.
            if (checkListItems != null) customField.setData(data);

            // The field goes back under its class name as the key, the same key init reads, with
            // RESULT_OK. Transition.exit then closes the activity.
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putParcelable(CustomField.class.getName(), customField);
            Log.e(TAG, "CustomField Sent: " + customField.toString());
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            Transition.exit(this);
        }
    }

    @Override
    public void onBackPressed() {
        performBackAction();
    }

    private void setAdapter() {
        try {
            // Malformed JSON throws here, so checkListItems keeps its earlier value (null on first
            // creation), no adapter is set and a parse-problem snackbar shows. A null result,
            // which Gson gives for null or empty input, also leaves the list without an adapter.
            checkListItems = getChecklist(customField);
            if (checkListItems != null) {
                checkListAdapter = new CheckListAdapter(this, checkListItems, isEditTask, customField);
                rvCheckList.setAdapter(checkListAdapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utils.snackBar(this, getString(com.obvalin.R.string.parse_problem), findViewById(com.obvalin.R.id.rlParent), 0);
        }
    }

    // Fleet data, when present, takes precedence over the field's own data
    private ArrayList<CustomFieldCheckListItem> getChecklist(final CustomField customField) {
        Log.e(TAG, "CustomField: " + customField.toString());
        Log.e(TAG, "CustomField Data: " + customField.getData());
        // Example: fleet data null or "" parses getData(). Fleet data "[...]" parses that string
        // and ignores getData(), though performBackAction still writes the list into data.
        if (customField.getFleet_data() == null) {
            return new Gson().fromJson(customField.getData(), new TypeToken<ArrayList<CustomFieldCheckListItem>>() {
            }.getType());
        } else if (customField.getFleet_data().equalsIgnoreCase("")) {
            return new Gson().fromJson(customField.getData(), new TypeToken<ArrayList<CustomFieldCheckListItem>>() {
            }.getType());
        } else {
            return new Gson().fromJson(customField.getFleet_data(), new TypeToken<ArrayList<CustomFieldCheckListItem>>() {
            }.getType());
        }
    }

    /**
     * Returns the activity's own customField reference, so changes made through it are what
     * performBackAction sends back.
     */
    public CustomField getCurrentTaskCustomField() {
        return customField;
    }

    public Task getCurrentTask() {
        return currentTask;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saving customField and the edit flag here carries them across recreation. The edited
        // list is rebuilt from the field's data, where the adapter keeps each tick.
        outState.putParcelable(Task.class.getName(), currentTask);
        outState.putParcelable(CustomField.class.getName(), customField);
        outState.putBoolean("is_edit_task", isEditTask);
        super.onSaveInstanceState(outState);
    }
}
