/*
 * Drives the task details, edit-task and checklist screens against the local stub server. Each
 * screen is opened with a Task built from JSON custom fields and passed as an Intent extra. Fields
 * render as children of llCustomFields. The helpers type or pick values by clicking the same edit,
 * save and spinner views a user would, and tests then poll server.fieldValue for what was sent.
 * The details screen sends each field as it is kept, while the edit-task screen holds edits until
 * its save button sends them together. Offline edits go to the Paper "tasks" book instead, and
 * validation messages appear in a snackbar.
 */
package com.obvalin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jungle.safepas.R;
import com.obvalin.activities.CheckListActivity;
import com.obvalin.activities.EditTaskActivity;
import com.obvalin.activities.TaskDetailsActivity;
import com.obvalin.appdata.Constants;
import com.obvalin.customview.CustomFieldTextView;
import com.obvalin.model.CustomField;
import com.obvalin.model.Task;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import io.paperdb.Paper;
import stubserver.StubServer;

import static com.obvalin.VideoCallTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaskScreenTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * A new server is started for each test in setUp; its log and fieldValue record what the
     * screens sent.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start(app);
    }

    @Test
    public void textFieldIsValidatedThenSaved() throws Exception {
        Activity activity = open(TaskDetailsActivity.class, "101", 1,
                "{\"label\":\"Seal_number\",\"data_type\":\"Number\",\"app_side\":\"1\",\"required\":1}");
        View field = field(activity, 0);
        assertEquals(View.VISIBLE, field.findViewById(R.id.tvRequired).getVisibility());
        // "4x" fails the Number check, so nothing is sent and the field stays in edit mode with
        // its save control showing.
        edit(field, "4x");
        assertEquals("Enter numeric values only", snackbarText(activity));
        assertEquals(View.VISIBLE, field.findViewById(R.id.vSave).getVisibility());

        edit(field, "42");
        // A valid number is sent. Once the server holds it, the field leaves edit mode, the
        // required marker hides, and the task's own field data is updated too.
        await(() -> "42".equals(server.fieldValue("101", "Seal_number", null)));
        await(() -> field.findViewById(R.id.vEdit).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, field.findViewById(R.id.tvRequired).getVisibility());
        assertEquals("42", task(activity).getFields().getCustom_field().get(0).getData());
    }

    @Test
    public void dropDownPickIsSavedAndAFailedSaveReverts() throws Exception {
        String dropDown = "{\"label\":\"Condition\",\"data_type\":\"Dropdown\",\"app_side\":\"1\",\"fleet_data\":\"Good\","
                + "\"dropdown\":[{\"value\":\"Good\"},{\"value\":\"Damaged\"}]}";
        Activity activity = open(TaskDetailsActivity.class, "102", 1, dropDown);
        View field = field(activity, 0);
        assertEquals("Good", ((TextView) field.findViewById(R.id.tvDropDownValue)).getText().toString());
        // The spinner puts a "Select" entry at position 0 before the dropdown values. Position 1
        // is therefore Good and position 2 is Damaged.
        assertEquals("Select", ((Spinner) field.findViewById(R.id.spnCustomFieldValues)).getItemAtPosition(0));
        pick(field, 2);
        await(() -> "Damaged".equals(server.fieldValue("102", "Condition", null)));

        // A job the server no longer has: the choice reverts and the screen closes.
        Activity removed = open(TaskDetailsActivity.class, "999", 1, dropDown);
        // Job 999 is unknown to the stub server, so its save fails.
        View other = field(removed, 0);
        pick(other, 2);
        await(removed::isFinishing);
        // After the failed save the dropdown shows its earlier value Good again, even though the
        // screen is closing.
        await(() -> "Good".equals(((TextView) other.findViewById(R.id.tvDropDownValue)).getText().toString()));
        assertEquals("This task has been removed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineEditIsCachedForLater() throws Exception {
        // With no active network the details screen keeps edits locally; the unchanged log size
        // proves that no request went out.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        int requests = server.log().size();
        Activity activity = open(TaskDetailsActivity.class, "103", 1,
                "{\"label\":\"Notes\",\"data_type\":\"Text\",\"app_side\":\"1\"}",
                "{\"label\":\"Condition\",\"data_type\":\"Dropdown\",\"app_side\":\"1\",\"fleet_data\":\"Good\","
                        + "\"dropdown\":[{\"value\":\"Good\"},{\"value\":\"Damaged\"}]}");
        edit(field(activity, 0), "gate closed");
        // Picking Damaged and then Good leaves Good in the cache, so the latest pick replaces the
        // earlier one.
        pick(field(activity, 1), 2);
        pick(field(activity, 1), 1);

        assertEquals(requests, server.log().size());
        // The field's listener reports SUCCESSFUL even offline, because the edit was kept locally.
        assertEquals(Constants.ActionEvent.SUCCESSFUL, task(activity).getFields().getCustom_field().get(0).getListener().getStatus());
        // The task is stored in the Paper "tasks" book as a JSON string under its job id, so it is
        // read as a String and parsed with Gson.
        Task stored = new Gson().fromJson((String) Paper.book("tasks").read("103"), Task.class);
        // Cached edits are written to fleet_data, not to data.
        assertEquals("gate closed", stored.getFields().getCustom_field().get(0).getFleet_data());
        assertEquals("Good", stored.getFields().getCustom_field().get(1).getFleet_data());
    }

    @Test
    public void editTaskScreenSavesAllFieldsAtOnce() throws Exception {
        Activity activity = open(EditTaskActivity.class, "101", 2,
                "{\"label\":\"Notes\",\"data_type\":\"Text\",\"app_side\":\"1\"}",
                "{\"label\":\"Condition\",\"data_type\":\"Dropdown\",\"app_side\":\"1\",\"fleet_data\":\"Good\","
                        + "\"dropdown\":[{\"value\":\"Good\"},{\"value\":\"Damaged\"}]}");
        // Counted after opening, so any requests made while the screen loads are not mistaken for
        // saves.
        int requests = server.log().size();
        edit(field(activity, 0), "resealed");
        pick(field(activity, 1), 2);
        pick(field(activity, 1), 1);
        // In the edit-task screen, keeping a text field and changing the dropdown send nothing
        // yet.
        assertEquals(requests, server.log().size());

        activity.findViewById(R.id.btnSave).performClick();
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The single save sends both fields, with the dropdown at its last pick, Good.
        assertEquals("resealed", server.fieldValue("101", "Notes", null));
        assertEquals("Good", server.fieldValue("101", "Condition", null));
    }

    @Test
    public void barcodeIsTypedOrScanned() throws Exception {
        Activity activity = open(TaskDetailsActivity.class, "101", 1,
                "{\"label\":\"Parcel\",\"data_type\":\"Barcode\",\"app_side\":\"1\"}");
        View field = field(activity, 0);
        // Tapping edit on a barcode field opens a dialog: the negative button enables typing and
        // the positive button starts a scan.
        field.findViewById(R.id.rlEdit).performClick();
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        popup.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling lets the dialog's button handling finish before the field's state is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(field.findViewById(R.id.etCustomFieldValue).isEnabled());
        assertEquals(View.VISIBLE, field.findViewById(R.id.vSave).getVisibility());

        field.findViewById(R.id.rlEdit).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The scan is asked for with the ZXing scanner action. Its answer is fed back through
        // receiveResult, with the code in the SCAN_RESULT extra.
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "PX-4411"));
        await(() -> "PX-4411".equals(server.fieldValue("101", "Parcel", null)));
    }

    @Test
    public void conditionalBarcodeFieldIsFoundUnderItsParentsChoice() throws Exception {
        TaskDetailsActivity activity = (TaskDetailsActivity) open(TaskDetailsActivity.class, "101", 1,
                "{\"label\":\"Notes\",\"data_type\":\"Text\",\"app_side\":\"1\"}",
                "{\"label\":\"Damage\",\"data_type\":\"Dropdown\",\"app_side\":\"1\",\"dropdown\":[{\"value\":\"Yes\"}],"
                        + "\"child_items\":[{\"value\":\"No\",\"items\":[]},{\"value\":\"Yes\",\"items\":["
                        + "{\"label\":\"Photo_tag\",\"parent_label\":\"Damage\",\"child_label\":\"Yes\",\"data_type\":\"Barcode\",\"app_side\":\"1\"}]}]}");
        // The child field is the only item in the second child list of the Damage dropdown, the
        // branch for the choice Yes.
        CustomField child = activity.getCurrentTask().getFields().getCustom_field().get(1).getChildItemList().get(1).getItems().get(0);
        // The child is rendered directly rather than through llCustomFields, so the scan result
        // must find it by its parent label and choice.
        View view = new CustomFieldTextView(activity).render(child);
        view.findViewById(R.id.rlEdit).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "TAG-7"));
        // The scanned value is saved under the parent label Damage and the choice Yes, not under
        // the child's own label, and the rendered view shows it as well.
        await(() -> "TAG-7".equals(server.fieldValue("101", "Damage", "Yes")));
        assertEquals("TAG-7", ((EditText) view.findViewById(R.id.etCustomFieldValue)).getText().toString());
    }

    @Test
    public void checklistIsTickedSavedAndReturned() throws Exception {
        Activity screen = open(TaskDetailsActivity.class, "101", 1,
                "{\"label\":\"Checks\",\"data_type\":\"Checklist\",\"app_side\":\"1\",\"required\":1,"
                        + "\"data\":\"[{\\\"value\\\":\\\"Old\\\",\\\"check\\\":true}]\","
                        + "\"fleet_data\":\"[{\\\"value\\\":\\\"Doors locked\\\",\\\"check\\\":false},{\\\"value\\\":\\\"Seal intact\\\",\\\"check\\\":false}]\"}");
        // The marker shows even though data has a ticked row, because the fleet's checklist, with
        // nothing ticked, is what counts.
        assertEquals(View.VISIBLE, field(screen, 0).findViewById(R.id.tvRequired).getVisibility());
        CheckListActivity checklist = openChecklist(screen);
        RecyclerView list = checklist.findViewById(R.id.rvCheckList);
        CheckBox first = (CheckBox) list.getChildAt(0);
        // The rows come from fleet_data, not data: "Doors locked" first, then one more row.
        assertEquals("Doors locked", first.getText().toString());
        assertEquals(2, list.getAdapter().getItemCount());

        // After a tick, the first back press saves the checklist instead of leaving. Once the
        // server has the list and the adapter's status clears, the second back press finishes.
        first.performClick();
        checklist.onBackPressed();
        assertFalse(checklist.isFinishing());
        await(() -> server.fieldValue("101", "Checks", null) != null);
        await(() -> !((com.obvalin.adapter.CheckListAdapter) list.getAdapter()).getStatus());
        checklist.onBackPressed();
        assertTrue(checklist.isFinishing());

        // Hands the checklist's result intent back to the details screen, as the system would when
        // the checklist returns.
        shadowOf(screen).receiveResult(checklist.getIntent(), Activity.RESULT_OK, shadowOf(checklist).getResultIntent());
        CustomField returned = task(screen).getFields().getCustom_field().get(0);
        // The returned data now holds the ticked row, which counts as an answer and hides the
        // required marker.
        assertTrue(returned.getData().contains("\"value\":\"Doors locked\",\"check\":true"));
        assertTrue(returned.hasValue());
        assertEquals(View.GONE, field(screen, 0).findViewById(R.id.tvRequired).getVisibility());
    }

    @Test
    public void checklistTicksInTheEditTaskScreenReopenAndAreSaved() throws Exception {
        Activity screen = open(EditTaskActivity.class, "102", 1,
                "{\"label\":\"Checks\",\"data_type\":\"Checklist\",\"app_side\":\"1\","
                        + "\"data\":\"[{\\\"value\\\":\\\"Doors locked\\\",\\\"check\\\":false}]\","
                        + "\"fleet_data\":\"[{\\\"value\\\":\\\"Doors locked\\\",\\\"check\\\":false},{\\\"value\\\":\\\"Seal intact\\\",\\\"check\\\":false}]\"}");
        CheckListActivity checklist = openChecklist(screen);
        ((RecyclerView) checklist.findViewById(R.id.rvCheckList)).getChildAt(0).performClick();
        // Turned: the tick stays, and so does the edit mode, so the next tick isn't sent either.
        Bundle state = new Bundle();
        // Saving the instance state and building a new activity from it simulates a rotation. The
        // new activity is laid out again so that its rows exist.
        checklist.onSaveInstanceState(state);
        checklist = laidOut(Robolectric.buildActivity(CheckListActivity.class, checklist.getIntent()).setup(state).get());
        ((RecyclerView) checklist.findViewById(R.id.rvCheckList)).getChildAt(1).performClick();
        // Here one back press is enough, because the edit-task screen sends nothing from the
        // checklist.
        checklist.onBackPressed();
        assertTrue(checklist.isFinishing());
        shadowOf(screen).receiveResult(checklist.getIntent(), Activity.RESULT_OK, shadowOf(checklist).getResultIntent());

        // Reopening shows the first row ticked, which proves that the returned result updated the
        // field on the edit screen.
        RecyclerView reopened = openChecklist(screen).findViewById(R.id.rvCheckList);
        assertTrue(((CheckBox) reopened.getChildAt(0)).isChecked());
        screen.findViewById(R.id.btnSave).performClick();
        await(screen::isFinishing);
        // Both ticks reach the server only through the edit screen's save, as a single JSON list.
        assertEquals("[{\"value\":\"Doors locked\",\"check\":true},{\"value\":\"Seal intact\",\"check\":true}]",
                server.fieldValue("102", "Checks", null));
    }

    @Test
    public void requiredFieldStopsCompletionAndTheEditTaskSave() throws Exception {
        String seal = "{\"label\":\"Seal_number\",\"data_type\":\"Number\",\"app_side\":\"1\",\"required\":1}";
        Activity screen = open(TaskDetailsActivity.class, "103", 1, seal);
        // Completing with an empty required field shows the label, with its underscore turned into
        // a space, followed by "Required".
        screen.findViewById(R.id.btnPositive).performClick();
        assertEquals("Seal number: Required", snackbarText(screen));

        // Typed but not yet kept on the field: still unanswered.
        Activity edit = open(EditTaskActivity.class, "103", 1, seal);
        View field = field(edit, 0);
        field.findViewById(R.id.rlEdit).performClick();
        ((EditText) field.findViewById(R.id.etCustomFieldValue)).setText("42");
        edit.findViewById(R.id.btnSave).performClick();
        assertEquals("Seal number: Required", snackbarText(edit));
        assertFalse(edit.isFinishing());

        // Keeping the typed text with the field's own save control makes it count, and the
        // screen's save then goes through and finishes.
        field.findViewById(R.id.llEditSave).performClick();
        edit.findViewById(R.id.btnSave).performClick();
        await(edit::isFinishing);
        assertEquals("42", server.fieldValue("103", "Seal_number", null));
        // The edit-task save sends field values only, so the server records no job status for this
        // job.
        assertNull(server.jobStatus("103"));
    }

    @Test
    public void editableAndRequiredRules() {
        // The four fields cover an editable required field, a field with app_side 0, an answered
        // field, and a checklist whose fleet list is unticked while its own data is ticked.
        Task open = taskOf("101", 1, "{\"label\":\"A\",\"app_side\":\"1\",\"required\":1}",
                "{\"label\":\"B\",\"app_side\":\"0\",\"required\":1}",
                "{\"label\":\"C\",\"app_side\":\"1\",\"required\":1,\"data\":\"x\"}",
                "{\"label\":\"D\",\"app_side\":\"1\",\"required\":1,\"data_type\":\"Checklist\",\"data\":\"[{\\\"check\\\":true}]\",\"fleet_data\":\"[{\\\"check\\\":false}]\"}");
        CustomField a = open.getFields().getCustom_field().get(0);
        CustomField b = open.getFields().getCustom_field().get(1);
        // isEditable and isShowRequired take a field and a flag. For field B, app_side 0 turns
        // both off even when the flag is true.
        assertTrue(open.isEditable(a, false) && open.isShowRequired(a, false));
        assertFalse(open.isEditable(b, true) || open.isShowRequired(b, true));
        // Field C already has data, so it is not marked required.
        assertFalse(open.isShowRequired(open.getFields().getCustom_field().get(2), false));
        // The fleet's checklist counts before the field's own.
        assertTrue(open.isShowRequired(open.getFields().getCustom_field().get(3), false));

        Task done = taskOf("101", 2, "{\"label\":\"A\",\"app_side\":\"1\",\"required\":1}");
        CustomField doneField = done.getFields().getCustom_field().get(0);
        // With job_status 2 the field is neither editable nor marked required while the flag is
        // false, but it is editable when the flag is true.
        assertFalse(done.isEditable(doneField, false) || done.isShowRequired(doneField, false));
        assertTrue(done.isEditable(doneField, true));
    }

    /**
     * Builds a Task from JSON with the job id, a numeric job_status, and the given custom field
     * objects joined into its custom_field array.
     */
    private static Task taskOf(String jobId, int status, String... fields) {
        return new Gson().fromJson("{\"job_id\":\"" + jobId + "\",\"job_status\":" + status
                + ",\"fields\":{\"custom_field\":[" + String.join(",", fields) + "]}}", Task.class);
    }

    /**
     * Passes the task under Task's class name and runs setup(), so the fields are already rendered
     * when the activity is returned.
     */
    private Activity open(Class<? extends Activity> screen, String jobId, int status, String... fields) {
        Intent intent = new Intent(app, screen).putExtra(Task.class.getName(), taskOf(jobId, status, fields));
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Taps the first field, a checklist row, and opens the checklist screen it asks for, laid out.
     */
    private static CheckListActivity openChecklist(Activity screen) {
        // Robolectric records the requested activity but does not start it, so the intent is taken
        // from the shadow and the checklist is built from it.
        field(screen, 0).performClick();
        Intent open = shadowOf(screen).getNextStartedActivityForResult().intent;
        return laidOut(Robolectric.buildActivity(CheckListActivity.class, open).setup().get());
    }

    /**
     * The same measure and layout pass as in the search tests: without it the RecyclerView has no
     * child rows for getChildAt to return.
     */
    private static CheckListActivity laidOut(CheckListActivity checklist) {
        RecyclerView list = checklist.findViewById(R.id.rvCheckList);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return checklist;
    }

    private static Task task(Activity activity) {
        // The cast throws ClassCastException for any screen that is not a TaskDetailsActivity.
        return ((TaskDetailsActivity) activity).getCurrentTask();
    }

    private static View field(Activity activity, int index) {
        // Index 0 is the first custom field in the task's JSON; the tests rely on the rows
        // following that order.
        return ((ViewGroup) activity.findViewById(R.id.llCustomFields)).getChildAt(index);
    }

    /**
     * Opens the field for editing if it is not, types the text and saves.
     */
    private static void edit(View field, String text) {
        // The edit control is clicked only while the save control is hidden, so a field still in
        // edit mode, as after a failed validation, is not clicked again.
        if (field.findViewById(R.id.vSave).getVisibility() != View.VISIBLE) {
            field.findViewById(R.id.rlEdit).performClick();
        }
        ((EditText) field.findViewById(R.id.etCustomFieldValue)).setText(text);
        // Keeping the text is what sends it on the details screen, or holds it for the save on the
        // edit-task screen.
        field.findViewById(R.id.llEditSave).performClick();
    }

    private static void pick(View field, int position) {
        ((Spinner) field.findViewById(R.id.spnCustomFieldValues)).setSelection(position);
        // Idling the main looper lets the spinner's selection callback run before the test
        // continues.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static String snackbarText(Activity activity) {
        // Idles first so that a snackbar shown by posted work is on screen; returns null when none
        // is showing.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TextView text = activity.findViewById(R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }
}
