/*
 * Robolectric tests for how FCMServiceMsg handles data messages. recibir builds a RemoteMessage
 * from message, id_type and id_device and hands it to a service that Robolectric creates. The
 * tests then check rows in tblNotificaciones through SQLiteHelper, the "notificaciones" counter in
 * shared preferences, and notifications posted on "channel-01". A message is stored and counted
 * whether or not notifications are active, but posted only when PrefManager has them active. A
 * message without text is dropped entirely.
 */
package com.dornenor.guardas.helpers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;

import com.dornenor.guardas.R;
import com.dornenor.guardas.app.MyApplication;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FCMServiceMsgTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /** Delivers a data message to the service as the phone's push client would. */
    public static void recibir(String message, String idType, String idDevice) {
        Map<String, String> data = new HashMap<>();
        // A null message leaves the key out of the data map instead of mapping it to null.
        if (message != null) data.put("message", message);
        data.put("id_type", idType);
        data.put("id_device", idDevice);
        // setupService creates the service and runs its onCreate before the message is delivered.
        Robolectric.setupService(FCMServiceMsg.class).onMessageReceived(new RemoteMessage(data));
    }

    private List<Notification> publicadas() {
        return shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private int avisos() {
        // Reads 0 when the counter has never been written.
        return ctx.getSharedPreferences(ctx.getString(R.string.preference_file_key), Context.MODE_PRIVATE).getInt("notificaciones", 0);
    }

    /** Stored rows, oldest first, as "idTipo;Texto;idEquipo;FechaRecibido". */
    private List<String> filas() {
        SQLiteHelper db = new SQLiteHelper(ctx);
        // Ordering by _id returns rows in insertion order; try-with-resources closes the cursor
        // and finally closes the helper.
        try (Cursor c = db.getReadableDatabase().rawQuery("select idTipo, Texto, idEquipo, FechaRecibido from tblNotificaciones order by _id", null)) {
            List<String> l = new ArrayList<>();
            while (c.moveToNext()) l.add(c.getInt(0) + ";" + c.getString(1) + ";" + c.getInt(2) + ";" + c.getString(3));
            return l;
        } finally {
            db.close();
        }
    }

    @Test
    public void mensajeGuardadoContadoYPublicado() {
        MyApplication.getInstance().getPrefManager().storeNotifActive(true);
        recibir("Presión baja en H12", "1", "12");
        recibir("Batería baja en H7", "2", "7");

        List<String> filas = filas();
        assertEquals(2, filas.size());
        // The stored date is checked only by its digit pattern, dd/MM/yyyy HH:mm.
        assertTrue(filas.get(0).matches("1;Presión baja en H12;12;\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d"));
        // id_type "2" ends up as 0 in idTipo, while "1" above is stored as 1.
        assertTrue(filas.get(1).startsWith("0;Batería baja en H7;7;"));
        assertEquals(2, avisos());

        // The notification read here carries the second message's text.
        Notification n = publicadas().get(0);
        assertEquals("channel-01", n.getChannelId());
        assertEquals("Batería baja en H7", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void elAvisoSuenaYVibraSegunLosAjustes() {
        MyApplication.getInstance().getPrefManager().storeNotifActive(true);
        MyApplication.getInstance().getPrefManager().storeNotifSound(false);
        MyApplication.getInstance().getPrefManager().storeNotifVibration(true);
        recibir("Presión baja en H12", "1", "12");
        // Sound and vibration are read from the channel the service created, not from the
        // notification itself.
        NotificationChannel canal = ((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel("channel-01");
        assertNull(canal.getSound());
        assertTrue(canal.shouldVibrate());
    }

    @Test
    public void conAvisosApagadosSeGuardaSinPublicar() {
        // Notifications are never switched on here, so the message is stored and counted but not
        // posted.
        recibir("Presión baja en H12", "1", "12");
        assertEquals(1, filas().size());
        assertEquals(1, avisos());
        assertTrue(publicadas().isEmpty());
    }

    @Test
    public void mensajeSinTextoSeDescarta() {
        MyApplication.getInstance().getPrefManager().storeNotifActive(true);
        recibir(null, "1", "12");
        // Nothing is counted, posted or stored for a message without text.
        assertEquals(0, avisos());
        assertTrue(publicadas().isEmpty());
        assertTrue(filas().isEmpty());
    }
}
