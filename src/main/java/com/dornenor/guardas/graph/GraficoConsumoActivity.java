/*
 * Shows a bar chart of consumption values from a list of Reserva objects passed in the launching
 * intent's extras under "reservas". When extras exist, onCreate loads the list with cargarDatos
 * and builds the chart with showData. It then wires the back button and creates the toast that the
 * chart's selection listener reuses. Each nonzero consumption becomes a bar at its list index,
 * labelled with the second space-separated part of its date. Tapping a bar shows its whole value
 * in m3 with the full date.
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
import com.dornenor.guardas.model.Reserva;

import java.util.ArrayList;

public class GraficoConsumoActivity extends AppCompatActivity {

    private BarChart graph;
    private ImageButton btnBack;

    private int consMax=Integer.MIN_VALUE;
    private int consMin=Integer.MAX_VALUE;

    private ArrayList<Reserva> reservas=new ArrayList<>();
    private Toast myToast=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_grafico_consumo);
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null) {       //Si me han pasado datos
            // Loading has to come first, because showData iterates reservas and a list left empty
            // draws an empty chart.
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
        // Created after showData, which is enough because the listener reads myToast only on a
        // tap, after onCreate has returned.
        myToast= new Toast(getApplicationContext());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    public void cargarDatos(Bundle bundle){
        // Replaces the empty default list, so the extra must hold a serialized ArrayList of
        // Reserva or the cast fails.
        reservas=(ArrayList<Reserva>) bundle.getSerializable("reservas");
    }

    public void showData(){
        graph=(BarChart) findViewById(R.id.graphConsumosFull);

        ArrayList<BarEntry> entries=new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();

        // A zero consumption is skipped as a bar but still adds a label, so labels keep one slot
        // per reserva and the bar's x index equals its list index.
        for(int i=0; i<reservas.size(); i++){
            if(reservas.get(i).getConsumo()!=0)
                entries.add(new BarEntry(reservas.get(i).getConsumo(), i));
            // Keeps the text after the first space of the date as the axis label; a date with no
            // space throws ArrayIndexOutOfBoundsException.
            labels.add(reservas.get(i).getFecha().split(" ")[1]);
        }

        BarDataSet barDataSet=new BarDataSet(entries, "Consumos");
        barDataSet.setColor(getResources().getColor(R.color.colorBlue));
        barDataSet.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                // Casting truncates toward zero, so a value of 12.7 is drawn as 12.
                int intVal=(int)value;
                return String.valueOf(intVal);
            }
        });
        barDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);

        ArrayList<BarDataSet> barDataSets= new ArrayList<>();
        barDataSets.add(barDataSet);

        // Labels supply the x-axis slots, and entries reference them by the index i given at
        // creation.
        BarData data=new BarData(labels, barDataSets);
        BarData datapos=new BarData();


        graph.setData(data);
        graph.setDescription("");
        graph.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                if(myToast.getView()!=null){
                    // The entry's x index is the list index from the loop, so it picks the reserva
                    // that produced the tapped bar; the one toast is updated rather than a new one
                    // stacked.
                    myToast.setText((int)e.getVal()+" m3 "+reservas.get(e.getXIndex()).getFecha());
                    myToast.show();
                }else {
                    myToast = Toast.makeText(getApplicationContext(), (int)e.getVal() + " m3 " +  reservas.get(e.getXIndex()).getFecha(), Toast.LENGTH_SHORT);
                    myToast.show();
                }
            }

            @Override
            public void onNothingSelected() {

            }
        });

        // Only the left axis is shown, matching the dataset's LEFT axis dependency.
        graph.getAxisRight().setEnabled(false);
        graph.getAxisLeft().setValueFormatter(new YAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, YAxis yAxis) {
                // Axis labels are truncated to whole numbers the same way as the bar values.
                int intVal=(int)value;
                return String.valueOf(intVal);
            }
        });
    }
}
