/*
 * Declares the app's HTTP endpoints as a Retrofit service interface. A Retrofit instance turns
 * each method into a Call whose request is built from a path constant in ApiInventory and the
 * method's map argument. Form-encoded POSTs put the map entries in the request body, GETs append
 * them as query parameters, and multipart POSTs send each RequestBody as a named part. Nothing is
 * sent until the caller executes or enqueues the returned Call, and a Call runs only once, so a
 * retry needs a clone. Most methods return CommonResponse; the map lookups and the curfew pass
 * export parse into their own models.
 */
package com.obvalin.retrofit2;

import com.obvalin.model.SafeCurfewPass.SafeCurfewPassResponse;
import com.obvalin.utility.apis.BaseModel;
import com.obvalin.utility.placeapi.AutoComplete;
import com.obvalin.utility.placeapi.PlaceDetails;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.QueryMap;

import static com.obvalin.retrofit2.ApiInventory.*;

/**
 * Retrofit.create builds the implementation at runtime. A method with no HTTP annotation, or with
 * a parameter Retrofit cannot map, throws when it is first called, or when the service is created
 * if eager validation is enabled.
 */
public interface ApiInterface {

    /********************************************* JUNGLE API INVENTORY *****************************************************************/


    @FormUrlEncoded
    @POST(MASKING)
    Call<CommonResponse> makeMaskCall(
            @FieldMap Map<String, String> params
    );

    /**
     * Query map entries are appended to the URL. For this map and every field and part map below,
     * Retrofit throws when the request is built if a key or value is null.
     */
    @GET(JUNGLE_PLACE_GEOCODE)
    Call<PlaceDetails> getPlaceDetailsFromPlaceID(
            @QueryMap Map<String, String> params
    );

    /**
     * The values are Object, so Retrofit turns each one into a string with its string converter,
     * toString by default; callers can pass numbers without formatting them first.
     */
    @GET(JUNGLE_MAPS_DIRECTION_API)
    Call<BaseModel> getJungleMapsDirectionApi(
            @QueryMap Map<String, Object> params);


    /**
     * Like the geocode call, this one parses into a place model rather than CommonResponse, so it
     * needs a converter that can read that type.
     */
    @GET(JUNGLE_MAPS_TEXT_SEARCH)
    Call<AutoComplete> getAddressFromJunglePlaceApi(
            @QueryMap Map<String, String> params);

    /**
     * A form-encoded method needs at least one field parameter; the field map meets that, and each
     * entry is URL-encoded into the body.
     */
    @FormUrlEncoded
    @POST(UPDATE_FLEET_LOCATION)
    Call<CommonResponse> updateFleetLocation(
            @FieldMap Map<String, String> params);


    /**
     * The method name differs from its endpoint constant, GET_FLEET_HISTORY; trace server traffic
     * by the constant.
     */
    @FormUrlEncoded
    @POST(GET_FLEET_HISTORY)
    Call<CommonResponse> getPathForDate(
            @FieldMap Map<String, String> params);


    /********************************************* JUNGLE CONTD API INVENTORY ***********************************************************/
    @FormUrlEncoded
    @POST(FLEET_ACCESS_TOKEN_LOGIN)
    Call<CommonResponse> fleetAccessTokenLogin(
            @FieldMap Map<String, String> params);

    /**
     * Login, logout, password reset and signup send only form fields; this interface does not
     * check which keys the map holds, so the caller's map decides what the server receives.
     */
    @FormUrlEncoded
    @POST(FLEET_LOGIN)
    Call<CommonResponse> fleetLogin(
            @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(FLEET_LOGOUT)
    Call<CommonResponse> fleetLogout(
            @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(FLEET_FORGOT_PASSWORD_FROM_EMAIL)
    Call<CommonResponse> fleetForgotPassword(
            @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(FLEET_SIGNUP)
    Call<CommonResponse> fleetSignUp(
            @FieldMap Map<String, String> params);

    /**
     * Multipart variant of signup. Each map key becomes a part name and each RequestBody carries
     * its own content type, so text and file parts travel in one request. Callers must supply a
     * HashMap, since that is the declared type.
     */
    @Multipart
    @POST(FLEET_SIGNUP_MULTIPART)
    Call<CommonResponse> fleetSignUpMultiPart(
            @PartMap HashMap<String, RequestBody> params);

    @FormUrlEncoded
    @POST(VERIFY_OTP)
    Call<CommonResponse> verifyOTP(
            @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(RESEND_OTP)
    Call<CommonResponse> resendOTP(
            @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(VIEW_SIGNUP_FLEET)
    Call<CommonResponse> viewSignupFleet(
            @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(ACKNOWLEDGE_SIGNUP_VERIFICATION)
    Call<CommonResponse> acknowledgeSignupVerification(
            @FieldMap Map<String, String> params);


    @FormUrlEncoded
    @POST(UPDATE_FLEET_CONSENT)
    Call<CommonResponse> updateFleetConsent(
            @FieldMap Map<String, String> params);


    /**
     * The month and date task lists use separate endpoints; the method names alone do not show
     * which constant each one targets.
     */
    @FormUrlEncoded
    @POST(VIEW_TASKS)
    Call<CommonResponse> viewTasksForMonth(
            @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(VIEW_TASKS_FOR_DATE)
    Call<CommonResponse> viewTaskForDate(
            @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(GET_RELATED_TASK)
    Call<CommonResponse> getRelatedTask(
            @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(VIEW_TASK_VIA_ID)
    Call<CommonResponse> viewTaskViaId(
            @FieldMap Map<String, String> params);

    /**
     * The method is named for the picture, but it posts to the profile-edit endpoint, so every
     * part in the map is sent with the image.
     */
    @Multipart
    @POST(EDIT_PROFILE_INFORMATION)
    Call<CommonResponse> uploadProfilePic(
            @PartMap HashMap<String, RequestBody> partMap);


    /**
     * Two job-status calls exist: this one posts to the root path, while agentChangeJobStatus
     * posts to the /fleet path. Choose by endpoint, not by name.
     */
    @FormUrlEncoded
    @POST(CHANGE_JOB_STATUS)
    Call<CommonResponse> changeJobStatus(
            @FieldMap Map<String, String> params);


    @FormUrlEncoded
    @POST(FLEET_CHANGE_PASSWORD)
    Call<CommonResponse> changePassword(
            @FieldMap Map<String, String> params);


    @FormUrlEncoded
    @POST(UPLOAD_USER_RATING)
    Call<CommonResponse> uploadUserRating(
            @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(FLEET_CREATE_TASK)
    Call<CommonResponse> createTask(
            @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(SUBMIT_FLEET_RIGHT)
    Call<CommonResponse> submitFleetRight(
            @FieldMap Map<String, String> params);

    /**
     * The Stripe account calls are all form posts returning CommonResponse; document uploads for
     * the same account go through the multipart updateStripeDocsFleet.
     */
    @FormUrlEncoded
    @POST(REGISTER_STRIPE_ACCOUNT)
    Call<CommonResponse> registerStripeAccount(
            @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(GET_STRIPE_DETAILS_FLEET)
    Call<CommonResponse> getStripeDetailsFleet(
            @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(UPDATE_STRIPE_DETAILS_FLEET)
    Call<CommonResponse> updateStripeDetailsFleet(
            @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(DELETE_STRIPE_ACCOUNT)
    Call<CommonResponse> deleteStripeAccount(
            @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(READ_TRANSFER_HISTORY_FLEET)
    Call<CommonResponse> readTransferHistoryFleet(
            @FieldMap Map<String, String> params);

    /**
     * Object values are converted with the string converter before form encoding, just like the
     * directions query map.
     */
    @FormUrlEncoded
    @POST(EDIT_TASK)
    Call<CommonResponse> editTask(
            @FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST(SET_DAY_AVAILABILITY)
    Call<CommonResponse> setDayAvailability(
            @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(GET_WEEK_AVAILABILITY)
    Call<CommonResponse> getWeekAvailability(
            @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(DECLINE_FREELANCER_JOB)
    Call<CommonResponse> declineFreelancerJob(
            @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(FETCH_FLEET_JOB_REPORT)
    Call<CommonResponse> fetchJobReport(
                    @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(FETCH_FLEET_WEEKLY_JOB_REPORT)
    Call<CommonResponse> getWeeklyJobReport(
            @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(AGENT_CHANGE_JOB_STATUS)
    Call<CommonResponse> agentChangeJobStatus(
            @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(AGENT_WALLET)
    Call<CommonResponse> getAgentWalletData(
            @FieldMap Map<String, String> params);


    /**
     * The language calls are GETs with query maps that still parse into CommonResponse.
     */
    @GET(GET_APP_TRANSLATIONS)
    Call<CommonResponse> getTranslations(
            @QueryMap Map<String, String> params);

    @GET(GET_ALL_LANG)
    Call<CommonResponse> getAllLanguages(
            @QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST(GET_TEAMS_TAGS_ONSIGNUP)
    Call<CommonResponse> getTeamTagsOnSignup(
            @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(SUBMIT_SIGNUP_TEMPLATE)
    Call<CommonResponse> submitSignUpTemplate(
            @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(GET_TEMPLATES)
    Call<CommonResponse> getTemplates(
            @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(GET_FREELANCER_JOBS)
    Call<CommonResponse> getFreelancerJobForDate(
            @FieldMap Map<String, String> params);

    /**
     * The only export call with its own response type, SafeCurfewPassResponse; exportJobPdf below
     * uses CommonResponse.
     */
    @FormUrlEncoded
    @POST(EXPORT_CURFEW_PASS)
    Call<SafeCurfewPassResponse> exportCurfewPass(
            @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(AGENT_EXPORT_TASK_PDF)
    Call<CommonResponse> exportJobPdf(
            @FieldMap Map<String, String> params);


    @FormUrlEncoded
    @POST(GET_EXTRAS)
    Call<CommonResponse> getExtras(
            @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(UPDATE_TABLE_CUSTOM_FIELDS)
    Call<CommonResponse> updateTableFields(
            @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(GET_SUPPORT_EMAIL)
    Call<CommonResponse> getSupportEmail(
            @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(UPDATE_OFFLINE_DATA )
    Call<CommonResponse> updateOfflineData(
            @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(UPDATE_ON_DUTY_LOCATION)
    Call<CommonResponse> updateOnDutyLocation(
            @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(GET_SAFE_PASS_STATUS)
    Call<CommonResponse> getSafePassStatus(
            @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(MARK_SAFE_PASS_POSITIVE)
    Call<CommonResponse> markSafePassPositive(
            @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(SCAN_TASKS)
    Call<CommonResponse> scanTasks(
            @FieldMap Map<String, String> params);

    /**
     * Adding and updating task details and custom fields are multipart requests, while deleting a
     * detail is a plain form post.
     */
    @Multipart
    @POST(ADD_TASK_DETAILS)
    Call<CommonResponse> addTaskDetails(
            @PartMap HashMap<String, RequestBody> partMap);

    @Multipart
    @POST(UPDATE_TASK_DETAIL)
    Call<CommonResponse> updateTaskDetail(
            @PartMap HashMap<String, RequestBody> partMap);

    @Multipart
    @POST(UPDATE_CUSTOM_FIELDS)
    Call<CommonResponse> updateCustomFields(
            @PartMap HashMap<String, RequestBody> partMap);


    @FormUrlEncoded
    @POST(DELETE_TASK_DETAIL)
    Call<CommonResponse> deleteTaskDetail(
            @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(CHANGE_FLEET_STATUS)
    Call<CommonResponse> changeFleetStatus(
            @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(GET_NEW_TASKS)
    Call<CommonResponse> getNewTasks(
            @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(INSERT_CHECKR_FLEET)
    Call<CommonResponse> insertCheckerFleet(
            @FieldMap Map<String, String> params);

    @Multipart
    @POST(UPDATE_STRIPE_DOCS_FLEET)
    Call<CommonResponse> updateStripeDocsFleet(
            @PartMap HashMap<String, RequestBody> partHashMap);


    @FormUrlEncoded
    @POST(GET_ATTENDANCE_HISTORY)
    Call<CommonResponse> getAttendanceHistory(
            @FieldMap Map<String, String> params);


    @FormUrlEncoded
    @POST(GET_AWS_KEYS)
    Call<CommonResponse> getAwsKeys(
            @FieldMap Map<String, String> params);


    @Multipart
    @POST(UPLOAD_REFERENCE_IMAGES)
    Call<CommonResponse> getImageUrl(
            @PartMap HashMap<String, RequestBody> params);


    @Multipart
    @POST(UPLOAD_REFERENCE_DOCUMENTS)
    Call<CommonResponse> getDocumentUrl(
            @PartMap HashMap<String, RequestBody> params);

    /**
     * Punch in and out is multipart, so any RequestBody parts the caller builds, binary or text,
     * are sent in one request.
     */
    @Multipart
    @POST(PUNCH_IN_OUT)
    Call<CommonResponse> punchInOut(
            @PartMap HashMap<String, RequestBody> params);

    @FormUrlEncoded
    @POST(REPORT_PUNCH_IN_ISSUE)
    Call<CommonResponse> reportPunchInIssue(
            @FieldMap Map<String, String> params);


    /**
     * Face authentication sends its map as multipart parts.
     */
    @Multipart
    @POST(AUTHENTICATE_FACE_IMAGE)
    Call<CommonResponse> authenticateFaceImage(
            @PartMap HashMap<String, RequestBody> partMap);


    /**
     * A form post to the task OTP endpoint, separate from the signup OTP verification above.
     */
    @FormUrlEncoded
    @POST(VERIFY_TASK_OTP)
    Call<CommonResponse> verifyTaskOtp(
            @FieldMap Map<String, String> params);

    /**
     * The video call's calls send the locale as a header beside their form fields.
     */
    @FormUrlEncoded
    @POST(GENERATE_OPENTOK_SESSION)
    Call<CommonResponse> generateOpentokSession(
            @Header("locale") String locale,
            @FieldMap Map<String, String> params);

    /**
     * As with every locale header here, Retrofit leaves the header out when the locale is null;
     * the form fields are still sent in the body.
     */
    @FormUrlEncoded
    @POST(CHANGE_OPENTOK_STATUS)
    Call<CommonResponse> changeOpenTokStatus(
            @Header("locale") String locale,
            @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(RECORD_VIDEO_CALL)
    Call<CommonResponse> recordVideoCall(
            @Header("locale") String locale,
            @FieldMap Map<String, String> params);

    /**
     * Takes the same locale header and form fields as the other video call methods.
     */
    @FormUrlEncoded
    @POST(STOP_RECORDING)
    Call<CommonResponse> stopRecording(
            @Header("locale") String locale,
            @FieldMap Map<String, String> params);

}
