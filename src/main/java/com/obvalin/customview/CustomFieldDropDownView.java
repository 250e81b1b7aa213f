/*
 * Shows one custom field as a dropdown built on a Spinner and saves the value the user picks. The
 * constructor inflates the layout and binds its views; render must run next, because it stores the
 * field and fills the spinner with a "select" placeholder at index 0 followed by the field's
 * dropdown values. onItemSelected passes a new pick to performSaveAction, which keeps the value
 * differently by context. In the edit screen it sets it only on the field; it stores it locally
 * when caching is required; otherwise it sends it to the server and locks the row until the
 * response arrives. lastPosition, the one-based spinner index of the last kept choice, is shared
 * by these steps and drives the rollback after a failed request.
 */
package com.obvalin.customview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.obvalin.R;
import com.obvalin.activities.EditTaskActivity;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Constants;
import com.obvalin.appdata.Dependencies;
import com.obvalin.appdata.Restring;
import com.obvalin.database.RealmOperations;
import com.obvalin.listener.CustomViewListener;
import com.obvalin.location.LocationUtils;
import com.obvalin.model.CustomField;
import com.obvalin.model.CustomFieldDropDownItem;
import com.obvalin.model.Task;
import com.obvalin.model.UniversalPojo;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.MultipartParams;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.utility.DateUtils;
import com.obvalin.utility.Log;
import com.obvalin.utility.Utils;

import java.util.ArrayList;

public class CustomFieldDropDownView implements CustomField.Listener, AdapterView.OnItemSelectedListener {
    private final String TAG = CustomFieldDropDownView.class.getSimpleName();
    private Activity activity;
    private View view;
    private ImageView imgLock;
    private ProgressBar vProgress;
    private TextView tvCustomFieldLabel;
    private Spinner spnCustomFieldValues;
    private LinearLayout llDropDown;
    TextView tvDropDownValue;
    TextView tvRequired;
    private View vDownArrow;
    private CustomField customField;
    private Task task;
    /**
     * One-based spinner index of the last kept choice; 0 means the placeholder, so dropdown item i
     * sits at position i + 1.
     */
    private int lastPosition = 0;

    /**
     * True when the listener is EditTaskActivity; it selects the local-only save path and is
     * passed to the editability and required checks.
     */
    private boolean isEditTask = false;

    /**
     * Set only on the network path of performSaveAction: UPDATING while the request runs, then
     * SUCCESSFUL or FAILED. It stays null until the first request, and getStatus returns it as is.
     */
    private Constants.ActionEvent event;
    CustomViewListener customViewListener;

    private RelativeLayout rlDropDownParent;

    public CustomFieldDropDownView(CustomViewListener customViewListener) {
        // The listener must be an Activity for this cast; if it is null the constructor returns
        // early and no view is inflated or bound.
        this.activity = (Activity) customViewListener;
        if (activity == null)
            return;
        this.task = customViewListener.getCurrentTask();
        this.customViewListener = customViewListener;
        if (customViewListener instanceof EditTaskActivity) {
            isEditTask = true;
        }
        view = LayoutInflater.from(activity).inflate(R.layout.layout_custom_field_drop_down, null);

        vProgress = view.findViewById(R.id.vProgress);
        imgLock = view.findViewById(R.id.imgLock);
        tvCustomFieldLabel = view.findViewById(R.id.tvCustomFieldLabel);
        spnCustomFieldValues = view.findViewById(R.id.spnCustomFieldValues);
        rlDropDownParent = view.findViewById(R.id.rlDropDownParent);
        // The whole row opens the spinner popup, so disabling rlDropDownParent is what blocks new
        // picks while locked or saving.
        rlDropDownParent.setOnClickListener(view -> spnCustomFieldValues.performClick());
        llDropDown = view.findViewById(R.id.llDropDown);
        tvDropDownValue = view.findViewById(R.id.tvDropDownValue);
        tvRequired = view.findViewById(R.id.tvRequired);
        tvRequired.setText(Restring.getString(activity, R.string.required));
        vDownArrow = view.findViewById(R.id.vDownArrow);
    }

    @Override
    public View render(CustomField customField) {
        this.customField = customField;
        this.customField.setListener(this);
        // A comma-separated value is not a single dropdown choice, so it is cleared
        if (this.customField.getFleet_data() != null && this.customField.getFleet_data().contains(",")){
            this.customField.setFleet_data("");
            this.customField.setData("");
        }

        // A non-editable field shows the lock icon and hides the dropdown area instead.
        boolean disabled = !task.isEditable(this.customField, isEditTask);
        rlDropDownParent.setEnabled(!disabled);
        imgLock.setVisibility(disabled ? View.VISIBLE : View.GONE);
        llDropDown.setVisibility(disabled ? View.GONE : View.VISIBLE);

        String data = Utils.assign(this.customField.getFleet_data());
        tvRequired.setVisibility(task.isShowRequired(this.customField, this.isEditTask) ? View.VISIBLE : View.GONE);
        tvCustomFieldLabel.setText(customField.getLabelName(activity));
        Log.e(TAG, "render: data="+ data);
        ArrayList<CustomFieldDropDownItem> items = this.customField.getDropdown();
        if (items != null) {
            // Index 0 holds the "select" placeholder, so item positions are shifted by one
            String[] values = new String[items.size() + 1];
            values[0] = Restring.getString(activity, R.string.select_text);
            int size = items.size();
            for (int i = 0; i < size; i++) {
                values[i + 1] = items.get(i).getValue();
                // Matching ignores case and surrounding spaces, and a later match overwrites an
                // earlier one; e.g. data "red" against items ["Red", "Blue"] gives lastPosition 1.
                if (data.trim().equalsIgnoreCase(values[i + 1].trim())) {
                    lastPosition = i + 1;
                }
            }
            // An empty value on a mandatory field is marked as still needing an update, with an
            // empty updated value.
            if (data.equalsIgnoreCase("") && this.customField.isMandatory()){
                this.customField.setNeedsUpdate(true);
                this.customField.setUpdatedValue("");
            }
            tvDropDownValue.setText(data.equalsIgnoreCase("") ? Restring.getString(activity, R.string.select_text) : data);
            ArrayAdapter adapter = new ArrayAdapter<>(activity, R.layout.layout_custom_field_drop_down_list_item, values);
            spnCustomFieldValues.setAdapter(adapter);
            spnCustomFieldValues.setOnItemSelectedListener(this);
            // Because the preselected position equals lastPosition, the spinner's selection
            // callback lands on the label-only branch of onItemSelected, so restoring the stored
            // value sends no save.
            spnCustomFieldValues.setSelection(lastPosition);
        }
        return view;
    }

    /**
     * Keeps the chosen value; position is the spinner index that becomes lastPosition once the
     * value is kept.
     */
    private void performSaveAction(String data, final int position) {
        Log.e(TAG, "performSaveAction: " + data);
        if (isEditTask) {
            customField.setFleet_data(data);
            customField.setData(data);
            customField.setUpdatedValue(data);
            // The field counts as needing an update only when the kept value is empty.
            customField.setNeedsUpdate(data.isEmpty());
            lastPosition = position;
            vProgress.setVisibility(View.GONE);
            vDownArrow.setVisibility(View.VISIBLE);
            rlDropDownParent.setEnabled(true);
        } else {
            // When caching is required the value is written locally and marked for sync, with no
            // request sent.
            if (AppManager.getInstance().isCachingRequired(activity)){
                updateCfAndDb(data);
                lastPosition = position;
                return;
            }
            // The arrow is swapped for a progress bar and the row disabled, so no second pick can
            // start while this request is pending.
            vDownArrow.setVisibility(View.GONE);
            vProgress.setVisibility(View.VISIBLE);
            rlDropDownParent.setEnabled(false);
            event = Constants.ActionEvent.UPDATING;
            MultipartParams params = new MultipartParams.Builder()
                    .add("access_token", Dependencies.getAccessToken(activity))
                    .add("custom_field_label", Utils.assign(customField.getParentLabel(), customField.getLabel()))
                    .add("data", data)
                    .add("job_id", task.getJob_id())
                    .add("lat", LocationUtils.getLATITUDE(activity))
                    .add("lng", LocationUtils.getLONGITUDE(activity))
                    .add("child_label", customField.getChildLabel())
                    .add("item_label", customField.getLabel())
                    .build();
            RestClient.getApiInterface(activity)
                    .updateCustomFields(params.getMap())
                    .enqueue(new ResponseResolver<CommonResponse>(activity, false, true) {
                        @Override
                        public void success(CommonResponse commonResponse) {
                            event = Constants.ActionEvent.SUCCESSFUL;
                            customField.setFleet_data(data);
                            customField.setData(data);
                            customField.setUpdatedValue(data);
                            customField.setNeedsUpdate(data.isEmpty());
                            vProgress.setVisibility(View.GONE);
                            vDownArrow.setVisibility(View.VISIBLE);
                            rlDropDownParent.setEnabled(true);
                            // lastPosition moves only once the value is kept (here, in the edit
                            // screen or in the cache), so a failed request can still fall back to
                            // the previous choice.
                            lastPosition = position;
                            // The task is persisted locally after the server accepts the value.
                            RealmOperations.updateTaskIfExist(activity, task);
                            tvRequired.setVisibility(task.isShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
                        }

                        @Override
                        public void failure(APIError error) {
                            event = Constants.ActionEvent.FAILED;

                            // Some failure status codes still count as a save: the value is cached
                            // for later sync and the status reported as SUCCESSFUL.
                            if (AppManager.getInstance().isCachingRequired(activity, error.getStatusCode())) {
                                updateCfAndDb(data);
                                lastPosition = position;
                                event = Constants.ActionEvent.SUCCESSFUL;
                            } else {
                                // On failure the label and the spinner revert to the last saved
                                // choice, so the same pick can be tried again; lastPosition is
                                // one-based because index 0 is the placeholder, so it maps to
                                // dropdown index lastPosition - 1.
                                if (lastPosition != 0)
                                    tvDropDownValue.setText(customField.getDropdown().get(lastPosition - 1).getValue());
                                else
                                    tvDropDownValue.setText(Restring.getString(activity, R.string.select_text));
                                // Reselecting lastPosition reaches onItemSelected's label-only
                                // branch, or its placeholder branch when lastPosition is 0, so the
                                // rollback does not resend.
                                spnCustomFieldValues.setSelection(lastPosition);
                            }

                            // Whatever the failure, the row is unlocked and the arrow restored
                            // before the removed-job check below.
                            vProgress.setVisibility(View.GONE);
                            vDownArrow.setVisibility(View.VISIBLE);
                            rlDropDownParent.setEnabled(true);

                            // If the error body reports that the job was removed, the listener is
                            // told so it can react to the deleted task.
                            UniversalPojo jobDeleted = error.toResponseModel(UniversalPojo.class);
                            if (jobDeleted != null && activity != null) {
                                if (jobDeleted.isJobRemoved()) {
                                    customViewListener.onTaskDeleted(error.getMessage());
                                    return;
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Saves the value on the field and the task in the local database, flagged for sync and
     * stamped with the current time as yyyy-MM-dd HH:mm:ss.
     */
    final void updateCfAndDb(String data) {
        customField.setFleet_data(data);
        customField.setData(data);
        customField.setUpdatedValue(data);
        customField.setNeedsUpdate(data.isEmpty());
        customField.setNeedsSync(true);
        customField.setUpdatedTimestamp(DateUtils.getInstance().getTodaysDate("yyyy-MM-dd HH:mm:ss"));
        RealmOperations.updateRealmDatabase(activity, task);
        tvRequired.setVisibility(task.isShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
    }

    @Override
    public View getItemView() {
        return view;
    }

    @Override
    public Constants.ActionEvent getStatus() {
        return event;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Log.e(TAG, "onItemSelected: position=" + position + ", last_position=" + lastPosition);
        // The placeholder is never saved, so picking "select" does not clear a stored value.
        if (position == 0)
            return;
        // Picking the current choice again only refreshes the label and skips the save.
        if (position == lastPosition) {
            tvDropDownValue.setText(customField.getDropdown().get(position - 1).getValue());
            return;
        }
        // The label shows the new pick before the save finishes; a failed request sets it back to
        // the last kept choice.
        tvDropDownValue.setText(customField.getDropdown().get(position - 1).getValue());
        performSaveAction(customField.getDropdown().get(position - 1).getValue(), position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Returns this object rather than the Android view; getItemView returns the inflated layout.
     */
    @Override
    public Object getView() {
        return this;
    }

    @Override
    public void reflect(CustomField customField) {
        this.customField = customField;
    }
}
