package com.obvalin.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvalin.R;
import com.obvalin.appdata.Dependencies;
import com.obvalin.customview.CustomFieldAudioView;
import com.obvalin.customview.CustomFieldDropDownView;
import com.obvalin.customview.CustomFieldTextView;
import com.obvalin.listener.CustomViewListener;
import com.obvalin.metering.PathUploadReceiver;
import com.obvalin.model.CustomField;
import com.obvalin.model.Task;
import com.obvalin.model.UniversalPojo;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.structure.BaseActivity;
import com.obvalin.utility.Transition;
import com.obvalin.utility.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The task screen: the task from the intent, with a view for each of its custom fields by data
 * type. A checklist is a row that opens its own screen and comes back edited. The task's status
 * changes to successful (once every required field is filled in) or failed after the recorded
 * path is sent.
 */
public class TaskDetailsActivity extends BaseActivity implements CustomViewListener, View.OnClickListener {
    /**
     * This must differ from the barcode request code the field views set, because onActivityResult
     * tells the two apart by it.
     */
    private static final int CHECKLIST_REQUEST = 301;
    private static final List<String> TEXT_TYPES = Arrays.asList("Text", "Number", "Email", "URL", "Telephone", "Barcode");
    /**
     * Asks a barcode scanner app for a scan, which answers with the code under this extra.
     */
    private static final String SCAN_ACTION = "com.google.zxing.client.android.SCAN";
    private static final String SCAN_RESULT = "SCAN_RESULT";

    protected Task task;
    private LinearLayout llCustomFields;
    private int barcodeRequestCode;
    /**
     * -1 means the last barcode request came from a conditional field, whose path is in
     * conditionalItemPosition.
     */
    private int customFieldPosition = -1;
    private int[] conditionalItemPosition;
    /**
     * The index into the task's custom field list of the checklist that was opened last.
     */
    private int checklistPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_details);
        // The task must be in the intent under the Task class name; without it the next line
        // throws a NullPointerException.
        task = getIntent().getParcelableExtra(Task.class.getName());
        ((TextView) findViewById(R.id.tvTitle)).setText(getString(R.string.task_en) + " " + task.getJob_id());
        findViewById(R.id.llBack).setOnClickListener(this);
        llCustomFields = findViewById(R.id.llCustomFields);
        findViewById(R.id.btnPositive).setOnClickListener(this);
        findViewById(R.id.btnNegative).setOnClickListener(this);
        renderCustomFields();
    }

    /**
     * The negative status asks for a reason first; either way the recorded path is sent before
     * the status changes.
     */
    private void askReasonThenFail() {
        EditText reason = new EditText(this);
        new AlertDialog.Builder(this)
                .setTitle(R.string.reason)
                .setView(reason)
                .setPositiveButton(android.R.string.ok, (dialog, which) ->
                        PathUploadReceiver.retrievePaths(this, false, reason.getText().toString()))
                .show();
    }

    /**
     * Marks the task successful or failed on the server, once the path has been sent (or could
     * not be).
     */
    public void performChangeTaskStatus(boolean isPositive, String reason, boolean isError) {
        int status = isPositive ? Task.SUCCESSFUL : Task.FAILED;
        CommonParams params = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("job_id", task.getJob_id())
                .add("job_status", status)
                .add("reason", reason)
                .build();
        RestClient.getApiInterface(this).changeJobStatus(params.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                // The local status is updated and the fields re-rendered, so their required marks
                // and editability follow the new status.
                task.setJob_status(status);
                renderCustomFields();
                Utils.snackBar(TaskDetailsActivity.this, commonResponse.getMessage());
            }

            @Override
            public void failure(APIError error) {
                closeIfTaskRemoved(error);
            }
        });
    }

    /**
     * A task request that failed because the server no longer has the task closes the screen.
     */
    protected void closeIfTaskRemoved(APIError error) {
        // pojo is null when the error body does not parse as UniversalPojo; then the screen stays
        // open.
        UniversalPojo pojo = error.toResponseModel(UniversalPojo.class);
        if (pojo != null && pojo.isJobRemoved()) {
            onTaskDeleted(error.getMessage());
        }
    }

    private void renderCustomFields() {
        // The fields are cleared first, so a re-render after a status change or a checklist edit
        // does not add duplicate views.
        llCustomFields.removeAllViews();
        ArrayList<CustomField> customFields = task.getFields().getCustom_field();
        for (int i = 0; i < customFields.size(); i++) {
            CustomField customField = customFields.get(i);
            String dataType = customField.getData_type();
            // A data type that is not listed here gets no view at all.
            if (TEXT_TYPES.contains(dataType)) {
                llCustomFields.addView(new CustomFieldTextView(this).render(customField));
            } else if (CustomField.DROPDOWN.equals(dataType)) {
                llCustomFields.addView(new CustomFieldDropDownView(this).render(customField));
            } else if (CustomField.AUDIO.equals(dataType)) {
                llCustomFields.addView(new CustomFieldAudioView(this).render(customField));
            } else if (CustomField.CHECKLIST.equals(dataType)) {
                llCustomFields.addView(checklistRow(customField, i));
            }
        }
    }

    private View checklistRow(CustomField customField, int position) {
        View row = getLayoutInflater().inflate(R.layout.item_checklist_field, llCustomFields, false);
        ((TextView) row.findViewById(R.id.tvCustomFieldLabel)).setText(customField.getLabelName(this));
        row.findViewById(R.id.tvRequired).setVisibility(task.isShowRequired(customField, isEditTask()) ? View.VISIBLE : View.GONE);
        row.setOnClickListener(v -> {
            // The position is captured at click time; the result replaces the field at that index,
            // so the list must keep its order until the checklist screen returns.
            checklistPosition = position;
            Intent intent = new Intent(this, CheckListActivity.class)
                    .putExtra(CustomField.class.getName(), customField)
                    .putExtra(Task.class.getName(), task)
                    .putExtra("is_edit_task", isEditTask());
            startActivityForResult(intent, CHECKLIST_REQUEST);
        });
        return row;
    }

    protected boolean isEditTask() {
        return false;
    }

    /**
     * A mandatory field that the fleet can still fill in and has left empty or unsaved stops the
     * completion and the edit-task save, with a snackbar naming it.
     */
    protected boolean isRequiredFieldMissing() {
        for (CustomField customField : task.getFields().getCustom_field()) {
            // && binds tighter than ||: a field counts as missing if it alone shows as required,
            // or if it needs an update, is mandatory and is editable. Only the first such field is
            // named.
            if (task.isShowRequired(customField, isEditTask()) || customField.isNeedsUpdate()
                    && customField.isMandatory() && task.isEditable(customField, isEditTask())) {
                Utils.snackBar(this, customField.getLabelName(this) + ": " + getString(R.string.required));
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled screen, or one that returns no data, changes nothing.
        if (resultCode != RESULT_OK || data == null) return;
        if (requestCode == CHECKLIST_REQUEST) {
            CustomField edited = data.getParcelableExtra(CustomField.class.getName());
            task.getFields().getCustom_field().set(checklistPosition, edited);
            renderCustomFields();
        } else if (requestCode == barcodeRequestCode) {
            barcodeField().addBarcode(data.getStringExtra(SCAN_RESULT));
        }
    }

    /**
     * The text view of the field that asked for a barcode: a top-level field, or a conditional
     * field under a parent's child value.
     */
    private CustomFieldTextView barcodeField() {
        ArrayList<CustomField> customFields = task.getFields().getCustom_field();
        // conditionalItemPosition holds the parent field index, the child item index and the item
        // index, in that order. It must have been set whenever customFieldPosition is -1.
        CustomField customField = customFieldPosition != -1 ? customFields.get(customFieldPosition)
                : customFields.get(conditionalItemPosition[0]).getChildItemList().get(conditionalItemPosition[1])
                .getItems().get(conditionalItemPosition[2]);
        // Throws ClassCastException if the field's listener view is not a CustomFieldTextView.
        return (CustomFieldTextView) customField.getListener().getView();
    }

    @Override
    public Task getCurrentTask() {
        return task;
    }

    @Override
    public void setCustomFieldPosition(int position) {
        customFieldPosition = position;
    }

    @Override
    public void setConditionalItemPosition(int parentItemPosition, int childItemPosition, int itemPosition) {
        // Resetting the top-level position makes barcodeField follow the conditional path.
        customFieldPosition = -1;
        conditionalItemPosition = new int[]{parentItemPosition, childItemPosition, itemPosition};
    }

    @Override
    public void setBarcodeRequestCode(int requestCode) {
        barcodeRequestCode = requestCode;
    }

    /**
     * Offers a scan with a scanner app, or typing the code in.
     */
    @Override
    public void scanBarcodePopup(String title) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setPositiveButton(R.string.scan, (dialog, which) ->
                        startActivityForResult(new Intent(SCAN_ACTION), barcodeRequestCode))
                .setNegativeButton(R.string.enter_manually_here, (dialog, which) -> barcodeField().addBarcodeManually())
                .show();
    }

    @Override
    public void onTaskDeleted(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * Stops every audio field's player that plays, each keeping its place; a stopped one keeps the
     * place its field gave it (a finished clip starts again from 00:00).
     */
    @Override
    public void stopPlayer() {
        for (CustomField customField : task.getFields().getCustom_field()) {
            if (customField.getListener() instanceof CustomFieldAudioView
                    && ((CustomFieldAudioView) customField.getListener()).getAudioPlayer().isPlaying()) {
                ((CustomFieldAudioView) customField.getListener()).stopAudioPlayer(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.llBack) {
            Transition.exit(this);
        } else if (v.getId() == R.id.btnPositive && !isRequiredFieldMissing()) {
            PathUploadReceiver.retrievePaths(this, true, null);
        } else if (v.getId() == R.id.btnNegative) {
            askReasonThenFail();
        }
    }
}
