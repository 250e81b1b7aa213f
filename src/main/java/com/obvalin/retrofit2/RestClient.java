package com.obvalin.retrofit2;

import android.content.Context;

import com.obvalin.appdata.Config;
import com.obvalin.appdata.Dependencies;

import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.TlsVersion;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * class: RestClient
 * responsible for initialising different retrofit instances.
 */
public class RestClient {
    /*
     * retrofit instance for apis.
     * */
    private static Retrofit retrofitApi;
    /*
     * retrofit instance for test apis.
     * */
    private static Retrofit retrofitTestApi;
    /*
     * retrofit instance for location update.
     * */
    private static Retrofit retrofitLocation;

    private static Retrofit retrofitJungleApi;

    /*
     * method to get api interface instance.
     * @return object of ApiInterface.
     * */
    public static ApiInterface getApiInterface(Context context) {
        // Outside release builds the instance is rebuilt on every call, so a changed server url or
        // locale takes effect at once; in release it is built once and reused.
        if ((retrofitApi == null || !Config.isRelease())) {
            try {
                retrofitApi = new Retrofit
                        .Builder()
                        .baseUrl(Config.getServerUrl(context))
                        .addConverterFactory(GsonConverterFactory.create())
                        .client(httpClient(context).build()).build();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // If building failed and no earlier instance exists, retrofitApi is still null here and
        // this call throws.
        return retrofitApi.create(ApiInterface.class);
    }

    /*
     * method to get api interface instance.
     * @return object of ApiInterface.
     * */
    public static ApiInterface getApiTestInterface(Context context) {
        try {
            if (retrofitTestApi == null) {
                // Unlike getApiInterface, this instance is built once regardless of build type, so
                // a later change in the test server url is not picked up.
                retrofitTestApi = new Retrofit.Builder().baseUrl(Config.AppMode.ANKITA.getServerUrl()).addConverterFactory(GsonConverterFactory.create()).client(httpClient(context).build()).build();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retrofitTestApi.create(ApiInterface.class);
    }

    /*
     * method to get api interface instance.
     * @return object of ApiInterface.
     * */
    public static ApiInterface getApiInterfaceForLocationUpdate(Context context) {
        // Same rebuild rule as getApiInterface, but with the client that has no language header
        // and default timeouts.
        if (retrofitLocation == null || !Config.isRelease()) {
            try {
                retrofitLocation = new Retrofit
                        .Builder()
                        .baseUrl(Config.getServerUrl(context))
                        .addConverterFactory(GsonConverterFactory.create())
                        .client(httpClientForLocation().build()).build();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return retrofitLocation.create(ApiInterface.class);
    }

    public static ApiInterface getJungleMapsApi() {
        // Uses the location client, so these requests carry no accept-language header.
        if (retrofitJungleApi == null || !Config.isRelease()) {
            try {
                retrofitJungleApi = new Retrofit
                        .Builder()
                        .baseUrl(Config.getMapsUrl())
                        .addConverterFactory(GsonConverterFactory.create())
                        .client(httpClientForLocation().build()).build();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return retrofitJungleApi.create(ApiInterface.class);
    }


    /**
     * method to return a httpClient builder with all interceptors,i.e.-
     * loggingInterceptor - to let us have a look at the api being passed
     * headerInterceptor - to add language header
     * timeout - to increase the time of response
     *
     * @param context a valid activity context
     * @return OkHttpClient object.
     */
    private static OkHttpClient.Builder httpClient(Context context) {
        // for printing logs of each api, bodies only outside release builds
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        // BODY logs full request and response bodies, including tokens, so it is kept off in
        // release.
        httpLoggingInterceptor.setLevel(Config.isRelease()
                ? HttpLoggingInterceptor.Level.NONE : HttpLoggingInterceptor.Level.BODY);

        // All three timeouts are 40 seconds; the location client keeps OkHttp's defaults.
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        //timeout in desired time units.
        httpClient.readTimeout(40, TimeUnit.SECONDS);
        httpClient.writeTimeout(40, TimeUnit.SECONDS);
        httpClient.connectTimeout(40, TimeUnit.SECONDS);

        httpClient.addInterceptor(httpLoggingInterceptor);

        // add an interceptor to OkHttpClient
        httpClient.addInterceptor(chain -> {
            // original request.
            Request original = chain.request();

            //set language as part of the header.
            Request request = original.newBuilder()
                    .header("accept-language", Dependencies.getStringLocale(context))
                    .build();

            // header() replaces any accept-language already on the request rather than adding a
            // second one.
            return chain.proceed(request);
        });
        return httpClientTLS(httpClient);
    }

    /**
     * The logging interceptor here keeps its default level, which logs nothing until a level is
     * set.
     */
    private static OkHttpClient.Builder httpClientForLocation() {
        // for printing logs of each api
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(httpLoggingInterceptor);
        return httpClientTLS(httpClient);
    }


    private static OkHttpClient.Builder httpClientTLS(OkHttpClient.Builder httpClient) {
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trusted certificates.
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            // Passing the trust manager explicitly is only possible when exactly one X509 manager
            // is returned; otherwise the older overload without it is used.
            if (trustManagers.length == 1 && trustManagers[0] instanceof X509TrustManager) {
                X509TrustManager trustManager = (X509TrustManager) trustManagers[0];
                httpClient.sslSocketFactory(new TLSSocketFactory(), trustManager);
            } else {
                httpClient.sslSocketFactory(new TLSSocketFactory());
            }
            // Specs are tried in list order: TLS 1.2 first, then the broader compatible set, then
            // plain http for cleartext urls.
            ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.COMPATIBLE_TLS)
                    .tlsVersions(TlsVersion.TLS_1_2)
                    .build();
            List<ConnectionSpec> connectionSpecs = new ArrayList<ConnectionSpec>();
            connectionSpecs.add(cs);
            connectionSpecs.add(ConnectionSpec.COMPATIBLE_TLS);
            connectionSpecs.add(ConnectionSpec.CLEARTEXT);
            httpClient.connectionSpecs(connectionSpecs);

        } catch (Exception exc) {
            exc.printStackTrace();
        }
        return httpClient;
    }

}
