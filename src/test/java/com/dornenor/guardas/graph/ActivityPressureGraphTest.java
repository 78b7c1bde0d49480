/*
 * Robolectric tests for the pressure history chart and its landscape detail. abrir starts
 * ActivityPressureGraph and waits for either the chart or the premium notice. The tests cover the
 * forward arrow, the date dialog, a failed download, and a back press while a download is pending.
 * One builds the detail from hand-made readings, and another shifts the JVM default time zone so
 * the local clock reads 12:30. restaurarZona puts the saved zone back after every test.
 */
package com.dornenor.guardas.graph;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dornenor.guardas.R;
import com.dornenor.guardas.ServidorRule;
import com.dornenor.guardas.model.Pressure;
import com.dornenor.guardas.model.Transductor;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static com.dornenor.guardas.ServidorRule.esperar;
import static com.dornenor.guardas.fragments.ConsultaFragmentTest.tocarPrimerValor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityPressureGraphTest {
    @Rule
    public ServidorRule servidor = new ServidorRule();

    /**
     * Captured when the test instance is created, before any test changes the default zone.
     */
    private final TimeZone zona = TimeZone.getDefault();

    @After
    public void restaurarZona() {
        // TimeZone.setDefault is JVM-wide, so without this the shifted zone would leak into later
        // tests.
        TimeZone.setDefault(zona);
    }

    private static ActivityPressureGraph abrir(int deviceId) throws Exception {
        ActivityPressureGraph act = Robolectric.buildActivity(ActivityPressureGraph.class,
                new Intent().putExtra("DeviceId", deviceId)).setup().get();
        esperar(() -> act.findViewById(R.id.lineChart).isClickable()
                || act.findViewById(R.id.textViewPremiumLineGraph).getVisibility() == View.VISIBLE);
        return act;
    }

    @Test
    public void historicoDePresionesYDetalleHastaAhora() throws Exception {
        // The phone's clock at 12:30, where a 12-hour pattern would take the coming 12:xx labels for past 00:xx ones.
        long minutoUtc = System.currentTimeMillis() / 60000 % 1440;
        // minutoUtc is the UTC minute of the day, and the offset in minutes is (750 - minutoUtc)
        // wrapped into [-720, 720). At UTC 08:00, 480 gives (750 - 480 + 2160) % 1440 - 720 = 270,
        // so +4:30 and local 12:30. At UTC 20:00, 1200 gives -450, so -7:30 and again 12:30.
        TimeZone.setDefault(new SimpleTimeZone((int) ((12 * 60 + 30 - minutoUtc + 1440 + 720) % 1440 - 720) * 60000, "12:30"));

        ActivityPressureGraph act = abrir(1);
        assertEquals(View.GONE, act.findViewById(R.id.textViewPremiumLineGraph).getVisibility());
        // The window already ends at the present, so moving forward is refused.
        act.findViewById(R.id.imageViewGraphLineForward).performClick();
        assertEquals("La fecha final no puede ser mayor que la actual", ShadowToast.getTextOfLatestToast());

        act.findViewById(R.id.lineChart).performClick();
        Intent detalle = shadowOf(act).getNextStartedActivity();
        assertEquals(PressureChartActivity.class.getName(), detalle.getComponent().getClassName());
        // The detail receives 750 time labels and two transducers.
        assertEquals(750, detalle.getStringArrayListExtra("horas").size());
        assertEquals(2, ((ArrayList<Transductor>) detalle.getSerializableExtra("transductors")).size());

        // Landscape detail: a tap at the right end of the axis selects the last reading, the one before now.
        RuntimeEnvironment.setQualifiers("+land");
        PressureChartActivity pca = Robolectric.buildActivity(PressureChartActivity.class, detalle).setup().get();
        View grafica = pca.findViewById(R.id.lineChartLandscape);
        // Drawing once into a bitmap lets the chart lay itself out before it is touched.
        grafica.draw(new Canvas(Bitmap.createBitmap(grafica.getWidth(), grafica.getHeight(), Bitmap.Config.ARGB_8888)));
        long t = SystemClock.uptimeMillis();
        // A down and an up at the right edge, halfway down, form one tap on the latest point.
        grafica.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, grafica.getWidth() - 1, grafica.getHeight() / 2, 0));
        grafica.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, grafica.getWidth() - 1, grafica.getHeight() / 2, 0));
        // Formatted in the shifted default zone, so this is the local date at 12:30.
        String hoy = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        // The regex needs one digit, a point and more digits before " bar", then today's date and
        // 12:30.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().matches("\\d\\.\\d+ bar " + hoy + " 12:30"));
        pca.findViewById(R.id.imageButtonBackPresiones).performClick();
        assertTrue(pca.isFinishing());
    }

    @Test
    public void sinContratoServicioPremium() throws Exception {
        ActivityPressureGraph act = abrir(5);
        assertEquals("Servicio Premium", ((TextView) act.findViewById(R.id.textViewPremiumLineGraph)).getText().toString());
    }

    @Test
    public void diaFuturoNoPedidoYFalloAvisado() throws Exception {
        // Both helpers come from the battery tests; the failure check stops the server, so it runs
        // last.
        ActivityBatteryGraphTest.mananaRechazado(abrir(1), R.id.textViewGraphLineDate);
        ActivityBatteryGraphTest.falloAvisado(ActivityPressureGraph.class, servidor);
    }

    @Test
    public void atrasMientrasLleganLasPresionesNoCierraLaPantalla() throws Exception {
        // The first download has been answered but not yet shown when the user goes back a day.
        List<Runnable> descargas = new ArrayList<>();
        // AsyncTask work is appended to descargas instead of run, so the test decides when each
        // download executes.
        ShadowPausedAsyncTask.overrideExecutor(descargas::add);
        ActivityPressureGraph act = Robolectric.buildActivity(ActivityPressureGraph.class,
                new Intent().putExtra("DeviceId", 1)).setup().get();
        // Runs the first download; its result is posted to the main looper but not yet handled.
        descargas.remove(0).run();
        // Going back a day starts a second download while the first result is still pending.
        act.findViewById(R.id.imageViewGraphLineBack).performClick();
        // Handles the first result; the second download now waits in descargas.
        ShadowLooper.idleMainLooper();
        // Runs the second download; the idle after it shows that result too.
        descargas.remove(0).run();
        ShadowLooper.idleMainLooper();
        // The screen is still up, with a clickable chart and no premium notice.
        assertTrue(act.findViewById(R.id.lineChart).isClickable());
        assertEquals(View.GONE, act.findViewById(R.id.textViewPremiumLineGraph).getVisibility());
    }

    @Test
    public void detalleConLecturasDesdeMasTardeYUnTransductorSinLecturas() {
        ArrayList<String> horas = new ArrayList<>();
        ArrayList<Pressure> lecturas = new ArrayList<>();
        Calendar hora = Calendar.getInstance();
        // Labels start three hours back, on the full hour.
        hora.add(Calendar.HOUR_OF_DAY, -3);
        hora.set(Calendar.MINUTE, 0);
        // 750 labels two minutes apart span 1500 minutes, that is 25 hours.
        for (int i = 0; i < 750; i++, hora.add(Calendar.MINUTE, 2)) {
            horas.add(new SimpleDateFormat("dd/MM/yyyy HH:mm").format(hora.getTime()));
            // Transducer 1 gets readings only at labels 5 to 59, each 4.5, so its data begins
            // after the first label.
            if (i >= 5 && i < 60) lecturas.add(new Pressure(horas.get(i), 4.5f, 1));
        }
        ArrayList<Transductor> transductores = new ArrayList<>(Arrays.asList(
                new Transductor(1, "Entrada", true, lecturas), new Transductor(2, "Salida", true, new ArrayList<>())));
        PressureChartActivity pca = Robolectric.buildActivity(PressureChartActivity.class,
                new Intent().putExtra("transductors", transductores).putStringArrayListExtra("horas", horas)).setup().get();
        // The first tappable value is the reading at label 5, not label 0.
        assertEquals("4.5 bar " + horas.get(5), tocarPrimerValor(pca.findViewById(R.id.lineChartLandscape)));
    }
}
