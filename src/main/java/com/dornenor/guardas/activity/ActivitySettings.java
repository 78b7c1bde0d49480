/*
 * Settings screen in which three switches show and change the notification options kept by the
 * pref manager of MyApplication, each toggle being written at once. Logging out blanks the stored
 * user, password and token in the shared preference file, starts LoginActivity and closes both
 * this screen and the activity held in MainActivity.actividad. That static field is read in
 * onCreate, so it has to be non-null by the time log out is tapped.
 */
package com.dornenor.guardas.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dornenor.guardas.R;
import com.dornenor.guardas.app.MyApplication;

public class ActivitySettings extends AppCompatActivity {
    private ActionBar mActionBar;
    private SwitchCompat switchNotifications;
    private SwitchCompat switchNotificationsVibrate;
    private SwitchCompat switchNotificationsSound;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    private TextView txtLogOut;
    private TextView txtPassword;
    private Activity activity;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        activity = MainActivity.actividad;
        mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mSharedPreferences = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();
        switchNotifications = (SwitchCompat) findViewById(R.id.switchNotifications);
        // Each switch gets its stored value before its listener is attached, so the initial
        // setChecked calls write nothing back.
        switchNotifications.setChecked(MyApplication.getInstance().getPrefManager().getNotifActive());
        switchNotifications.setOnCheckedChangeListener(new MyCheckedChange());
        switchNotificationsVibrate = (SwitchCompat) findViewById(R.id.switchNotificationVibrate);
        switchNotificationsVibrate.setChecked(MyApplication.getInstance().getPrefManager().getNotifVibration());
        switchNotificationsVibrate.setOnCheckedChangeListener(new MyCheckedChangeVibrate());
        switchNotificationsSound = (SwitchCompat) findViewById(R.id.switchNotificationSound);
        switchNotificationsSound.setChecked(MyApplication.getInstance().getPrefManager().getNotifSound());
        switchNotificationsSound.setOnCheckedChangeListener(new MyCheckedChangeSound());
        txtLogOut = (TextView) findViewById(R.id.textViewLogOut);
        txtLogOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keys are set to empty strings rather than removed.
                mEditor.putString("lPassword","");
                mEditor.putString("lUsuario","");
                mEditor.putString("userToken","");
                // commit saves the blanked values at once, before the login screen starts and can
                // read them.
                mEditor.commit();
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(intent);
                // Finishing the main activity as well as this one means going back from the login
                // screen does not return to them.
                activity.finish();
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case android.R.id.home:
                // The toolbar's up arrow acts like the back button.
                onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Writes the new state of the notifications switch on every toggle; the vibrate and sound
     * listeners below do the same for their own options.
     */
    private class MyCheckedChange implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            MyApplication.getInstance().getPrefManager().storeNotifActive(isChecked);
        }

    }

    private class MyCheckedChangeVibrate implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            MyApplication.getInstance().getPrefManager().storeNotifVibration(isChecked);
        }

    }

    private class MyCheckedChangeSound implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            MyApplication.getInstance().getPrefManager().storeNotifSound(isChecked);
        }

    }
}
