/*
 * Robolectric tests that open the hydrant screen and drive its Riegos, Manual, Programa and
 * Intercambio tabs against the ServidorRule server, checking adapters, dialogs, toasts and started
 * intents. A test finds its tab fragment with pestana and starts a load by calling the swipe
 * listener through deslizar. It then polls with esperar until the adapter holds the expected count
 * and cargado reports the dialog closed. dialogo, aceptar and escribir all act on the most recent
 * AlertDialog, so each step must open its dialog before the helper runs. Background timing is
 * controlled by idling the main looper or by holding AsyncTask work in a paused executor.
 */
package com.dornenor.guardas.fragments;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dornenor.guardas.R;
import com.dornenor.guardas.ServidorRule;
import com.dornenor.guardas.activity.VistaHidranteActivity;
import com.dornenor.guardas.model.IrrigationChild;
import com.dornenor.guardas.model.ItemIrrigationParent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;

import static com.dornenor.guardas.fragments.ConsultaFragmentTest.abrir;
import static com.dornenor.guardas.ServidorRule.esperar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Riegos, Manual, Programa and Intercambio tabs of the hydrant screen against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PestanasHidranteTest {
    @Rule
    public ServidorRule servidor = new ServidorRule();

    /**
     * Returns the first fragment attached to the activity's support FragmentManager that is an
     * instance of clase; if none is attached it fails with an AssertionError carrying the class's
     * simple name.
     */
    static <T extends Fragment> T pestana(VistaHidranteActivity act, Class<T> clase) {
        for (Fragment f : act.getSupportFragmentManager().getFragments()) if (clase.isInstance(f)) return clase.cast(f);
        throw new AssertionError(clase.getSimpleName());
    }

    static void deslizar(Fragment f, int id) throws Exception {
        // Reads SwipeRefreshLayout's private mListener by reflection so the registered
        // OnRefreshListener can be invoked directly, as a finished pull would, without simulating
        // touches; a library whose field is named differently makes this throw
        // NoSuchFieldException.
        Field oyente = SwipeRefreshLayout.class.getDeclaredField("mListener");
        oyente.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) oyente.get(f.getView().findViewById(id))).onRefresh();
    }

    public static AlertDialog dialogo() {
        // Robolectric keeps the latest AlertDialog shown, even once dismissed, so callers must
        // open the intended dialog first.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    public static void aceptar() {
        dialogo().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper after the click runs the listener and dismissal work posted to
        // it, so the assertions that follow see their effect.
        ShadowLooper.idleMainLooper();
    }

    public static boolean cargado() {
        // Tests read this as the load having finished: true once the most recent AlertDialog is no
        // longer showing.
        return !dialogo().isShowing();
    }

    @Test
    public void riegosPorDiaSiguientePaginaLlamarYCancelar() throws Exception {
        VistaHidranteActivity act = abrir(1, 0);
        IrrigationListFragment riegos = pestana(act, IrrigationListFragment.class);
        ExpandableListView lista = (ExpandableListView) riegos.getView().findViewById(R.id.listViewRiegos);
        // Triggers the refresh without a gesture; the wait below expects the second page to follow
        // without any scrolling.
        deslizar(riegos, R.id.fragment_riegos_swipeRefreshLayout);
        // The first page holds 7 days; the list ends near the upcoming day, so the next page (all 9) loads.
        esperar(() -> lista.getExpandableListAdapter() != null && lista.getExpandableListAdapter().getGroupCount() == 9 && cargado());

        // Today: Pedro Alonso has a landline and a mobile; the landline comes first and is dialled.
        lista.getExpandableListAdapter().getChildView(3, 0, false, null, lista).findViewById(R.id.relativeLayoutRiego).performClick();
        // Item 0 of the list dialog is the number that aceptar dials below without any other
        // selection.
        assertEquals("987111222", dialogo().getListView().getAdapter().getItem(0));
        aceptar();
        // getNextStartedActivity returns the Intent the activity asked to start without launching
        // a dialer, so its action and tel: URI can be checked.
        Intent llamada = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, llamada.getAction());
        assertEquals("tel:987111222", llamada.getDataString());

        // Tomorrow's only irrigation is cancelled after confirming, and the reload drops its day.
        IrrigationChild manana = (IrrigationChild) lista.getExpandableListAdapter().getChild(4, 0);
        // Group 4 is tomorrow, one after today's group 3; the cancel button asks for confirmation,
        // which aceptar gives.
        lista.getExpandableListAdapter().getChildView(4, 0, false, null, lista).findViewById(R.id.btn_cancel).performClick();
        aceptar();
        // The count drops from 9 to 8 because that day held a single irrigation, so the reload
        // removes its whole group.
        esperar(() -> "Riego borrado".equals(ShadowToast.getTextOfLatestToast()) && cargado()
                && lista.getExpandableListAdapter().getGroupCount() == 8);
        // After the reload group 4 is the following day, so its first child belongs to a different
        // concession than the cancelled one.
        assertTrue(((IrrigationChild) lista.getExpandableListAdapter().getChild(4, 0)).getIdConcesion() != manana.getIdConcesion());
    }

    @Test
    public void riegoSinHoraNiConcesionSinLosDatosDeLaFilaAnterior() throws Exception {
        IrrigationListFragment riegos = pestana(abrir(1, 0), IrrigationListFragment.class);
        ExpandableListView lista = (ExpandableListView) riegos.getView().findViewById(R.id.listViewRiegos);
        deslizar(riegos, R.id.fragment_riegos_swipeRefreshLayout);
        esperar(() -> lista.getExpandableListAdapter() != null && cargado());
        // This first row view is kept and passed back as convertView below, the path by which a
        // reused row could keep the previous row's texts.
        View fila = lista.getExpandableListAdapter().getChildView(0, 0, false, null, lista);
        ArrayList<IrrigationChild> dia = ((ItemIrrigationParent) lista.getExpandableListAdapter().getGroup(0)).getIrrigationChildren();
        // The new child is appended to the list returned for day 0 and is asked for at the last
        // index right after.
        dia.add(new IrrigationChild(0, "14/12/2026", "14/12/2026", 2, 60, 1.5f, 0, "Ana Gil", "0", "0", "1", "1", "UDR 9", 0, "Maiz"));
        // Passing fila as convertView makes the adapter refill a used row instead of inflating a
        // clean one.
        fila = lista.getExpandableListAdapter().getChildView(0, dia.size() - 1, true, fila, lista);
        assertEquals("", ((TextView) fila.findViewById(R.id.textViewInitHour)).getText().toString());
        assertEquals("", ((TextView) fila.findViewById(R.id.textViewConsumption)).getText().toString());
        assertEquals("", ((TextView) fila.findViewById(R.id.textViewInput)).getText().toString());
    }

    @Test
    public void nuevoProgramaOcultoSiElUsuarioNoEsDeTipo1() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Written with commit before the screen is built, so the tab finds user type "2" when it
        // creates its views.
        ctx.getSharedPreferences(ctx.getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit().putString("userType", "2").commit();
        VistaHidranteActivity act = abrir(1, 0);
        // A user type other than 1 removes the new-program block from layout (GONE, not
        // INVISIBLE).
        assertEquals(android.view.View.GONE, act.findViewById(R.id.linearLayoutNuevoPrograma).getVisibility());
    }

    @Test
    public void modoManualYCierreDeValvula() throws Exception {
        VistaHidranteActivity act = abrir(1, 2);
        ManualFragment manual = pestana(act, ManualFragment.class);
        EditText minutos = (EditText) manual.getView().findViewById(R.id.input_value);
        // Waits for the first load to write "0" into the field; otherwise that load could
        // overwrite the 30 typed next.
        esperar(() -> "0".equals(minutos.getText().toString()));
        minutos.setText("30");
        manual.getView().findViewById(R.id.sw_sensor_name).performClick();
        manual.getView().findViewById(R.id.btn_send).performClick();
        esperar(() -> "Datos enviados".equals(ShadowToast.getTextOfLatestToast()));

        ListView valvulas = (ListView) manual.getView().findViewById(R.id.listViewValvulas);
        // Reloading through the menu fetches the valve list that the wait checks for two rows.
        shadowOf(act).clickMenuItem(R.id.action_reload);
        esperar(() -> valvulas.getAdapter() != null && valvulas.getAdapter().getCount() == 2 && cargado());
        // Row 1, Valvula 2, shows the double tick before it is closed.
        assertEquals(R.drawable.ic_double_tick_rec, tick(valvulas, 1));
        valvulas.getAdapter().getView(1, null, valvulas).findViewById(R.id.btn_manual_cerrar).performClick();
        assertEquals("¿Desea cerrar la válvula Valvula 2?", shadowOf(dialogo()).getMessage().toString());
        aceptar();
        // Waits for both the toast and the end of the reload after the maneuver before reading the
        // icon again.
        esperar(() -> act.getString(R.string.maniobraEnviada).equals(ShadowToast.getTextOfLatestToast()) && cargado());
        // Closed and waiting for the device to confirm it.
        assertEquals(R.drawable.ic_tick, tick(valvulas, 1));
    }

    @Test
    public void minutosDemasiadoLargosSeAvisanSinEnviar() throws Exception {
        ManualFragment manual = pestana(abrir(1, 2), ManualFragment.class);
        EditText minutos = (EditText) manual.getView().findViewById(R.id.input_value);
        esperar(() -> "0".equals(minutos.getText().toString()));
        // Eleven digits exceed Integer.MAX_VALUE (2147483647); the toast is asserted right after
        // the click with no wait, so the warning comes from a local check and nothing is sent.
        minutos.setText("99999999999");
        manual.getView().findViewById(R.id.btn_send).performClick();
        assertEquals("La cantidad de minutos no es válida", ShadowToast.getTextOfLatestToast());
    }

    private static int tick(ListView valvulas, int fila) {
        // getView with a null convertView inflates a fresh row on each call, so the icon reflects
        // the adapter's current data.
        ImageView img = (ImageView) valvulas.getAdapter().getView(fila, null, valvulas).findViewById(R.id.imageViewManualTick);
        // getCreatedFromResId gives the drawable resource the icon was loaded from, which is
        // compared with R.drawable ids.
        return shadowOf(img.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void programaCreadoYOtroQueSeSolapaRechazado() throws Exception {
        VistaHidranteActivity act = abrir(1, 3);
        ProgramFragment programa = pestana(act, ProgramFragment.class);
        ListView valvulas = (ListView) programa.getView().findViewById(R.id.listViewNuevoProg);
        // The Programa tab refreshes through the layout id as it stands,
        // fragmentManualSwipeRefreshLayout.
        deslizar(programa, R.id.fragmentManualSwipeRefreshLayout);
        esperar(() -> valvulas.getAdapter() != null && valvulas.getAdapter().getCount() == 2 && cargado());
        shadowOf(valvulas).performItemClick(0);

        Calendar dia = Calendar.getInstance();
        // A date one week ahead keeps the program in the future on whatever day the test runs.
        dia.add(Calendar.DAY_OF_MONTH, 7);
        programa.getView().findViewById(R.id.relativeLayoutNuevProgDate).performClick();
        ((DatePickerDialog) dialogo()).updateDate(dia.get(Calendar.YEAR), dia.get(Calendar.MONTH), dia.get(Calendar.DAY_OF_MONTH));
        aceptar();
        programa.getView().findViewById(R.id.relativeLayoutNuevProgTime).performClick();
        ((TimePickerDialog) dialogo()).updateTime(10, 30);
        aceptar();
        // Duration 1 in the hour field and 3 in the program-number field, each set through its own
        // row dialog.
        escribir(programa, R.id.relativeLayoutNuevProgDuration, R.id.editTextHour, "1");
        escribir(programa, R.id.relativeLayoutNumProg, R.id.editTextNumProg, "3");
        assertEquals("10:30", ((TextView) programa.getView().findViewById(R.id.txt_horaProgT)).getText().toString());
        // One hour and zero minutes, from typing only the hour field.
        assertEquals("1 h y 0 min", ((TextView) programa.getView().findViewById(R.id.txt_tiempoTotalProgT)).getText().toString());

        programa.getView().findViewById(R.id.btn_aceptarProgT).performClick();
        aceptar();
        esperar(() -> act.getString(R.string.programasCreados).equals(ShadowToast.getTextOfLatestToast()));
        // Submitting the same program again overlaps the one just created.
        programa.getView().findViewById(R.id.btn_aceptarProgT).performClick();
        aceptar();
        // The refusal arrives as a dialog message rather than a toast, so the wait reads the
        // newest dialog's text.
        esperar(() -> dialogo().isShowing()
                && act.getString(R.string.programasCreadosSolape).equals(shadowOf(dialogo()).getMessage().toString()));
    }

    @Test
    public void salirMientrasSeGuardaUnProgramaNoCierraLaApp() throws Exception {
        // Built through a controller instead of abrir, so the test can later drive pause, stop and
        // destroy.
        ActivityController<VistaHidranteActivity> pantalla = Robolectric.buildActivity(VistaHidranteActivity.class,
                new Intent().putExtra("idHid", 1).putExtra("nomHid", "H1")).setup();
        ProgramFragment programa = pestana(pantalla.get(), ProgramFragment.class);
        PausedExecutorService fondo = new PausedExecutorService();
        // From here AsyncTask background work is queued in fondo and not run, so the save stays
        // pending.
        ShadowPausedAsyncTask.overrideExecutor(fondo);
        programa.getView().findViewById(R.id.btn_aceptarProgT).performClick();
        aceptar();
        // Back while it is saving: the server's answer comes once the screen is gone.
        pantalla.pause().stop().destroy();
        // The default executor is restored before the queue runs, so no later task is caught in
        // fondo.
        ShadowPausedAsyncTask.overrideExecutor(null);
        // Runs the save request after the activity is destroyed; its result is delivered on the
        // main looper just below.
        fondo.runAll();
        // The test passes if handling the late answer on the destroyed screen throws nothing.
        ShadowLooper.idleMainLooper();
    }

    private static void escribir(Fragment f, int fila, int campo, String valor) {
        // Opens the row's input dialog, types and accepts; the field is looked up inside the
        // latest dialog, not in the fragment.
        f.getView().findViewById(fila).performClick();
        ((EditText) dialogo().findViewById(campo)).setText(valor);
        aceptar();
    }

    @Test
    public void intercambioVerdeSiAcusadoMasAlFinalYBusqueda() throws Exception {
        VistaHidranteActivity act = abrir(1, 5);
        IntercambioListFragment intercambio = pestana(act, IntercambioListFragment.class);
        ListView lista = (ListView) intercambio.getView().findViewById(R.id.listViewIntercambio);
        deslizar(intercambio, R.id.activity_intercambio_swipe_refresh_layout);
        // 20 a page; the end of the first page brings the other 5.
        esperar(() -> lista.getAdapter() != null && lista.getAdapter().getCount() == 20 && cargado());
        // Selecting the last of the 20 rows reaches the end of the list, which requests the next
        // page.
        lista.setSelection(19);
        esperar(() -> lista.getAdapter().getCount() == 25 && cargado());

        int verde = ContextCompat.getColor(act, R.color.colorGreenCom), negro = ContextCompat.getColor(act, R.color.colorBlack);
        for (int i = 0; i < 25; i++) {
            TextView ack = (TextView) lista.getAdapter().getView(i, null, lista).findViewById(R.id.txtAck);
            // Only rows whose ack text is exactly "6" are green and all others black; the ack text
            // doubles as the failure message.
            assertEquals(ack.getText().toString(), ack.getText().toString().equals("6") ? verde : negro, ack.getCurrentTextColor());
        }

        // setQuery with submit false filters as typing would; 3 of the 25 loaded rows match.
        intercambio.mSearchView.setQuery("bater", false);
        esperar(() -> lista.getAdapter().getCount() == 3);
    }

    @Test
    public void intercambioBuscaDeNuevoTrasUnaBusquedaSinResultado() throws Exception {
        IntercambioListFragment intercambio = pestana(abrir(1, 5), IntercambioListFragment.class);
        ListView lista = (ListView) intercambio.getView().findViewById(R.id.listViewIntercambio);
        deslizar(intercambio, R.id.activity_intercambio_swipe_refresh_layout);
        esperar(() -> lista.getAdapter() != null && lista.getAdapter().getCount() == 20 && cargado());
        intercambio.mSearchView.setQuery("niv", false);
        // "niv" matches none of the 20 rows, leaving the list empty.
        esperar(() -> lista.getAdapter().getCount() == 0);
        intercambio.mSearchView.setQuery("bater", false);
        // A query after the empty result must still filter the 20 rows, giving 2.
        esperar(() -> lista.getAdapter().getCount() == 2);
        intercambio.mSearchView.setQuery("", false);
        // Clearing the query restores all 20 rows of the loaded page.
        esperar(() -> lista.getAdapter().getCount() == 20);
    }

    @Test
    public void intercambioTrasRefrescarCargaOtraVezLaSiguientePagina() throws Exception {
        IntercambioListFragment intercambio = pestana(abrir(1, 5), IntercambioListFragment.class);
        ListView lista = (ListView) intercambio.getView().findViewById(R.id.listViewIntercambio);
        // Two passes check that a refresh resets paging, so the end of the new first page loads
        // the remaining 5 again instead of stopping at 20.
        for (int vez = 0; vez < 2; vez++) {
            deslizar(intercambio, R.id.activity_intercambio_swipe_refresh_layout);
            esperar(() -> lista.getAdapter() != null && lista.getAdapter().getCount() == 20 && cargado());
            lista.setSelection(19);
            esperar(() -> lista.getAdapter().getCount() == 25 && cargado());
        }
    }
}
