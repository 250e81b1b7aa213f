/*
 * Sends a status update to the server when the user removes the app's task. onStartCommand keeps
 * the start intent, and onTaskRemoved reads its user, call log, job and status extras, adds the
 * saved access token and posts them through RestClient. The service stops itself once the call
 * returns either a response or a failure.
 */
package com.obvalin.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.obvalin.R;
import com.obvalin.appdata.Dependencies;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.RestClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForceDisconnectionService extends Service {

    private Intent intent;

    public ForceDisconnectionService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Kept so that onTaskRemoved can read its extras later, which means onStartCommand must
        // have run before the task is removed.
        this.intent = intent;
        // The system does not restart the service after killing the process, so the update is only
        // sent by a freshly started service.
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Toast.makeText(ForceDisconnectionService.this, getString(R.string.task_without_location), Toast.LENGTH_SHORT).show();
        CommonParams.Builder builder = new CommonParams.Builder();
        builder.add("access_token", Dependencies.getAccessToken(ForceDisconnectionService.this));
        builder.add("user_id", intent.getStringExtra("user_id"));
        builder.add("call_log_id", intent.getStringExtra("call_log_id"));
        builder.add("job_id", intent.getStringExtra("job_id"));
        builder.add("opentok_status", intent.getStringExtra("opentok_status"));
        // The locale goes in as an argument and also as the accept-language header added by the
        // client's interceptor.
        RestClient.getApiInterface(this).changeOpenTokStatus(Dependencies.getStringLocale(this), builder.build().getMap()).enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(@NonNull Call<CommonResponse> call, @NonNull Response<CommonResponse> response) {
                stopSelf();
            }

            @Override
            public void onFailure(@NonNull Call<CommonResponse> call, @NonNull Throwable t) {
                stopSelf();
            }
        });
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
