package com.dornenor.guardas.activity;

import android.app.AlertDialog;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dornenor.guardas.R;
import com.dornenor.guardas.helpers.FCMServiceMsgTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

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
        shadowOf(lista).populateItems();
        return lista.getChildCount();
    }

    private static void borrar(ActivityListadoNotificaciones act, int opcion) {
        shadowOf(act).clickMenuItem(R.id.action_delete);
        ShadowAlertDialog menu = shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(3, menu.getItems().length);
        menu.clickOnItem(opcion);
    }

    @Test
    public void masNuevasPrimeroYSeBorranPorFilaYDesdeElMenu() {
        for (int i = 1; i <= 8; i++) FCMServiceMsgTest.recibir("Aviso " + i, i % 2 == 0 ? "1" : "2", "12");

        ActivityListadoNotificaciones act = Robolectric.setupActivity(ActivityListadoNotificaciones.class);
        ListView lista = act.findViewById(R.id.listaNotificaciones);
        assertEquals(8, filas(lista));
        assertEquals("Aviso 8", texto(lista, 0, R.id.txtNotMensaje));
        assertEquals("Aviso 7", texto(lista, 1, R.id.txtNotMensaje));
        assertTrue(texto(lista, 0, R.id.txtNotRecibida).startsWith("Recibido: "));
        assertEquals(R.drawable.ic_pressure_notif, icono(lista, 0));
        assertEquals(R.drawable.ic_battery_notif, icono(lista, 1));

        borrar(act, 2);
        assertEquals(7, filas(lista));

        lista.getChildAt(0).findViewById(R.id.imageButtonDelete).performClick();
        assertEquals("Notificacion borrada", ShadowToast.getTextOfLatestToast());
        assertEquals(6, filas(lista));

        borrar(act, 0);
        assertEquals(0, filas(lista));
    }
}
