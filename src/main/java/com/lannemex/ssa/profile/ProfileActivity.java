/*
 * Shows and edits the logged-in user's profile. load() fetches it, fills the text fields and
 * picker buttons, and stores the result as AppModelLocator's loggedUser, whose country, time zone,
 * reminder and skip lists then feed the picker dialogs and the name/code lookups. Country and
 * preferred reminder are shown by title but exchanged with the server as ISO code and numeric
 * value, so helper lookups convert in both directions. save() checks the fields in order and posts
 * them, and state() fetches and caches one country's states. During configuration changes,
 * in-flight load and save calls are cancelled, then restarted from flags kept in the saved Bundle.
 */
package com.lannemex.ssa.profile;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.lannemex.ssa.AppHelper;
import com.lannemex.ssa.BaseAppCompatActivity;
import com.lannemex.ssa.Domain;
import com.lannemex.ssa.R;
import com.lannemex.ssa.model.AppModelLocator;
import com.lannemex.ssa.model.Country;
import com.lannemex.ssa.model.PreferredReminder;
import com.lannemex.ssa.model.State;
import com.lannemex.ssa.model.StateResponse;
import com.lannemex.ssa.model.TimeZone;
import com.lannemex.ssa.model.User;
import com.lannemex.ssa.service.HTTPClient;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Profile Activity
 */
public class ProfileActivity extends BaseAppCompatActivity {

    /**
     * True from the moment save() starts a request until either callback runs. It is written to
     * the Bundle so that a save interrupted by recreation is sent again.
     */
    private boolean isProfileSavingInProgress = false;

    /**
     * Bound in onCreate; each is saved and restored under its own p_ key, and the country and
     * reminder buttons hold display titles rather than the codes sent to the server.
     */
    private EditText etFirstName;
    private EditText etLastName;
    private EditText etEmail;
    private EditText etCellPhone;
    private EditText etAddress1;
    private EditText etAddress2;
    private EditText etCity;
    private EditText etZipCode;
    private Button buttonState;
    private Button buttonCountry;
    private Button buttonTimeZone;
    private Button buttonPreferredReminder;

    /**
     * Filled by a successful state fetch for the chosen country. state() shows it without asking
     * the server again until another country is picked, which clears it.
     */
    private List<State> stateList;
    /**
     * Held so the matching request can be cancelled later; profileLoad and profileSave are
     * replaced on each load() and save(), stateLoad on each state fetch.
     */
    private Call<User> profileLoad;
    private Call<StateResponse> stateLoad;
    private Call<User> profileSave;

    /**
     * Binds the views, then either fetches the profile or refills every field from the Bundle keys
     * written by onSaveInstanceState; the key strings must match in both places.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        Toolbar toolbar = findViewById(R.id.toolbar_profile);
        setSupportActionBar(toolbar);
        // requireNonNull fails at once if the theme supplies no action bar; the second
        // getSupportActionBar call relies on that same check having passed.
        Objects.requireNonNull(getSupportActionBar()).setTitle("Profile");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        etFirstName = findViewById(R.id.etProfileFirstName);
        etLastName = findViewById(R.id.etProfileLastName);
        etEmail = findViewById(R.id.etProfileEmail);
        etCellPhone = findViewById(R.id.etProfileCellPhone);
        etAddress1 = findViewById(R.id.etProfileAddress1);
        etAddress2 = findViewById(R.id.etProfileAddress2);
        etCity = findViewById(R.id.etProfileCity);
        etZipCode = findViewById(R.id.etProfileZipCode);
        buttonState = findViewById(R.id.buttonProfileState);
        buttonCountry = findViewById(R.id.buttonProfileCountry);
        buttonTimeZone = findViewById(R.id.buttonProfileTimeZone);
        buttonPreferredReminder = findViewById(R.id.buttonProfilePreferredReminder);

        // A null Bundle means a fresh start, so the server copy is loaded; a recreated screen
        // instead keeps whatever the user had typed.
        if (savedInstanceState == null) {
            load();
        } else {
            etFirstName.setText(savedInstanceState.getString("p_firstname", ""));
            etLastName.setText(savedInstanceState.getString("p_lastname", ""));
            etAddress1.setText(savedInstanceState.getString("p_address1", ""));
            etAddress2.setText(savedInstanceState.getString("p_address2", ""));
            etEmail.setText(savedInstanceState.getString("p_email", ""));
            etCellPhone.setText(savedInstanceState.getString("p_cell", ""));
            etZipCode.setText(savedInstanceState.getString("p_zipcode", ""));
            etCity.setText(savedInstanceState.getString("p_city", ""));
            buttonState.setText(savedInstanceState.getString("p_state", ""));
            buttonCountry.setText(savedInstanceState.getString("p_country", ""));
            buttonTimeZone.setText(savedInstanceState.getString("p_timezone", ""));
            buttonPreferredReminder.setText(savedInstanceState.getString("p_reminder", ""));
        }
    }

    /**
     * Stores both request flags and the current text of every field under the p_ keys that
     * onCreate and onRestoreInstanceState read back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A pending request is cancelled here when the screen is being recreated. The stored flag
        // lets onRestoreInstanceState start it again after recreation.
        outState.putBoolean("profile_loading", isConInProgress);
        if (isConInProgress && isChangingConfigurations()) {
            profileLoad.cancel();
        }
        // Same pattern for a save in progress; the restored screen calls save() again, which
        // re-validates the fields before sending.
        outState.putBoolean("profile_saving", isProfileSavingInProgress);
        if (isProfileSavingInProgress && isChangingConfigurations()) {
            profileSave.cancel();
        }

        outState.putString("p_firstname", etFirstName.getText().toString());
        outState.putString("p_lastname", etLastName.getText().toString());
        outState.putString("p_address1", etAddress1.getText().toString());
        outState.putString("p_address2", etAddress2.getText().toString());
        outState.putString("p_email", etEmail.getText().toString());
        outState.putString("p_cell", etCellPhone.getText().toString());
        outState.putString("p_zipcode", etZipCode.getText().toString());
        outState.putString("p_city", etCity.getText().toString());
        outState.putString("p_state", buttonState.getText().toString());
        outState.putString("p_country", buttonCountry.getText().toString());
        outState.putString("p_timezone", buttonTimeZone.getText().toString());
        outState.putString("p_reminder", buttonPreferredReminder.getText().toString());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A state list still on its way would otherwise open its dialog over a closed screen.
        if (stateLoad != null) stateLoad.cancel();
    }

    /**
     * Runs after onCreate on recreation; restarts any load or save recorded as in progress, then
     * sets the field texts again from the same keys.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.getBoolean("profile_loading")) {
            load();
        }
        if (savedInstanceState.getBoolean("profile_saving")) {
            save();
        }

        // A restarted load overwrites these restored values once its response arrives, since the
        // callback runs later on the main thread.
        etFirstName.setText(savedInstanceState.getString("p_firstname", ""));
        etLastName.setText(savedInstanceState.getString("p_lastname", ""));
        etAddress1.setText(savedInstanceState.getString("p_address1", ""));
        etAddress2.setText(savedInstanceState.getString("p_address2", ""));
        etEmail.setText(savedInstanceState.getString("p_email", ""));
        etCellPhone.setText(savedInstanceState.getString("p_cell", ""));
        etZipCode.setText(savedInstanceState.getString("p_zipcode", ""));
        etCity.setText(savedInstanceState.getString("p_city", ""));
        buttonState.setText(savedInstanceState.getString("p_state", ""));
        buttonCountry.setText(savedInstanceState.getString("p_country", ""));
        buttonTimeZone.setText(savedInstanceState.getString("p_timezone", ""));
        buttonPreferredReminder.setText(savedInstanceState.getString("p_reminder", ""));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_profile, menu);
        return true;
    }

    /**
     * Home closes the screen and consumes the event; save and refresh start their request and then
     * still pass the item on to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        } else if (itemId == R.id.action_profile_save) {
            save();
        } else if (itemId == R.id.action_profile_refresh) {
            load();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * States depend on the country, so the country button's title is first turned back into its
     * ISO code; a title that matches no country gives an empty code, which state() rejects unless
     * a cached list exists.
     */
    public void onClickProfileStateButton(View v) {
        state(getCountryCode(buttonCountry.getText().toString()));
    }

    /**
     * The dialog lists loggedUser.countryList, and the tapped index reads the same list, because
     * the adapter is built from it.
     */
    public void onClickProfileCountryButton(View v) {
        CountryAdapter countryAdapter = new CountryAdapter(ProfileActivity.this,
                R.layout.module_selection_item, AppModelLocator.getInstance().loggedUser.countryList);
        new AlertDialog.Builder(ProfileActivity.this).setTitle("Select Country").setCancelable(true)
                .setAdapter(countryAdapter, (dialog, which) -> {
                    // A new country makes the chosen state and the cached state list stale, so
                    // both are cleared and the next state tap fetches fresh states.
                    buttonState.setText("");
                    stateList = null;
                    Country c = AppModelLocator.getInstance().loggedUser.countryList.get(which);
                    buttonCountry.setText(c.name);
                    // For a country in the skip list, the user is warned and a Cell Phone Text
                    // reminder is switched to app notifications; other reminder choices are kept.
                    if (!countryHasTXTService(c)) {
                        showAlertCancelable("At this time text messaging to your country " +
                                "is not available in SSA, please select an alternate " +
                                "delivery method for your messages. If you allowed " +
                                "notifications from SSA app, please select " +
                                "'Notification to Mobile App' for your preferred reminder.");
                        // Compares the displayed title text, so the swap happens only when the
                        // button shows exactly this title.
                        if (buttonPreferredReminder.getText().toString().equals("Cell Phone Text")) {
                            buttonPreferredReminder.setText("Notification to Mobile App");
                        }
                    }
                }).setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss()).create().show();
    }

    /**
     * The dialog index maps straight into timezoneList; the button shows timezone_value, which
     * save() sends unchanged.
     */
    public void onClickProfileTimeZoneButton(View v) {
        TimeZoneAdapter timeZoneAdapter = new TimeZoneAdapter(ProfileActivity.this,
                R.layout.module_selection_item, AppModelLocator.getInstance().loggedUser.timezoneList);
        new AlertDialog.Builder(ProfileActivity.this).setTitle("Select Time Zone").setCancelable(true)
                .setAdapter(timeZoneAdapter, (dialog, which) -> {
                    TimeZone t = AppModelLocator.getInstance().loggedUser.timezoneList.get(which);
                    buttonTimeZone.setText(t.timezone_value);
                }).setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss()).create().show();
    }

    /**
     * Rejects Cell Phone Text while the currently shown country has no text service, and leaves
     * the old reminder in place; any other choice is accepted.
     */
    public void onClickProfilePreferredReminderButton(View v) {
        PreferredReminderAdapter preferredReminderAdapter = new PreferredReminderAdapter(ProfileActivity.this,
                R.layout.module_selection_item, AppModelLocator.getInstance().loggedUser.preferredReminderList);
        new AlertDialog.Builder(ProfileActivity.this).setTitle("Select Preferred Reminder").setCancelable(true)
                .setAdapter(preferredReminderAdapter, (dialog, which) -> {
                    PreferredReminder pr = AppModelLocator.getInstance().loggedUser.preferredReminderList.get(which);
                    // countryHasTXTService reads only iso, so a throwaway Country carrying the
                    // current code is enough; the name and calling code are placeholders.
                    String countryISO = getCountryCode(buttonCountry.getText().toString());
                    Country country = new Country();
                    country.iso = countryISO;
                    country.name = "";
                    country.calling_code = 0;
                    // Both tests must hold to refuse the choice: text reminders are fine where
                    // service exists, and non-text reminders are fine for every country.
                    if (!countryHasTXTService(country) && pr.reminder_title.equals("Cell Phone Text")) {
                        showAlertCancelable("At this time text messaging to your country " +
                                "is not available in SSA, please select an alternate " +
                                "delivery method for your messages. If you allowed " +
                                "notifications from SSA app, please select " +
                                "'Notification to Mobile App' for your preferred reminder.");
                    } else {
                        buttonPreferredReminder.setText(pr.reminder_title);
                    }
                }).setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss()).create().show();
    }

    /**
     * Click handler for the on-screen update button; it follows the same path as the menu's save
     * item.
     */
    public void onClickUpdateProfileButton(View v) {
        save();
    }

    /**
     * Validates the fields in a fixed order and stops at the first failure with a toast: first
     * name, last name, email format, cell, address 1, city, zip, country, then time zone. Address
     * 2, state and reminder are not checked. When all pass, it posts the form; if the server
     * answers success == 1, the returned User becomes loggedUser and the form is refilled from it.
     */
    public void save() {
        Context context = getApplicationContext();
        if (etFirstName.getText().toString().length() < 1) {
            AppHelper.showToast("First Name required!", context);
        } else if (etLastName.getText().toString().length() < 1) {
            AppHelper.showToast("Last Name required!", context);
        } else if (!AppHelper.isValidEmail(etEmail.getText().toString())) {
            AppHelper.showToast("Invalid Email address!", context);
        } else if (etCellPhone.getText().toString().length() < 1) {
            AppHelper.showToast("Cell Number required!", context);
        } else if (etAddress1.getText().toString().length() < 1) {
            AppHelper.showToast("Address 1 required!", context);
        } else if (etCity.getText().toString().length() < 1) {
            AppHelper.showToast("City required!", context);
        } else if (etZipCode.getText().toString().length() < 1) {
            AppHelper.showToast("Zip Code required!", context);
        } else if (buttonCountry.getText().toString().length() < 1) {
            AppHelper.showToast("Country required!", context);
        } else if (buttonTimeZone.getText().toString().length() < 1) {
            AppHelper.showToast("Time Zone required!", context);
        } else {
            //Save data with server
            HashMap<String, String> params = new HashMap<>();
            params.put("first_name", etFirstName.getText().toString());
            params.put("last_name", etLastName.getText().toString());
            params.put("email", etEmail.getText().toString());
            params.put("phone_number", etCellPhone.getText().toString());
            params.put("address1", etAddress1.getText().toString());
            params.put("address2", etAddress2.getText().toString());
            params.put("city", etCity.getText().toString());
            params.put("zip_code", etZipCode.getText().toString());
            params.put("state", buttonState.getText().toString());
            // The server gets the ISO code of the country whose title is on the button; a title
            // found in no entry sends an empty string.
            params.put("country", getCountryCode(buttonCountry.getText().toString()));
            params.put("timezone", buttonTimeZone.getText().toString());
            // The reminder is sent as its numeric reminder_value in text form, for example a title
            // whose entry has value 2 sends "2"; a title matching no entry sends "0".
            params.put("preferred_reminder", String.valueOf(getReminderValue(buttonPreferredReminder.getText().toString())));

            // Cleared by both callbacks; while it is true, a configuration change cancels
            // profileSave and the restored screen calls save() again.
            isProfileSavingInProgress = true;
            showProgressBar();
            profileSave = HTTPClient.getClient(context).saveProfile(params);
            profileSave.enqueue(new Callback<User>() {
                @Override
                public void onResponse(@NonNull Call<User> call, @NonNull Response<User> response) {
                    // The flag and progress bar are reset before the outcome is checked, so every
                    // response path ends the busy state.
                    isProfileSavingInProgress = false;
                    hideProgressBar();
                    if (response.isSuccessful()) {
                        User result = response.body();
                        assert result != null;
                        // success is a status code inside the body: 1 means saved,
                        // Domain.NOT_LOGGED_IN_CODE ends the session through logOut(), and any
                        // other value shows the server's message.
                        if (result.success == 1) { //Success
                            // Stored first because getCountryTitle and getReminderTitle below read
                            // their lists from loggedUser, so they use the lists that came with
                            // this response.
                            AppModelLocator.getInstance().loggedUser = result;
                            etFirstName.setText(result.first_name);
                            etLastName.setText(result.last_name);
                            etAddress1.setText(result.address1);
                            etAddress2.setText(result.address2);
                            etEmail.setText(result.email);
                            etCellPhone.setText(result.phone_number);
                            etZipCode.setText(result.zip_code);
                            etCity.setText(result.city);
                            buttonState.setText(result.state);
                            buttonCountry.setText(getCountryTitle(result.country));
                            buttonTimeZone.setText(result.timezone);
                            buttonPreferredReminder.setText(getReminderTitle(result.preferred_reminder));
                        } else if (result.success == Domain.NOT_LOGGED_IN_CODE) {
                            logOut();
                        } else {
                            AppHelper.showToast(result.message, context);
                        }
                    } else {
                        AppHelper.showToast("Something went wrong, please try again.", context);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<User> call, @NonNull Throwable t) {
                    isProfileSavingInProgress = false;
                    hideProgressBar();
                    // The only cancel of profileSave in this class comes from onSaveInstanceState
                    // during a configuration change, so a cancelled call shows no error.
                    if (!call.isCanceled()) AppHelper.showToast("Something went wrong, please try again.", context);
                }
            });
        }
    }

    /**
     * Fetches the profile and, when success == 1, stores it as loggedUser and fills every field.
     * It runs on a fresh start, from the refresh menu item, and to restart a load cut off by
     * recreation.
     */
    private void load() {
        Context context = getApplicationContext();
        // Must be set before enqueue, since onSaveInstanceState cancels profileLoad on recreation
        // when this flag is true.
        isConInProgress = true;
        showProgressBar();
        profileLoad = HTTPClient.getClient(context).profile();
        profileLoad.enqueue(new Callback<User>() {
            @Override
            public void onResponse(@NonNull Call<User> call, @NonNull Response<User> response) {
                isConInProgress = false;
                hideProgressBar();
                if (response.isSuccessful()) {
                    User result = response.body();
                    assert result != null;
                    if (result.success == 1) { //Success
                        AppModelLocator.getInstance().loggedUser = result;
                        etFirstName.setText(result.first_name);
                        etLastName.setText(result.last_name);
                        etAddress1.setText(result.address1);
                        etAddress2.setText(result.address2);
                        etEmail.setText(result.email);
                        etCellPhone.setText(result.phone_number);
                        etZipCode.setText(result.zip_code);
                        etCity.setText(result.city);
                        buttonState.setText(result.state);
                        // The same code-to-title conversion as in save(); an ISO code or reminder
                        // value with no match leaves that button blank.
                        buttonCountry.setText(getCountryTitle(result.country));
                        buttonTimeZone.setText(result.timezone);
                        buttonPreferredReminder.setText(getReminderTitle(result.preferred_reminder));
                    } else if (result.success == Domain.NOT_LOGGED_IN_CODE) {
                        logOut();
                    } else {
                        AppHelper.showToast(result.message, context);
                    }
                } else {
                    AppHelper.showToast("Something went wrong, please try again.", context);
                }
            }

            // A failed load only ends the busy state and shows no toast.
            @Override
            public void onFailure(@NonNull Call<User> call, @NonNull Throwable t) {
                isConInProgress = false;
                hideProgressBar();
            }
        });
    }

    /**
     * Shows the state picker for the given country. A non-empty cached stateList is shown at once;
     * otherwise the states are fetched and, when success == 1, cached and shown. An empty cached
     * list counts as missing, so it is fetched again.
     */
    private void state(String countryCode) {
        if (this.stateList != null && this.stateList.size() > 0) {
            StateAdapter stateAdapter = new StateAdapter(ProfileActivity.this,
                    R.layout.module_selection_item, this.stateList);
            new AlertDialog.Builder(ProfileActivity.this).setTitle("Select State").setCancelable(true)
                    .setAdapter(stateAdapter, (dialog, which) -> {
                        // default_name is what the button shows, and save() later sends that same
                        // text as the state parameter.
                        State s = this.stateList.get(which);
                        buttonState.setText(s.default_name);
                    }).setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss()).create().show();
        } else {
            // Nothing is fetched without a country code, for example when the country button's
            // text matches no entry in countryList.
            if (countryCode == null || countryCode.isEmpty()) {
                return;
            }

            // No busy flag is set for this request, so a configuration change neither cancels nor
            // restarts it; only onDestroy cancels it.
            showProgressBar();
            stateLoad = HTTPClient.getClient(getApplicationContext()).state(countryCode);
            // AlertDialog needs an Activity context, so the activity itself is captured here; the
            // application context used for the HTTP client cannot host the dialog.
            ProfileActivity context = this;
            stateLoad.enqueue(new Callback<StateResponse>() {
                @Override
                public void onResponse(@NonNull Call<StateResponse> call, @NonNull Response<StateResponse> response) {
                    hideProgressBar();
                    if (response.isSuccessful()) {
                        StateResponse result = response.body();
                        assert result != null;
                        if (result.success == 1) {
                            // Cached so that later state taps for the same country skip the
                            // request until a country change clears it.
                            stateList = result.stateList;

                            StateAdapter stateAdapter = new StateAdapter(context,
                                    R.layout.module_selection_item, stateList);
                            new AlertDialog.Builder(context).setTitle("Select State").setCancelable(true)
                                    .setAdapter(stateAdapter, (dialog, which) -> {
                                        State s = stateList.get(which);
                                        buttonState.setText(s.default_name);
                                    }).setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss()).create().show();
                        } else if (result.success == Domain.NOT_LOGGED_IN_CODE) {
                            logOut();
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Call<StateResponse> call, @NonNull Throwable t) {
                    hideProgressBar();
                }
            });
        }
    }

    /**
     * Searches loggedUser's reminders in order for the given reminder_value and returns the first
     * match's title. It returns an empty string when nothing matches or the list is empty; for
     * example, 2 yields the title of the first entry whose value is 2.
     */
    private String getReminderTitle(int reminderID) {
        String title = "";
        List<PreferredReminder> preferredReminderList = AppModelLocator.getInstance().loggedUser.preferredReminderList;
        if (preferredReminderList.size() > 0) {
            for (PreferredReminder reminder : preferredReminderList) {
                if (reminder.reminder_value == reminderID) {
                    title = reminder.reminder_title;
                    break;
                }
            }
        }
        return title;
    }

    /**
     * The reverse of getReminderTitle: an exact, case-sensitive title match returns its
     * reminder_value, and 0 is returned when no entry matches.
     */
    private int getReminderValue(String reminderTitle) {
        int reminderValue = 0;
        List<PreferredReminder> preferredReminderList = AppModelLocator.getInstance().loggedUser.preferredReminderList;
        if (preferredReminderList.size() > 0) {
            for (PreferredReminder reminder : preferredReminderList) {
                if (reminder.reminder_title.equals(reminderTitle)) {
                    reminderValue = reminder.reminder_value;
                    break;
                }
            }
        }
        return reminderValue;
    }

    /**
     * Maps an ISO code to the country's display name by exact match; an unmatched code gives an
     * empty string, which blanks the button.
     */
    private String getCountryTitle(String countryCode) {
        String title = "";
        List<Country> countryList = AppModelLocator.getInstance().loggedUser.countryList;
        if (countryList.size() > 0) {
            for (Country country : countryList) {
                if (country.iso.equals(countryCode)) {
                    title = country.name;
                    break;
                }
            }
        }
        return title;
    }

    /**
     * Maps a display name back to its ISO code; the first entry with that exact name wins, and no
     * match gives an empty string.
     */
    private String getCountryCode(String countryTitle) {
        String code = "";
        List<Country> countryList = AppModelLocator.getInstance().loggedUser.countryList;
        if (countryList.size() > 0) {
            for (Country country : countryList) {
                if (country.name.equals(countryTitle)) {
                    code = country.iso;
                    break;
                }
            }
        }
        return code;
    }

    /**
     * Returns false only when the country's iso equals one of the ISO codes in loggedUser's skip
     * list. The scan stops at the first hit, and an empty skip list makes every country count as
     * having text service.
     */
    private boolean countryHasTXTService(Country country) {
        int length = AppModelLocator.getInstance().loggedUser.countryListTrumpiaSkip.size();
        boolean hasService = true;
        for (int i = 0; i < length; i++) {
            String s = AppModelLocator.getInstance().loggedUser.countryListTrumpiaSkip.get(i);
            if (country.iso.equals(s)) {
                hasService = false;
                break;
            }
        }
        return hasService;
    }
}
