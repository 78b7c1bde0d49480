/*
 * Drives the EstacionesBombeo home-screen widget under Robolectric against the test server held by
 * ServidorRule. Each test creates a widget, taps its layout, waits for the toast that ends the
 * update and reads the pressure labels from the widget's current views. The Lanzador shadow lets a
 * provider-wide updateAppWidget reach the created widget, so the views the tests read are the ones
 * the provider pushed. The cases are the default two-station reply, a reply with one station, a
 * stopped server and a server that takes the call but never answers.
 */
package com.dornenor.guardas.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.dornenor.guardas.R;
import com.dornenor.guardas.ServidorRule;
import com.dornenor.guardas.activity.MainActivityEstacionesTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import static com.dornenor.guardas.ServidorRule.esperar;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registering Lanzador here makes the AppWidgetManager in these tests use it in place of
 * Robolectric's plain shadow.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EstacionesBombeoTest.Lanzador.class)
public class EstacionesBombeoTest {
    /**
     * The tests change this server's reply (unaSolaEstacion) or stop it (servidor.servidor.stop())
     * to reach the other cases.
     */
    @Rule
    public ServidorRule servidor = new ServidorRule();

    /** The phone's widget service hands a provider-wide update to each of its widgets; Robolectric's drops it. */
    @Implements(AppWidgetManager.class)
    public static class Lanzador extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Looks up every id created for the provider and sends the same views to each one
            // through the id-array overload, which does reach the views that getViewFor returns.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    private static String texto(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    private static void tocar(View widget) throws Exception {
        // Clearing the toasts first means only a toast raised by this tap can satisfy the wait
        // below, not one left over from an earlier tap.
        ShadowToast.reset();
        widget.findViewById(R.id.widgetlayout).performClick();
        // The success toast is the condition, so a tap whose update fails never satisfies this
        // wait.
        esperar(() -> "Datos actualizados".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void tocarTraeAmbasEstacionesYTrasGirarSigueActualizando() throws Exception {
        ShadowAppWidgetManager lanzador = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        // The id returned here is what getViewFor takes to hand back the widget's current views.
        int id = lanzador.createWidget(EstacionesBombeo.class, R.layout.estaciones_bombeo);

        tocar(lanzador.getViewFor(id));
        // Fetched again after the tap so the labels are read from the views as they stand after
        // the update.
        View widget = lanzador.getViewFor(id);
        // Station 1 labels come first and station 2 labels after, all matching the default reply
        // of the rule's server.
        assertEquals("6.2", texto(widget, R.id.lbl_pImpulsion1));
        assertEquals("0.8", texto(widget, R.id.lbl_pAspiracion1));
        assertEquals("5.8", texto(widget, R.id.lbl_pImpulsion2));
        assertEquals("0.6", texto(widget, R.id.lbl_pAspiracion2));

        // The view is rebuilt as after a rotation; the second tap must still end in the success
        // toast, so the rebuilt layout has to keep a working click target.
        lanzador.reconstructWidgetViewAsIfPhoneWasRotated(id);
        tocar(lanzador.getViewFor(id));
    }

    @Test
    public void conUnaSolaEstacionMuestraLaPrimera() throws Exception {
        // The server is switched to a one-station reply before the widget exists, and the first
        // station's labels must still be filled.
        MainActivityEstacionesTest.unaSolaEstacion(servidor);
        ShadowAppWidgetManager lanzador = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        int id = lanzador.createWidget(EstacionesBombeo.class, R.layout.estaciones_bombeo);
        tocar(lanzador.getViewFor(id));
        assertEquals("6.2", texto(lanzador.getViewFor(id), R.id.lbl_pImpulsion1));
    }

    @Test
    public void unFalloSeAvisaComoTalYElToqueNoEsperaAlServidor() throws Exception {
        ShadowAppWidgetManager lanzador = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        int id = lanzador.createWidget(EstacionesBombeo.class, R.layout.estaciones_bombeo);
        tocar(lanzador.getViewFor(id));
        assertEquals("6.2", texto(lanzador.getViewFor(id), R.id.lbl_pImpulsion1));

        // Once the server is stopped, the same tap must end in the failure toast rather than the
        // success one.
        servidor.servidor.stop();
        lanzador.getViewFor(id).findViewById(R.id.widgetlayout).performClick();
        esperar(() -> "Imposible actualizar datos. Intentelo de nuevo m\u00e1s tarde.".equals(ShadowToast.getTextOfLatestToast()));

        // A server that takes the call and does not answer: the tap returns while the call waits.
        try (ServerSocket mudo = new ServerSocket(0)) {
            // new ServerSocket(0) takes a free port, and pointing guardas.url at it sends the next
            // tap's request to a socket that never replies.
            System.setProperty("guardas.url", "http://localhost:" + mudo.getLocalPort() + "/guardas.asmx");
            lanzador.getViewFor(id).findViewById(R.id.widgetlayout).performClick();
            // Only the work the tap posted to the main thread is run, so no reply can have
            // arrived; the latest toast must therefore be the in-progress one.
            ShadowLooper.idleMainLooper();
            assertEquals("Actualizando...", ShadowToast.getTextOfLatestToast());
        }
    }
}
