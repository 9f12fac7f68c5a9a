/*
 * Profile of the logged-in user as sent by the server; because it extends SSAResponse, the same
 * object also carries success, message and action. Beside the contact and address strings, it
 * holds the preferred reminder value and option lists for reminders, time zones and countries.
 */
package com.lannemex.ssa.model;

import java.util.List;

public class User extends SSAResponse {
    public String first_name;
    public String last_name;
    public String email;
    public String address1;
    public String address2;
    public String zip_code;
    public String city;
    public String state;
    public String country;
    public String phone_number;
    public String phone_verified;
    public String timezone;
    public int preferred_reminder;
    public List<PreferredReminder> preferredReminderList;
    public List<String> countryListTrumpiaSkip;
    public List<TimeZone> timezoneList;
    public List<Country> countryList;
}
