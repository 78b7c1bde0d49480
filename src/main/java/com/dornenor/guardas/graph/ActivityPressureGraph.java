/*
 * Shows pressure readings for one device as a line chart over a window of about a day, and lets
 * the user move that window. The window start lives in calInic and is mirrored in yearI, monthI,
 * dayI and hourI for the labels. The date picker, the time picker and the back and forward arrows
 * change the start and refresh the labels. They then start a DownloadPressuresAsync, unless the
 * window end would pass the current hour. Each task clones the start and asks the SOAP service for
 * the device's transductors and readings off the UI thread. On success it stores them in
 * mTransductors and calls loadChartPressures, which lays the readings onto a fixed grid of
 * two-minute slots built by setXvalsPressure.
 */
package com.dornenor.guardas.graph;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import com.dornenor.guardas.model.Pressure;
import com.dornenor.guardas.model.Transductor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ActivityPressureGraph extends AppCompatActivity {

    private Toolbar toolbar;
    /**
     * DeviceId is sent to the service as hydrantId; both ids stay -1 when the launching intent
     * carries no extras.
     */
    private int DeviceId=-1;
    private int DeviceType=-1;
    private ActionBar mActionBar;

    private LineChart graphPres;

    //lista para el grafico
    private ArrayList<String> xVals;
    /**
     * Entry list for the transductor being drawn; setXvalsPressure resets it and
     * loadChartPressures replaces it for each transductor it plots.
     */
    private ArrayList<Entry> valsComp1;

    /**
     * Parses the slot strings in horas; the pattern matches the strings setXvalsPressure builds by
     * hand.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
    /**
     * One "dd/MM/yyyy HH:mm" string per two-minute slot, rebuilt on every chart load and handed to
     * PressureChartActivity on tap; a reading is plotted only if its date string equals one of
     * these exactly.
     */
    private ArrayList<String> horas = new ArrayList<>();
    private TextView txtNoPresion;

    private ProgressDialog pDialog;

    //Calendar variables
    private TextView txtFechaFinal;
    private TextView txtHoraFinal;
    /**
     * Start of the window; only its hour and date reach the service, and the slot grid always
     * starts at minute 0 of that hour.
     */
    private Calendar calInic;
    /**
     * The current time with its minute set to 59, taken once in iniciarFechas; a window end is
     * accepted up to the end of the hour in which the activity was opened.
     */
    Calendar calCheck;
    /**
     * yearI, monthI, dayI and hourI mirror calInic for the labels and preset the pickers; every
     * handler that moves calInic updates them.
     */
    private int yearI;
    private int monthI;
    private int dayI;
    private int hourI;
    /**
     * Holds the minute last picked, used only to preset the time picker; the window and its label
     * always use minute 00.
     */
    private int minI;
    private ImageView imgBack;
    private ImageView imgForward;
    private ImageView imgSee;
    /**
     * End of the window, compared with calCheck before each download; it is not sent to the
     * service.
     */
    private Calendar calFinal;

    /**
     * Line colours, picked by the transductor's index in mTransductors.
     */
    private String[] colors={"#2196f3","#ff9800","#004d40","#e65100"};
    private ArrayList<Pressure> presiones;

    /**
     * Result of the last successful download; null until then, and replaced as a whole on each
     * success.
     */
    private ArrayList<Transductor> mTransductors;


    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    private float maxPresion;

    /**
     * Serves both as the SOAP namespace and as the prefix of the SOAPAction.
     */
    private String NAMESPACE;
    private String URL;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_graph_line);

        // Holds the userToken sent with each request.
        mSharedPreferences=getSharedPreferences(getString(R.string.preference_file_key),Context.MODE_PRIVATE);
        mEditor=mSharedPreferences.edit();

        //cargar widgets
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setTitle("Presiones");

        //****RECUPERAR BUNDLE*****/
        Bundle b = getIntent().getExtras();
        if(b != null){
            DeviceId = b.getInt("DeviceId",-1);
            DeviceType=b.getInt("DeviceType",-1);
        }

        NAMESPACE="dornenor.guardas/";
        URL= EndPoints.getBaseUrl();

        //Calendar widgets
        txtFechaFinal= (TextView)findViewById(R.id.textViewGraphLineDate);
        txtHoraFinal= (TextView)findViewById(R.id.textViewGraphLineClock);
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
        imgBack=(ImageView)findViewById(R.id.imageViewGraphLineBack);

        // Unlike the forward arrow, this moves the window first and checks afterwards, so a
        // refused request still leaves the window shifted by a day.
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //restar un dia al calFinal y calInic
                calInic.add(Calendar.DATE,-1);
                calFinal.add(Calendar.DATE,-1);
                dayI=calInic.get(Calendar.DAY_OF_MONTH);
                monthI= calInic.get(Calendar.MONTH);
                yearI=calInic.get(Calendar.YEAR);
                mostrarFechaInic();
                if(calFinal.after(calCheck)){
                    Toast.makeText(ActivityPressureGraph.this,"La fecha final no puede ser mayor que la actual",Toast.LENGTH_SHORT).show();
                }else{
                    new DownloadPressuresAsync().execute();
                }
            }
        });
        imgForward=(ImageView)findViewById(R.id.imageViewGraphLineForward);
        imgForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tests the shifted end on a clone, so a refused step leaves calInic and calFinal
                // unchanged.
                Calendar calNext=(Calendar)calFinal.clone();
                calNext.add(Calendar.DATE,1);
                if(calNext.after(calCheck)){
                    Toast.makeText(ActivityPressureGraph.this,"La fecha final no puede ser mayor que la actual",Toast.LENGTH_SHORT).show();
                }else{
                    //sumar un dia al calFinal y calInic
                    calInic.add(Calendar.DATE,1);
                    calFinal.add(Calendar.DATE,1);
                    dayI=calInic.get(Calendar.DAY_OF_MONTH);
                    monthI= calInic.get(Calendar.MONTH);
                    yearI=calInic.get(Calendar.YEAR);
                    mostrarFechaInic();
                    new DownloadPressuresAsync().execute();
                }
            }
        });

        //iniciar fechas;
        iniciarFechas();
        mostrarFechaInic();
        mostrarHoraInicial();
        downloadData();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // The toolbar's up arrow closes this screen.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    //inicializar las fehcas para que aparezcan debajo de la grafica
    public void iniciarFechas(){
        // The first window starts 24 hours ago and ends now. For example, opened at 14:37, calInic
        // is 14:37 the day before, the label shows 14:00, and the grid starts at 14:00 that day.
        calCheck=Calendar.getInstance();
        calCheck.set(Calendar.MINUTE,59);

        calInic=Calendar.getInstance();
        calInic.add(Calendar.DATE,-1);
        yearI=calInic.get(Calendar.YEAR);
        monthI=calInic.get(Calendar.MONTH);
        dayI=calInic.get(Calendar.DAY_OF_MONTH);
        hourI=calInic.get(Calendar.HOUR_OF_DAY);
        // The picker's minute starts at 0 to match the hour-only label.
        minI=0;
        calFinal=Calendar.getInstance();
    }

    public void solicitarFechaInicial(){
        DatePickerDialog.OnDateSetListener mDateSet=new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // DatePicker months are 0-based like Calendar.MONTH, so the picked month goes in
                // unchanged.
                calInic.set(Calendar.YEAR,year);
                calInic.set(Calendar.MONTH,month);
                calInic.set(Calendar.DAY_OF_MONTH,day);
                yearI=year;
                monthI=month;
                dayI=day;
                // A picked date keeps calInic's hour, and the window end is reset to 24 hours
                // after the start; as with the arrows, an end past now is not requested.
                calFinal.setTime(calInic.getTime());
                calFinal.add(Calendar.HOUR_OF_DAY,24);
                mostrarFechaInic();
                if(calFinal.after(calCheck)){
                    Toast.makeText(ActivityPressureGraph.this,"La fecha final no puede ser mayor que la actual",Toast.LENGTH_SHORT).show();
                }else{
                    new DownloadPressuresAsync().execute();
                }
            }
        };
        DatePickerDialog dialog=new DatePickerDialog(this,mDateSet,yearI,monthI,dayI);
        dialog.show();
    }

    /**
     * Opens a 24-hour time picker preset to hourI and minI; the listener runs later on the UI
     * thread.
     */
    public void solicitarHoraInicial(){
        TimePickerDialog.OnTimeSetListener mTimeSet=new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int min) {
                calInic.set(Calendar.HOUR_OF_DAY,hour);
                // Only the picked hour is kept. The minute is forced to 0 so the window starts on
                // the hour shown, and the end becomes start plus 24 hours.
                calInic.set(Calendar.MINUTE,0);
                hourI=calInic.get(Calendar.HOUR_OF_DAY);
                minI=min;
                calFinal.setTime(calInic.getTime());
                calFinal.add(Calendar.HOUR_OF_DAY,24);
                // Only the hour label is refreshed, since the date is unchanged.
                mostrarHoraInicial();
                if(calFinal.after(calCheck)){
                    Toast.makeText(ActivityPressureGraph.this,"La fecha final no puede ser mayor que la actual",Toast.LENGTH_SHORT).show();
                }else{
                    new DownloadPressuresAsync().execute();
                }
            }
        };
        TimePickerDialog timeDialog=new TimePickerDialog(this,TimePickerDialog.THEME_HOLO_LIGHT,mTimeSet, hourI,minI,true);
        timeDialog.show();
    }

    /**
     * Joins weekday, zero-padded dayI and month name; a Monday the 5th of March gives
     * "lun.05.Mar.". The weekday and month come from calInic and the day from dayI, so the two
     * must be kept in step.
     */
    public void mostrarFechaInic(){
        String dayInic= String.valueOf(dayI);
        if(dayI<10){
            dayInic="0"+String.valueOf(dayI);
        }
        String dia=diaSemana()+dayInic+"."+mes();

        txtFechaFinal.setText(dia);
    }

    /**
     * Pads hourI to two digits and appends ":00", so 7 shows as "07:00".
     */
    public void mostrarHoraInicial(){
        String horaInic=String.valueOf(hourI);
        if(hourI<10){
            horaInic="0"+String.valueOf(hourI);
        }
        txtHoraFinal.setText(horaInic+":"+"00");
    }

    public String diaSemana(){
        int dia= calInic.get(Calendar.DAY_OF_WEEK);
        String diaSemana="";
        switch(dia){
            case Calendar.SUNDAY:diaSemana="dom."; break;
            case Calendar.MONDAY:diaSemana="lun."; break;
            case Calendar.TUESDAY:diaSemana="mar."; break;
            case Calendar.WEDNESDAY:diaSemana="mie."; break;
            case Calendar.THURSDAY:diaSemana="jue."; break;
            case Calendar.FRIDAY:diaSemana="vie."; break;
            case Calendar.SATURDAY:diaSemana="saba."; break;
        }
        return diaSemana;
    }

    public String mes(){
        String month;
        int mes=calInic.get(Calendar.MONTH);
        switch (mes){
            case Calendar.JANUARY:month="Ene"; break;
            case Calendar.FEBRUARY:month="Feb"; break;
            case Calendar.MARCH:month="Mar."; break;
            case Calendar.APRIL:month="Abr"; break;
            case Calendar.MAY:month="May."; break;
            case Calendar.JUNE:month="Jun."; break;
            case Calendar.JULY:month="Jul"; break;
            case Calendar.AUGUST:month="Ago"; break;
            case Calendar.SEPTEMBER:month="Sep"; break;
            case Calendar.OCTOBER:month="Oct"; break;
            case Calendar.NOVEMBER:month="Nov"; break;
            case Calendar.DECEMBER:month="Dic"; break;
            default:month="Ene.";
        }
        return month;
    }

    public void downloadData(){
        new DownloadPressuresAsync().execute();
    }

    /**
     * Blocking network call, run from the task's worker thread. It takes the start as a parameter,
     * the task's clone, which shadows the field so the request sees a fixed start.
     */
    public ArrayList<Transductor> downloadPressures(Calendar calInic){
        ArrayList<Transductor> arrayTransductor=new ArrayList<>();
        SoapObject request=new SoapObject(NAMESPACE,"getTransductors");
        // An empty token is sent when none is stored.
        request.addProperty("userToken",mSharedPreferences.getString("userToken",""));
        request.addProperty("hydrantId",DeviceId);
        request.addProperty("hourInit", calInic.get(Calendar.HOUR_OF_DAY));
        request.addProperty("dayInit",calInic.get(Calendar.DAY_OF_MONTH));
        // Calendar months are 0-based, so +1 sends March as 3.
        request.addProperty("monthInit",calInic.get(Calendar.MONTH)+1);
        request.addProperty("yearInit",calInic.get(Calendar.YEAR));
        request.addProperty("duration",25);
        Log.e("deviceId", String.valueOf(DeviceId));

        SoapSerializationEnvelope sope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // Sets ksoap2 to the encoding expected by .NET-style services.
        sope.dotNet=true;
        sope.setOutputSoapObject(request);

        HttpTransportSE transportHttp=new HttpTransportSE(URL);

        try {
            // The SOAPAction is the namespace plus the method name, "getTransductors".
            transportHttp.call(NAMESPACE+"getTransductors",sope);
            SoapObject respuesta=(SoapObject)sope.getResponse();
            int PropertyCount=respuesta.getPropertyCount();
            SoapObject transductor;
            SoapObject presionSoap;
            for (int i = 0; i < PropertyCount; i++) {
                // Fields are read by position. For a transductor: 0 id, 1 name, 2 contract flag as
                // text, 3 its list of readings. For a reading: 0 date text, 1 pressure, 2 an
                // integer. A changed layout fails a cast or parse and lands in the catch.
                transductor=(SoapObject)respuesta.getProperty(i);
                presionSoap=(SoapObject)transductor.getProperty(3);
                ArrayList<Pressure> pressures = new ArrayList<>();
                for (int x = 0; x < presionSoap.getPropertyCount(); x++) {
                    SoapObject presion=(SoapObject)presionSoap.getProperty(x);
                    pressures.add(new Pressure(
                            presion.getPropertyAsString(0).toString(),
                            Float.parseFloat(presion.getPropertyAsString(1).toString()),
                            (Integer.parseInt(presion.getPropertyAsString(2).toString()))
                    ));
                }
                arrayTransductor.add(new Transductor(
                                    Integer.parseInt(transductor.getPropertyAsString(0)),
                                    transductor.getPropertyAsString(1),
                                    Boolean.parseBoolean(transductor.getPropertyAsString(2)),
                                    pressures
                                ));
            }
        } catch (Exception e){
            // Any network or parse failure returns null, so no partial list is charted.
            Log.e("ERROR",e.getClass().getName()+" "+e.getMessage());
            arrayTransductor=null;
        }

        return arrayTransductor;
    }

    /**
     * Runs on the UI thread after a successful download. It rebuilds the slot grid, then gives
     * each transductor with a contract and at least one reading one walk over all slots, using up
     * its readings in order. A reading is drawn only when its date string equals the current slot,
     * so readings must be sorted ascending and lie on the two-minute grid; a reading that never
     * matches blocks every reading after it.
     */
    public void loadChartPressures(){
        graphPres=(LineChart) findViewById(R.id.lineChart);
        graphPres.invalidate();
        txtNoPresion = (TextView)findViewById(R.id.textViewPremiumLineGraph);
        setXvalsPressure();
        boolean flag=false;
        boolean flagTrampas=false;
        // Slots at or after this moment are skipped, so a line stops at the current time instead
        // of repeating its last value to the end of the grid.
        Date fechaAhora=Calendar.getInstance().getTime();
        ArrayList<LineDataSet> dataSets = new ArrayList<>();
        Date horaAnt;
        //Por cada transductor
        if(mTransductors!=null){
            for (int i = 0; i < mTransductors.size(); i++) {
                if(mTransductors.get(i)!=null) {
                    //si el transductor posee contrato
                    if (mTransductors.get(i).isContract()) {
                        //si el arraylist de presiones no está vacío
                        if (mTransductors.get(i).getPressures() != null && mTransductors.get(i).getPressures().size()!=0) {
                            flag=false;
                            valsComp1 = new ArrayList<>();
                            // fecha is the date of the next unused reading and k its index. With
                            // readings 3.1 at 14:00 and 3.4 at 14:06 on a grid from 14:00, slot 0
                            // gets 3.1, slots 1 and 2 repeat 3.1, slot 3 gets 3.4, and later past
                            // slots repeat 3.4.
                            String fecha = mTransductors.get(i).getPressures().get(0).getFecha();
                            int k = 0;
                            horaAnt=null;
                            //por cada hora recorrer todas sus presiones
                            for (int j = 0; j < horas.size(); j++) {
                                //hasta que la fecha sea despues de la actual , , j no sea mayor al tamaño de horas y la coincidencia no se haya encontrado
                                try{
                                    horaAnt=sdf.parse(horas.get(j));
                                } catch (Exception e){

                                }
                                if (horaAnt.before(fechaAhora)) {
                                    //si las fechas coinciden
                                    if (horas.get(j).equals(fecha)) {
                                        //si indice es menor que el arreglo de presiones
                                        if (k < mTransductors.get(i).getPressures().size()) {
                                            Entry v1e1 = new Entry(
                                                    mTransductors.get(i).getPressures().get(k).getPresion(), j);
                                            valsComp1.add(v1e1);
                                            k++;
                                            //si el indice no ha sobrepasado las presiones pasar a la siguiente fecha
                                            if (k < mTransductors.get(i).getPressures().size()) {
                                                fecha = mTransductors.get(i).getPressures().get(k).getFecha();
                                            }
                                        }
                                    }
                                    //si no son coincidentes las fechas rellenar huecos
                                    else if (!valsComp1.isEmpty()) {
                                        // A slot between two readings repeats the previous slot's
                                        // value, drawing a flat step until the next match. Slots
                                        // before the first reading stay empty.
                                        Entry v1e1 = new Entry(
                                                valsComp1.get(valsComp1.size() - 1).getVal(),j);
                                        valsComp1.add(v1e1);
                                    }
                               }
                            }
                            //meter el arrayList en el linedataset
                            LineDataSet set = new LineDataSet(valsComp1,mTransductors.get(i).getName());
                            set.setValueTextSize(0);
                            set.setDrawCircleHole(false);
                            set.setCircleSize(0);
                            set.setLineWidth(2);
                            set.setColor(Color.parseColor(colors[i]));
                            set.setCircleColor(Color.parseColor(colors[i]));
                            set.setAxisDependency(YAxis.AxisDependency.LEFT);
                            //añadir al arraylist de datasets
                            dataSets.add(set);
                            // flagTrampas is set true for a transductor with a contract and false
                            // for one without; the overlay text below depends on its last value.
                            flagTrampas=true;
                        }
                        //si el arrayList de presiones está vacío
                        else{
                            flagTrampas=true;
                            flag=true;
                        }
                    }
                    else{
                        flagTrampas=false;
                        flag=true;
                    }
                }
                else{
                    flag=true;
                }
            }
        }
        else{
            flag=true;
            flagTrampas=false;
        }

        //Importante llenar el lineData con la informacion
        LineData graphData = new LineData(xVals , dataSets);
        // Data is set before the overlay is chosen, so the chart stays visible in both branches.
        graphPres.setData(graphData);

        // flag and flagTrampas are overwritten for each transductor, so they tell of the last one
        // processed; the overlay shows only when no transductor was plotted. An empty transductor
        // list leaves flag false and hides the overlay.
        if(flag && dataSets.isEmpty()){
            Log.e("FALLO", "FALLO");
            //recorrer el array xVals y poner puntos a 0
            for (int i = 0; i < xVals.size(); i++) {
                Entry v1e1 = new Entry(0, i);
                valsComp1.add(v1e1);
            }

            // flagTrampas is false when the last transductor that set it had no contract, or when
            // there was no list; the notice then names the premium service. Otherwise it says
            // there is no data.
            if(!flagTrampas){
                //PREMIUM
                graphPres.setClickable(false);
                graphPres.setVisibility(View.VISIBLE);
                txtNoPresion.setText("Servicio Premium");
                txtNoPresion.setVisibility(View.VISIBLE);
            }else{
                graphPres.setClickable(false);
                graphPres.setVisibility(View.VISIBLE);
                txtNoPresion.setText("Sin datos");
                txtNoPresion.setVisibility(View.VISIBLE);
            }
        }else{
            Log.e("SINFALLO", "SINFALLO");
            graphPres.setVisibility(View.VISIBLE);
            txtNoPresion.setVisibility(View.GONE);
            //colocar listener para saltar la activity secundaria
            graphPres.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent=new Intent(ActivityPressureGraph.this,PressureChartActivity.class);
                    Bundle arguments=new Bundle();
                    arguments.putSerializable("transductors",mTransductors);
                    arguments.putStringArrayList("horas",horas);
                    intent.putExtras(arguments);
                    startActivity(intent);
                }
            });

        }

        // Zoom and drag highlighting are turned off, so touches on the small chart reach the click
        // listener.
        graphPres.setScaleEnabled(false);
        graphPres.invalidate();
        graphPres.getAxisRight().setShowOnlyMinMax(true);
        graphPres.setDescription("");
        graphPres.setScaleEnabled(false);
        // Draws every 120th slot label, one every 240 minutes: the 750 slots get labels at indexes
        // 0, 120, ..., 720, seven in all.
        graphPres.getXAxis().setLabelsToSkip(119);
        Log.e("VALOR MAXIMO FINAL",String.valueOf(maxPresion));
        graphPres.getAxisRight().setEnabled(false);
        graphPres.setHighlightPerDragEnabled(false);
        graphPres.refreshDrawableState();


    }

    /**
     * Builds 750 slots two minutes apart, starting at calInic's hour with minute 0 and covering
     * 1500 minutes, 25 hours. For example, a 14:00 start gives 14:00, 14:02, ... up to 14:58 the
     * next day.
     */
    public void setXvalsPressure(){
        horas.clear();
        //obtener un calendario con los valores de calinic;
        Calendar calendario= Calendar.getInstance();
        calendario.setTime(calInic.getTime());
        calendario.set(Calendar.MINUTE,0);

        // Step i is i*2 minutes after the start; Calendar.add carries across midnight, month and
        // year ends, so the date part of each string stays right.
        for (int i = 0; i < 750; i++) {
            if(i>0) {
                calendario.add(Calendar.MINUTE, 2);
            }

            // Fields are padded by hand to two digits so each string equals sdf's "dd/MM/yyyy
            // HH:mm" form.
            String hora1=String.valueOf(calendario.get(Calendar.HOUR_OF_DAY));
            if(calendario.get(Calendar.HOUR_OF_DAY)<10){
                hora1="0"+String.valueOf(calendario.get(Calendar.HOUR_OF_DAY));
            }
            String dia=String.valueOf(calendario.get(Calendar.DAY_OF_MONTH));
            if(calendario.get(Calendar.DAY_OF_MONTH)<10){
                dia="0"+String.valueOf(calendario.get(Calendar.DAY_OF_MONTH));
            }
            String mes=String.valueOf(calendario.get(Calendar.MONTH)+1);
            if((calendario.get(Calendar.MONTH)+1)<10){
                mes="0"+String.valueOf(calendario.get(Calendar.MONTH)+1);
            }
            String min=String.valueOf(calendario.get(Calendar.MINUTE));
            if(calendario.get(Calendar.MINUTE)<10){
                min="0"+String.valueOf(calendario.get(Calendar.MINUTE));
            }
            horas.add(dia+"/"+mes+"/"+calendario.get(Calendar.YEAR)+" "+hora1+":"+min);
        }
        valsComp1 = new ArrayList<>();
        //Eje x de valores - cada 2 minutos marca
        xVals = new ArrayList<>();
        for (int i = 0; i < horas.size(); i++) {
            // The x-axis labels keep only the "HH:mm" part after the space.
            xVals.add(horas.get(i).split(" ")[1]);
        }
    }


    //ASYNCTASKS
    private class DownloadPressuresAsync extends AsyncTask<Void,Void,ArrayList<Transductor>>{

        // The window start as it was when the task was made, so the UI thread may move calInic
        // while the download runs.
        private final Calendar calInic=(Calendar)ActivityPressureGraph.this.calInic.clone();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<Transductor> doInBackground(Void... params) {
            // Runs on a worker thread. With execute(), tasks run one at a time in the order
            // started, so the most recent request's result is drawn last.
            return downloadPressures(calInic);
        }

        @Override
        protected void onPostExecute(ArrayList<Transductor> arrayList) {
            // Replaces the previous result with a new list before redrawing. A failed download
            // yields null and leaves the chart as it was.
            if(arrayList==null){
                Toast.makeText(ActivityPressureGraph.this,"Ha habido un error al consultar los datos, vuelva a intentarlo",Toast.LENGTH_LONG).show();
                return;
            }
            // Copies the result into a new list owned by the activity.
            mTransductors=new ArrayList<>();
            mTransductors.addAll(arrayList);
            loadChartPressures();

        }
    }
}
