/*
 * Shows one task custom field as a label and a text value, with a keyboard type, icon, hint,
 * validation and tap action chosen by the field's data type. render binds a CustomField to the
 * inflated layout and registers this object as its text watcher, so each keystroke is copied into
 * the CustomField. The edit/save control switches between display and editing; the visibility of
 * vSave decides whether a tap saves or starts editing, and a visible vProgress blocks taps while a
 * request runs. A save writes only to the model on the edit-task screen, to the local Realm
 * database in caching mode, or otherwise to the server through updateCustomFields. Barcode fields
 * hand off to the listener's scanner, and the public addBarcode and addBarcodeManually methods
 * take the result or a request for manual entry.
 */
package com.obvalin.customview;

import android.app.Activity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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

import java.lang.reflect.Field;

/**
 * Each instance owns one inflated row. getStatus reports the field's save state to the listener.
 */
public class CustomFieldTextView implements CustomField.Listener, TextWatcher {

    private Activity activity;
    private Task task;
    private View view;
    private CustomViewListener customViewListener;
    private CustomField customField;
    private boolean isEditTask;
    private ImageView imgLock;
    private RelativeLayout rlEdit;
    private LinearLayout llEditSave;
    private View vEdit, vSave;
    private ProgressBar vProgress;
    private TextView tvCustomFieldLabel;
    private TextView tvRequired;
    private TextView tvCustomFieldValue;
    private EditText etCustomFieldValue;
    private ImageView vCustomFieldIcon;
    /**
     * Value last loaded or saved. Typed text is compared with it to decide whether a save is
     * needed and whether the field needs a sync.
     */
    private String lastData;
    /**
     * Save state returned by getStatus. It stays null until render sets it.
     */
    private Constants.ActionEvent event;

    private String dataType;

    /**
     * Indexes into the task's custom field list and the parent's child item list.
     * getConditionalItemPosition writes them as a side effect before they are passed to the
     * listener for a barcode scan.
     */
    private int parentItemPosition;
    private int childItemPosition;

    public CustomFieldTextView(CustomViewListener customViewListener) {
        // The listener must itself be an Activity, because it is cast to one and used as the
        // context for inflation and for every string lookup.
        activity = (Activity) customViewListener;

        if (activity == null) {
            return;
        }

        task = customViewListener.getCurrentTask();
        // The layout is inflated with no parent. The caller adds the returned view through
        // getItemView.
        view = LayoutInflater.from(activity).inflate(R.layout.layout_custom_field_text, null);
        this.customViewListener = customViewListener;
        // The edit-task screen saves into the model only and never calls the server; see
        // performSaveAction.
        isEditTask = (customViewListener instanceof EditTaskActivity);

        imgLock = view.findViewById(R.id.imgLock);
        rlEdit = view.findViewById(R.id.rlEdit);
        llEditSave = view.findViewById(R.id.llEditSave);
        vEdit = view.findViewById(R.id.vEdit);
        vSave = view.findViewById(R.id.vSave);
        vProgress = view.findViewById(R.id.vProgress);
        tvCustomFieldLabel = view.findViewById(R.id.tvCustomFieldLabel);
        tvRequired = view.findViewById(R.id.tvRequired);
        tvCustomFieldValue = view.findViewById(R.id.tvCustomFieldValue);
        etCustomFieldValue = view.findViewById(R.id.etCustomFieldValue);
        vCustomFieldIcon = view.findViewById(R.id.vCustomFieldsIcon);

        setStrings();
    }

    private void setStrings() {
        tvRequired.setText(Restring.getString(activity, R.string.required));
        etCustomFieldValue.setHint(Restring.getString(activity, R.string.add_text_here_text));
    }

    @Override
    public View render(CustomField customField) {
        this.customField = customField;
        this.customField.setListener(this);

        // render can be called again on the same object with a different CustomField, so every
        // view state below is reset on each call.
        tvCustomFieldLabel.setText(customField.getLabelName(activity));

        /* Clears the text watchers previously added on the edit text */
        try {
            // Setting TextView's private mListeners field to null drops every TextWatcher already
            // on the EditText. Without this, a watcher from an earlier render would fire on the
            // setText below and write this value into the wrong CustomField. Both exceptions are
            // only printed, and the render continues.
            Field field = TextView.class.getDeclaredField("mListeners");
            field.setAccessible(true);
            field.set(etCustomFieldValue, null);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        this.dataType = Utils.assign(customField.getData_type(), "", "text");

        Log.i("Fleet data", "=" + customField.getFleet_data());
        Log.i(" data", "=" + customField.getData());
        Log.i("Updated Value", "=" + customField.getUpdatedValue());

        // Picks the shown value from fleet data, data and the updated value through nested
        // Utils.assign calls.
        lastData = Utils.assign(Utils.assign(customField.getFleet_data(), customField.getData()), customField.getUpdatedValue());

        tvRequired.setVisibility(task.isShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
        // This setText runs before addTextChangedListener, further down, so loading the value does
        // not show the save button or mark the field as changed.
        etCustomFieldValue.setText(lastData);
        /*code for hint get from custom field whether it is number or text or url
         * */

        String hint = Restring.getString(activity, R.string.add_text) + " " + dataType + " " + Restring.getString(activity, R.string.here_text);
        // Example: data type "Number" gives the add_text string, then " Number ", then the
        // here_text string. Barcode fields use the enter-manually string instead.
        if (this.dataType.equals("Barcode"))
            hint = Restring.getString(activity, R.string.enter_manually_here);
        etCustomFieldValue.setHint(hint);
        tvCustomFieldValue.setHint(hint);

        Utils.adjustCursor(etCustomFieldValue);
        Utils.bindFocusChangeListener(etCustomFieldValue);


        // Types not listed, such as plain text, keep the layout's input type and icon. URL and
        // Barcode change only the icon.
        switch (dataType) {
            case "Number":
                etCustomFieldValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                vCustomFieldIcon.setBackgroundResource(R.drawable.custom_field_display_number);
                break;
            case "Email":
                etCustomFieldValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                vCustomFieldIcon.setBackgroundResource(R.drawable.custom_field_email_icon);
                break;
            case "URL":
                vCustomFieldIcon.setBackgroundResource(R.drawable.custom_field_url_icon);
                break;
            case "Telephone":
                etCustomFieldValue.setInputType(InputType.TYPE_CLASS_PHONE);
                vCustomFieldIcon.setBackgroundResource(R.drawable.custom_field_call_icon);
                break;
            case "Barcode":
                vCustomFieldIcon.setBackgroundResource(R.drawable.scanner);
                break;
        }
        // Tapping the read-only value opens a browser, the email app or the dialer, but only for
        // URL, Email and Telephone, and only when a value is set. Any exception thrown by these
        // helpers is caught and printed.
        tvCustomFieldValue.setOnClickListener(view -> {
            try {
                if (lastData.isEmpty())
                    return;

                switch (dataType) {
                    case "URL":
                        Utils.redirectUserToUrl(activity, lastData);
                        break;
                    case "Email":
                        Utils.openEmailApp(activity, "", lastData, "");
                        break;
                    case "Telephone":
                        Utils.openCallDialer(activity, lastData);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });


        llEditSave.setOnClickListener(view -> resolveEditSaveAction());

        // isLocked is true when the task forbids editing.
        boolean isLocked = !task.isEditable(this.customField, isEditTask);
        // Every render starts in display mode: the EditText is disabled and the save button is
        // hidden.
        enableControls(false);
        if (isLocked) {
            // A locked field counts as saved, so a required but locked field does not block the
            // caller.
            event = Constants.ActionEvent.SUCCESSFUL;

            imgLock.setVisibility(View.VISIBLE);
            llEditSave.setVisibility(View.GONE);
            if (lastData.trim().isEmpty()) {
                // The dash is set while no watcher is attached, so it never reaches the
                // CustomField.
                etCustomFieldValue.setText("-");
                tvCustomFieldValue.setHint("-");
            }
        } else {
            imgLock.setVisibility(View.GONE);
            // An editable field with an empty value reports NONE. Example: "" gives NONE, "abc"
            // gives SUCCESSFUL.
            event = lastData.isEmpty() ? Constants.ActionEvent.NONE : Constants.ActionEvent.SUCCESSFUL;
        }
        etCustomFieldValue.addTextChangedListener(this);
        // This uses the same check as isLocked. Only editable rows respond to taps on the rlEdit
        // area.
        if (task.isEditable(this.customField, isEditTask)) {
            rlEdit.setEnabled(true);
            rlEdit.setOnClickListener(view -> {
                Log.i("Click", "Click");
                resolveEditSaveAction();
            });
        } else {
            rlEdit.setEnabled(false);
        }
        etCustomFieldValue.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus)
                Utils.hideSoftKeyboard(activity, etCustomFieldValue);
        });
        return view;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any text change shows vSave, so the next edit/save tap saves instead of entering edit
        // mode.
        vSave.setVisibility(View.VISIBLE);

        String value = s.toString();
        // Example: lastData "abc" and typed "abd" set needsUpdate to true; typing back to "abc"
        // sets it to false. All three data values are overwritten either way.
        customField.setNeedsUpdate(!value.equals(lastData));
        customField.setFleet_data(value);
        customField.setData(value);
        customField.setUpdatedValue(value);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each change stamps the local time as "yyyy-MM-dd HH:mm:ss".
        customField.setUpdatedTimestamp(DateUtils.getInstance().getTodaysDate("yyyy-MM-dd HH:mm:ss"));
    }

    private void resolveEditSaveAction() {
        // Taps are ignored while a server request is running.
        if (vProgress.getVisibility() == View.VISIBLE)
            return;

        boolean save = vSave.getVisibility() == View.VISIBLE;
        if (save) {
            performSaveAction();
        } else {
            enableControls(true);
            switch (dataType) {
                case "URL":
                case "Email":
                case "Telephone":
                    etCustomFieldValue.setVisibility(View.VISIBLE);
                    tvCustomFieldValue.setVisibility(View.GONE);
                    break;
                case "Barcode":
                    // For a barcode, the listener records request code 525 and where this field
                    // sits: either its index in the task's custom field list, or its parent, child
                    // and item positions when it is nested under a conditional item. It then opens
                    // the scanner. The EditText stays disabled until addBarcodeManually enables
                    // it.
                    customViewListener.setBarcodeRequestCode(525);
                    int conditionalItemPosition = getConditionalItemPosition();
                    if (conditionalItemPosition == -1) {
                        customViewListener.setCustomFieldPosition(task.getFields().getCustom_field().indexOf(customField));
                    } else {
                        customViewListener.setConditionalItemPosition(parentItemPosition, childItemPosition, conditionalItemPosition);
                    }
                    customViewListener.scanBarcodePopup(Restring.getString(activity, R.string.add_barcode));
                    etCustomFieldValue.setEnabled(false);
                    break;
            }
        }
    }


    /**
     * Switches between editing and display. Both modes hide vProgress, so this call also ends the
     * in-progress state after a request.
     */
    private void enableControls(boolean enable) {
        etCustomFieldValue.setEnabled(enable);
        vProgress.setVisibility(View.GONE);

        if (enable) {
            etCustomFieldValue.setVisibility(View.VISIBLE);
            etCustomFieldValue.requestFocus();
            etCustomFieldValue.setSelection(etCustomFieldValue.getText().length());
            vEdit.setVisibility(View.GONE);
            vSave.setVisibility(View.VISIBLE);
            rlEdit.setVisibility(View.GONE);
            Utils.showSoftKeyboard(activity, etCustomFieldValue);
        } else {
            switch (dataType) {
                case "URL":
                case "Email":
                case "Telephone":
                    // URL, Email and Telephone values are shown in the clickable TextView. The
                    // edit area is shown only when the value is empty; otherwise editing starts
                    // from llEditSave.
                    etCustomFieldValue.setVisibility(View.GONE);
                    tvCustomFieldValue.setText(etCustomFieldValue.getText().toString());
                    tvCustomFieldValue.setVisibility(View.VISIBLE);
                    if (task.isEditable(customField, isEditTask) && etCustomFieldValue.getText().toString().isEmpty())
                        rlEdit.setVisibility(View.VISIBLE);
                    break;
                default:
                    if (task.isEditable(customField, isEditTask))
                        rlEdit.setVisibility(View.VISIBLE);
                    break;
            }
            vSave.setVisibility(View.GONE);
            vEdit.setVisibility(View.VISIBLE);
            Utils.hideSoftKeyboard(activity, etCustomFieldValue);
        }
    }

    private void performSaveAction() {
        // Example flow: an unchanged value just leaves edit mode. An invalid value shows a
        // snackbar and stays in edit mode. Otherwise the value is saved by the first path that
        // applies below.
        String data = Utils.get(etCustomFieldValue);
        if (data.equals(lastData)) {
            enableControls(false);
            return;
        }

        if (!isValid(data))
            return;

        if (isEditTask) {
            // On the edit-task screen the value goes only into the model. needsSync is left
            // unchanged and event is not updated.
            lastData = data;
            customField.setFleet_data(lastData);
            customField.setData(lastData);
            customField.setNeedsUpdate(false);
            enableControls(false);
            return;
        }

        // In offline or caching mode the value goes to the local database and is flagged for a
        // later sync, which counts as saved.
        if (AppManager.getInstance().isCachingRequired(activity)) {
            event = Constants.ActionEvent.SUCCESSFUL;
            updateCustomFieldAndDb(data);
            return;
        }

        // Before the request starts, the save button is swapped for the spinner, editing is
        // disabled and the state becomes UPDATING.
        vSave.setVisibility(View.GONE);
        vProgress.setVisibility(View.VISIBLE);
        etCustomFieldValue.setEnabled(false);
        event = Constants.ActionEvent.UPDATING;

        // custom_field_label uses the parent label when Utils.assign chooses it, while item_label
        // always sends the field's own label. The current latitude and longitude are sent with the
        // value.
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

        RestClient.getApiInterface(activity).updateCustomFields(params.getMap()).enqueue(new ResponseResolver<CommonResponse>(activity, false, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                event = Constants.ActionEvent.SUCCESSFUL;
                lastData = data;
                customField.setFleet_data(lastData);
                customField.setData(lastData);
                customField.setNeedsUpdate(false);
                customField.setNeedsSync(false);
                // The required marker is re-evaluated because the saved value may now satisfy it.
                tvRequired.setVisibility(task.isShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
                enableControls(false);
                // The task is written to Realm only through updateTaskIfExist.
                RealmOperations.updateTaskIfExist(activity, task);
            }

            @Override
            public void failure(APIError error) {
                // The state is set to FAILED first. When caching applies to this status code, the
                // value is saved locally instead and the state becomes SUCCESSFUL.
                event = Constants.ActionEvent.FAILED;
                enableControls(false);
                if (AppManager.getInstance().isCachingRequired(activity, error.getStatusCode())) {
                    event = Constants.ActionEvent.SUCCESSFUL;
                    updateCustomFieldAndDb(data);
                }
                UniversalPojo pojo = error.toResponseModel(UniversalPojo.class);
                if (pojo != null && activity != null) {
                    // A response that says the job was removed is passed to the listener along
                    // with the error message.
                    if(pojo.isJobRemoved())
                        customViewListener.onTaskDeleted(error.getMessage());
                }
            }
        });
    }

    private boolean isValid(String input) {
        boolean valid;
        String message = null;

        // Empty input is always accepted, so a field can be cleared without type validation.
        if (input.isEmpty())
            return true;

        switch (Utils.assign(customField.getData_type(), "Text")) {
            case "Email":
                if (!(valid = Utils.isEmailValid(input)))
                    message = Restring.getString(activity, R.string.please_enter_valid_email_text);
                break;
            case "Number":
                if (!(valid = Utils.isNumeric(input)))
                    message = Restring.getString(activity, R.string.enter_numeric_values_only);
                break;
            case "URL":
                if (!(valid = Utils.isUrlValid(input)))
                    message = Restring.getString(activity, R.string.url_is_not_valid);
                break;
            case "Telephone":
                if (!(valid = Utils.isValidPhoneNumber(input)))
                    message = Restring.getString(activity, R.string.invalid_phone_number);
                break;
            // Text, Barcode and any other type are accepted without checks.
            default:
                valid = true;
        }

        if (!valid)
            Utils.snackBar(activity, message, Toast.LENGTH_SHORT);
        return valid;
    }

    /**
     * The parameter shadows the field. needsSync compares the new value with the previous
     * this.lastData before the field is overwritten, so this order must stay. Example: previous
     * "a", new "b" gives needsSync true; then this.lastData becomes "b".
     */
    private void updateCustomFieldAndDb(String lastData) {
        enableControls(false);

        customField.setFleet_data(lastData);
        customField.setData(lastData);
        customField.setNeedsUpdate(false);
        customField.setNeedsSync(!lastData.equals(this.lastData));
        customField.setUpdatedTimestamp(DateUtils.getInstance().getTodaysDate("yyyy-MM-dd HH:mm:ss"));
        this.lastData = lastData;
        tvRequired.setVisibility(task.isShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
        // The whole task is written through RealmOperations.updateRealmDatabase, so the change is
        // kept for a later sync.
        RealmOperations.updateRealmDatabase(activity, task);
    }

    @Override
    public Constants.ActionEvent getStatus() {
        return event;
    }

    @Override
    public Object getView() {
        // Returns this handler object, not the Android view. getItemView returns the inflated row.
        return this;
    }

    @Override
    public void reflect(CustomField customField) {
        // Replaces the bound model without re-rendering or re-registering the listener. The next
        // render call does both.
        this.customField = customField;
    }

    public void addBarcode(String barCode) {
        // The watcher copies the scanned text into the model, and performSaveAction then saves it
        // through the usual path.
        etCustomFieldValue.setText(barCode);
        etCustomFieldValue.setSelection(etCustomFieldValue.getText().length());
        performSaveAction();
    }

    public void addBarcodeManually() {
        // This bypasses enableControls, so rlEdit visibility is left as it is. Showing vSave makes
        // the next edit/save tap save the typed code.
        etCustomFieldValue.setEnabled(true);
        etCustomFieldValue.requestFocus();
        vEdit.setVisibility(View.GONE);
        vSave.setVisibility(View.VISIBLE);
        Utils.showSoftKeyboard(activity, etCustomFieldValue);
    }

    @Override
    public View getItemView() {
        return view;
    }

    // After inserting label and value in custom field this function will return array item list position
    private int getConditionalItemPosition() {
        // Scans the task's fields for the parent whose label matches this field's parent label
        // (ignoring case) and that has child items. In it, it finds the child whose value matches
        // this field's child label and returns this field's index among that child's items. It
        // returns -1 when no parent label is set or no match is found. On several matches the last
        // one wins for all three positions.
        int position = -1;

        for (int i = 0; i < task.getFields().getCustom_field().size(); i++) {

            CustomField customField = task.getFields().getCustom_field().get(i);
            if (!Utils.hasData(customField.getChildItemList()) || this.customField.getParentLabel() == null)
                continue;

            if (customField.getLabel().equalsIgnoreCase(this.customField.getParentLabel())) {
                parentItemPosition = i;
                for (int k = 0; k < customField.getChildItemList().size(); k++) {
                    if (!Utils.isEmpty(this.customField.getChildLabel())) {
                        if (customField.getChildItemList().get(k).getValue().equalsIgnoreCase(this.customField.getChildLabel())) {
                            childItemPosition = k;
                            position = customField.getChildItemList().get(k).getItems().indexOf(this.customField);
                        }
                    }
                }
            }
        }

        return position;
    }
}
