/*
 * Tests the main screen against the ServidorRule server. It covers the expandable hydrant list and
 * its totals, rebinding a recycled child row, the map markers and their info window, and search in
 * both list and map. It also covers the status and sector filters, checked through preferences and
 * the last "PRB" log message, along with the calendar, info and about menus and the notification
 * badge. abrir grants location, stores a notification count of 3 and waits for six hydrants, so
 * every test starts from the full list.
 */
package com.dornenor.guardas.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.dornenor.guardas.R;
import com.dornenor.guardas.ServidorRule;
import com.dornenor.guardas.fragments.MyMapFragment;
import com.dornenor.guardas.model.Hydrant;
import com.dornenor.guardas.model.IrrigationChild;
import com.dornenor.guardas.refactored.presentation.dialog.CalendarDialog;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static com.dornenor.guardas.ServidorRule.esperar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public ServidorRule servidor = new ServidorRule();

    private MainActivity act;
    private SharedPreferences prefs;

    @Before
    public void abrir() throws Exception {
        // The phone's part: the user allowed the location when the login screen asked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences(
                RuntimeEnvironment.getApplication().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // The count stored here is what the notification badge is expected to show as "3".
        prefs.edit().putInt("notificaciones", 3).commit();
        act = Robolectric.setupActivity(MainActivity.class);
        // The list fills asynchronously, and six hydrants is the full set the server sends.
        esperar(() -> lista().size() == 6);
    }

    /**
     * Reads the group names from the adapter rather than from visible rows, so it works whether or
     * not the list has been laid out.
     */
    private List<String> lista() {
        ExpandableListView lv = (ExpandableListView) act.findViewById(R.id.expandableListViewMain);
        List<String> nombres = new ArrayList<>();
        for (int i = 0; i < lv.getExpandableListAdapter().getGroupCount(); i++) {
            nombres.add(((Hydrant) lv.getExpandableListAdapter().getGroup(i)).getName());
        }
        return nombres;
    }

    private String texto(int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    /**
     * Returns null when no MyMapFragment is attached; callers use the result without checking.
     */
    private MyMapFragment mapa() {
        for (Fragment f : act.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyMapFragment) return (MyMapFragment) f;
        }
        return null;
    }

    private TextView ventanaDelMapa() {
        // The name view is looked up by id inside the map fragment's view.
        SupportMapFragment smf = (SupportMapFragment) mapa().getChildFragmentManager().findFragmentById(R.id.mapMain);
        return (TextView) smf.getView().findViewById(R.id.textViewMapHidName);
    }

    @Test
    public void laListaMuestraLosHidrantesConSusTotales() {
        assertEquals(Arrays.asList("101", "102", "201", "202", "301", "302"), lista());
        assertEquals("Total de programadores 6", texto(R.id.textViewHidTotal));
        assertEquals("Regando: 3", texto(R.id.textViewHidReg));
        assertEquals(View.GONE, act.findViewById(R.id.emptyConexion).getVisibility());
    }

    @Test
    public void unRiegoSinHoraNiConcesionSeMuestraSinLosDatosDeLaFilaAnterior() {
        ExpandableListView lv = (ExpandableListView) act.findViewById(R.id.expandableListViewMain);
        // A first child view is built so that the next call receives it as a recycled convertView.
        View fila = lv.getExpandableListAdapter().getChildView(0, 0, false, null, lv);
        ArrayList<IrrigationChild> riegos = ((Hydrant) lv.getExpandableListAdapter().getGroup(0)).getIrrigationChildren();
        riegos.add(new IrrigationChild(0, "17/12/2026", "18/12/2026", 2, 60, 1.5f, 1, "Ana Gil", "0", "0", "1", "1", "UDR 9", 0, "Maiz"));
        // Binding the appended entry into the recycled row is expected to clear the end hour,
        // consumption and duration, so the previous row's values are not left showing.
        fila = lv.getExpandableListAdapter().getChildView(0, riegos.size() - 1, true, fila, lv);
        assertEquals("17/12/2026", ((TextView) fila.findViewById(R.id.textViewInitDate)).getText().toString());
        assertEquals("", ((TextView) fila.findViewById(R.id.textViewEndHour)).getText().toString());
        assertEquals("", ((TextView) fila.findViewById(R.id.textViewConsumption)).getText().toString());
        assertEquals("", ((TextView) fila.findViewById(R.id.textViewDuration)).getText().toString());
    }

    @Test
    public void elMapaTieneLosMarcadoresYSuVentanaAbreElHidrante() {
        // The log line shows the location connection callback ran.
        assertTrue(ShadowLog.getLogsForTag(MainActivity.TAG).stream().anyMatch(l -> l.msg.equals("Location services connected.")));
        MyMapFragment mapa = mapa();
        // There is one marker per hydrant; index 4 is "301", and its intent is expected to carry
        // idHid 5.
        assertEquals(6, mapa.mMarkers.size());
        assertTrue(mapa.mMarkers.get(4).isVisible());
        mapa.mMarkers.get(4).showInfoWindow();
        TextView nombre = ventanaDelMapa();
        assertEquals("301", nombre.getText().toString());

        ((View) nombre.getParent().getParent()).performClick();
        Intent i = shadowOf(act).getNextStartedActivity();
        assertEquals(VistaHidranteActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(5, i.getIntExtra("idHid", 0));
        assertEquals("301", i.getStringExtra("nomHid"));
    }

    @Test
    public void laBusquedaFiltraLaListaYEnElMapaLlevaAlHidranteElegido() throws Exception {
        // "0" matches all six names, while "20" narrows the list to 201 and 202.
        act.mSearchView.setQuery("0", false);
        esperar(() -> lista().equals(Arrays.asList("101", "102", "201", "202", "301", "302")));
        act.mSearchView.setQuery("20", false);
        esperar(() -> lista().equals(Arrays.asList("201", "202")));

        // Page 1 shows the map; with it current, the query feeds the map's suggestions, and "30"
        // leaves two of them.
        act.mPager.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        act.mSearchView.setQuery("30", false);
        assertEquals(2, mapa().placesNameAdapter.getCount());
        AutoCompleteTextView texto = (AutoCompleteTextView) act.mSearchView.findViewById(android.support.v7.appcompat.R.id.search_src_text);
        // The listener is called directly with a null parent and view, so only the position, 1 for
        // "302", is passed.
        texto.getOnItemClickListener().onItemClick(null, null, 1, 1);
        assertEquals("302", ventanaDelMapa().getText().toString());
    }

    @Test
    public void elFiltroDeEstadoSeEnviaSeGuardaYCambiaLaLista() throws Exception {
        shadowOf(act).clickMenuItem(R.id.action_filter);
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 4 of the status list is expected to be stored as filter 4, sent as "4 ", and to
        // leave only 302.
        dialogo.getListView().performItemClick(null, 4, 4);
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        esperar(() -> lista().equals(Arrays.asList("302")));
        assertEquals(4, prefs.getInt("filter", 0));
        assertEquals("4 ", ultimoEnvio());
        assertEquals("Total de programadores 1", texto(R.id.textViewHidTotal));
    }

    @Test
    public void elFiltroDeSectoresSeEnviaSeGuardaYCambiaLaLista() throws Exception {
        shadowOf(act).clickMenuItem(R.id.action_sector);
        // Idling lets the sector dialog be shown before it is fetched.
        ShadowLooper.idleMainLooper();
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 2 is the sector "Vega". It is expected to be stored as sector_2 true and filter_0
        // "Vega", sent as "10 Vega#", and to leave 301 and 302.
        dialogo.getListView().performItemClick(null, 2, 2);
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        esperar(() -> lista().equals(Arrays.asList("301", "302")));
        assertTrue(prefs.getBoolean("sector_2", false));
        assertEquals("Vega", prefs.getString("filter_0", null));
        assertEquals("10 Vega#", ultimoEnvio());
    }

    /**
     * Returns the latest message logged under "PRB", which the screen writes when it sends a
     * filter; it throws if none was logged.
     */
    private static String ultimoEnvio() {
        List<ShadowLog.LogItem> envios = ShadowLog.getLogsForTag("PRB");
        return envios.get(envios.size() - 1).msg;
    }

    @Test
    public void elCalendarioLaInformacionYAcercaDe() {
        shadowOf(act).clickMenuItem(R.id.action_calendar);
        ShadowLooper.idleMainLooper();
        CalendarDialog calendario = (CalendarDialog) act.getSupportFragmentManager().findFragmentByTag("");
        // The calendar pager is expected to open on page 2000.
        assertEquals(2000, calendario.mViewPager.getCurrentItem());
        for (Fragment f : calendario.getChildFragmentManager().getFragments()) {
            // Only the page visible to the user is checked, and it must show the current month in
            // Spanish with the month's last day as the final grid item.
            if (!f.getUserVisibleHint()) continue;
            Calendar hoy = Calendar.getInstance();
            assertEquals(new SimpleDateFormat("MMMM yyyy", new Locale("es", "ES")).format(hoy.getTime()),
                    ((TextView) f.getView().findViewById(R.id.textViewMonth)).getText().toString());
            GridView dias = (GridView) f.getView().findViewById(R.id.gridViewDays);
            assertEquals(String.valueOf(hoy.getActualMaximum(Calendar.DAY_OF_MONTH)), dias.getItemAtPosition(dias.getCount() - 1));
        }
        calendario.dismiss();

        shadowOf(act).clickMenuItem(R.id.action_info);
        assertEquals("Información", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        shadowOf(act).clickMenuItem(R.id.action_about);
        // The about screen is built from the intent the menu started.
        AboutActivity acerca = Robolectric.buildActivity(AboutActivity.class, shadowOf(act).getNextStartedActivity()).setup().get();
        assertEquals("Guardas", ((TextView) acerca.findViewById(R.id.textViewAppName)).getText().toString());
        assertEquals("Versión 1.3.4", ((TextView) acerca.findViewById(R.id.textViewVersion)).getText().toString());
    }

    @Test
    public void elAvisoMuestraLasNotificacionesYAbreSuLista() {
        View aviso = ((Toolbar) act.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_push_notif).getActionView();
        TextView cuenta = (TextView) aviso.findViewById(R.id.hotlist_hot);
        assertEquals("3", cuenta.getText().toString());
        assertEquals(View.VISIBLE, cuenta.getVisibility());

        aviso.performClick();
        Intent i = shadowOf(act).getNextStartedActivity();
        assertEquals(ActivityListadoNotificaciones.class.getName(), i.getComponent().getClassName());
        // The notification list is opened with idEquipo -1. Opening it resets the stored count to
        // 0 and hides the badge.
        assertEquals(-1, i.getIntExtra("idEquipo", 0));
        assertEquals(0, prefs.getInt("notificaciones", -1));
        assertEquals(View.INVISIBLE, cuenta.getVisibility());
    }
}
