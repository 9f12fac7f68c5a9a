/*
 * Builds one lazily created Retrofit service for the app's backend and hands the same instance to
 * every caller. It sits on an OkHttp client whose cookie jar keeps cookies in memory and in shared
 * preferences. Cookies set by one response, such as the one from login, are therefore sent on
 * later calls and survive app restarts. RemoteService declares each endpoint, and Retrofit
 * generates its implementation.
 */
package com.lannemex.ssa.service;

import android.content.Context;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.lannemex.ssa.model.ActionResponse;
import com.lannemex.ssa.model.BioResponse;
import com.lannemex.ssa.model.JournalResponse;
import com.lannemex.ssa.model.ReminderResponse;
import com.lannemex.ssa.model.SSAResponse;
import com.lannemex.ssa.model.StateResponse;
import com.lannemex.ssa.model.User;
import com.lannemex.ssa.model.magazine.ArchiveSearchResponse;
import com.lannemex.ssa.model.magazine.MagazineResponse;

import java.util.Map;

import okhttp3.CookieJar;
import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public class HTTPClient {
    /**
     * Holds the service once getClient has built it. After that, every later getClient call
     * returns this same object.
     */
    private static RemoteService ssaApiInterface = null;
    /**
     * Holds the jar once getPersistentCookieStore has created it. The service's client uses this
     * same object, so cookies it stores are shared across every request.
     */
    private static CookieJar cookieStore = null;

    /**
     * Only the first call builds anything, so the context passed then is the one the cookie store
     * keeps. The base URL property is also read only at that moment, so setting it afterwards has
     * no effect.
     */
    public static RemoteService getClient(Context context) {
        if (HTTPClient.ssaApiInterface == null) {
            CookieJar cookieJar = HTTPClient.getPersistentCookieStore(context);
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.cookieJar(cookieJar);
            OkHttpClient client = builder.build();
            Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
            // The "ssa.host" system property points the app at another server, such as the stand-in.
            retrofitBuilder.baseUrl(System.getProperty("ssa.host", "https://www.service.example"));
            retrofitBuilder.addConverterFactory(GsonConverterFactory.create());
            retrofitBuilder.client(client);
            Retrofit restAdapter = retrofitBuilder.build();
            HTTPClient.ssaApiInterface = restAdapter.create(RemoteService.class);
            return HTTPClient.ssaApiInterface;
        }
        return HTTPClient.ssaApiInterface;
    }

    /**
     * SetCookieCache holds cookies in memory, and SharedPrefsCookiePersistor writes them to the
     * context's shared preferences.
     */
    public static CookieJar getPersistentCookieStore(Context context) {
        if (HTTPClient.cookieStore == null) {
            HTTPClient.cookieStore = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(context));
        }
        return HTTPClient.cookieStore;
    }

    /**
     * Paths begin with "/", so Retrofit resolves them from the host root rather than appending
     * them to any path in the base URL.
     */
    public interface RemoteService {
        @GET("/ssa/bioinfo.php")
        Call<BioResponse> bios();

        @FormUrlEncoded
        @POST("/ssa/app/login")
        Call<User> login(@Field("user") String email, @Field("pass") String password);

        @POST("/ssa/app/profile")
        Call<User> profile();

        @FormUrlEncoded
        @POST("/ssa/app/profile-save")
        Call<User> saveProfile(@FieldMap Map<String, String> map);

        /**
         * Retrofit substitutes the argument into the {countryCode} segment and URL-encodes it.
         */
        @POST("/ssa/app/state-list/countryCode/{countryCode}")
        Call<StateResponse> state(@Path("countryCode") String countryCode);

        @FormUrlEncoded
        @POST("/ssa/app/actions-save")
        Call<ActionResponse> saveAction(@FieldMap Map<String, String> map);

        @POST("/ssa/app/actions")
        Call<ActionResponse> action();

        @FormUrlEncoded
        @POST("/ssa/app/actions-delete")
        Call<SSAResponse> deleteAction(@FieldMap Map<String, String> map);

        @FormUrlEncoded
        @POST("/ssa/app/token-android")
        Call<SSAResponse> token(@FieldMap Map<String, String> map);

        @FormUrlEncoded
        @POST("/ssa/app/search")
        Call<ArchiveSearchResponse> search(@FieldMap Map<String, String> map);

        @POST("/ssa/app/journal")
        Call<JournalResponse> journal();

        /**
         * Uses the same path as journal(). The only difference is that this call sends the map as
         * form fields.
         */
        @FormUrlEncoded
        @POST("/ssa/app/journal")
        Call<JournalResponse> deleteJournal(@FieldMap Map<String, String> map);

        @FormUrlEncoded
        @POST("/ssa/app/journal-add")
        Call<SSAResponse> saveJournal(@FieldMap Map<String, String> map);

        @POST("/ssa/app/reminder")
        Call<ReminderResponse> reminder();

        @FormUrlEncoded
        @POST("/ssa/app/reminder-save")
        Call<ReminderResponse> saveReminder(@FieldMap Map<String, String> map);

        @FormUrlEncoded
        @POST("/ssa/app/reminder-delete")
        Call<SSAResponse> deleteReminder(@FieldMap Map<String, String> map);

        @GET("/ssa/app/mini-magazine")
        Call<MagazineResponse> magazine();

        /**
         * Shares its path with magazine(). This one is a POST carrying form fields, while
         * magazine() is a GET without a body.
         */
        @FormUrlEncoded
        @POST("/ssa/app/mini-magazine")
        Call<MagazineResponse> magazineById(@FieldMap Map<String, String> map);
    }
}
