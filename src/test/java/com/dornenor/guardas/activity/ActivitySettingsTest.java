/*
 * Drives the settings screen through Robolectric with the ServidorRule server running. The test
 * grants location and opens the main screen, then follows its settings menu item by building
 * ActivitySettings from the intent it started. It toggles two switches and checks that the
 * preference manager and a newly built settings screen agree. Finally it taps log out and checks
 * that the login screen starts, that both screens finish, and that the token and credentials are
 * blanked.
 */
package com.dornenor.guardas.activity;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.SwitchCompat;

import com.dornenor.guardas.R;
import com.dornenor.guardas.ServidorRule;
import com.dornenor.guardas.app.MyApplication;
import com.dornenor.guardas.helpers.MyPreferenceManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivitySettingsTest {
    @Rule
    public ServidorRule servidor = new ServidorRule();

    @Test
    public void losInterruptoresSeGuardanYCerrarSesionVuelveAlLogin() {
        // Location is granted before MainActivity starts, so the main screen does not stop to ask
        // for it with its permission dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.action_settings);
        // Building the activity from the intent the main screen started keeps whatever extras that
        // intent carries.
        ActivitySettings act = Robolectric.buildActivity(ActivitySettings.class, shadowOf(main).getNextStartedActivity()).setup().get();

        MyPreferenceManager pm = MyApplication.getInstance().getPrefManager();
        act.findViewById(R.id.switchNotifications).performClick();
        act.findViewById(R.id.switchNotificationVibrate).performClick();
        // Starting from the stored defaults, the two clicks are expected to leave notifications
        // and vibration on and sound off.
        assertEquals(true, pm.getNotifActive());
        assertEquals(true, pm.getNotifVibration());
        assertEquals(false, pm.getNotifSound());
        // This second instance is built without an intent, so its checked switch can only come
        // from what the first screen stored.
        ActivitySettings otra = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        assertTrue(((SwitchCompat) otra.findViewById(R.id.switchNotificationVibrate)).isChecked());

        act.findViewById(R.id.textViewLogOut).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        // Log out is expected to finish the main screen underneath as well, not just the settings
        // screen.
        assertTrue(act.isFinishing() && main.isFinishing());
        SharedPreferences prefs = act.getSharedPreferences(act.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // These keys are expected to hold empty strings rather than be removed; a removed key
        // would return the null default and fail the check.
        assertEquals("", prefs.getString("userToken", null));
        assertEquals("", prefs.getString("lUsuario", null));
        assertEquals("", prefs.getString("lPassword", null));
    }
}
