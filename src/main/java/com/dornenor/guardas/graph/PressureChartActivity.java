/*
 * Draws one pressure line per transducer over a shared list of hour labels, with both lists passed
 * as intent extras. onCreate loads them with cargarDatos and draws them with showData, then sets
 * up the back button and the toast. For each transducer, showData walks the hours in order until
 * the first one not before the current time. It places the next pressure at the hour whose text
 * equals that pressure's date and repeats the previous value in hours with no reading. Tapping a
 * point shows its pressure in bar with its hour label.
 */
package com.dornenor.guardas.graph;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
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
import com.dornenor.guardas.model.Pressure;
import com.dornenor.guardas.model.Transductor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class PressureChartActivity extends AppCompatActivity {

    private LineChart graph;
    private ImageButton btnBack;
    Thread timer;
    private ArrayList<String> horas=new ArrayList<>();
    /**
     * Parses hour labels only to compare them with the current time; matching pressures to hours
     * is by exact string equality, so pressure dates must be written identically to the hour
     * labels.
     */
    private SimpleDateFormat sdf= new SimpleDateFormat("dd/MM/yyyy HH:mm");

    private Toast myToast=null;

    private ArrayList<Transductor> mTransductors=new ArrayList<>();
    /**
     * Rebuilt for every transducer, so after showData it holds only the last transducer's entries.
     */
    private ArrayList<Entry> valsComp1;
    /**
     * Indexed by transducer position, so more than four transducers throws
     * ArrayIndexOutOfBoundsException.
     */
    private String[] colors = new String[]{"#2196f3", "#ff9800", "#004d40", "#e65100"};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_line_chart_landscape);
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null) {       //Si me han pasado datos
            cargarDatos(bundle);
            showData();
        }

        btnBack= (ImageButton) findViewById(R.id.imageButtonBackPresiones);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        myToast= new Toast(getApplicationContext());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    public void cargarDatos(Bundle bundle){
        mTransductors=(ArrayList<Transductor>)bundle.getSerializable("transductors");
        // Hour labels are the x-axis categories, and entry x indices below are positions in this
        // list.
        horas=bundle.getStringArrayList("horas");

    }

    public void showData(){
        graph=(LineChart) findViewById(R.id.lineChartLandscape);

        // Taken once, so every transducer is cut off at the same hour.
        Date fechaActual= Calendar.getInstance().getTime();

        // Writes every hour label to the log at error level on each draw.
        for(int j=0;j<horas.size();j++)
            Log.e("HORAS",horas.get(j));

        ArrayList<LineDataSet> transductores=new ArrayList<>();
        Date fechaComp = null;

        for(int i=0;i<mTransductors.size();i++){

            String strFechaComp;


            valsComp1 = new ArrayList<>();
            // a is the index of the next pressure to place, and strFechaComp holds that pressure's
            // date.
            int a=0;
            // A transducer without pressures gets no line. Its pressures must be in the same order
            // as horas.
            if(mTransductors.get(i).getPressures().isEmpty())
                continue;
            strFechaComp=mTransductors.get(i).getPressures().get(0).getFecha();

            for(int j=0;j<horas.size();j++) {
                try {
                    fechaComp = sdf.parse(horas.get(j));
                }catch(Exception e){}

                // Hours from the current time onward get no entries, though they stay as x-axis
                // labels.
                if(!fechaComp.before(fechaActual))
                    break;


                // A pressure whose date matches no hour is never passed, so later pressures stay
                // unplaced and the following hours repeat the last placed value.
                if(horas.get(j).equals(strFechaComp)) {
                        if (a<mTransductors.get(i).getPressures().size()) {
                            Entry e = new Entry(mTransductors.get(i).getPressures().get(a).getPresion(), j);
                            valsComp1.add(e);
                            a++;
                            // After the last pressure, strFechaComp keeps its date and a stays at
                            // the list size, so the size guard above blocks any further entry.
                            if(a<mTransductors.get(i).getPressures().size())
                                strFechaComp = mTransductors.get(i).getPressures().get(a).getFecha();
                        }
                }else if(!valsComp1.isEmpty()){              //no hay valor, utilizamos el anterior
                    // Repeats the last entry; hours before the first pressure get none. Example:
                    // readings at 10:00 and 12:00 over hours 10, 11 and 12 give p0, p0, p1.
                    Entry e = new Entry(valsComp1.get(valsComp1.size()-1).getVal(), j);
                    valsComp1.add(e);
                }
            }

            // The transducer's name becomes the legend label for its line.
            LineDataSet transductor=new LineDataSet(valsComp1, mTransductors.get(i).getName());
            // Zero text size and zero circle size leave only the line, with no values or point
            // markers.
            transductor.setValueTextSize(0f);
            transductor.setDrawCircleHole(false);
            transductor.setCircleSize(0f);
            transductor.setLineWidth(2f);
            // The colour is picked by the transducer's position i, including skipped ones, so a
            // transducer keeps its colour even when an earlier one has no pressures.
            transductor.setColor(Color.parseColor(colors[i]));
            transductor.setCircleColor(Color.parseColor(colors[i]));
            transductor.setAxisDependency(YAxis.AxisDependency.LEFT);
            transductor.setHighLightColor(getResources().getColor(R.color.colorBlack));
            transductor.setHighlightLineWidth(1f);
            transductores.add(transductor);

        }

        // Every hour is an x label, even those after the current time that have no points.
        LineData data=new LineData (horas,transductores);

        graph.setData(data);
        graph.setDescription("");
        graph.getAxisRight().setShowOnlyMinMax(true);   //Para que solo salgan los valores máximo y mínimo en el eje derecho
        graph.setDoubleTapToZoomEnabled(true);
        graph.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                if(myToast.getView()!=null){
                    // Shows the raw float value, and the x index looks up the hour label directly
                    // because entries were created with the hour index j.
                    myToast.setText(e.getVal()+" bar "+horas.get(e.getXIndex()));
                    myToast.show();
                }else {
                    myToast = Toast.makeText(getApplicationContext(), e.getVal() + " bar " + horas.get(e.getXIndex()), Toast.LENGTH_SHORT);
                    myToast.show();
                }
            }

            @Override
            public void onNothingSelected() {
            }
        });

        graph.getAxisRight().setEnabled(false);
        // Fixes the left axis minimum at -0.5 rather than deriving it from the data, so a line at
        // zero sits just above the bottom edge.
        graph.getAxisLeft().setAxisMinValue(Float.parseFloat("-0.5"));

    }
}
