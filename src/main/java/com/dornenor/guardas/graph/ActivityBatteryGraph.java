/*
 * Shows a line chart of one device's battery readings over a window that starts at a chosen day
 * and hour. The window is held in calInic and calFinal. The date and hour pickers and the back and
 * forward arrows change the window, then start DescargaHistoricoAlimentacion. That task fetches
 * the readings over SOAP off the UI thread, and on success stores them in alimentaciones and
 * redraws through crearGrafico. Tapping a chart that holds real readings passes the list to
 * BatteryChartActivity. Requests whose window end would pass calCheck are refused with a toast.
 */
package com.dornenor.guardas.graph;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.dornenor.guardas.R;
import com.dornenor.guardas.app.EndPoints;
import com.dornenor.guardas.model.Battery;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Activity that keeps the chart's time window and its last downloaded readings in fields shared by
 * the click handlers, the background task and the drawing code.
 */
public class ActivityBatteryGraph extends AppCompatActivity {

    /**
     * Used both as the SOAP request namespace and, with the method name appended, as the SOAP
     * action.
     */
    private String NAMESPACE;
    private String URL;
    private ProgressDialog pDialog;
    private LineChart graphBattery;
    private TextView txtNoPresion;
    private ArrayList<Entry> valsComp1;
    private ArrayList<String> xVals;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    /**
     * Stays -1 when the launching intent has no extras. DeviceId is sent to the service as
     * idHidrante, and DeviceType is only logged.
     */
    private int DeviceId = -1, DeviceType = -1;
    private ActionBar mActionBar;
    private Toolbar toolbar;

    /**
     * Last successfully downloaded list. It is replaced only by a non-null result, so a failed
     * download keeps the previous chart.
     */
    private ArrayList<Battery> alimentaciones;
    private float maxPresion;

    private TextView txtFechaFinal;
    private TextView txtHoraFinal;
    private ImageView imgBack;
    private ImageView imgForward;

    /**
     * Copies of calInic's fields, used to prefill the pickers and to build the date and hour
     * labels. Every handler that moves calInic refreshes them.
     */
    private int yearI, monthI, dayI, hourI, minI;
    /**
     * End of the window. iniciarFechas sets it to the current time, and every later change sets it
     * 24 hours after calInic.
     */
    private Calendar calFinal;
    /* Hora actual, usada para que la fecha final no pase de ella */
    Calendar calCheck;
    private Calendar calInic;

    private SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");

    private String userToken;

    /**
     * Wires the views and handlers, loads preferences before the first download
     * (downloadBatteryData reads the token from them), sets the initial window and starts the
     * first fetch.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_graph_line);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mActionBar = getSupportActionBar();

        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setTitle("Batería");

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            DeviceId = extras.getInt("DeviceId", -1);
            DeviceType = extras.getInt("DeviceType", -1);
        }

        NAMESPACE = "dornenor.guardas/";
        URL = EndPoints.getBaseUrl();
        txtFechaFinal = (TextView) findViewById(R.id.textViewGraphLineDate);
        txtHoraFinal = (TextView) findViewById(R.id.textViewGraphLineClock);

        txtFechaFinal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                solicitarFechaInicial();
            }
        });

        txtHoraFinal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                solicitarHoraInicial();
            }
        });

        imgBack = (ImageView) findViewById(R.id.imageViewGraphLineBack);

        // Moves the whole window one day earlier. The day, month and year copies are refreshed
        // before the label is redrawn, because mostrarFechaInic reads dayI.
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                calInic.add(Calendar.DATE, -1);
                calFinal.add(Calendar.DATE, -1);

                dayI = calInic.get(Calendar.DAY_OF_MONTH);
                monthI = calInic.get(Calendar.MONTH);
                yearI = calInic.get(Calendar.YEAR);

                mostrarFechaInic();

                // The check runs after the move, so a refused request still leaves the window
                // shifted.
                if (!calFinal.after(calCheck))
                    new DescargaHistoricoAlimentacion().execute();
                else
                    Toast.makeText(ActivityBatteryGraph.this, "La fecha final no puede ser mayor que la actual", Toast.LENGTH_SHORT).show();

            }
        });

        imgForward = (ImageView) findViewById(R.id.imageViewGraphLineForward);

        imgForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Tests a copy first, so a refused step leaves the window untouched. At 14:20, for
                // example, calFinal is 14:20 today, tomorrow's 14:20 is after calCheck (14:59
                // today), and only the toast appears.
                Calendar calNext = (Calendar) calFinal.clone();
                calNext.add(Calendar.DATE, 1);
                if (!calNext.after(calCheck)) {

                    calInic.add(Calendar.DATE, 1);
                    calFinal.add(Calendar.DATE, 1);

                    dayI = calInic.get(Calendar.DAY_OF_MONTH);
                    monthI = calInic.get(Calendar.MONTH);
                    yearI = calInic.get(Calendar.YEAR);

                    mostrarFechaInic();

                    new DescargaHistoricoAlimentacion().execute();
                } else
                    Toast.makeText(ActivityBatteryGraph.this, "La fecha final no puede ser mayor que la actual", Toast.LENGTH_SHORT).show();

            }
        });

        mSharedPreferences = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        mEditor = mSharedPreferences.edit();

        iniciarFechas();
        mostrarFechaInic();
        mostrarHoraInicial();

        // First download, for the default window set by iniciarFechas.
        new DescargaHistoricoAlimentacion().execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets the default window from the current time and must run before any handler or label uses
     * calInic, calFinal or calCheck. At Tuesday 14:20 the window runs from Monday 14:20 to Tuesday
     * 14:20, and calCheck is Tuesday 14:59.
     */
    public void iniciarFechas() {

        calCheck = Calendar.getInstance();
        // Only the minute is raised, so any window end up to the end of the current hour passes
        // the checks.
        calCheck.set(Calendar.MINUTE, 59);

        calInic = Calendar.getInstance();
        calInic.add(Calendar.DATE, -1);
        yearI = calInic.get(Calendar.YEAR);
        monthI = calInic.get(Calendar.MONTH);
        dayI = calInic.get(Calendar.DAY_OF_MONTH);
        hourI = calInic.get(Calendar.HOUR_OF_DAY);
        // The minute shown and prefilled is 0, while calInic keeps the current minute. The request
        // only sends the hour.
        minI = 0;

        calFinal = Calendar.getInstance();
    }

    /**
     * Opens a date picker prefilled from the yearI, monthI and dayI copies. A chosen date keeps
     * calInic's hour and moves the 24-hour window with it.
     */
    public void solicitarFechaInicial() {

        DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {

                // These fields are set in place, so the hour and minute of calInic are kept.
                calInic.set(Calendar.YEAR, year);
                calInic.set(Calendar.MONTH, month);
                calInic.set(Calendar.DAY_OF_MONTH, day);

                yearI = year;
                monthI = month;
                dayI = day;
                // The end always follows the start by 24 hours, so a new date moves the whole
                // window. As with the arrows, an end past calCheck is not requested.
                calFinal.setTime(calInic.getTime());
                calFinal.add(Calendar.HOUR_OF_DAY, 24);

                mostrarFechaInic();

                if (!calFinal.after(calCheck))
                    new DescargaHistoricoAlimentacion().execute();
                else
                    Toast.makeText(ActivityBatteryGraph.this, "La fecha final no puede ser mayor que la actual", Toast.LENGTH_SHORT).show();

            }

        };

        DatePickerDialog mDialog = new DatePickerDialog(this, mDateSetListener, yearI, monthI, dayI);

        mDialog.show();

    }

    /**
     * Opens a 24-hour time picker. The chosen hour becomes the start of the window, with the
     * minute always reset to 0.
     */
    public void solicitarHoraInicial() {

        TimePickerDialog.OnTimeSetListener mTimeListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                calInic.set(Calendar.HOUR_OF_DAY, hour);
                // The picked minute is dropped from the window. It is only stored in minI, which
                // prefills the dialog next time.
                calInic.set(Calendar.MINUTE, 0);

                hourI = calInic.get(Calendar.HOUR_OF_DAY);
                minI = minute;

                calFinal.setTime(calInic.getTime());
                calFinal.add(Calendar.HOUR_OF_DAY, 24);

                mostrarHoraInicial();

                if (!calFinal.after(calCheck))
                    new DescargaHistoricoAlimentacion().execute();
                else
                    Toast.makeText(ActivityBatteryGraph.this, "La fecha final no puede ser mayor que la actual", Toast.LENGTH_SHORT).show();

            }
        };

        TimePickerDialog timeDialog = new TimePickerDialog(this, TimePickerDialog.THEME_HOLO_LIGHT, mTimeListener, hourI, minI, true);
        timeDialog.show();

    }

    /**
     * Builds the date label from calInic's weekday and month plus dayI padded to two digits. Day 5
     * of March on a Wednesday gives "mie." + "05" + "." + "Mar." = "mie.05.Mar.".
     */
    public void mostrarFechaInic() {

        String dateI;

        if (dayI < 10)
            dateI = "0" + String.valueOf(dayI);
        else
            dateI = String.valueOf(dayI);

        txtFechaFinal.setText(diaSemana() + dateI + "." + mes());
    }

    /**
     * Shows only the hour, padded to two digits, with ":00" appended, so 7 is shown as "07:00".
     */
    public void mostrarHoraInicial() {

        String sHour;

        sHour = String.valueOf(hourI);

        if (hourI < 10)
            sHour = "0" + hourI;

        txtHoraFinal.setText(sHour + ":00");
    }

    /**
     * Maps calInic's day of week to the short Spanish label used at the front of the date text.
     */
    public String diaSemana() {

        int day = calInic.get(Calendar.DAY_OF_WEEK);

        String weekDay = "lun.";

        switch (day) {
            case Calendar.SUNDAY:
                weekDay = "dom.";
                break;
            case Calendar.MONDAY:
                weekDay = "lun.";
                break;
            case Calendar.TUESDAY:
                weekDay = "mar.";
                break;
            case Calendar.WEDNESDAY:
                weekDay = "mie.";
                break;
            case Calendar.THURSDAY:
                weekDay = "jue.";
                break;
            case Calendar.FRIDAY:
                weekDay = "vie.";
                break;
            case Calendar.SATURDAY:
                weekDay = "saba.";
                break;
        }

        return weekDay;

    }

    /**
     * Maps calInic's month to the short Spanish label that ends the date text. Some labels carry a
     * trailing dot and some do not, and they are used exactly as written.
     */
    public String mes() {

        String month = "Ene.";

        switch (calInic.get(Calendar.MONTH)) {
            case Calendar.JANUARY:
                month = "Ene";
                break;
            case Calendar.FEBRUARY:
                month = "Feb";
                break;
            case Calendar.MARCH:
                month = "Mar.";
                break;
            case Calendar.APRIL:
                month = "Abr";
                break;
            case Calendar.MAY:
                month = "May.";
                break;
            case Calendar.JUNE:
                month = "Jun.";
                break;
            case Calendar.JULY:
                month = "Jul";
                break;
            case Calendar.AUGUST:
                month = "Ago";
                break;
            case Calendar.SEPTEMBER:
                month = "Sep";
                break;
            case Calendar.OCTOBER:
                month = "Oct";
                break;
            case Calendar.NOVEMBER:
                month = "Nov";
                break;
            case Calendar.DECEMBER:
                month = "Dic";
                break;
        }

        return month;
    }

    /**
     * Runs on the background thread. It sends the window start and the stored token, then turns
     * each child of the response into a Battery. An empty response gives an empty list, not null,
     * which crearGrafico shows as "Sin datos".
     */
    public ArrayList<Battery> downloadBatteryData() {

        ArrayList<Battery> results = new ArrayList<Battery>();
        SoapSerializationEnvelope envelope;
        final SoapObject request = new SoapObject(NAMESPACE, "getHistoricoAlimentacion");

        request.addProperty("idHidrante", DeviceId);

        // Reads the token saved under "userToken" in the preference file opened in onCreate. null
        // is sent if it is absent.
        request.addProperty("userToken", mSharedPreferences.getString("userToken", null));
        request.addProperty("horaI", calInic.get(Calendar.HOUR_OF_DAY));
        request.addProperty("diaI", calInic.get(Calendar.DAY_OF_MONTH));
        // Calendar months start at 0, so March (2) is sent as 3.
        request.addProperty("mesI", calInic.get(Calendar.MONTH) + 1);
        request.addProperty("yearI", calInic.get(Calendar.YEAR));
        // Fixed value passed unchanged to the service. The end of the window is not sent.
        request.addProperty("duracion", 25);

        Log.e("deviceId", String.valueOf(DeviceId));
        Log.e("deviceType", String.valueOf(DeviceType));

        envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // Sets ksoap2's flag for services that expect the .NET style of SOAP 1.1 request.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        final HttpTransportSE transportSE = new HttpTransportSE(URL);

        // Any failure in the call or in parsing a row returns null, so no partial list is
        // charted.
        try {
            transportSE.call(NAMESPACE + "getHistoricoAlimentacion", envelope);

            final SoapObject resSoap = (SoapObject) envelope.getResponse();

            for (int i = 0; i < resSoap.getPropertyCount(); i++) {

                final SoapObject camposAlimentacion = (SoapObject) resSoap.getProperty(i);

                // Each row is read by position: 0 as the date text, 1 parsed as a float value and
                // 2 parsed as an int. A row whose value does not parse throws and sends the whole
                // call to the catch.
                results.add(new Battery(camposAlimentacion.getPropertyAsString(0).toString(),
                        Float.parseFloat(camposAlimentacion.getProperty(1).toString()),
                        Integer.parseInt(camposAlimentacion.getPropertyAsString(2).toString())
                ));

                Log.e("VALOR", camposAlimentacion.getProperty(1).toString());
                Log.e("FECHA", camposAlimentacion.getProperty(0).toString());
                Log.e("DIBUJAR", camposAlimentacion.getProperty(2).toString());

            }

        } catch (Exception ex) {
            results = null;
        }

        return results;
    }

    /**
     * Rebuilds the chart from alimentaciones, with one point per reading indexed by its position
     * and labelled with the time part of its date. It also chooses between the plain chart and the
     * "Servicio Premium" or "Sin datos" overlay.
     */
    public void crearGrafico() {

        graphBattery = (LineChart) findViewById(R.id.lineChart);

        graphBattery.invalidate();

        txtNoPresion = (TextView) findViewById(R.id.textViewPremiumLineGraph);

        // Fresh lists on every call, so points from the previous window never mix with the new
        // ones.
        valsComp1 = new ArrayList<Entry>();
        xVals = new ArrayList<String>();

        final Bundle contenedor = new Bundle();
        if (alimentaciones != null) {
            if (!alimentaciones.isEmpty()) {
                // Only the first reading is tested. A first value of exactly -1 selects the
                // "Servicio Premium" branch, and the chart is not clickable there.
                if (alimentaciones.get(0).getValor() != -1) {
                    for (int i = 0; i < alimentaciones.size(); i++) {
                        Log.e("COMPROBACION", String.valueOf(alimentaciones.get(i).getValor()));

                        Entry valSerieCompl1 = new Entry(alimentaciones.get(i).getValor(), i);
                        valsComp1.add(valSerieCompl1);

                        // The label is the second space-separated token of the date, so a date
                        // ending in " 14:00" gives "14:00".
                        xVals.add(alimentaciones.get(i).getFecha().split(" ")[1]);
                    }

                    // The list travels to BatteryChartActivity inside this Bundle. The listener
                    // captures it, so a tap opens the readings from this draw.
                    contenedor.putSerializable("alimentaciones", alimentaciones);

                    graphBattery.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent batChart = new Intent(ActivityBatteryGraph.this, BatteryChartActivity.class);
                            batChart.putExtras(contenedor);
                            startActivity(batChart);
                        }
                    });

                    graphBattery.setVisibility(View.VISIBLE);
                    txtNoPresion.setVisibility(View.GONE);
                } else {

                    // xVals was just reset to empty, so this loop adds no entries and the chart is
                    // drawn with no points behind the overlay text.
                    for (int i = 0; i < xVals.size(); i++) {
                        Entry valSerie = new Entry(0, i);
                        valsComp1.add(valSerie);
                    }

                    txtNoPresion.setText("Servicio Premium");

                    graphBattery.setClickable(false);

                    graphBattery.setVisibility(View.VISIBLE);
                    txtNoPresion.setVisibility(View.VISIBLE);
                }

            } else {
                for (int i = 0; i < xVals.size(); i++) {
                    Entry valSerie = new Entry(0, i);
                    valsComp1.add(valSerie);
                }

                txtNoPresion.setText("Sin datos");
                graphBattery.setClickable(false);

                graphBattery.setVisibility(View.VISIBLE);
                txtNoPresion.setVisibility(View.VISIBLE);
            }
        } else {

            for (int i = 0; i < xVals.size(); i++) {
                Entry valSerie = new Entry(0, i);
                valsComp1.add(valSerie);
            }

            graphBattery.setClickable(false);

            graphBattery.setVisibility(View.VISIBLE);
            txtNoPresion.setVisibility(View.VISIBLE);
        }

        // A value text size of 0 and a circle size of 0 hide the value labels and point markers,
        // so only the line is drawn against the left axis.
        LineDataSet bateria = new LineDataSet(valsComp1, "Bateria");
        bateria.setValueTextSize(0f);
        bateria.setDrawCircleHole(false);
        bateria.setCircleSize(0f);
        bateria.setLineWidth(2f);
        bateria.setColor(this.getResources().getColor(R.color.colorGreenCom));
        bateria.setCircleColor(this.getResources().getColor(R.color.colorGreenCom));
        bateria.setAxisDependency(YAxis.AxisDependency.LEFT);

        ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();

        dataSets.add(bateria);

        // Labels and entries are matched by index: entry i is drawn at label xVals[i].
        LineData data = new LineData(xVals, dataSets);

        graphBattery.setScaleEnabled(false);
        graphBattery.invalidate();

        graphBattery.setData(data);

        graphBattery.getAxisRight().setShowOnlyMinMax(true);

        graphBattery.setDescription("");
        graphBattery.setScaleEnabled(false);
        graphBattery.getXAxis();
        graphBattery.getAxisRight().setEnabled(false);

        graphBattery.setHighlightPerDragEnabled(false);

        graphBattery.refreshDrawableState();

    }

    /**
     * Fetches the readings off the UI thread and hands them back to the UI thread for drawing.
     * Each window change starts a new instance.
     */
    private class DescargaHistoricoAlimentacion extends AsyncTask<Void, Void, ArrayList<Battery>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<Battery> doInBackground(Void... voids) {
            return downloadBatteryData();
        }

        /**
         * Runs on the UI thread, so it can touch the views and the shared alimentaciones field.
         */
        @Override
        protected void onPostExecute(ArrayList<Battery> pAlimentaciones) {

            // A failed download leaves the chart as it was.
            if (pAlimentaciones == null) {
                Toast.makeText(ActivityBatteryGraph.this, "Ha habido un error al consultar los datos, vuelva a intentarlo", Toast.LENGTH_LONG).show();
                return;
            }

            alimentaciones = pAlimentaciones;

            crearGrafico();
        }
    }
}
