/*
 * Robolectric tests for the battery history chart and its landscape detail, run against the
 * ServidorRule server. abrir starts ActivityBatteryGraph for a device and waits until either the
 * chart becomes clickable or the premium notice shows, so each test then asserts which outcome
 * occurred. mananaRechazado picks tomorrow in the date dialog and expects the refusal toast.
 * falloAvisado stops the server and expects the error toast. The pressure chart tests also call
 * both helpers.
 */
package com.dornenor.guardas.graph;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dornenor.guardas.R;
import com.dornenor.guardas.ServidorRule;
import com.dornenor.guardas.model.Battery;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;

import static com.dornenor.guardas.ServidorRule.esperar;
import static com.dornenor.guardas.fragments.ConsultaFragmentTest.tocarPrimerValor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityBatteryGraphTest {
    @Rule
    public ServidorRule servidor = new ServidorRule();

    private static ActivityBatteryGraph abrir(int deviceId) throws Exception {
        ActivityBatteryGraph act = Robolectric.buildActivity(ActivityBatteryGraph.class,
                new Intent().putExtra("DeviceId", deviceId)).setup().get();
        // Either outcome ends the wait, so callers must check which one happened.
        esperar(() -> act.findViewById(R.id.lineChart).isClickable()
                || act.findViewById(R.id.textViewPremiumLineGraph).getVisibility() == View.VISIBLE);
        return act;
    }

    private static String aviso(ActivityBatteryGraph act) {
        return ((TextView) act.findViewById(R.id.textViewPremiumLineGraph)).getText().toString();
    }

    @Test
    public void historicoDeBateriaYDetalle() throws Exception {
        ActivityBatteryGraph act = abrir(1);
        assertEquals(View.GONE, act.findViewById(R.id.textViewPremiumLineGraph).getVisibility());
        act.findViewById(R.id.lineChart).performClick();
        Intent detalle = shadowOf(act).getNextStartedActivity();
        assertEquals(BatteryChartActivity.class.getName(), detalle.getComponent().getClassName());
        ArrayList<Battery> lecturas = (ArrayList<Battery>) detalle.getSerializableExtra("alimentaciones");
        // More than 144 readings are handed to the detail screen through the intent extra.
        assertTrue(lecturas.size() > 24 * 6);

        BatteryChartActivity bca = Robolectric.buildActivity(BatteryChartActivity.class, detalle).setup().get();
        // Tapping the first point must show the first reading's value and date in exactly this
        // layout.
        assertEquals(lecturas.get(0).getValor() + " Volts " + lecturas.get(0).getFecha(),
                tocarPrimerValor(bca.findViewById(R.id.lineChartLandscape)));
        bca.findViewById(R.id.imageButtonBackPresiones).performClick();
        // The back button finishes the detail activity.
        assertTrue(bca.isFinishing());
    }

    @Test
    public void sinContratoServicioPremiumDiaFuturoNoPedidoYFalloAvisado() throws Exception {
        // Device 5 gets the premium notice instead of a chart.
        assertEquals("Servicio Premium", aviso(abrir(5)));

        ActivityBatteryGraph act = abrir(1);
        mananaRechazado(act, R.id.textViewGraphLineDate);
        assertEquals(View.GONE, act.findViewById(R.id.textViewPremiumLineGraph).getVisibility());
        // Run last because it stops the server for the rest of the test.
        falloAvisado(ActivityBatteryGraph.class, servidor);
    }

    /** Tomorrow in the date dialog ends the window in the future: refused as by the arrows. */
    public static void mananaRechazado(Activity act, int fecha) {
        act.findViewById(fecha).performClick();
        Calendar manana = Calendar.getInstance();
        manana.add(Calendar.DATE, 1);
        // The date dialog is the latest dialog shown after clicking the date field.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(manana.get(Calendar.YEAR), manana.get(Calendar.MONTH), manana.get(Calendar.DATE));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the date listener, which shows the refusal toast.
        ShadowLooper.idleMainLooper();
        assertEquals("La fecha final no puede ser mayor que la actual", ShadowToast.getTextOfLatestToast());
    }

    /** With the server stand-in stopped, the chart screen tells the failed download. */
    static void falloAvisado(Class<? extends Activity> pantalla, ServidorRule servidor) throws Exception {
        // With the server stopped, the new screen's download fails.
        servidor.servidor.stop();
        Robolectric.buildActivity(pantalla, new Intent().putExtra("DeviceId", 1)).setup();
        // Polled because the failure only arrives after a background request.
        esperar(() -> "Ha habido un error al consultar los datos, vuelva a intentarlo".equals(ShadowToast.getTextOfLatestToast()));
    }
}
