/*
 * Base Retrofit callback: subclasses implement success and failure, and this class decides which
 * one runs. The constructor can show a progress dialog at once, and each path dismisses it before
 * calling success or failure. The body status is checked only for CommonResponse bodies; any other
 * body type succeeds whenever HTTP succeeds with a body. Error bodies are parsed as CommonResponse
 * when possible.
 */
package com.obvalin.retrofit2;

import android.app.Activity;

import com.google.gson.Gson;
import com.obvalin.appdata.Codes;
import com.obvalin.dialog.ProgressDialog;
import com.obvalin.utility.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Turns a call's outcome into success or failure: an answer whose status is not 200, an HTTP
 * error or a network failure all fail. Optionally shows progress while the call runs, and the
 * failure's message.
 */
public abstract class ResponseResolver<T> implements Callback<T> {
    /**
     * Status of a request that got no answer.
     */
    public static final int NETWORK_FAILURE = 900;
    private final Activity activity;
    private final boolean showLoading;
    private final boolean showError;

    public ResponseResolver(Activity activity, boolean showLoading, boolean showError) {
        this.activity = activity;
        this.showLoading = showLoading;
        this.showError = showError;
        // With a null activity, no dialog is shown, yet dismissLoading still calls dismiss when
        // showLoading is true.
        if (showLoading && activity != null) {
            ProgressDialog.show(activity);
        }
    }

    public abstract void success(T t);

    public abstract void failure(APIError error);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        T body = response.body();
        if (response.isSuccessful() && body != null) {
            if (body instanceof CommonResponse) {
                CommonResponse commonResponse = (CommonResponse) body;
                // A 2xx reply still fails when its status is not the action-complete code, and the
                // failure carries that reply's status, message and data.
                if (commonResponse.getStatus() != Codes.StatusCode.ACTION_COMPLETE.getStatusCode()) {
                    fail(new APIError(commonResponse.getStatus(), commonResponse.getMessage(), commonResponse.getDataElement()));
                    return;
                }
            }
            dismissLoading();
            success(body);
            return;
        }
        CommonResponse error = null;
        try {
            // A null or non-JSON error body throws here, which leaves error null and falls back to
            // the HTTP code and message.
            error = new Gson().fromJson(response.errorBody().charStream(), CommonResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // For example, HTTP 500 with a body that has a message but no status parses the status as
        // 0, so 500 is used instead.
        fail(error == null ? new APIError(response.code(), response.message(), null)
                : new APIError(error.getStatus() == 0 ? response.code() : error.getStatus(), error.getMessage(), error.getDataElement()));
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // No connection, timeout and cancellation all come here alike, with status 900 and the
        // exception's message.
        fail(new APIError(NETWORK_FAILURE, t.getMessage(), null));
    }

    private void fail(APIError error) {
        dismissLoading();
        // The snackbar needs an activity; without one, only failure runs.
        if (showError && activity != null) {
            Utils.snackBar(activity, error.getMessage());
        }
        failure(error);
    }

    private void dismissLoading() {
        if (showLoading) {
            ProgressDialog.dismiss();
        }
    }
}
