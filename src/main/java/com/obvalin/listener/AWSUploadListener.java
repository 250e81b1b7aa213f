/*
 * Receives an upload's outcome: the resulting URL on success, or an error message.
 */
package com.obvalin.listener;

public interface AWSUploadListener {

    void onUploaded(String url);

    void onError(String message);
}
