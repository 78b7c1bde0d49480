/*
 * Tests of the hydrant screen, opened through ConsultaFragmentTest.abrir and driven through
 * PestanasHidranteTest's dialog helpers. One test checks the title, the six tab labels, switching
 * tabs by clicking, and the menu items. The add and maintenance items start AddonActivity and
 * MantainActivity with the hydrant's HydId, and home finishes the screen. The other follows the
 * new-program screen started from the first tab. It checks the validation order (unit, then total
 * duration, then a start date not yet passed) and then sends one request and repeats it, which the
 * server refuses as overlapping.
 */
package com.dornenor.guardas.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dornenor.guardas.R;
import com.dornenor.guardas.ServidorRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static com.dornenor.guardas.fragments.ConsultaFragmentTest.abrir;
import static com.dornenor.guardas.ServidorRule.esperar;
import static com.dornenor.guardas.fragments.PestanasHidranteTest.aceptar;
import static com.dornenor.guardas.fragments.PestanasHidranteTest.cargado;
import static com.dornenor.guardas.fragments.PestanasHidranteTest.dialogo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VistaHidranteActivityTest {
    @Rule
    public ServidorRule servidor = new ServidorRule();

    @Test
    public void seisPestanasTituloYMenu() {
        VistaHidranteActivity act = abrir(1, 0);
        assertEquals("H1", act.getSupportActionBar().getTitle());
        // The tab strip's first child holds one text view per tab, in pager order.
        ViewGroup tira = (ViewGroup) ((ViewGroup) act.findViewById(R.id.SlidingTabHid)).getChildAt(0);
        String[] titulos = {"Riegos", "Consulta", "Manual", "Programa", "Dispositivo", "Intercambio"};
        assertEquals(6, tira.getChildCount());
        for (int i = 0; i < 6; i++) assertEquals(titulos[i], ((TextView) tira.getChildAt(i)).getText().toString());
        // Clicking the sixth label moves the pager to index 5.
        tira.getChildAt(5).performClick();
        assertEquals(5, ((ViewPager) act.findViewById(R.id.viewPagerHid)).getCurrentItem());

        shadowOf(act).clickMenuItem(R.id.action_add);
        Intent addons = shadowOf(act).getNextStartedActivity();
        assertEquals(AddonActivity.class.getName(), addons.getComponent().getClassName());
        // The screen is opened with the "idHid" extra, but what it passes on is "HydId".
        assertEquals(1, addons.getIntExtra("HydId", 0));
        shadowOf(act).clickMenuItem(R.id.action_mantain);
        Intent mantenimiento = shadowOf(act).getNextStartedActivity();
        assertEquals(MantainActivity.class.getName(), mantenimiento.getComponent().getClassName());
        assertEquals(1, mantenimiento.getIntExtra("HydId", 0));
        shadowOf(act).clickMenuItem(android.R.id.home);
        assertTrue(act.isFinishing());
    }

    /**
     * Sets the start date to today plus dias through the date picker and confirms. For example, -1
     * gives yesterday and 8 gives eight days ahead. Calendar.MONTH is zero-based, as updateDate
     * expects, so it passes straight through.
     */
    private static void fecha(NuevoPrograma act, int dias) {
        Calendar dia = Calendar.getInstance();
        dia.add(Calendar.DAY_OF_MONTH, dias);
        act.findViewById(R.id.relativeLayoutNuevProgDate).performClick();
        ((DatePickerDialog) dialogo()).updateDate(dia.get(Calendar.YEAR), dia.get(Calendar.MONTH), dia.get(Calendar.DAY_OF_MONTH));
        aceptar();
    }

    @Test
    public void nuevaPeticionDesdeRiegos() throws Exception {
        VistaHidranteActivity vista = abrir(1, 0);
        vista.findViewById(R.id.linearLayoutNuevoPrograma).performClick();
        // The program screen is built from the intent the click on the first tab started.
        NuevoPrograma act = Robolectric.buildActivity(NuevoPrograma.class, shadowOf(vista).getNextStartedActivity()).setup().get();
        ListView unidades = (ListView) act.findViewById(R.id.listViewNuevoProg);
        // Waits for the two irrigation units to be listed and for cargado() to report loading
        // done.
        esperar(() -> unidades.getAdapter() != null && unidades.getAdapter().getCount() == 2 && cargado());
        assertEquals("Toma 101-A", ((TextView) unidades.getAdapter().getView(0, null, unidades).findViewById(R.id.textViewReganteNom)).getText().toString());

        // Without a unit, a duration or a start still to come, nothing is asked or sent.
        act.findViewById(R.id.btn_aceptarProgT).performClick();
        assertEquals("Seleccione una unidad de riego", ShadowToast.getTextOfLatestToast());
        // Picking the second unit passes the first check, but the duration is still 0.
        shadowOf(unidades).performItemClick(1);
        act.findViewById(R.id.btn_aceptarProgT).performClick();
        assertEquals("La duracion total no puede ser 0", ShadowToast.getTextOfLatestToast());

        // Eleven digits of hours are refused with a toast. Then 2 is accepted and shown as "2h".
        act.findViewById(R.id.relativeLayoutNuevProgDuration).performClick();
        ((EditText) dialogo().findViewById(R.id.editTextHour)).setText("99999999999");
        aceptar();
        assertEquals("La cantidad de horas no es válida", ShadowToast.getTextOfLatestToast());
        ((EditText) dialogo().findViewById(R.id.editTextHour)).setText("2");
        aceptar();
        assertEquals("2h", ((TextView) act.findViewById(R.id.txt_tiempoTotalProgT)).getText().toString());
        fecha(act, -1);
        act.findViewById(R.id.btn_aceptarProgT).performClick();
        assertEquals("La fecha de inicio ya ha pasado", ShadowToast.getTextOfLatestToast());

        // Eight days ahead passes every check. The second aceptar confirms the request.
        fecha(act, 8);
        act.findViewById(R.id.btn_aceptarProgT).performClick();
        aceptar();
        esperar(() -> act.getString(R.string.programasCreados).equals(ShadowToast.getTextOfLatestToast()));
        // The server's refusal: the same request again overlaps the one just made.
        act.findViewById(R.id.btn_aceptarProgT).performClick();
        aceptar();
        esperar(() -> dialogo().isShowing() && act.getString(R.string.programasCreadosSolape).equals(shadowOf(dialogo()).getMessage().toString()));
    }
}
