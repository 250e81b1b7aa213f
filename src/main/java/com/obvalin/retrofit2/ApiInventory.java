/*
 * Holds the relative endpoint paths that ApiInterface's Retrofit annotations reference through a
 * static import. Annotation arguments must be compile-time constants, and interface fields are
 * implicitly public, static and final, which meets that need. The interface itself is
 * package-private, so only code in this package can name these constants. Retrofit joins each path
 * to the base URL of the instance that creates ApiInterface.
 */
package com.obvalin.retrofit2;

/**
 * Class containing all the urls required for Apis
 */
interface ApiInventory {

    //********************************************************************* JUNGLE API Urls****************************************************************************************************

    String GET_NEW_TASKS = "/get_new_tasks";
    /**
     * Renaming a constant means updating the ApiInterface annotation that names it; changing its
     * value retargets that call.
     */
    String CHANGE_FLEET_STATUS = "/change_fleet_status";
    String DELETE_TASK_DETAIL = "/delete_task_detail";
    String GET_SUPPORT_EMAIL = "/get_support_email";
    String UPDATE_OFFLINE_DATA = "/update_offline_data";
    /**
     * Retrofit resolves a path that starts with a slash from the host root of the base URL and
     * drops any path in the base URL, so a prefix like /fleet must be written out in the constant
     * itself.
     */
    String UPDATE_ON_DUTY_LOCATION = "/fleet/update_on_duty_location";
    String GET_SAFE_PASS_STATUS = "/fleet/get_my_safepass_status";
    String MARK_SAFE_PASS_POSITIVE = "/fleet/mark_safepass_positive";
    String SCAN_TASKS = "/scan_tasks";
    String ADD_TASK_DETAILS = "/add_task_details";
    String UPDATE_TASK_DETAIL = "/update_task_detail";
    String UPDATE_CUSTOM_FIELDS = "/update_custom_fields";
    String GET_EXTRAS = "/get_extras";
    String UPDATE_TABLE_CUSTOM_FIELDS = "/update_tb_custom_field";

    String SUBMIT_FLEET_RIGHT = "/submit_fleet_right";
    String REGISTER_STRIPE_ACCOUNT = "/register_stripe_account";
    String GET_STRIPE_DETAILS_FLEET = "/get_stripe_details_fleet";
    String UPDATE_STRIPE_DETAILS_FLEET = "/update_stripe_details_fleet";
    String DELETE_STRIPE_ACCOUNT = "/delete_stripe_account";
    /**
     * Nested under /stripe_connect, while the other Stripe paths above sit at the root.
     */
    String READ_TRANSFER_HISTORY_FLEET = "/stripe_connect/read_transfer_history_fleet";
    String EDIT_TASK = "/fleet/edit_task";
    String SET_DAY_AVAILABILITY = "/set_day_availablilty";
    String GET_WEEK_AVAILABILITY = "/get_week_availablilty";
    String DECLINE_FREELANCER_JOB = "/decline_freelancer_job";
    String FETCH_FLEET_JOB_REPORT ="/fetch_fleet_job_report";
    String FETCH_FLEET_WEEKLY_JOB_REPORT ="/fetch_fleet_weekly_job_report";
    String AGENT_CHANGE_JOB_STATUS = "/fleet/change_job_status";
    String AGENT_WALLET ="/fleet/agentWallet";
    /**
     * The two language paths sit under /jungle and are used by GET calls with query maps.
     */
    String GET_APP_TRANSLATIONS = "/jungle/get_app_translations";
    String GET_ALL_LANG = "/jungle/get_languages";
    String GET_TEAMS_TAGS_ONSIGNUP = "/get_teams_tags_onsignup";
    String SUBMIT_SIGNUP_TEMPLATE = "/submit_signup_template";
    String GET_TEMPLATES = "/get_templates";
    String GET_FREELANCER_JOBS = "/get_freelancer_jobs";
    String EXPORT_CURFEW_PASS = "/fleet/export_curfew_pass";
    String AGENT_EXPORT_TASK_PDF = "/fleet/export_task_pdf";
    String UPDATE_FLEET_CONSENT = "/update_fleet_consent";
    String UPDATE_STRIPE_DOCS_FLEET = "/update_stripe_docs_fleet";
    String GET_ATTENDANCE_HISTORY = "/get_attendance_history";
    String GET_AWS_KEYS = "/get_aws_credentials";
    String UPLOAD_REFERENCE_IMAGES = "/upload_reference_images";
    String UPLOAD_REFERENCE_DOCUMENTS = "/upload_docs";
    String PUNCH_IN_OUT = "/punch_in_out";
    String REPORT_PUNCH_IN_ISSUE = "/report_punch_in_issue";
    String AUTHENTICATE_FACE_IMAGE = "/authenticate_face_image";
    String VERIFY_TASK_OTP = "/verify_task_otp";
    String GENERATE_OPENTOK_SESSION = "/generate_opentok_session";
    String CHANGE_OPENTOK_STATUS = "/change_opentok_status";
    String RECORD_VIDEO_CALL = "/record_video_call";
    String STOP_RECORDING = "/stop_recording";




    /**
     * MASKING is a form POST; geocode, directions and search are GET calls with query maps.
     */
    String MASKING = "/masking";
    String JUNGLE_PLACE_GEOCODE = "/geocode";
    String JUNGLE_MAPS_DIRECTION_API = "/directions";
    String JUNGLE_MAPS_TEXT_SEARCH = "/search";
    String UPDATE_FLEET_LOCATION = "/update_fleet_location";
    String GET_FLEET_HISTORY = "/get_fleet_history";

    String FLEET_CHANGE_PASSWORD = "/fleet_change_password";
    String FLEET_LOGOUT = "/fleet_logout";
    String FLEET_LOGIN = "/fleet_login";
    String FLEET_FORGOT_PASSWORD_FROM_EMAIL = "/fleet_forgot_password_from_email";
    String FLEET_ACCESS_TOKEN_LOGIN = "/fleet_access_token_login";
    String FLEET_SIGNUP = "/fleet_signup";
    /**
     * This is the only path here without a leading slash, so Retrofit resolves it relative to the
     * base URL's path rather than the host root. It backs the multipart signup.
     */
    String FLEET_SIGNUP_MULTIPART = "api/v2/fleet_signup";
    String VERIFY_OTP = "/verify_fleet_signup_otp";
    String RESEND_OTP = "/resend_signup_otp";
    String VIEW_SIGNUP_FLEET = "/view_signup_fleet";
    String ACKNOWLEDGE_SIGNUP_VERIFICATION = "/acknowledge_signup_verification";
    String VIEW_TASKS = "/view_tasks";
    String VIEW_TASKS_FOR_DATE = "/view_tasks_for_date";
    String VIEW_TASK_VIA_ID = "/view_task_via_id";
    /**
     * Used by the multipart uploadProfilePic call.
     */
    String EDIT_PROFILE_INFORMATION = "/edit_profile_information2";
    String CHANGE_JOB_STATUS = "/change_job_status";
    String UPLOAD_USER_RATING = "/add_ratings";
    String FLEET_CREATE_TASK = "/fleet_create_multiple_tasks";
    String INSERT_CHECKR_FLEET = "/insert_checkr_fleet";
    String GET_RELATED_TASK = "/get_related_tasks_fleet";
}
