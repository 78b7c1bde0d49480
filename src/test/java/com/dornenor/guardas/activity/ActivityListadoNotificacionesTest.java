/*
 * Checks the alerts list screen against its SQLite table. The first test stores eight alerts
 * through FCMServiceMsgTest, checks the newest-first order, text, received label and type icon,
 * then exercises the three delete menu options and the per-row delete button. The second test
 * inserts rows with chosen dates directly and checks that ordering and the keep-seven option
 * compare whole dates. The helpers read rows from the ListView after making Robolectric create its
 * children.
 */
package com.dornenor.guardas.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dornenor.guardas.R;
import com.dornenor.guardas.helpers.FCMServiceMsgTest;
import com.dornenor.guardas.helpers.SQLiteHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityListadoNotificacionesTest {

    private static String texto(ListView lista, int pos, int id) {
        return ((TextView) lista.getChildAt(pos).findViewById(id)).getText().toString();
    }

    private static int icono(ListView lista, int pos) {
        return shadowOf(((ImageButton) lista.getChildAt(pos).findViewById(R.id.imageButtonNotifType)).getDrawable()).getCreatedFromResId();
    }

    private static int filas(ListView lista) {
        // populateItems makes Robolectric create the row views, so getChildCount and getChildAt
        // can see them.
        shadowOf(lista).populateItems();
        return lista.getChildCount();
    }

    /**
     * Opens the delete menu, checks that it offers three choices and picks one by index.
     */
    private static void borrar(ActivityListadoNotificaciones act, int opcion) {
        shadowOf(act).clickMenuItem(R.id.action_delete);
        ShadowAlertDialog menu = shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(3, menu.getItems().length);
        menu.clickOnItem(opcion);
    }

    @Test
    public void masNuevasPrimeroYSeBorranPorFilaYDesdeElMenu() {
        // Even numbers get type 1 and odd numbers type 2, so Aviso 8 (type 1) shows the pressure
        // icon and Aviso 7 (type 2) the battery icon.
        for (int i = 1; i <= 8; i++) FCMServiceMsgTest.recibir("Aviso " + i, i % 2 == 0 ? "1" : "2", "12");

        ActivityListadoNotificaciones act = Robolectric.setupActivity(ActivityListadoNotificaciones.class);
        ListView lista = act.findViewById(R.id.listaNotificaciones);
        assertEquals(8, filas(lista));
        assertEquals("Aviso 8", texto(lista, 0, R.id.txtNotMensaje));
        assertEquals("Aviso 7", texto(lista, 1, R.id.txtNotMensaje));
        assertTrue(texto(lista, 0, R.id.txtNotRecibida).startsWith("Recibido: "));
        assertEquals(R.drawable.ic_pressure_notif, icono(lista, 0));
        assertEquals(R.drawable.ic_battery_notif, icono(lista, 1));

        // Option 2 leaves seven rows: 8 rows become 7.
        borrar(act, 2);
        assertEquals(7, filas(lista));

        lista.getChildAt(0).findViewById(R.id.imageButtonDelete).performClick();
        assertEquals("Notificacion borrada", ShadowToast.getTextOfLatestToast());
        assertEquals(6, filas(lista));

        // Option 0 removes every row that is left.
        borrar(act, 0);
        assertEquals(0, filas(lista));
    }

    /** Alerts as FCMServiceMsg stores them, received on the given dates in this order. */
    private static void recibidas(String... fechas) {
        SQLiteDatabase db = new SQLiteHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        for (String f : fechas) {
            ContentValues fila = new ContentValues();
            fila.put("idTipo", 1);
            fila.put("Texto", "Aviso");
            fila.put("FechaRecibido", f);
            fila.put("idEquipo", 12);
            db.insert("tblNotificaciones", null, fila);
        }
        db.close();
    }

    private static List<String> fechas(ListView lista) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < filas(lista); i++) l.add(texto(lista, i, R.id.txtNotRecibida).replace("Recibido: ", ""));
        return l;
    }

    @Test
    public void porFechaYConservandoSieteCuentanLaFechaEnteraNoElDia() {
        SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        List<String> recientes = new ArrayList<>();
        // Six dates, 50, 40, 30, 20, 10 and 0 days back, in that order.
        for (int dias = 50; dias >= 0; dias -= 10) recientes.add(f.format(new Date(System.currentTimeMillis() - dias * 86400000L)));
        List<String> todas = new ArrayList<>(Arrays.asList("31/12/2020 23:59", "15/06/2021 08:00"));
        todas.addAll(recientes);
        // A phone whose clock was once set far ahead.
        todas.add("01/01/2100 00:00");
        // Nine rows in all: the two old dates, the six recent ones and one in 2100.
        recibidas(todas.toArray(new String[0]));

        ActivityListadoNotificaciones act = Robolectric.setupActivity(ActivityListadoNotificaciones.class);
        ListView lista = act.findViewById(R.id.listaNotificaciones);
        // After option 1 only the 2100 row is gone, and the other eight must come back newest
        // first, which is the insertion order reversed.
        borrar(act, 1);
        todas.remove("01/01/2100 00:00");
        Collections.reverse(todas);
        // Compared as dd/MM/yyyy text, 31/12/2020 would sort after 15/06/2021 because the day is
        // read first; the expected order needs whole dates to be compared.
        assertEquals(todas, fechas(lista));

        borrar(act, 2);
        // Option 2 keeps the seven newest of the eight rows, dropping only 31/12/2020.
        assertEquals(todas.subList(0, 7), fechas(lista));
    }
}
