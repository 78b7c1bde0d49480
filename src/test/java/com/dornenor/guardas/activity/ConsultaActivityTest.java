/*
 * Tests the consultation screen, which charts a day of flow for two stations. Tapping a chart is
 * expected to open GraficoStationActivity with that chart's list of Caudal entries under
 * "reservas", which tocarGrafica extracts. The first test checks 48 entries per station starting
 * at today's 00:00, moves back a day with the back arrow, and then sweeps touches across the
 * detail chart. The second test runs with a one-station server: it checks that chart B does
 * nothing and that a failed reload keeps the data already drawn.
 */
package com.dornenor.guardas.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dornenor.guardas.R;
import com.dornenor.guardas.ServidorRule;
import com.dornenor.guardas.graph.GraficoStationActivity;
import com.dornenor.guardas.model.Caudal;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import static com.dornenor.guardas.ServidorRule.esperar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConsultaActivityTest {
    @Rule
    public ServidorRule servidor = new ServidorRule();


    /**
     * Taps the chart, asserts that the detail screen was started, and returns its "reservas"
     * extra. getNextStartedActivity consumes the intent, so each call sees only the intent from
     * its own tap.
     */
    private static ArrayList<Caudal> tocarGrafica(ConsultaActivity act, int id) {
        act.findViewById(id).performClick();
        Intent i = shadowOf(act).getNextStartedActivity();
        assertEquals(GraficoStationActivity.class.getName(), i.getComponent().getClassName());
        return (ArrayList<Caudal>) i.getSerializableExtra("reservas");
    }

    @Test
    public void dosEstacionesDe48HorasYDetalleConValorAlTocar() throws Exception {
        final ConsultaActivity act = Robolectric.setupActivity(ConsultaActivity.class);
        // The loading label going GONE is the signal that the asynchronous load has finished.
        esperar(() -> act.findViewById(R.id.textViewLoadingData).getVisibility() == View.GONE);

        String hoy = new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime());
        ArrayList<Caudal> a = tocarGrafica(act, R.id.chartStationA);
        assertEquals(48, a.size());
        // The first entry is expected to be dated today at 00:00, in dd/MM/yyyy HH:mm form.
        assertEquals(hoy + " 00:00", a.get(0).getFecha());
        assertTrue(a.get(0).getConsumo() >= 40);
        assertEquals(48, tocarGrafica(act, R.id.chartStationB).size());

        Calendar ayer = Calendar.getInstance();
        ayer.add(Calendar.DATE, -1);
        act.findViewById(R.id.imageViewConsultaBack).performClick();
        // The date label is expected to contain yesterday's day of the month as two digits and a
        // dot, for example "05." on the 5th.
        assertTrue(((TextView) act.findViewById(R.id.textViewConsultaDate)).getText().toString()
                .contains(String.format("%02d.", ayer.get(Calendar.DATE))));
        String fechaAyer = new SimpleDateFormat("dd/MM/yyyy").format(ayer.getTime());
        // The reload is asynchronous, so the wait re-taps the chart until its first entry carries
        // yesterday's date; each re-tap starts another intent, which is read and discarded.
        esperar(() -> fechaAyer.equals(tocarGrafica(act, R.id.chartStationA).get(0).getFecha().split(" ")[0]));

        // The detail screen: a finger moving in from the left edge first selects the first bar.
        GraficoStationActivity detalle = Robolectric.buildActivity(GraficoStationActivity.class,
                new Intent().putExtra("reservas", a)).setup().get();
        View grafica = detalle.findViewById(R.id.graphConsumosFull);
        // The chart is drawn once into an off-screen bitmap of its own size before any touch is
        // sent to it.
        grafica.draw(new Canvas(Bitmap.createBitmap(grafica.getWidth(), grafica.getHeight(), Bitmap.Config.ARGB_8888)));
        // Sends a down and up event at each pixel column along the middle of the chart, starting
        // from the left edge, and stops at the first toast. This relies on no toast having been
        // shown earlier in the test.
        for (int x = 0; x < grafica.getWidth() && ShadowToast.getTextOfLatestToast() == null; x++) {
            long t = SystemClock.uptimeMillis();
            grafica.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, grafica.getHeight() / 2, 0));
            grafica.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, grafica.getHeight() / 2, 0));
        }
        // The toast text is the consumption truncated to an int, then " m3 ", then the date; a
        // consumption of 43.7 would read "43 m3 " followed by the date.
        assertEquals((int) a.get(0).getConsumo() + " m3 " + a.get(0).getFecha(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void conUnaSolaEstacionDibujaLaPrimeraYSinConexionLoAvisaYConservaLasGraficas() throws Exception {
        // Reseeds the server without station B before the screen is opened.
        MainActivityEstacionesTest.unaSolaEstacion(servidor);
        final ConsultaActivity act = Robolectric.setupActivity(ConsultaActivity.class);
        esperar(() -> act.findViewById(R.id.textViewLoadingData).getVisibility() == View.GONE);
        assertEquals(48, tocarGrafica(act, R.id.chartStationA).size());
        act.findViewById(R.id.chartStationB).performClick();
        // With one station, tapping the B chart is expected to start nothing.
        assertNull(shadowOf(act).getNextStartedActivity());

        servidor.servidor.stop();
        act.findViewById(R.id.imageViewConsultaBack).performClick();
        esperar(() -> "Ha habido un error al consultar los datos, vuelva a intentarlo".equals(ShadowToast.getTextOfLatestToast()));
        // After the failed reload, the A chart still returns the previous 48 entries.
        assertEquals(48, tocarGrafica(act, R.id.chartStationA).size());
    }
}
