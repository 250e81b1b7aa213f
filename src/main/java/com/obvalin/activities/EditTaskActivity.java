/*
 * Reuses the task screen with isEditTask returning true, which changes the required and editable
 * checks that the parent applies to fields and checklists. The save button sends the task's entire
 * custom-field list as JSON. On success it returns RESULT_OK and leaves, and on failure it closes
 * only if the server reports the task as removed.
 */
package com.obvalin.activities;

import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.obvalin.R;
import com.obvalin.appdata.Dependencies;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.utility.Transition;

import java.util.HashMap;
import java.util.Map;

/**
 * The task screen in edit mode: the field views keep their values on the fields, and save sends
 * all of the task's custom fields at once.
 */
public class EditTaskActivity extends TaskDetailsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The save button is shown and wired only in this subclass.
        View save = findViewById(R.id.btnSave);
        save.setVisibility(View.VISIBLE);
        save.setOnClickListener(v -> saveTask());
    }

    @Override
    protected boolean isEditTask() {
        return true;
    }

    private void saveTask() {
        // A missing field shows its snackbar and nothing is sent.
        if (isRequiredFieldMissing()) return;
        Map<String, Object> params = new HashMap<>();
        params.put("access_token", Dependencies.getAccessToken(this));
        params.put("job_id", task.getJob_id());
        // Every custom field is sent, changed or not, serialized together as one JSON array.
        params.put("custom_fields", new Gson().toJson(task.getFields().getCustom_field()));
        RestClient.getApiInterface(this).editTask(params).enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                // RESULT_OK lets the screen that started this one know that the edit was saved.
                setResult(RESULT_OK);
                Transition.exit(EditTaskActivity.this);
            }

            @Override
            public void failure(APIError error) {
                closeIfTaskRemoved(error);
            }
        });
    }
}
