/*
 * Server response extending SSAResponse with the delivery types, the reminders, and several
 * integer settings for the preferred reminder and for notifications.
 */
package com.lannemex.ssa.model;

import java.util.List;

public class ReminderResponse extends SSAResponse {
    public List<Delivery> deliveries;
    public List<Reminder> reminders;
    public int preferred_reminder;
    public int notif_new_post;
    public int notif_coach_call;
    public int trumpia_err_msg;
}
