/*
 * Shows a list of battery readings from the launching intent, stored under "alimentaciones", as a
 * line chart with one point per reading in list order. Each point's x label is the part of its
 * date after the first space. onCreate loads and draws the list before wiring the back button and
 * making the reusable toast; tapping a point shows its value and full date in that toast.
 */
package com.dornenor.guardas.graph;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.dornenor.guardas.R;
import com.dornenor.guardas.model.Battery;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class BatteryChartActivity extends AppCompatActivity {

    private ImageButton btnBack;
    private LineChart graph;

    //lista para el grafico
    private ArrayList<String> xVals;
    private ArrayList<Entry> valsComp1;

    private Toast myToast=null;
    private SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
    private ArrayList<Battery> alimentaciones;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_line_chart_landscape);

        // Starts empty so the field is not null when the intent has no extras; cargarDatos then
        // replaces it.
        alimentaciones=new ArrayList<>();

        Bundle bundle=getIntent().getExtras();
        if(bundle!=null){
            cargarDatos(bundle);
            showData();
        }

        btnBack=(ImageButton)findViewById(R.id.imageButtonBackPresiones);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        myToast=new Toast(getApplicationContext());

    }

    public void cargarDatos(Bundle bundle){
        // Unchecked cast: the extra must be an ArrayList of Battery.
        alimentaciones=(ArrayList<Battery>)bundle.getSerializable("alimentaciones");
    }

    public void showData(){
        graph=(LineChart)findViewById(R.id.lineChartLandscape);
        Calendar.getInstance().getTime();

        // A first reading of -1 marks no data; the chart is then left without data.
        if(alimentaciones.get(0).getValor()!=-1){
            valsComp1 = new ArrayList<>();
            xVals = new ArrayList<>();
            for (int i = 0; i < alimentaciones.size(); i++) {
                xVals.add(alimentaciones.get(i).getFecha().split(" ")[1]);
                // The x index is the list position, so entry.getXIndex() in the tap listener maps
                // straight back to alimentaciones.
                Entry v1e1 = new Entry(alimentaciones.get(i).getValor(), i);
                valsComp1.add(v1e1);
            }

            LineDataSet set1 = new LineDataSet(valsComp1, "Batería");
            set1.setAxisDependency(YAxis.AxisDependency.LEFT);
            set1.setColor(getResources().getColor(R.color.colorGreenCom));
            set1.setCircleSize(1);
            set1.setValueTextSize(0);
            set1.setCircleColor(getResources().getColor(R.color.colorGreenCom));
            set1.setLineWidth(2);

            //Aqui creamos el LineData con nuestro dataSet.
            ArrayList<LineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);

            LineData data = new LineData(xVals , dataSets);

            graph.setData(data);
            graph.setDescription("");
            graph.getAxisRight().setShowOnlyMinMax(true);

            graph.setDoubleTapToZoomEnabled(true);
            graph.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                @Override
                public void onValueSelected(Entry entry, int i, Highlight highlight) {

                    // A Toast built with its constructor has no view, so the first tap makes one
                    // with makeText; later taps reuse it through setText, replacing the shown text
                    // instead of queueing new toasts.
                    if(myToast.getView()!=null){
                        myToast.setText(entry.getVal()+" Volts "+alimentaciones.get(entry.getXIndex()).getFecha());
                        myToast.show();
                    }else{
                        myToast=Toast.makeText(getApplicationContext(),entry.getVal()+" Volts "+alimentaciones.get(entry.getXIndex()).getFecha(),Toast.LENGTH_SHORT);
                        myToast.show();
                    }

                }

                @Override
                public void onNothingSelected() {

                }
            });
            graph.getAxisRight().setEnabled(false);
            // Pins the left axis to start at 0 volts, so low readings are not stretched to the
            // bottom of the chart.
            graph.getAxisLeft().setAxisMinValue(Float.parseFloat("0.0"));

        }
    }
}
