/*
 * Tests the add-on screen for hydrant 1 against the ServidorRule server. It covers loading the
 * switches, spinners and transducer grid, saving changes and reading them back, failing when the
 * server is stopped, and sending fewer ports when the transducer count drops. The property set
 * before each test and cleared after it makes spinners report their selection on layout, as on a
 * phone. abrir waits for the asynchronous load to be applied before any view is read.
 */
package com.dornenor.guardas.activity;

import android.content.Intent;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;

import com.dornenor.guardas.R;
import com.dornenor.guardas.ServidorRule;
import com.dornenor.guardas.adapters.ControlElementAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static com.dornenor.guardas.ServidorRule.esperar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AddonActivityTest {
    @Rule
    public ServidorRule servidor = new ServidorRule();

    /** A phone's spinner reports its selection on the next layout, not inside setSelection as Robolectric's does. */
    @Before
    public void spinnerComoEnElTelefono() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void spinnerDeRobolectric() {
        // Clearing the property restores Robolectric's own spinner behaviour for any later test in
        // the same JVM.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /**
     * Opens the screen with HydId 1 and blocks until the transducer RecyclerView has an adapter,
     * which is the sign that the server's answer has been applied to the views.
     */
    private static AddonActivity abrir() throws Exception {
        final AddonActivity act = Robolectric.buildActivity(AddonActivity.class,
                new Intent().putExtra("HydId", 1)).setup().get();
        esperar(() -> ((RecyclerView) act.findViewById(R.id.rv_transductor)).getAdapter() != null);
        return act;
    }

    @Test
    public void cargaLosAnadidosDelHidranteYGuardaLosCambios() throws Exception {
        AddonActivity act = abrir();
        assertTrue(((SwitchCompat) act.findViewById(R.id.sw_butterfly)).isChecked());
        assertFalse(((SwitchCompat) act.findViewById(R.id.sw_needle)).isChecked());
        assertTrue(((SwitchCompat) act.findViewById(R.id.sw_evaquactive)).isChecked());
        assertEquals("V1", ((AppCompatSpinner) act.findViewById(R.id.sp_valve)).getSelectedItem());
        assertEquals("1", ((AppCompatSpinner) act.findViewById(R.id.sp_counter)).getSelectedItem());
        assertEquals(1, ((RecyclerView) act.findViewById(R.id.rv_counter)).getAdapter().getItemCount());
        RecyclerView transductores = act.findViewById(R.id.rv_transductor);
        ControlElementAdapter rejilla = (ControlElementAdapter) transductores.getAdapter();
        assertEquals(2, rejilla.getItemCount());
        // The grid is never laid out here, so a holder is created and bound to position 1 by hand
        // to read the second row's spinner.
        ControlElementAdapter.ControlElementViewHolder celda = rejilla.createViewHolder(transductores, 0);
        rejilla.bindViewHolder(celda, 1);
        assertEquals("T2", celda.sp_element.getSelectedItem());

        ((SwitchCompat) act.findViewById(R.id.sw_needle)).setChecked(true);
        ((AppCompatSpinner) act.findViewById(R.id.sp_valve)).setSelection(2);
        // setSelection(2) picks the third valve entry, and the reopened screen expects it to read
        // V3.
        act.findViewById(R.id.btn_save).performClick();
        esperar(() -> "Datos guardados".equals(ShadowToast.getTextOfLatestToast()));

        // Reopening loads from the server again, so these checks show the save reached the server
        // and not just the views.
        act = abrir();
        assertTrue(((SwitchCompat) act.findViewById(R.id.sw_needle)).isChecked());
        assertEquals("V3", ((AppCompatSpinner) act.findViewById(R.id.sp_valve)).getSelectedItem());
        assertEquals(2, ((RecyclerView) act.findViewById(R.id.rv_transductor)).getAdapter().getItemCount());
    }

    @Test
    public void sinConexionLoAvisaYGuardarNoEnviaNada() throws Exception {
        // Stopping the server before the screen is built makes the initial load fail.
        servidor.servidor.stop();
        AddonActivity act = Robolectric.buildActivity(AddonActivity.class, new Intent().putExtra("HydId", 1)).setup().get();
        act.findViewById(R.id.btn_save).performClick();
        // The wait ends when the load error toast appears.
        esperar(() -> "Ha habido un error al consultar los datos, vuelva a intentarlo".equals(ShadowToast.getTextOfLatestToast()));
        act.findViewById(R.id.btn_save).performClick();
        ShadowLooper.idleMainLooper();
        // Only one toast is expected over both clicks, which shows that saving with no loaded data
        // sends nothing and shows nothing further.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void menosTransductoresEnvianMenosPuertos() throws Exception {
        AddonActivity act = abrir();
        ((AppCompatSpinner) act.findViewById(R.id.sp_transductor)).setSelection(1);
        // Position 1 of the count spinner selects "1". With phone-style selection the listener
        // fires on a later layout, so the test polls until the grid shrinks to one row.
        esperar(() -> ((RecyclerView) act.findViewById(R.id.rv_transductor)).getAdapter().getItemCount() == 1);
        act.findViewById(R.id.btn_save).performClick();
        esperar(() -> "Datos guardados".equals(ShadowToast.getTextOfLatestToast()));

        // The reopened screen shows a count of 1 and one row, so the save sent a single port.
        AddonActivity otra = abrir();
        assertEquals("1", ((AppCompatSpinner) otra.findViewById(R.id.sp_transductor)).getSelectedItem());
        assertEquals(1, ((RecyclerView) otra.findViewById(R.id.rv_transductor)).getAdapter().getItemCount());
    }
}
