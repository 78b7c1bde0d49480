/*
 * Tests the station features of the main screen. After the hydrants download, the device is
 * expected to register with the server for notifications. The "opc" menu dialog shows pressure and
 * date for stations A and B and has three buttons. abrir sets a known ANDROID_ID and grants
 * location before each test. unaSolaEstacion restarts the server on a copy of its data file
 * without the station B line and is also used by ConsultaActivityTest.
 */
package com.dornenor.guardas.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.dornenor.guardas.R;
import com.dornenor.guardas.ServidorRule;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Collectors;

import servidor.ServidorGuardas;

import static com.dornenor.guardas.ServidorRule.esperar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityEstacionesTest {
    @Rule
    public ServidorRule servidor = new ServidorRule();

    private MainActivity act;

    @Before
    public void abrir() {
        // The phone's part: it has a device id, and the user allowed the location when the login screen asked.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        act = Robolectric.setupActivity(MainActivity.class);
    }

    @Test
    public void trasBajarLosHidrantesRegistraElDispositivoParaLosAvisos() throws Exception {
        // Registration is stored under the ANDROID_ID set in abrir, as the user, the messaging
        // token and 41 joined by semicolons.
        esperar(() -> servidor.servidor.getDispositivo("a1b2c3d4") != null);
        assertEquals("guarda;" + FirebaseInstanceId.getInstance().getToken() + ";41", servidor.servidor.getDispositivo("a1b2c3d4"));
    }

    /**
     * Waits for a showing AlertDialog other than anterior, so that after a button opens a new
     * dialog the old one is not returned; null accepts the first dialog.
     */
    private AlertDialog opc(AlertDialog anterior) throws Exception {
        esperar(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != anterior
                && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String texto(AlertDialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** The stand-in seeded from its data file without the file's second "estacion" line. */
    public static void unaSolaEstacion(ServidorRule servidor) throws Exception {
        Path datos = Files.createTempFile("datos", ".txt");
        // The filtered copy is removed when the JVM exits.
        datos.toFile().deleteOnExit();
        // The data file path is resolved against the test run's working directory, and only lines
        // starting with the station B entry are dropped.
        Files.write(datos, Files.readAllLines(Paths.get("stubs/servidor/datos.txt")).stream()
                .filter(l -> !l.startsWith("estacion;Estacion B")).collect(Collectors.toList()));
        servidor.servidor.stop();
        // The new server gets port 0 and the filtered file; its getUrl is then published in
        // "guardas.url" so that screens opened afterwards reach it.
        servidor.servidor = new ServidorGuardas(0, datos.toString());
        servidor.servidor.start();
        System.setProperty("guardas.url", servidor.servidor.getUrl());
    }

    private static void pulsar(AlertDialog d, int boton) {
        d.getButton(boton).performClick();
        // Idling runs the work the click posted before the caller checks the dialogs.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void elMenuOpcMuestraAmbasEstacionesYSusBotones() throws Exception {
        shadowOf(act).clickMenuItem(R.id.action_opc);
        AlertDialog d = opc(null);
        assertEquals("6.2", texto(d, R.id.textViewPressure));
        assertEquals("5.8", texto(d, R.id.textViewPressureB));
        // Station B's date is expected in dd/MM/yyyy HH:mm form.
        assertTrue(texto(d, R.id.textViewDateB).matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d"));

        pulsar(d, DialogInterface.BUTTON_POSITIVE);
        assertEquals(ConsultaActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());

        shadowOf(act).clickMenuItem(R.id.action_opc);
        d = opc(d);
        // The neutral button is expected to close this dialog and open a new one, whose negative
        // button then closes it.
        pulsar(d, DialogInterface.BUTTON_NEUTRAL);
        AlertDialog nuevo = opc(d);
        assertFalse(d.isShowing());
        pulsar(nuevo, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(nuevo.isShowing());
    }

    @Test
    public void conUnaSolaEstacionElOpcMuestraSoloLaPrimera() throws Exception {
        unaSolaEstacion(servidor);
        // The screen is reopened because the one from abrir already loaded from the old server.
        act = Robolectric.setupActivity(MainActivity.class);
        shadowOf(act).clickMenuItem(R.id.action_opc);
        AlertDialog d = opc(null);
        assertEquals("6.2", texto(d, R.id.textViewPressure));
        // With no station B, its pressure field is left empty.
        assertEquals("", texto(d, R.id.textViewPressureB));
    }
}
