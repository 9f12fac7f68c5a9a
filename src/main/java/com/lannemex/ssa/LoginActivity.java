/*
 * Shows the sign-in form, pre-filled from the stored email and password, and posts those
 * credentials to the login endpoint. validateLogin checks the fields and hands off to login, which
 * saves the credentials, marks the request in progress and keeps the Retrofit call in a field. On
 * an accepted response, login stores the user, sets the logged-in flag and opens HomeActivity. The
 * in-progress flag and the typed form travel through the instance-state bundle, so a rotated
 * screen cancels its request and the recreated one resends it. After a successful login the
 * Firebase messaging token is fetched and posted to the server with the app version code.
 */
package com.lannemex.ssa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lannemex.ssa.model.AppModelLocator;
import com.lannemex.ssa.model.SSAResponse;
import com.lannemex.ssa.model.User;
import com.lannemex.ssa.service.HTTPClient;

import java.util.HashMap;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends BaseAppCompatActivity {

    private TextInputEditText userEmail, password;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * Held so onSaveInstanceState can cancel the in-flight login; it is null until login runs, and
     * onSaveInstanceState only touches it while isConInProgress is true.
     */
    private Call<User> call;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Clears the auto-login flag whenever this screen is created. SwitchActivity only skips
        // this screen when the flag reads "1", and login writes "1" again only after an accepted
        // response.
        PersistenceManager.saveDataWithKeyFromSharePreference(this, "0", PersistenceManager.IS_LOGGED_IN);

        final Context context = getApplicationContext();

        userEmail = findViewById(R.id.etEmailAddress);
        // Pressing the keyboard's done key in either field submits the form; any other IME action
        // returns false so the default handling runs.
        userEmail.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                validateLogin();
                return true;
            }
            return false;
        });

        password = findViewById(R.id.etPassword);
        password.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                validateLogin();
                return true;
            }
            return false;
        });

        // A fresh start fills the form from the stored credentials; a recreated screen takes the
        // typed values from the bundle instead, so edits made before rotation win over storage.
        if(savedInstanceState == null){
            String savedEmail = PersistenceManager.getDataByKeyFromSharePreference(context, PersistenceManager.EMAIL_KEY);
            String savedPass = PersistenceManager.getDataByKeyFromSharePreference(context, PersistenceManager.PASS_KEY);

            // The getter returns an empty string for a missing key, so comparing with "" covers
            // the first run. With an email already known, done on the email field submits
            // directly.
            if(!savedEmail.equals("")){
                // Set saved email
                userEmail.setText(savedEmail);
                userEmail.setImeOptions(EditorInfo.IME_ACTION_DONE);
            } else {
                password.setImeOptions(EditorInfo.IME_ACTION_DONE);
            }

            if(!savedPass.equals("")){
                // Set saved pass
                password.setText(savedPass);
            }
        } else {
            restoreActivityState(savedInstanceState);
        }

        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                boolean sentToken = sharedPreferences.getBoolean(Domain.SENT_TOKEN_TO_SERVER, false);
            }
        };
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("login_email", Objects.requireNonNull(userEmail.getText()).toString());
        outState.putString("login_pass", Objects.requireNonNull(password.getText()).toString());
        // Saved so restoreActivityState can tell the recreated screen to resend the request that
        // is cancelled just below.
        outState.putBoolean("login_progress", isConInProgress);
        // Only a screen that is being recreated drops its request; the new one sends it again.
        if(isConInProgress && isChangingConfigurations()){
            call.cancel();
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        restoreActivityState(savedInstanceState);
    }

    public void onClickForgotPassword(View view){
        AppHelper.openBrowser(this, "https://www.vendor.example/ssa/forgot-password");
    }

    public void onClickContactSupportButton(View view){
        AppHelper.openBrowser(this, "https://support.vendor.example/hc/en-us/categories/360000728734");
    }

    public void onClickSignIn(View view){
        validateLogin();
    }

    private void restoreActivityState(Bundle savedInstanceState){
        // Fills the fields first, because validateLogin reads its email and password from them
        // when the request is resent.
        userEmail.setText(savedInstanceState.getString("login_email", ""));
        password.setText(savedInstanceState.getString("login_pass", ""));
        // onCreate and onRestoreInstanceState both restore, and only the first sends the request.
        if(savedInstanceState.getBoolean("login_progress") && !isConInProgress){
            validateLogin();
        }
    }

    private void validateLogin(){
        final Context context = getApplicationContext();
        // Only the email is trimmed; the password is sent exactly as typed, spaces included.
        // Checks run in order and stop at the first failure, each with its own toast.
        String email = Objects.requireNonNull(userEmail.getText()).toString().trim();
        String pass = Objects.requireNonNull(password.getText()).toString();

        if(email.length() < 1) {
            AppHelper.showToast("Email Address is required!", context);
            return;
        }

        if(!AppHelper.isValidEmail(email)){
            AppHelper.showToast("Invalid Email Address!", context);
            return;
        }

        if(pass.length() < 1) {
            AppHelper.showToast("Password is required!", context);
            return;
        }

        login(email, pass);
    }

    public void login(final String email, final String pass){
        final Context context = getApplicationContext();

        // Credentials are stored before the request is sent, so the values SwitchActivity reuses
        // on the next start are the last ones submitted, whether or not they were accepted.
        PersistenceManager.saveDataWithKeyFromSharePreference(context, email, PersistenceManager.EMAIL_KEY);
        PersistenceManager.saveDataWithKeyFromSharePreference(context, pass, PersistenceManager.PASS_KEY);

        // Set before enqueue and cleared in both callbacks; restoreActivityState and
        // onSaveInstanceState read it to decide whether to resend or cancel.
        isConInProgress = true;
        showProgressBar();

        call = HTTPClient.getClient(context).login(email, pass);
        call.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                isConInProgress = false;
                hideProgressBar();

                if(response.isSuccessful()){
                    User user = response.body();
                    // The server signals acceptance with success == 1 in the body; any other value
                    // shows the server's message, and a missing body or non-2xx status shows the
                    // generic toast.
                    if(user != null && user.success == 1){
                        PersistenceManager.saveDataWithKeyFromSharePreference(context, "1", PersistenceManager.IS_LOGGED_IN);
                        //get the token and send to server
                        receiveFirebaseTokenAndSendToServer();
                        //dashboard
                        AppModelLocator.getInstance().loggedUser = user;
                        Intent intent = new Intent(context, HomeActivity.class);
                        startActivity(intent);
                    } else {
                        AppHelper.showToast(user != null ? user.message : "Something went wrong, please try again.", context);
                    }
                } else {
                    AppHelper.showToast("Something went wrong, please try again.", context);
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                isConInProgress = false;
                hideProgressBar();
                // Cancelling a Retrofit call reports it through onFailure, so without this check
                // every rotation during login would show the error toast.
                if (!call.isCanceled()) AppHelper.showToast("Something went wrong, please try again.", context);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so the receiver only hears REGISTRATION_COMPLETE
        // broadcasts while the screen is in the foreground; the two calls must stay paired.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter(Domain.REGISTRATION_COMPLETE));
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    private void sendRegistrationIdToBackend(final String regId) {
        // Null or empty tokens are dropped without a request.
        if(regId != null && !regId.equals("")) {
            // Fallback sent when the package lookup fails; otherwise it is replaced by the
            // installed version code.
            int version = 14;
            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                version = pInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // Posted as two form fields, token and version; the reply is only logged, so a failed
            // upload is not retried.
            HashMap<String, String> fields = new HashMap<>();
            fields.put("token", regId);
            fields.put("version", String.valueOf(version));

            Call<SSAResponse> call = HTTPClient.getClient(this).token(fields);
            call.enqueue(new Callback<SSAResponse>() {
                @Override
                public void onResponse(Call<SSAResponse> call, Response<SSAResponse> response) {
                    Log.e("success:>>>>> ", response.toString());
                }

                @Override
                public void onFailure(Call<SSAResponse> call, Throwable t) {
                    Log.e("failed: ", t.toString());
                }
            });
        }
    }

    private void receiveFirebaseTokenAndSendToServer(){
        // register in firebase, send token to server
        registerInBackground();
    }

    private void registerInBackground() {
        // The token request is posted to the main looper, so it starts after the current callback
        // returns; the Task's completion listener, added without an executor, also runs on the
        // main thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());

        Runnable myRunnable = () -> FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> {
                    // A failed fetch is logged and ends the flow; an empty token is also skipped
                    // before the upload.
                    if (!task.isSuccessful()) {
                        Log.w("LoginActivity", "Fetching FCM registration token failed", task.getException());
                        return;
                    }
                    String token = task.getResult();
                    Log.d("FB token", token);
                    if(!token.equals(""))  sendRegistrationIdToBackend(token);
                });

        mainHandler.post(myRunnable);
    }
}
