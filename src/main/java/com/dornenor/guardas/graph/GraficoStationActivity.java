/*
 * Shows hourly flow values from a list of Caudal objects as a bar chart, using the same layout and
 * flow as the consumption chart. Extras are read under the "reservas" key, loaded by cargarDatos
 * and drawn by showData. Each nonzero value is a bar at its list index, labelled with the text
 * after the first space of its date. Bars use a 48-entry colour list, split into two blocks of 24.
 * Value labels and the legend are hidden, so a tap, which shows the whole value in m3 with the
 * full date, is the way to read a bar.
 */
package com.dornenor.guardas.graph;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.dornenor.guardas.R;
import com.dornenor.guardas.model.Caudal;

import java.util.ArrayList;
import java.util.List;

public class GraficoStationActivity extends AppCompatActivity {

    private BarChart graph;
    private ImageButton btnBack;

    private int consMax=Integer.MIN_VALUE;
    private int consMin=Integer.MAX_VALUE;

    private ArrayList<Caudal> caudales=new ArrayList<>();
    private Toast myToast=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the consumption chart's layout, which is why the chart and back button ids below
        // match that screen.
        setContentView(R.layout.layout_activity_grafico_consumo);
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null) {       //Si me han pasado datos
            // cargarDatos must run before showData, which reads caudales.
            cargarDatos(bundle);
            showData();
        }
        btnBack= (ImageButton) findViewById(R.id.buttonBackConsumption);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Assigned after showData; the listener reads it only when a bar is tapped, after onCreate
        // returns.
        myToast= new Toast(getApplicationContext());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    public void cargarDatos(Bundle bundle){
        // Reads the same "reservas" key as the consumption screen, but the cast expects a
        // serialized ArrayList of Caudal.
        caudales=(ArrayList<Caudal>) bundle.getSerializable("reservas");
    }

    public void showData(){
        graph=(BarChart) findViewById(R.id.graphConsumosFull);

        ArrayList<BarEntry> entries=new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();

        // Zero values get no bar but keep their label, so the x index still points into caudales
        // when a bar is tapped.
        for(int i=0; i<caudales.size(); i++){
            if(caudales.get(i).getConsumo()!=0)
                entries.add(new BarEntry(caudales.get(i).getConsumo(), i));
            // Requires a space in each date; otherwise index 1 of the split is out of bounds.
            labels.add(caudales.get(i).getFecha().split(" ")[1]);
        }

        // The dataset below is created with a null label, so there is nothing useful for a legend
        // to show.
        graph.getLegend().setEnabled(false);

        //Las primeras 24 barras en un color y las 24 siguientes en otro
        List<Integer> colors = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            colors.add(getResources().getColor(R.color.colorPrimaryBright));
        }
        for (int i = 24; i < 48; i++) {
            colors.add(getResources().getColor(R.color.colorBlueBright));
        }

        // With the library's colour lookup taken modulo the list size, a dataset longer than 48
        // entries starts over at the first block.
        BarDataSet barDataSet = new BarDataSet(entries, null);
        // A text size of zero hides the numbers above the bars.
        barDataSet.setValueTextSize(0f);
        barDataSet.setColors(colors);
        barDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        barDataSet.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                int intVal = (int) value;
                return String.valueOf(intVal);
            }
        });


        ArrayList<BarDataSet> barDataSets= new ArrayList<>();
        barDataSets.add(barDataSet);

        BarData data=new BarData(labels, barDataSets);
        BarData datapos=new BarData();


        graph.setData(data);
        graph.setDescription("");
        graph.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                if(myToast.getView()!=null){
                    // getXIndex is the loop index i, so it addresses the caudal behind the tapped
                    // bar; the existing toast is reused so repeated taps replace its text.
                    myToast.setText((int)e.getVal()+" m3 "+caudales.get(e.getXIndex()).getFecha());
                    myToast.show();
                }else {
                    myToast = Toast.makeText(getApplicationContext(), (int)e.getVal() + " m3 " +  caudales.get(e.getXIndex()).getFecha(), Toast.LENGTH_SHORT);
                    myToast.show();
                }
            }

            @Override
            public void onNothingSelected() {

            }
        });

        // Only the left axis, the one the dataset depends on, is drawn.
        graph.getAxisRight().setEnabled(false);
        graph.getAxisLeft().setValueFormatter(new YAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, YAxis yAxis) {
                // Left-axis labels are cast to int, truncating fractions.
                int intVal=(int)value;
                return String.valueOf(intVal);
            }
        });
    }
}
