/*
 * Chooses the first screen without showing a layout. When the stored logged-in flag is "1", it
 * resends the stored email and password to the login endpoint, and on an accepted response it
 * stores the user in AppModelLocator and opens HomeActivity. Every other outcome, whether a
 * different flag, a rejected body, a non-2xx status or a network failure, ends in loginActivity().
 */
package com.lannemex.ssa;

import android.content.Intent;
import android.os.Bundle;

import com.lannemex.ssa.model.AppModelLocator;
import com.lannemex.ssa.model.User;
import com.lannemex.ssa.service.HTTPClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SwitchActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String isLoggedIn = PersistenceManager.getDataByKeyFromSharePreference(this, PersistenceManager.IS_LOGGED_IN);
        // Only the exact string "1" counts. A missing key reads as "", and LoginActivity writes
        // "0" whenever it opens, so both go straight to loginActivity().
        if(isLoggedIn.equals("1")){
            String email = PersistenceManager.getDataByKeyFromSharePreference(this, PersistenceManager.EMAIL_KEY);
            String pass = PersistenceManager.getDataByKeyFromSharePreference(this, PersistenceManager.PASS_KEY);

            Call<User> call = HTTPClient.getClient(this).login(email, pass);
            call.enqueue(new Callback<User>() {
                @Override
                public void onResponse(Call<User> call, Response<User> response) {
                    if(response.isSuccessful()){
                        User user = response.body();
                        if(user != null && user.success == 1){
                            AppModelLocator.getInstance().loggedUser = user;
                            Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                            startActivity(intent);
                        } else {
                            loginActivity();
                        }
                    }else {
                        loginActivity();
                    }
                }

                @Override
                public void onFailure(Call<User> call, Throwable t) {
                    loginActivity();
                }
            });
        } else {
            loginActivity();
        }

    }
}
