/*
 * Shows the about screen: the toolbar becomes the action bar with a back arrow and a fixed title,
 * and the version line is filled from the build's version name, e.g. "Versión 1.2" for version
 * name 1.2.
 */
package com.dornenor.guardas.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.dornenor.guardas.BuildConfig;
import com.dornenor.guardas.R;

/**
 * About screen: the app's name and version.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Acerca de");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView txtVersion = (TextView) findViewById(R.id.textViewVersion);
        txtVersion.setText("Versión " + BuildConfig.VERSION_NAME);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home and is handled like the back key, so
        // it leaves this screen; other items go to the base class.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
