/*
 * Wraps one SharedPreferences file, named by EndPoints.getPrefName(), with typed getters and
 * setters for notification switches, list order and filter, permission-asked flags, the
 * registration token and a "|"-joined notification history. A single editor made in the
 * constructor is shared by every store method, and each of them commits synchronously. Boolean
 * getters return false and int getters return 0 when the key is absent, so a fresh install starts
 * with notifications, sound and vibration off.
 */
package com.dornenor.guardas.helpers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.dornenor.guardas.app.EndPoints;

public class MyPreferenceManager {
    private String TAG = MyPreferenceManager.class.getSimpleName();

    // Shared Preferences
    SharedPreferences pref;

    /**
     * Shared by every method, so any commit also writes whatever puts are still pending on this
     * editor.
     */
    SharedPreferences.Editor editor;
    Context _context;

    // Shared pref mode
    int PRIVATE_MODE = 0;

    // Shared preferences file name
    private static final String PREF_NAME = EndPoints.getPrefName();

    // All Shared Preferences Keys
    private static final String KEY_NOTIFICATION = "notifCount";
    /**
     * Holds the history string that addNotification builds.
     */
    private static final String KEY_NOTIFICATIONS = "notifications";
    private static final String KEY_NOTIFICATION_ACTIVE = "activeNotification";
    private static final String KEY_NOTIFICATION_SOUND = "activeNotificationSound";
    private static final String KEY_NOTIFICATION_VIBRATION = "activeNotificationVibrate";
    /**
     * The key is stored as the literal string "oder"; changing it would make saved values
     * unreachable.
     */
    private static final String KEY_ORDER = "oder";
    private static final String KEY_FILTER = "filter";
    private static final String KEY_STORED = "stored";
    private static final String KEY_PERMISSION_ASKED = "asked";
    private static final String KEY_PERMISSION_FILES_ASKED = "filesAsked";
    private static final String KEY_REG_ID = "regId";

    // User name
    private static final String KEY_USER_NICK = "user_name";

    // User password
    @SuppressWarnings("unused")
    private static final String KEY_USER_PASS = "user_pass";

    // Email address
    private static final String KEY_USER_EMAIL = "user_email";

    // User id
    private static final String KEY_USER_ID = "user_id";

    // User token
    private static final String KEY_USER_TOKEN = "user_token";

    /**
     * The editor is created here without a commit; each store method commits its own changes.
     */
    @SuppressLint("CommitPrefEdits")
    public MyPreferenceManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    public void storeRegId(String regId) {
        editor.putString(KEY_REG_ID, regId);
        editor.commit();

        Log.e(TAG, "Registration token stored is stored in shared preferences. " + regId);
    }

    /**
     * Returns null when no token was ever stored, which keeps that case apart from a stored empty
     * string.
     */
    public String getRegId() {
        if (pref.contains(KEY_REG_ID))
            return pref.getString(KEY_REG_ID, "");
        else
            return null;
    }

    public void storeNotifActive(Boolean active) {
        editor.putBoolean(KEY_NOTIFICATION_ACTIVE, active);
        editor.commit();

        Log.e(TAG, "Notification activation is stored in shared preferences. " + active);
    }

    public void storeStored(Boolean stored) {
        editor.putBoolean(KEY_STORED, stored);
        editor.commit();

        Log.e(TAG, "Notification activation is stored in shared preferences. " + stored);
    }

    /**
     * Returns false when the key is absent, the same as a stored false.
     */
    public Boolean getStored(){
        if(pref.contains(KEY_STORED))
            return pref.getBoolean(KEY_STORED, false);
        else
            return false;
    }

    public void storeAsked(Boolean asked) {
        editor.putBoolean(KEY_PERMISSION_ASKED, asked);
        editor.commit();

        Log.e(TAG, "Notification activation is stored in shared preferences. " + asked);
    }


    public Boolean getAsked(){
        if(pref.contains(KEY_PERMISSION_ASKED))
            return pref.getBoolean(KEY_PERMISSION_ASKED, false);
        else
            return false;
    }

    public void storeFilesAsked(Boolean asked) {
        editor.putBoolean(KEY_PERMISSION_FILES_ASKED, asked);
        editor.commit();

        Log.e(TAG, "Notification activation is stored in shared preferences. " + asked);
    }


    public Boolean getFilesAsked(){
        if(pref.contains(KEY_PERMISSION_FILES_ASKED))
            return pref.getBoolean(KEY_PERMISSION_FILES_ASKED, false);
        else
            return false;
    }

    public Boolean getNotifActive() {
        if (pref.contains(KEY_NOTIFICATION_ACTIVE))
            return pref.getBoolean(KEY_NOTIFICATION_ACTIVE, false);
        else
            return false;
    }

    public void storeNotifSound(Boolean active) {
        editor.putBoolean(KEY_NOTIFICATION_SOUND, active);
        editor.commit();

        Log.e(TAG, "Notification sound is stored in shared preferences. " + active);
    }

    public Boolean getNotifSound() {
        if (pref.contains(KEY_NOTIFICATION_SOUND))
            return pref.getBoolean(KEY_NOTIFICATION_SOUND, false);
        else
            return false;
    }

    public void storeNotifVibration(Boolean active) {
        editor.putBoolean(KEY_NOTIFICATION_VIBRATION, active);
        editor.commit();

        Log.e(TAG, "Notification vibration is stored in shared preferences. " + active);
    }

    public Boolean getNotifVibration() {
        if (pref.contains(KEY_NOTIFICATION_VIBRATION))
            return pref.getBoolean(KEY_NOTIFICATION_VIBRATION, false);
        else
            return false;
    }

    public void storeNotifCount(int count) {
        editor.putInt(KEY_NOTIFICATION, count);
        editor.commit();

        Log.e(TAG, "Notification count is stored in shared preferences. " + count);
    }

    /**
     * A stored 0 and a missing key both return 0.
     */
    public int getNotifCount() {
        if (pref.getInt(KEY_NOTIFICATION, 0) != 0)
            return pref.getInt(KEY_NOTIFICATION, 0);
        else
            return 0;
    }

    public void storeOrder(int count) {
        editor.putInt(KEY_ORDER, count);
        editor.commit();

        Log.e(TAG, "Order is stored in shared preferences. " + count);
    }

    /**
     * Like getNotifCount, an absent key and a stored 0 both return 0.
     */
    public int getOrder() {
        if (pref.getInt(KEY_ORDER, 0) != 0)
            return pref.getInt(KEY_ORDER, 0);
        else
            return 0;
    }

    public void storeFilter(int count) {
        editor.putInt(KEY_FILTER, count);
        editor.commit();

        Log.e(TAG, "Filter is stored in shared preferences. " + count);
    }

    public int getFilter() {
        if (pref.getInt(KEY_FILTER, 0) != 0)
            return pref.getInt(KEY_FILTER, 0);
        else
            return 0;
    }

    /**
     * On Android, putString with null removes the key, so these four entries disappear.
     * Notification settings, the registration token and the flags are left unchanged.
     */
    public void logout() {
        editor.putString(KEY_USER_ID, null);
        editor.putString(KEY_USER_NICK, null);
        editor.putString(KEY_USER_EMAIL, null);
        editor.putString(KEY_USER_TOKEN, null);
        editor.commit();

        Log.e(TAG, "User is removed from shared preferences. ");
    }

    /**
     * Appends with a "|" separator, and the first entry has none: an empty history plus "a" gives
     * "a", then adding "b" gives "a|b". A text that itself contains "|" cannot be told apart from
     * two entries.
     */
    public void addNotification(String notification) {

        // get old notifications
        String oldNotifications = getNotifications();

        if (oldNotifications != null) {
            oldNotifications += "|" + notification;
        } else {
            oldNotifications = notification;
        }

        editor.putString(KEY_NOTIFICATIONS, oldNotifications);
        editor.commit();
    }

    public String getNotifications() {
        return pref.getString(KEY_NOTIFICATIONS, null);
    }

    /**
     * Removes every key in this file, including the notification switches and the registration
     * token.
     */
    public void clear(){
        editor.clear();
        editor.commit();
    }
}
