package com.obvalin.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.obvalin.R;

/**
 * The task screen of a ride; its status changes as any task's do.
 */
public class TaxiActivity extends TaskDetailsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.tvTitle)).setText(getString(R.string.taxi) + " " + task.getJob_id());
    }
}
