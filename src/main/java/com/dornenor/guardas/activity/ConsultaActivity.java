/*
 * Shows, for one chosen day, two bar charts of per-station flow values fetched from a SOAP
 * service. onCreate reads the irrigation extras, makes today the day through iniciarFechas, wires
 * the date text and the back and forward arrows, and calls downloadData. downloadData runs
 * DownloadStationData, whose background step calls downloadStationData. Its onPostExecute stores
 * the list in the stations field and calls loadStationA, which ends by calling loadStationB. The
 * running flag is shared by the click handlers and these steps so that no new day is requested
 * while one is loading, and calInic holds the day that every request and label is built from.
 */
package com.dornenor.guardas.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.dornenor.guardas.R;
import com.dornenor.guardas.app.EndPoints;
import com.dornenor.guardas.graph.GraficoStationActivity;
import com.dornenor.guardas.model.Caudal;
import com.dornenor.guardas.model.Station;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ConsultaActivity extends AppCompatActivity{

    //BBDD
    private String NAMESPACE, URL;
    private ProgressDialog pDialog; //Barra de progreso con el porcentaje
	private ProgressBar pBar; //Barra de progreso

    //DONWLOAD STATIONS DATA
    private DownloadStationData downloadData;
    /**
     * Last list that downloaded without error. Index 0 feeds chart A and index 1 feeds chart B,
     * and a failed download leaves the previous list in place.
     */
    private ArrayList<Station> stations;

    //GRAFICOS
    private BarChart graphStationA, graphStationB;
    private LineChart graphPres;

    // Valores a mostrar en el eje X
	private ArrayList<String> xVals;

    private ArrayList<Entry> valsComp1;
	private float maxPresion;

    //Otras declaraciones
	private TextView txtFechaFinal;
    private TextView txtLoading;
    private ImageView imgBack, imgForward;
	/**
	 * These mirror calInic's date so the date picker opens on the day being shown. monthI is
	 * zero-based like Calendar.MONTH.
	 */
	private int yearI, monthI, dayI, hourI, minI;
	/**
	 * calInic is the day requested and labelled. The arrows and the date picker move calFinal
	 * along with it, and each downloadData call moves calCheck back one hour.
	 */
	private Calendar calInic,calFinal,calCheck;
    private ArrayList<String> horas = new ArrayList<>();
	private SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm");
	public boolean created = false;

    private String[] colors = {
            "#2196f3",
            "#ff9800",
            "#004d40"
    };
    private String colorTransparent = "#ffffffff";
    private String[] colorsBase = {
            "#2196f3",
            "#ff9800",
            "#004d40"
    };

	//RIEGOS
    private int hydrantId, irrigationDuration, irrigationId;
    private String irrigationInitDate;

	//ACTIONBAR
	private ActionBar mActionBar;
	private Toolbar toolbar;

    /**
     * Day-change clicks are ignored while this is true. downloadData sets it; loadStationA and
     * loadStationB set it back to false once the charts are drawn, and a failed or cancelled
     * download does too.
     */
    public boolean running = false;

    private ScrollView mScrollView;
    private SwipeRefreshLayout mSwiper;

    /**
     * Day names above the charts: the first of each pair is calInic's weekday and the second is
     * the next weekday.
     */
    private TextView txt_day_a_1, txt_day_a_2, txt_day_b_1, txt_day_b_2;
    /**
     * Only the first drawing of a chart hides and stops pBar; later reloads skip that block.
     */
    private boolean isFirstTime = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consulta);

		//CONFIGURAMOS LA TOOLBAR
		toolbar = (Toolbar) findViewById(R.id.tool_bar);
		setSupportActionBar(toolbar);
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);

        NAMESPACE = "dornenor.guardas/";
        URL = EndPoints.getBaseUrl();
        
        //RIEGOS
        Bundle extras = getIntent().getExtras();
		if(extras != null) {
			hydrantId            = extras.getInt("hydrantId");        //get the id
            irrigationId         = extras.getInt("irrigationId");
            irrigationDuration   = extras.getInt("irrigationDuration");
            irrigationInitDate   = extras.getString("irrigationInitDate");
        }
	    getSupportActionBar().setTitle("Información");

		// This must run before mostrarFechaInic, the listeners and downloadData, which all read
		// calInic or calCheck.
		iniciarFechas();
		txtFechaFinal = (TextView) findViewById(R.id.textViewConsultaDate);
        txtLoading    = (TextView) findViewById(R.id.textViewLoadingData);

        //LISTENERS
        txtFechaFinal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!running)solicitarFechaInicial();
            }
        });

        imgBack = (ImageView) findViewById(R.id.imageViewConsultaBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calendar.add rolls the month and year over, so stepping back from 1 March lands
                // on 28 or 29 February. The int fields are then refreshed so the picker opens on
                // the new day.
                if(!running) {
                    calInic.add(Calendar.DATE, -1);
                    calFinal.add(Calendar.DATE, -1);
                    dayI = calInic.get(Calendar.DATE);
                    monthI = calInic.get(Calendar.MONTH);
                    yearI = calInic.get(Calendar.YEAR);
                    mostrarFechaInic();
                    downloadData();
                }
            }
        });

        imgForward = (ImageView) findViewById(R.id.imageViewConsultaForward);
        imgForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!running) {
                    calInic.add(Calendar.DATE, 1);
                    calFinal.add(Calendar.DATE, 1);
                    dayI = calInic.get(Calendar.DATE);
                    monthI = calInic.get(Calendar.MONTH);
                    yearI = calInic.get(Calendar.YEAR);
                    mostrarFechaInic();
                    downloadData();
                }
            }
        });

	    txt_day_a_1 = (TextView) findViewById(R.id.txt_day_a_1);
        txt_day_a_2 = (TextView) findViewById(R.id.txt_day_a_2);
        txt_day_b_1 = (TextView) findViewById(R.id.txt_day_b_1);
        txt_day_b_2 = (TextView) findViewById(R.id.txt_day_b_2);

	    // This runs after the four day labels are found, because it writes to all of them.
	    mostrarFechaInic();

        created = true;
        // pBar is assigned before downloadData so that onPostExecute and loadStationA can hide it.
        pBar = (ProgressBar) findViewById(R.id.progressBarConsulta);
        downloadData();
    }

	/**
	 * Opens a date picker on yearI, monthI and dayI. A chosen date replaces calInic's date but
	 * keeps its time of day, calFinal becomes 24 hours later, and the day is downloaded and
	 * relabelled.
	 */
	public void solicitarFechaInicial(){
		//Show datepicker
		DatePickerDialog.OnDateSetListener datePicker = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				calInic.set(Calendar.YEAR, year);
				calInic.set(Calendar.MONTH, monthOfYear);
				calInic.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				yearI = year;
				monthI = monthOfYear;
				dayI = dayOfMonth;
				calFinal.setTime(calInic.getTime());
				calFinal.add(Calendar.HOUR_OF_DAY, 24);
                downloadData();
				mostrarFechaInic();
			}
		};
		DatePickerDialog datePickerDialog = new DatePickerDialog(this, datePicker, yearI, monthI, dayI);
		datePickerDialog.show();
	}

	//INICIALIZAR FECHAS
	public void iniciarFechas(){
		//Obtenemos la fecha actual
        calCheck = Calendar.getInstance();
        calCheck.set(Calendar.MINUTE, 59);

		// calInic starts at the current date and time, but only its date fields reach the request,
		// which asks from hour 0.
		calInic = Calendar.getInstance();
		yearI = calInic.get(Calendar.YEAR);
		monthI = calInic.get(Calendar.MONTH);
		dayI = calInic.get(Calendar.DAY_OF_MONTH);
		hourI = calInic.get(Calendar.HOUR_OF_DAY);
        minI = 0;

        calFinal = Calendar.getInstance();
	}

	//DIA DE LA SEMANA
	public String diaSemana(){
		// Short weekday name for calInic. Saturday is reached through the default branch.
		int temp = calInic.get(Calendar.DAY_OF_WEEK);
		switch(temp){
		case Calendar.SUNDAY: return "dom."; case Calendar.MONDAY: return "lun."; case Calendar.TUESDAY: return "mar.";
		case Calendar.WEDNESDAY: return "mie."; case Calendar.THURSDAY: return "jue."; case Calendar.FRIDAY: return "vie.";
		default:return "saba.";}
	}

	//MES DEL AÑO
	public String mes(){
		// Calendar.MONTH is zero-based, matching the Calendar constants, so the default branch is
		// only reached by a value outside the twelve months.
		int month = calInic.get(Calendar.MONTH);

		switch(month){
			case Calendar.JANUARY: return "Ene"; case Calendar.FEBRUARY: return "Feb"; case Calendar.MARCH: return "Mar.";
			case Calendar.APRIL: return "Abr"; case Calendar.MAY: return "May."; case Calendar.JUNE: return "Jun.";
			case Calendar.JULY: return "Jul"; case Calendar.AUGUST: return "Ago"; case Calendar.SEPTEMBER: return "Sep";
			case Calendar.OCTOBER: return "Oct"; case Calendar.NOVEMBER: return "Nov"; case Calendar.DECEMBER: return "Dic";
			default: return "Ene.";
		}
	}

    public void downloadData(){
        // running is set before the task starts so that clicks made in between are ignored.
        running = true;
        // Each call moves calCheck to minute 0 of the previous hour.
        calCheck.set(Calendar.MINUTE, 0);
        calCheck.add(Calendar.HOUR_OF_DAY, -1);
        // A new AsyncTask is created on every call because one instance can only be executed once.
        downloadData = new DownloadStationData();
        downloadData.execute();
    }

    private final String[] weekdays = new String[]{
            "Lunes", "Martes", "Miércoles", "Jueves", "Viernes", "Sábado", "Domingo"
    };

    /**
     * Fills the labels from calInic. The date field is the short weekday, the two-digit day and
     * the short month, so a Tuesday the 5th of March gives "mar.05.Mar.".
     */
    public void mostrarFechaInic(){
        String day;

        // Pads one-digit days, so that 5 becomes "05".
        if(dayI<10)
            day = "0"+String.valueOf(dayI);
        else
            day=String.valueOf(dayI);

        txt_day_a_1.setText(diaSemanaFull(calInic.get(Calendar.DAY_OF_WEEK)));
        txt_day_b_1.setText(diaSemanaFull(calInic.get(Calendar.DAY_OF_WEEK)));

        // Calendar.SATURDAY is 7 and SUNDAY is 1, so the next day wraps here instead of adding 1.
        // For any other day, MONDAY (2) plus 1 gives 3, which is TUESDAY.
        if(calInic.get(Calendar.DAY_OF_WEEK)==Calendar.SATURDAY) {
            txt_day_b_2.setText(diaSemanaFull(Calendar.SUNDAY));
            txt_day_a_2.setText(diaSemanaFull(Calendar.SUNDAY));
        }
        else{
            txt_day_a_2.setText(diaSemanaFull(calInic.get(Calendar.DAY_OF_WEEK)+1));
            txt_day_b_2.setText(diaSemanaFull(calInic.get(Calendar.DAY_OF_WEEK)+1));
        }

		txtFechaFinal.setText(diaSemana() +day+ "." + mes());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button finishes this screen.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
            default:
                return super.onOptionsItemSelected(item);
        }
	}

    //DOWNLOAD STATION DATA
    public ArrayList<Station> downloadStationData(){

        // Asks for a duration of 48 from hour 0 of calInic's day. Both charts colour their first
        // 24 bars and their next 24 bars differently, one colour for each day label.
        int duration = 24*2;
        ArrayList<Station> stations = new ArrayList<>();

        int hour0 = 0;

        String method = "getStationInfo";

        //REQUEST
        SoapObject request = new SoapObject(NAMESPACE, method);
        request.addProperty("hourInit", hour0);
        request.addProperty("dayInit", calInic.get(Calendar.DAY_OF_MONTH));
        // Calendar months are zero-based, so 1 is added: March (2) is sent as 3.
        request.addProperty("monthInit", calInic.get(Calendar.MONTH)+1);
        request.addProperty("yearInit", calInic.get(Calendar.YEAR));
        request.addProperty("duration", duration);

        //OBJETO SOAP CON LA VERSIÓN Y LA REQUEST
        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // dotNet makes ksoap2 encode the request the way ASP.NET services expect.
        soapEnvelope.dotNet = true;
        soapEnvelope.setOutputSoapObject(request);

        final HttpTransportSE transporte = new HttpTransportSE(URL);

        try{
            // This blocking network call runs on the AsyncTask's background thread through
            // doInBackground.
            transporte.call(NAMESPACE + method, soapEnvelope);
            SoapObject respuesta = (SoapObject) soapEnvelope.getResponse();

            // Each child of the response is one station with a name and a caudals list. A missing
            // property, a wrong type or a value that Float.parseFloat rejects throws, and the
            // catch below turns that into null for the whole download.
            for(int i=0;i<respuesta.getPropertyCount();i++){ //STATIONS

                SoapObject obj = (SoapObject) respuesta.getProperty(i);
                SoapObject caudals = (SoapObject) obj.getProperty("caudals");

                ArrayList <Caudal> temp = new ArrayList<>();

                for(int j=0;j<caudals.getPropertyCount();j++){
                    SoapObject caudal = (SoapObject) caudals.getProperty(j);
                    temp.add(new Caudal(caudal.getPropertyAsString("date"), Float.parseFloat(caudal.getPropertyAsString("value"))));
                }
                stations.add(new Station(obj.getPropertyAsString("name"), temp));
            }
        }
        catch(Exception e){
            // Any failure returns null, so no partial or empty list is drawn as if it were the data.
            Log.e("ERROR", e.getClass().getName() + " " + e.getMessage());
            return null;
        }

        return stations;

    }

	/**
	 * Builds chart A from stations[0] with one bar per caudal, each labelled with the text after
	 * the first space of its date, so "day 13:00" gives "13:00". A date with no space throws at
	 * that split.
	 */
	public void loadStationA(){

        graphStationA = (BarChart) findViewById(R.id.chartStationA);
        ArrayList<BarEntry> valsComp1 = new ArrayList<BarEntry>();

        // Valores a mostrar en el eje X
        ArrayList<String> xVals = new ArrayList<String>();

        if(stations!=null){
            if(!stations.isEmpty()) {

                for (int i = 0; i < stations.get(0).getCaudales().size(); i++) {
                    valsComp1.add(new BarEntry(stations.get(0).getCaudales().get(i).getConsumo(), i));
                    xVals.add(stations.get(0).getCaudales().get(i).getFecha().split(" ")[1]);
                }

                // The list is fetched from the stations field when the chart is clicked, so a
                // later successful download changes what GraficoStationActivity receives under
                // "reservas".
                graphStationA.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle arguments = new Bundle();
                        arguments.putSerializable("reservas", stations.get(0).getCaudales());
                        Intent intent = new Intent(ConsultaActivity.this, GraficoStationActivity.class);
                        intent.putExtras(arguments);
                        startActivity(intent);
                    }
                });

                graphStationA.setVisibility(View.VISIBLE);
            }
            else{

                for(int i=0;i<25;i++) {
                    // nextInt(21) gives 0 to 20, so each of the 25 bars, labelled 0 to 24, is 130
                    // to 150 high.
                    int randomValue = (new Random().nextInt((150 - 130) + 1) + 130);
                    valsComp1.add(new BarEntry(randomValue, i));
                    xVals.add(String.valueOf(i));
                }

                graphStationA.setClickable(false);
                graphStationA.setVisibility(View.VISIBLE);
                graphStationA.setVisibility(View.VISIBLE);

            }
        }
        else{

            for(int i=0;i<25;i++) {
                int randomValue = (new Random().nextInt((150 - 130) + 1) + 130);
                valsComp1.add(new BarEntry(randomValue, i));
                xVals.add(String.valueOf(i));
            }

            graphStationA.setClickable(false);
            graphStationA.setVisibility(View.VISIBLE);
        }
		graphStationA.getLegend().setEnabled(false);

        List<Integer> colores = new ArrayList<>();

        // The charting library cycles the colours by bar index over this 48-entry list, so bars 0
        // to 23 are primary and bars 24 to 47 are blue. With 25 bars, only the last one is blue.
        for(int i=0;i<24;i++){
            colores.add(getResources().getColor(R.color.colorPrimaryBright));
        }

        for(int i=24;i<48;i++){
            colores.add(getResources().getColor(R.color.colorBlueBright));
        }

		BarDataSet setComp1 = new BarDataSet(valsComp1, null);
        // A text size of 0 hides the number drawn on each bar.
        setComp1.setValueTextSize(0);
        setComp1.setColors(colores);
        setComp1.setAxisDependency(YAxis.AxisDependency.LEFT);
        setComp1.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                // Values are shown truncated to whole numbers, so 142.7 appears as 142.
                return String.valueOf((int)value);
            }
        });

        ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
        dataSets.add(setComp1); // add the datasets

        // create a data object with the datasets
        BarData data = new BarData(xVals, dataSets);

        // set data
        graphStationA.setDrawValueAboveBar(false);
        graphStationA.setData(data);
        graphStationA.setDescription("");
        graphStationA.setHighlightPerDragEnabled(false);
        graphStationA.setScaleEnabled(false);
        graphStationA.getAxisRight().setEnabled(false);
        graphStationA.getAxisLeft().setValueFormatter(new YAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, YAxis yAxis) {
                return String.valueOf((int)value);
            }
        });

        // Clears running so that the arrows and the date field respond again. loadStationB clears
        // it once more after chart B is drawn.
        this.running = false;
        txtLoading.setVisibility(View.GONE);

        if(isFirstTime){
            pBar.setVisibility(View.GONE);
            pBar.setIndeterminate(false);
            isFirstTime=false;
        }
        graphStationA.invalidate();

        // Chart B is drawn only after chart A, from the same stations list.
        loadStationB();
	}

    /**
     * Draws chart B the same way loadStationA draws chart A, from stations[1], and opens
     * GraficoStationActivity with that station's list when clicked.
     */
    public void loadStationB(){

        graphStationB = (BarChart) findViewById(R.id.chartStationB);
        ArrayList<BarEntry> valsComp1 = new ArrayList<BarEntry>();

        // Valores a mostrar en el eje X
        ArrayList<String> xVals = new ArrayList<String>();

        if(stations!=null){
            if(stations.size() > 1) {

                // Index 1 is read here, so a single station draws chart B as with no data.
                for (int i = 0; i < stations.get(1).getCaudales().size(); i++) {
                    valsComp1.add(new BarEntry(stations.get(1).getCaudales().get(i).getConsumo(), i));
                    xVals.add(stations.get(1).getCaudales().get(i).getFecha().split(" ")[1]);
                }

                graphStationB.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle arguments = new Bundle();
                        arguments.putSerializable("reservas", stations.get(1).getCaudales());
                        Intent intent = new Intent(ConsultaActivity.this, GraficoStationActivity.class);
                        intent.putExtras(arguments);
                        startActivity(intent);
                    }
                });

                graphStationB.setVisibility(View.VISIBLE);
            }
            else{

                // With fewer than two stations, it draws 25 bars of random height from 130 to 150
                // and turns off clicks.
                for(int i=0;i<25;i++) {
                    int randomValue = (new Random().nextInt((150 - 130) + 1) + 130);
                    valsComp1.add(new BarEntry(randomValue, i));
                    xVals.add(String.valueOf(i));
                }

                graphStationB.setClickable(false);
                graphStationB.setVisibility(View.VISIBLE);
                graphStationB.setVisibility(View.VISIBLE);

            }
        }
        else{

            for(int i=0;i<25;i++) {
                int randomValue = (new Random().nextInt((150 - 130) + 1) + 130);
                valsComp1.add(new BarEntry(randomValue, i));
                xVals.add(String.valueOf(i));
            }

            graphStationB.setClickable(false);
            graphStationB.setVisibility(View.VISIBLE);
        }
        graphStationB.getLegend().setEnabled(false);

        List<Integer> colores = new ArrayList<>();

        for(int i=0;i<24;i++){
            colores.add(getResources().getColor(R.color.colorPrimaryBright));
        }

        for(int i=24;i<48;i++){
            colores.add(getResources().getColor(R.color.colorBlueBright));
        }

        BarDataSet setComp1 = new BarDataSet(valsComp1, null);
        setComp1.setValueTextSize(0);
        setComp1.setColors(colores);
        setComp1.setAxisDependency(YAxis.AxisDependency.LEFT);
        setComp1.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return String.valueOf((int)value);
            }
        });

        ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
        dataSets.add(setComp1); // add the datasets

        // create a data object with the datasets
        BarData data = new BarData(xVals, dataSets);

        // set data
        graphStationB.setDrawValueAboveBar(false);
        graphStationB.setData(data);
        graphStationB.setDescription("");
        graphStationB.setHighlightPerDragEnabled(false);
        graphStationB.setScaleEnabled(false);
        graphStationB.getAxisRight().setEnabled(false);
        graphStationB.getAxisLeft().setValueFormatter(new YAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, YAxis yAxis) {
                return String.valueOf((int)value);
            }
        });

        this.running = false;
        txtLoading.setVisibility(View.GONE);

        if(isFirstTime){
            pBar.setVisibility(View.GONE);
            pBar.setIndeterminate(false);
            isFirstTime=false;
        }

        graphStationB.invalidate();
    }

    @Override
    public void onStop(){
        super.onStop();
        // A download still in progress is cancelled when the screen stops. The task then calls
        // onCancelled instead of onPostExecute, which clears running so the arrows respond on
        // return.
        if(downloadData!=null)if(downloadData.getStatus()== AsyncTask.Status.RUNNING)downloadData.cancel(true);
    }

    /**
     * Takes Calendar.DAY_OF_WEEK values. MONDAY and any value not listed give "Lunes".
     */
    public String diaSemanaFull(int day){
        String dayFinal = "Lunes";
        switch(day){
            case Calendar.SUNDAY: dayFinal = "Domingo"; break;
            case Calendar.TUESDAY: dayFinal = "Martes"; break;
            case Calendar.WEDNESDAY: dayFinal = "Miércoles"; break;
            case Calendar.THURSDAY: dayFinal = "Jueves"; break;
            case Calendar.FRIDAY: dayFinal = "Viernes"; break;
            case Calendar.SATURDAY: dayFinal = "Sábado";
        }
        return dayFinal;
    }

	/**
	 * Runs downloadStationData off the main thread and passes its result to onPostExecute on the
	 * UI thread.
	 */
	private class DownloadStationData extends AsyncTask<Void, Void, ArrayList<Station>> {
		@Override
		protected ArrayList<Station> doInBackground(Void... params) {
            return downloadStationData();
        }

        @Override
        protected void onPostExecute(ArrayList<Station> stations) {
            // A failed download keeps the charts and the field as they were, and says so.
            if (stations == null) {
                running = false;
                txtLoading.setVisibility(View.GONE);
                pBar.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "Ha habido un error al consultar los datos, vuelva a intentarlo", Toast.LENGTH_LONG).show();
                return;
            }
            // Only a non-null result replaces the stored list, which the chart click handlers read
            // later.
            ConsultaActivity.this.stations = stations;

            //DEBUG PURPOSE;
            for(Station station:stations){
                Log.d("NAME", station.getName());
                for(Caudal caudal:station.getCaudales()){
                    Log.d("CAUDAL", String.valueOf(caudal.getConsumo()));
                }
            }

            // loadStationA reads the field just set, not this parameter.
            loadStationA();
        }

        @Override
        protected void onCancelled() {
            running = false;
        }
    }
}
