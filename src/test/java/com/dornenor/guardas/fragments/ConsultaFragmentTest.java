/*
 * Tests of the hydrant screen's consult tab (pager index 1), which shows a day of pressures and
 * consumptions from the test server. The static abrir opens the screen for a hydrant on a given
 * tab and is shared with other test classes. tocarPrimerValor touches a drawn chart until it shows
 * a value. Each test waits for the loading text to hide before checking anything. The tests cover
 * the detail screens the charts start and what they receive, the date arrows, a hydrant without
 * pressure data, a transducer with no readings, and leaving the screen while a download runs.
 */
package com.dornenor.guardas.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dornenor.guardas.R;
import com.dornenor.guardas.ServidorRule;
import com.dornenor.guardas.activity.VistaHidranteActivity;
import com.dornenor.guardas.graph.ActivityBatteryGraphTest;
import com.dornenor.guardas.graph.GraficoConsumoActivity;
import com.dornenor.guardas.graph.PressureChartActivity;
import com.dornenor.guardas.model.Reserva;
import com.dornenor.guardas.model.Transductor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static com.dornenor.guardas.ServidorRule.esperar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConsultaFragmentTest {
    @Rule
    public ServidorRule servidor = new ServidorRule();


    /** The hydrant screen as the map and the list open it, on the given tab. */
    public static VistaHidranteActivity abrir(int idHid, int tab) {
        // The screen takes "idHid" and "nomHid", and the name becomes "H" plus the id, so hydrant
        // 1 is titled "H1". The tab switch is not animated, and idling the looper lets the tab's
        // fragment start before the caller looks at it.
        VistaHidranteActivity act = Robolectric.buildActivity(VistaHidranteActivity.class,
                new Intent().putExtra("idHid", idHid).putExtra("nomHid", "H" + idHid)).setup().get();
        ((ViewPager) act.findViewById(R.id.viewPagerHid)).setCurrentItem(tab, false);
        ShadowLooper.idleMainLooper();
        return act;
    }

    /** A finger moving in from the left edge of a drawn chart; returns the first value's toast. */
    public static String tocarPrimerValor(View grafica) {
        // Drawing once into an offscreen bitmap lets the chart lay out its points. The touch sweep
        // moves one pixel column at a time along the vertical middle. It stops at the first toast
        // and returns it, or returns null if no column in the width produces one.
        grafica.draw(new Canvas(Bitmap.createBitmap(grafica.getWidth(), grafica.getHeight(), Bitmap.Config.ARGB_8888)));
        ShadowToast.reset();
        for (int x = 0; x < grafica.getWidth() && ShadowToast.getTextOfLatestToast() == null; x++) {
            long t = SystemClock.uptimeMillis();
            grafica.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, grafica.getHeight() / 2, 0));
            grafica.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, grafica.getHeight() / 2, 0));
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private static String texto(VistaHidranteActivity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    @Test
    public void presionesYConsumosDe24HorasYSusDetalles() throws Exception {
        VistaHidranteActivity act = abrir(1, 1);
        esperar(() -> act.findViewById(R.id.textViewLoadingData).getVisibility() == View.GONE);
        assertEquals(View.GONE, act.findViewById(R.id.textViewConsultaPressure).getVisibility());
        assertEquals(View.GONE, act.findViewById(R.id.textViewConsultaReservas).getVisibility());

        act.findViewById(R.id.chartPressureDates).performClick();
        Intent presiones = shadowOf(act).getNextStartedActivity();
        assertEquals(PressureChartActivity.class.getName(), presiones.getComponent().getClassName());
        ArrayList<Transductor> ts = (ArrayList<Transductor>) presiones.getSerializableExtra("transductors");
        assertEquals("Entrada", ts.get(0).getName());
        assertEquals("Salida", ts.get(1).getName());
        // 26 × 60 = 1560 time labels. The first label is the first reading's date, so labels and
        // readings line up.
        assertEquals(26 * 60, presiones.getStringArrayListExtra("horas").size());
        assertEquals(presiones.getStringArrayListExtra("horas").get(0), ts.get(0).getPressures().get(0).getFecha());

        act.findViewById(R.id.graphConsumos).performClick();
        Intent consumos = shadowOf(act).getNextStartedActivity();
        ArrayList<Reserva> rs = (ArrayList<Reserva>) consumos.getSerializableExtra("reservas");
        // 25 consumption entries. The expected toast, "<consumo> m3 <fecha>", comes from the first
        // entry with non-zero consumption.
        assertEquals(25, rs.size());
        Reserva primera = null;
        for (Reserva r : rs) if (primera == null && r.getConsumo() != 0) primera = r;

        GraficoConsumoActivity detalle = Robolectric.buildActivity(GraficoConsumoActivity.class, consumos).setup().get();
        assertEquals(primera.getConsumo() + " m3 " + primera.getFecha(), tocarPrimerValor(detalle.findViewById(R.id.graphConsumosFull)));
        detalle.findViewById(R.id.buttonBackConsumption).performClick();
        assertTrue(detalle.isFinishing());
    }

    @Test
    public void flechasMuevenElDiaSinPasarDeAhora() throws Exception {
        VistaHidranteActivity act = abrir(1, 1);
        esperar(() -> act.findViewById(R.id.textViewLoadingData).getVisibility() == View.GONE);
        String fecha = texto(act, R.id.textViewConsultaDate);

        // On today's date, forward is refused with a toast and the date stays. Back changes it.
        // Once the refresh ends, forward returns to the original date with no toast. Waiting for
        // the refresh keeps an arrow click from landing while data is still loading.
        act.findViewById(R.id.imageViewConsultaForward).performClick();
        assertEquals("La fecha final no puede ser mayor que la actual", ShadowToast.getTextOfLatestToast());
        assertEquals(fecha, texto(act, R.id.textViewConsultaDate));

        act.findViewById(R.id.imageViewConsultaBack).performClick();
        assertFalse(fecha.equals(texto(act, R.id.textViewConsultaDate)));
        esperar(() -> !((SwipeRefreshLayout) act.findViewById(R.id.swiperGraphs)).isRefreshing());
        ShadowToast.reset();
        act.findViewById(R.id.imageViewConsultaForward).performClick();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(fecha, texto(act, R.id.textViewConsultaDate));
        esperar(() -> !((SwipeRefreshLayout) act.findViewById(R.id.swiperGraphs)).isRefreshing());
        ActivityBatteryGraphTest.mananaRechazado(act, R.id.textViewConsultaDate);
    }

    @Test
    public void sinContratoDePresionMuestraSinDatos() throws Exception {
        // Hydrant 5 has no pressure contract, so the pressure area shows "Sin datos" and its chart
        // cannot be clicked.
        VistaHidranteActivity act = abrir(5, 1);
        esperar(() -> act.findViewById(R.id.textViewLoadingData).getVisibility() == View.GONE);
        assertEquals("Sin datos", texto(act, R.id.textViewConsultaPressure));
        assertEquals(View.VISIBLE, act.findViewById(R.id.textViewConsultaPressure).getVisibility());
        assertFalse(act.findViewById(R.id.chartPressureDates).isClickable());
    }

    @Test
    public void unTransductorSinLecturasNoTapaLasDelOtro() throws Exception {
        // Hydrant 102: Entrada has readings, the last one (Salida) none yet.
        VistaHidranteActivity act = abrir(2, 1);
        esperar(() -> act.findViewById(R.id.textViewLoadingData).getVisibility() == View.GONE);
        assertEquals(View.GONE, act.findViewById(R.id.textViewConsultaPressure).getVisibility());
        act.findViewById(R.id.chartPressureDates).performClick();
        assertEquals(PressureChartActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void salirYVolverDuranteLaDescargaLaTerminaYLiberaLasFlechas() throws Exception {
        // AsyncTasks are queued on a paused executor, so the download is still pending when the
        // screen stops. The executor is restored, the queued tasks run while stopped, and then the
        // screen comes back. The back arrow must still change the date afterwards.
        PausedExecutorService fondo = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(fondo);
        ActivityController<VistaHidranteActivity> pantalla = Robolectric.buildActivity(VistaHidranteActivity.class,
                new Intent().putExtra("idHid", 1).putExtra("nomHid", "H1")).setup();
        // The home button while the pressures are downloading, then back to the screen.
        pantalla.pause().stop();
        ShadowPausedAsyncTask.overrideExecutor(null);
        fondo.runAll();
        pantalla.restart().start().resume();
        VistaHidranteActivity act = pantalla.get();
        esperar(() -> act.findViewById(R.id.textViewLoadingData).getVisibility() == View.GONE);
        String fecha = texto(act, R.id.textViewConsultaDate);
        act.findViewById(R.id.imageViewConsultaBack).performClick();
        assertFalse(fecha.equals(texto(act, R.id.textViewConsultaDate)));
    }
}
