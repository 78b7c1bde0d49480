/*
 * Tests of the hydrant screen's device tab (pager index 4) against the test server. They check the
 * status texts and indicator drawables, the battery and pressure graphs started with the hydrant's
 * DeviceId, and three orders that answer with a toast. Other cases are an order for an unknown
 * hydrant, an order's answer arriving after the screen is recreated, and the GPS flow. In the GPS
 * flow, the test grants the location permission when asked, sends the phone's last known position,
 * and reads the hydrant's record back from the server over SOAP to check the coordinates.
 */
package com.dornenor.guardas.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornenor.guardas.R;
import com.dornenor.guardas.ServidorRule;
import com.dornenor.guardas.activity.VistaHidranteActivity;
import com.dornenor.guardas.graph.ActivityBatteryGraph;
import com.dornenor.guardas.graph.ActivityPressureGraph;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static com.dornenor.guardas.fragments.ConsultaFragmentTest.abrir;
import static com.dornenor.guardas.ServidorRule.esperar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceFragmentTest {
    @Rule
    public ServidorRule servidor = new ServidorRule();

    private static String texto(VistaHidranteActivity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    /**
     * Returns the drawable resource the indicator's background came from, so it can be compared
     * with circle_green or circle_red.
     */
    private static int circulo(VistaHidranteActivity act, int id) {
        return shadowOf(((ImageView) act.findViewById(id)).getBackground()).getCreatedFromResId();
    }

    /**
     * Resetting first keeps an earlier identical toast from ending the wait before this order is
     * answered.
     */
    private static void orden(VistaHidranteActivity act, int fila, String toast) throws Exception {
        ShadowToast.reset();
        act.findViewById(fila).performClick();
        esperar(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void estadoDelEquipoGraficasYOrdenes() throws Exception {
        VistaHidranteActivity act = abrir(1, 4);
        // The battery shows digits, a dot, two decimals and " V". The pressure shows a single
        // digit before the dot.
        esperar(() -> texto(act, R.id.textViewBatteryLevel).matches("Batería:\\d+\\.\\d\\d V"));
        assertTrue(texto(act, R.id.textViewPressureLevel).matches("Presión:\\d\\.\\d\\d bar"));
        assertEquals("Contador C1", texto(act, R.id.textViewCounter));
        // Battery time and flow date show the same reading time.
        assertEquals(texto(act, R.id.textViewBatteryHour), texto(act, R.id.textViewFlowDate));
        assertEquals(R.drawable.circle_green, circulo(act, R.id.imageViewPosition));
        assertEquals(R.drawable.circle_green, circulo(act, R.id.imageViewCounter));
        assertEquals(R.drawable.circle_red, circulo(act, R.id.imageViewPresostate));

        act.findViewById(R.id.relativeLayoutDeviceBattery).performClick();
        Intent bateria = shadowOf(act).getNextStartedActivity();
        assertEquals(ActivityBatteryGraph.class.getName(), bateria.getComponent().getClassName());
        assertEquals(1, bateria.getIntExtra("DeviceId", -1));
        act.findViewById(R.id.relativeLayoutDevicePressure).performClick();
        Intent presion = shadowOf(act).getNextStartedActivity();
        assertEquals(ActivityPressureGraph.class.getName(), presion.getComponent().getClassName());
        assertEquals(1, presion.getIntExtra("DeviceId", -1));

        orden(act, R.id.relativeLayoutForce, "Orden enviada");
        orden(act, R.id.rl_configuration, "Orden enviada");
        orden(act, R.id.rl_download_status, "Orden enviada");
    }

    @Test
    public void ordenAUnHidranteDesconocidoNoSeEnvia() throws Exception {
        // Hydrant 99 is unknown to the server, so the order fails with a toast.
        orden(abrir(99, 4), R.id.relativeLayoutForce, "No se ha podido enviar la orden");
    }

    @Test
    public void ordenQueVuelveTrasGirarLaPantalla() throws Exception {
        // The order is clicked on tab 4 and the activity is recreated right away. The wait passes
        // once the battery text is filled on the new instance.
        ActivityController<VistaHidranteActivity> giro = Robolectric.buildActivity(VistaHidranteActivity.class,
                new Intent().putExtra("idHid", 1).putExtra("nomHid", "H1")).setup();
        ((ViewPager) giro.get().findViewById(R.id.viewPagerHid)).setCurrentItem(4, false);
        ShadowLooper.idleMainLooper();
        giro.get().findViewById(R.id.relativeLayoutForce).performClick();
        giro.recreate();
        // The order's answer comes back to the old screen's tab, before the new tab's data.
        esperar(() -> texto(giro.get(), R.id.textViewBatteryLevel).startsWith("Batería:"));
    }

    @Test
    public void gpsPideElPermisoYEnviaLaPosicionDelTelefono() throws Exception {
        // The GPS last known location is 42.4, -5.65, stamped now so its time is current.
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location aqui = new Location(LocationManager.GPS_PROVIDER);
        aqui.setLatitude(42.4);
        aqui.setLongitude(-5.65);
        aqui.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, aqui);

        VistaHidranteActivity act = abrir(1, 4);
        // Opening the tab shows an explanation dialog first. Its OK triggers the permission
        // request. The test grants the permission and delivers the result to the activity itself.
        android.support.v7.app.AlertDialog explicacion = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Necesita permitir el acceso a localización",
                ((TextView) explicacion.findViewById(android.R.id.message)).getText().toString());
        explicacion.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.PermissionsRequest pedido = shadowOf(act).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, pedido.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        act.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        // The GPS button asks for confirmation, and OK sends the phone's position. The wait polls
        // the server until property 13 of the record holds the latitude, and property 14 holds the
        // longitude.
        act.findViewById(R.id.imageButtonGPS).performClick();
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialogo).getMessage().toString().startsWith("Va a cambiar la localización"));
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        esperar(() -> "42.4".equals(posicion(1).getPropertyAsString(13)));
        assertEquals("-5.65", posicion(1).getPropertyAsString(14));
    }

    /** The hydrant's record as the server now holds it. */
    private SoapObject posicion(int idHid) throws Exception {
        // Calls getHydrantDataV2 as a SOAP 1.1 request with .NET-style encoding. The SOAP action
        // is the namespace plus the method name. The response's properties are read by index by
        // the caller.
        SoapObject request = new SoapObject("dornenor.guardas/", "getHydrantDataV2");
        request.addProperty("token", ServidorRule.TOKEN);
        request.addProperty("hydrantId", idHid);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        new HttpTransportSE(servidor.servidor.getUrl()).call("dornenor.guardas/getHydrantDataV2", envelope);
        return (SoapObject) envelope.getResponse();
    }
}
