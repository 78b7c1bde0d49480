/*
 * Lists the reports kept in the local SQLite database as cards. Each stored Report becomes a
 * ReportLite with the signed-in user's name, a title built from the hydrant id and the report's
 * date, in the order getAllReports returns them.
 */
package com.dornenor.guardas.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.dornenor.guardas.R;
import com.dornenor.guardas.adapters.ReportsAdapter;
import com.dornenor.guardas.helpers.SQLiteHelper;
import com.dornenor.guardas.model.Report;
import com.dornenor.guardas.model.ReportLite;

import java.util.ArrayList;

/**
 * Lists the maintenance reports stored on this phone, one card per report.
 */
public class MantainmentListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mantainment_list);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(R.string.mant_informes);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Stored reports are sent with the signed-in guard's token, so they are shown as theirs.
        String guard = getSharedPreferences(getString(R.string.preference_file_key), MODE_PRIVATE).getString("lUsuario", "");
        // E.g. a report on hydrant 14 is shown as "Hidrante 14"; when no user is saved, the guard
        // name is the empty string.
        ArrayList<ReportLite> reports = new ArrayList<>();
        for (Report report : new SQLiteHelper(this).getAllReports()) {
            reports.add(new ReportLite(guard, "Hidrante " + report.getHydId(), report.getDate()));
        }
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerViewReports);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new ReportsAdapter(reports, this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen; the call still falls through to the base class, and its
        // return value is passed on.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
