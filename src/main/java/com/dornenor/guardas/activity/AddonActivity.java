/*
 * Shows and edits the add-on setup of one hydrant: three valve switches, a main-valve choice, and
 * how many counter and transductor ports are in use, all read from and written back to a SOAP
 * service. onCreate binds the views, reads the hydrant id from the launching intent and starts
 * DownloadAddons, whose background step calls downloadAddons and whose UI-thread step hands the
 * result to setControls. The count spinners' listeners rebuild the counters and transductors
 * lists, which the grid adapters are also given and which the save button joins into strings.
 * Saving runs SetAddons, which calls setAddons off the UI thread and turns its result code into a
 * toast.
 */
package com.dornenor.guardas.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.dornenor.guardas.R;
import com.dornenor.guardas.adapters.ControlElementAdapter;
import com.dornenor.guardas.app.EndPoints;
import com.dornenor.guardas.model.Addon;
import com.dornenor.guardas.model.ControlElement;
import com.dornenor.guardas.model.CounterControl;
import com.dornenor.guardas.model.TransductorControl;
import com.dornenor.guardas.model.ValveControl;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class AddonActivity extends AppCompatActivity {
    /**
     * Column count of the grid layouts used for the counter and transductor RecyclerViews.
     */
    static int NUMBER_OF_COLUMMS = 2;

    SwitchCompat sw_butterfly;
    SwitchCompat sw_needle;
    SwitchCompat sw_evaquactive;

    RecyclerView rv_counter;
    RecyclerView rv_transductor;

    AppCompatSpinner sp_valve;
    AppCompatSpinner sp_counter;
    AppCompatSpinner sp_transductor;

    AppCompatButton btn_back;
    AppCompatButton btn_save;

    /**
     * Holds the downloaded configuration. It stays null until a download succeeds, and setControls
     * and the spinner listeners read it.
     */
    Addon addon;

    /**
     * Port names currently chosen, rebuilt by the count spinner listeners. The same list objects
     * are given to the grid adapters and read again when saving.
     */
    List<String> counters;
    List<String> transductors;
    List<String> valves;

    /**
     * Sent as hydrant_id in both SOAP requests. It stays 0 when the activity is started without
     * extras.
     */
    int hydrant_id = 0;

    ControlElementAdapter valve_adapter;
    ControlElementAdapter transductor_adapter;
    ControlElementAdapter counter_adapter;

    SharedPreferences.Editor mEditor;
    SharedPreferences mSharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addon);

        setToolbar();
        // This preferences file supplies the "userToken" value that both SOAP calls send.
        mSharedPreferences = getSharedPreferences(getString(R.string.preference_file_key),
                Context.MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();

        sw_needle = (SwitchCompat) findViewById(R.id.sw_needle);
        sw_butterfly = (SwitchCompat) findViewById(R.id.sw_butterfly);
        sw_evaquactive = (SwitchCompat) findViewById(R.id.sw_evaquactive);
        rv_counter = (RecyclerView) findViewById(R.id.rv_counter);
        rv_transductor = (RecyclerView) findViewById(R.id.rv_transductor);

        sp_valve = (AppCompatSpinner) findViewById(R.id.sp_valve);
        sp_counter = (AppCompatSpinner) findViewById(R.id.sp_counter);
        sp_transductor = (AppCompatSpinner) findViewById(R.id.sp_transductor);

        btn_back = (AppCompatButton) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btn_save = (AppCompatButton) findViewById(R.id.btn_save);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Until a download has filled the valve spinner there is nothing to save.
                if (sp_valve.getSelectedItem() == null)
                    return;

                String str_counters = "";
                String str_transductors = "";

                // Selected ports are sent as '#'-separated lists
                if (counters.size() > 0) {
                    // With counters ["A","B"] the result is "#A#B#". An empty list sends ""
                    // instead of "#".
                    StringBuilder str_counters_bui = new StringBuilder();
                    str_counters_bui.append('#');
                    for (int i = 0; i < counters.size(); i++)
                        str_counters_bui.append(counters.get(i) + "#");
                    str_counters = str_counters_bui.toString();
                }

                if (transductors.size() > 0) {
                    StringBuilder str_transductors_bui = new StringBuilder();
                    str_transductors_bui.append('#');
                    for (int i = 0; i < transductors.size(); i++)
                        str_transductors_bui.append(transductors.get(i) + "#");
                    str_transductors = str_transductors_bui.toString();
                }

                // Argument order must match the args[0]..args[5] mapping in
                // SetAddons.doInBackground. The main valve is sent as the selected port name, not
                // its position.
                new SetAddons().execute(
                        String.valueOf(sw_butterfly.isChecked()),
                        String.valueOf(sw_needle.isChecked()),
                        sp_valve.getSelectedItem().toString(),
                        str_counters,
                        str_transductors,
                        String.valueOf(sw_evaquactive.isChecked()));
            }
        });

        valves = new ArrayList<String>();
        counters = new ArrayList<String>();
        transductors = new ArrayList<String>();

        Bundle b = getIntent().getExtras();
        // getInt returns 0 when the "HydId" key is absent.
        if (b != null)
            hydrant_id = b.getInt("HydId");

        // Started only after the lists above exist, because the listeners set in setControls clear
        // and fill them.
        new DownloadAddons().execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow that produces this id is enabled in setToolbar.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private class DownloadAddons extends AsyncTask<Void, Void, Addon> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Addon doInBackground(Void... args) {
            // Runs on a worker thread, since downloadAddons makes a blocking network call.
            return downloadAddons();
        }

        @Override
        protected void onPostExecute(Addon _addon) {
            super.onPostExecute(_addon);
            // onPostExecute runs on the UI thread, so the views can be set up here. A failed
            // download (null) leaves the screen as it is and says so.
            if (_addon == null) {
                Toast.makeText(getApplicationContext(),
                        "Ha habido un error al consultar los datos, vuelva a intentarlo",
                        Toast.LENGTH_LONG).show();
                return;
            }
            addon = _addon;
            setControls();
        }
    }

    /**
     * Expects addon to be non-null, with control elements in the order valve, counter, transductor
     * (indices 0, 1, 2) as downloadAddons builds them.
     */
    private void setControls() {

        // The valve spinner lists the port names themselves, and the first port marked used is
        // preselected. Position 0 is chosen when none is marked.
        ArrayAdapter<String> valve_adapter = new ArrayAdapter(this,
                android.R.layout.simple_spinner_dropdown_item,
                addon.getControlElements()[0].getPort());

        sp_valve.setAdapter(valve_adapter);
        sp_valve.setSelection(getPositionInArray(addon.getControlElements()[0].getUsed()));

        // This spinner lists counts, not ports, so an item's position equals the number of
        // counters. Three ports give the items "0","1","2","3".
        ArrayAdapter<String> counter_adapter = new ArrayAdapter(this,
                android.R.layout.simple_spinner_dropdown_item,
                populateArray(addon.getControlElements()[1].getPort()));

        sp_counter.setAdapter(counter_adapter);
        sp_counter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                counters.clear();
                // The qualified name reaches the RecyclerView adapter field, not the local
                // ArrayAdapter of the same name in this method.
                AddonActivity.this.counter_adapter.notifyDataSetChanged();

                // Position 0 leaves the list empty. Any other position is the number of entries:
                // the ports the server marked as used first, then port 0 for the rest.
                if (i != 0) {
                    List<Integer> sel_counters = getUsed(addon.getControlElements()[1].getUsed());
                    // With used = [false,true,true] and position 3 chosen, sel_counters is [1,2],
                    // giving ports 1, 2 and then 0.
                    for (int c = 0; c < i; c++)
                        counters.add(addon.getControlElements()[1].getPort()[c < sel_counters.size() ? sel_counters.get(c) : 0]);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Preselects the count of used ports, so the listener's first run rebuilds the server's
        // own selection.
        sp_counter.setSelection(getSelectedItems(addon.getControlElements()[1].getUsed()));

        ArrayAdapter<String> transductor_adapter = new ArrayAdapter(this,
                android.R.layout.simple_spinner_dropdown_item,
                populateArray(addon.getControlElements()[2].getPort()));

        sp_transductor.setAdapter(transductor_adapter);
        sp_transductor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                transductors.clear();
                // Same shadowing as for counters: this is the RecyclerView adapter field.
                AddonActivity.this.transductor_adapter.notifyDataSetChanged();

                if (i != 0) {
                    // Same rule as for counters: used ports in index order first, then port 0 for
                    // any extra entries.
                    List<Integer> sel_transductors = getUsed(addon.getControlElements()[2].getUsed());
                    for (int c = 0; c < i; c++)
                        transductors.add(addon.getControlElements()[2].getPort()[c < sel_transductors.size() ? sel_transductors.get(c) : 0]);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // As for counters, the starting count is the number of ports marked used.
        sp_transductor.setSelection(getSelectedItems(addon.getControlElements()[2].getUsed()));


        rv_counter.setLayoutManager(new GridLayoutManager(this, NUMBER_OF_COLUMMS));
        // The adapter gets the same counters list that the spinner listener clears and refills,
        // along with all counter port names.
        this.counter_adapter =
                new ControlElementAdapter(counters, addon.getControlElements()[1].getPort(), this);
        rv_counter.setAdapter(this.counter_adapter);

        rv_transductor.setLayoutManager(new GridLayoutManager(this, NUMBER_OF_COLUMMS));
        this.transductor_adapter =
                new ControlElementAdapter(transductors, addon.getControlElements()[2].getPort(), this);
        rv_transductor.setAdapter(this.transductor_adapter);

        // The three switches start from the downloaded flags. Only the state they have when save
        // is pressed is sent.
        sw_needle.setChecked(addon.getNeedle_valve());
        sw_butterfly.setChecked(addon.getButterfly_valve());
        sw_evaquactive.setChecked(addon.getEVAquactiva());
    }

    /**
     * Returns the indices of the true entries in ascending order, so [true,false,true] gives [0,2]
     * and an empty array gives an empty list.
     */
    private List<Integer> getUsed(Boolean[] used) {
        List<Integer> lu = new ArrayList<Integer>();
        int i = 0;
        while (i < used.length) {
            if (used[i])
                lu.add(i);
            i++;
        }
        return lu;
    }

    /**
     * Index of the first true entry, or 0 when there is none or the array is empty. The 0 fallback
     * picks the first item in the spinner.
     */
    private int getPositionInArray(Boolean[] used) {
        int i = 0;
        while (i < used.length) {
            if (used[i])
                return i;
            i++;
        }
        return 0;
    }

    /**
     * Number of true entries. [true,false,true] gives 2.
     */
    private int getSelectedItems(Boolean[] used) {
        int total = 0;
        for (boolean b : used)
            if (b)
                total++;
        return total;
    }

    /**
     * Only the input's length is used. A length of n gives the n+1 strings "0" to "n", so 0 ports
     * still yield the single item "0".
     */
    private String[] populateArray(String[] array) {
        int siz = array.length + 1;
        String[] new_array = new String[siz];
        for (int i = 0; i <= array.length; i++)
            new_array[i] = String.valueOf(i);
        return new_array;
    }

    /**
     * Blocking SOAP call that must run off the UI thread. Any exception while calling or parsing
     * is logged and leads to a null return, which onPostExecute reports to the user.
     */
    public Addon downloadAddons() {

        Addon addon = null;

        SoapObject so = new SoapObject("dornenor.guardas/", "getAddonsv2");

        // An empty token is sent when none has been stored.
        so.addProperty("token", mSharedPreferences.getString("userToken", ""));
        so.addProperty("hydrant_id", hydrant_id);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // Turns on ksoap2's .NET-style serialization for the request.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(so);
        HttpTransportSE transport = new HttpTransportSE(EndPoints.getBaseUrl());

        try {
            // Android rejects network calls on the main thread, which is why this method is only
            // called from doInBackground.
            transport.call("dornenor.guardas/getAddonsv2", envelope);
            SoapObject resSoap = (SoapObject) envelope.getResponse();


            // Boolean.parseBoolean yields true only for "true" in any letter case. Any other text
            // gives false.
            boolean b_m = Boolean.parseBoolean(resSoap.getPropertyAsString("butterfly_valve"));
            boolean b_n = Boolean.parseBoolean(resSoap.getPropertyAsString("needle_valve"));

            boolean ev = Boolean.parseBoolean(resSoap.getPropertyAsString("ev_aquactiva"));

            // The reply nests valves, counters and transductors, and each of them holds parallel
            // "ports" and "used" lists.
            SoapObject valvesSoap = (SoapObject) resSoap.getProperty("valves");
            SoapObject countersSoap = (SoapObject) resSoap.getProperty("counters");
            SoapObject transductorsSoap = (SoapObject) resSoap.getProperty("transductors");

            SoapObject valve_portsSoap = (SoapObject) valvesSoap.getProperty("ports");
            SoapObject valve_usedSoap = (SoapObject) valvesSoap.getProperty("used");

            // Each array is sized from its own list, but the loop runs over the port count, so the
            // same index i reads both lists.
            String[] valve_ports = new String[valve_portsSoap.getPropertyCount()];
            Boolean[] valve_used = new Boolean[valve_usedSoap.getPropertyCount()];

            for (int i = 0; i < valve_ports.length; i++) {
                valve_ports[i] = valve_portsSoap.getPropertyAsString(i);
                valve_used[i] = Boolean.parseBoolean(valve_usedSoap.getPropertyAsString(i));
            }
            ValveControl c_valve = new ValveControl(valve_ports, valve_used);

            SoapObject counter_portsSoap = (SoapObject) countersSoap.getProperty("ports");
            SoapObject counter_usedSoap = (SoapObject) countersSoap.getProperty("used");

            String[] counter_ports = new String[counter_portsSoap.getPropertyCount()];
            Boolean[] counter_used = new Boolean[counter_usedSoap.getPropertyCount()];

            for (int i = 0; i < counter_ports.length; i++) {
                counter_ports[i] = counter_portsSoap.getPropertyAsString(i);
                counter_used[i] = Boolean.parseBoolean(counter_usedSoap.getPropertyAsString(i));
            }
            CounterControl c_counter = new CounterControl(counter_ports, counter_used);

            SoapObject transductor_portsSoap = (SoapObject) transductorsSoap.getProperty("ports");
            SoapObject transductor_usedSoap = (SoapObject) transductorsSoap.getProperty("used");

            String[] transductor_ports = new String[transductor_portsSoap.getPropertyCount()];
            Boolean[] transductor_used = new Boolean[transductor_usedSoap.getPropertyCount()];

            for (int i = 0; i < transductor_ports.length; i++) {
                transductor_ports[i] = transductor_portsSoap.getPropertyAsString(i);
                transductor_used[i] = Boolean.parseBoolean(transductor_usedSoap.getPropertyAsString(i));
            }
            TransductorControl c_transductor = new TransductorControl(transductor_ports, transductor_used);

            // This order fixes the indices 0, 1 and 2 that setControls and the spinner listeners
            // rely on.
            ControlElement[] controlElements = new ControlElement[]{
                    c_valve, c_counter, c_transductor
            };

            addon = new Addon(b_m, b_n, ev, controlElements);

        } catch (Exception e) {
            if (e.getMessage() != null)
                Log.e("Error: ", e.getClass().getName() + " " + e.getMessage());
            else
                Log.e("Error: ", e.getClass().getName() + " nulo ");
        }
        return addon;
    }

    /**
     * All values arrive already as strings. Returns the integer the service sends back, or -2 on
     * any exception, which includes a reply that is not a number.
     */
    public int setAddons(String butterfly, String needle, String mainValve,
                         String counters, String transductors, String ev) {

        SoapObject so = new SoapObject("dornenor.guardas/", "setAddonsv2");

        so.addProperty("token", mSharedPreferences.getString("userToken", ""));
        so.addProperty("hydrant_id", hydrant_id);

        so.addProperty("butterfly_valve", butterfly);
        so.addProperty("needle_valve", needle);
        so.addProperty("main_valve", mainValve);
        so.addProperty("counters", counters);
        so.addProperty("transductors", transductors);
        so.addProperty("ev_aquactiva", ev);

        // Logs each outgoing value at debug level before the call.
        Log.d("MARIPOSA", butterfly);
        Log.d("AGUJA", needle);
        Log.d("PRINCIPAL", mainValve);
        Log.d("CONTADORES", counters);
        Log.d("TRANSDUCTORES", transductors);
        Log.d("EVAQUACTIVA", ev);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(so);
        HttpTransportSE transport = new HttpTransportSE(EndPoints.getBaseUrl());

        try {
            transport.call("dornenor.guardas/setAddonsv2", envelope);
            // The reply is expected to be a single primitive value. Any other type makes the cast
            // throw, and the method returns -2.
            SoapPrimitive resSoap = (SoapPrimitive) envelope.getResponse();

            return Integer.parseInt(resSoap.toString());
        } catch (Exception e) {
            if (e.getMessage() != null)
                Log.e("Error: ", e.getClass().getName() + " " + e.getMessage());
            else
                Log.e("Error: ", e.getClass().getName() + " nulo ");
            return -2;
        }
    }

    private class SetAddons extends AsyncTask<String, Void, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... args) {
            // setAddons makes a network call, so it has to run here rather than in onPostExecute.
            return setAddons(args[0], args[1], args[2], args[3], args[4], args[5]);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            // Maps result codes to messages: -2 for a connection failure, 0 for not saved, -1 for
            // a rejected user. Any other value, positive or negative, counts as saved.
            switch (result) {
                case -2: {
                    Toast.makeText(getApplicationContext(),
                            "Error en la conexión, pruebe otra vez",
                            Toast.LENGTH_LONG).show();
                }
                break;
                case 0: {
                    Toast.makeText(getApplicationContext(),
                            "Datos no guardados, hable con el administrador",
                            Toast.LENGTH_LONG).show();
                }
                break;
                case -1: {
                    Toast.makeText(getApplicationContext(),
                            "Usuario incorrecto, vuelva a iniciar sesión y purebe otra vez",
                            Toast.LENGTH_LONG).show();
                }
                break;
                default: {
                    Toast.makeText(getApplicationContext(), "Datos guardados", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Enabling home-as-up is what makes onOptionsItemSelected receive android.R.id.home. The title
     * is set only when an action bar is present.
     */
    private void setToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();

        if (ab != null) {

            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle("Añadidos");
        }
    }

}
