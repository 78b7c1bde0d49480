/*
 * Tests login against the ServidorRule server. entrar grants location, wipes the stored
 * preferences, fills in the form and clicks login. A good user and password are expected to store
 * the token, user type and credentials and open the main screen, while a bad pair shows a toast
 * and stores nothing. The third test starts the main screen without location permission and checks
 * both the request dialog and that a denial closes the app with a message.
 */
package com.dornenor.guardas.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.dornenor.guardas.R;
import com.dornenor.guardas.ServidorRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static com.dornenor.guardas.ServidorRule.esperar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Rule
    public ServidorRule servidor = new ServidorRule();

    private static LoginActivity entrar(String usuario, String clave) {
        // The phone's part: the location was allowed on an earlier start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LoginActivity act = Robolectric.setupActivity(LoginActivity.class);
        // Preferences are cleared after setup and before the click, so the checks see only what
        // this login writes; the empty-map check in the bad-password test depends on this.
        act.getSharedPreferences(act.getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit().clear().commit();
        ((EditText) act.findViewById(R.id.editTextUsuario)).setText(usuario);
        ((EditText) act.findViewById(R.id.editTextPassword)).setText(clave);
        act.findViewById(R.id.buttonLogin).performClick();
        return act;
    }

    @Test
    public void conUsuarioYClaveBuenosGuardaLaSesionYAbreLaPrincipal() throws Exception {
        LoginActivity act = entrar("consulta", "consulta");
        // The login screen finishing is the signal that the asynchronous login succeeded.
        esperar(act::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        SharedPreferences prefs = act.getSharedPreferences(act.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // The server answers user "consulta" with token "tok-consulta" and user type "2".
        assertEquals("tok-consulta", prefs.getString("userToken", null));
        assertEquals("2", prefs.getString("userType", null));
        assertEquals("consulta", prefs.getString("lUsuario", null));
        assertEquals("consulta", prefs.getString("lPassword", null));
    }

    @Test
    public void conClaveMalaSeQuedaEnElLoginConUnAviso() throws Exception {
        LoginActivity act = entrar("guarda", "otra");
        esperar(() -> "Usuario o contraseña incorrectos".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(act.isFinishing());
        assertNull(shadowOf(act).getNextStartedActivity());
        // Nothing at all is stored, not even the typed user name.
        assertTrue(act.getSharedPreferences(act.getString(R.string.preference_file_key), Context.MODE_PRIVATE).getAll().isEmpty());
    }

    @Test
    public void sinLaLocalizacionLaPrincipalLaPideYSiSeNiegaSeCierraConSuAviso() throws Exception {
        // The phone's part: the user refused the location the login screen asked for.
        MainActivity act = Robolectric.setupActivity(MainActivity.class);
        // The permission dialog appears asynchronously, so the wait lasts until it is actually
        // showing.
        esperar(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog pide = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Necesita permitir el acceso a localización", ((TextView) pide.findViewById(android.R.id.message)).getText().toString());
        pide.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the button posted, so the shadow has recorded the permission
        // request.
        ShadowLooper.idleMainLooper();
        ShadowActivity.PermissionsRequest pedido = shadowOf(act).getLastRequestedPermission();
        // No system prompt appears, so the test answers the recorded request by hand with its own
        // code and permissions and a denial.
        act.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("La aplicación no puede funcionar", ShadowToast.getTextOfLatestToast());
        assertTrue(act.isFinishing());
    }
}
