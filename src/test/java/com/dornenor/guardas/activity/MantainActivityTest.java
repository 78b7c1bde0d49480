/*
 * Robolectric tests of the maintenance report screen, each run with its own server from
 * ServidorRule. Before each test, telefono fakes a phone with a gallery and a camera. The gallery
 * is a cached PNG whose path a "media" content provider returns, and the camera is an activity
 * that resolves for image capture. The abrir, elegir and photo helpers open the screen for a
 * hydrant and fill either photo slot from the gallery or the camera. The tests then send or save
 * the report and check the photos the server received or the rows SQLiteHelper stored. The last
 * test has the main screen's menu send stored reports.
 */
package com.dornenor.guardas.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dornenor.guardas.R;
import com.dornenor.guardas.ServidorRule;
import com.dornenor.guardas.helpers.SQLiteHelper;
import com.dornenor.guardas.model.Report;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.dornenor.guardas.ServidorRule.esperar;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MantainActivityTest {
    /**
     * Each test gets a fresh server, and servidor.servidor.getFotos(hydrant) returns the photos it
     * received for that hydrant, in slot order.
     */
    @Rule
    public ServidorRule servidor = new ServidorRule();

    /**
     * The same application context the activities run in, so a SQLiteHelper built here reads the
     * database the screens write.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Two images with different bytes. foto1 is always the gallery file, and foto2 or another
     * image is what the camera "captures", so comparing the server's bytes shows which source
     * filled which slot.
     */
    private final byte[] foto1 = imagen(Color.RED), foto2 = imagen(Color.GREEN);
    /**
     * Written in telefono and read by the provider's query each time it is called, so the gallery
     * answer is always this file's path.
     */
    private File galeria;

    /**
     * Builds a 160×120 bitmap filled with one colour and PNG-encodes it (PNG is lossless, so the
     * 100 is ignored). Different colours give different byte arrays, and that is all the tests
     * rely on.
     */
    private static byte[] imagen(int color) {
        Bitmap b = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** The phone as the app finds it: a gallery whose MediaStore gives a picked image's path, and a camera. */
    @Before
    public void telefono() throws Exception {
        // The picked image's bytes are foto1 because the provider below hands the activity this
        // file's path.
        galeria = new File(ctx.getCacheDir(), "galeria.png");
        Files.write(galeria.toPath(), foto1);
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] columnas, String s, String[] a, String o) {
                MatrixCursor c = new MatrixCursor(columnas);
                c.addRow(new Object[]{galeria.getPath()});
                return c;
            }
            // The MIME type is fixed, and the write operations do nothing and report no change.
            public String getType(Uri u) { return "image/png"; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        // The camera feature plus a ResolveInfo for ACTION_IMAGE_CAPTURE, so a capture intent
        // finds an activity to handle it in the test package manager.
        ShadowPackageManager pm = shadowOf(ctx.getPackageManager());
        pm.setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ResolveInfo camara = new ResolveInfo();
        camara.activityInfo = new ActivityInfo();
        camara.activityInfo.packageName = "com.android.camera";
        camara.activityInfo.name = "com.android.camera.Camera";
        pm.addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camara);
    }

    /**
     * setup() drives the activity to resumed. The wait for a non-empty date means the hydrant's
     * last report has come back from the server and filled the fields, so callers can assert on
     * them or overwrite them without a race.
     */
    private static MantainActivity abrir(int hidrante) throws Exception {
        final MantainActivity act = Robolectric.buildActivity(MantainActivity.class,
                new Intent().putExtra("HydId", hidrante)).setup().get();
        esperar(() -> ((TextView) act.findViewById(R.id.txt_date)).getText().length() > 0);
        return act;
    }

    /**
     * Clicking the photo view opens a list dialog. Idling the main looper lets the dialog show
     * before it is taken as the latest one. Position 0 is used for the gallery and 1 for the
     * camera.
     */
    private static void elegir(MantainActivity act, int vista, int opcion) {
        act.findViewById(vista).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, opcion, opcion);
    }

    /**
     * The activity starts a chooser, so the real PICK intent is inside EXTRA_INTENT. The result is
     * a media URI that the fake provider resolves to the gallery file, so this slot gets foto1's
     * path.
     */
    private static void deLaGaleria(MantainActivity act, int vista) {
        elegir(act, vista, 0);
        ShadowActivity.IntentForResult pick = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(act).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
    }

    /**
     * Plays the camera's part. It writes the given bytes to the EXTRA_OUTPUT path the activity
     * chose, creating missing folders, then returns OK with no data intent. The activity can only
     * find the photo through its own output URI.
     */
    private static void conLaCamara(MantainActivity act, int vista, byte[] imagen) throws Exception {
        elegir(act, vista, 1);
        ShadowActivity.IntentForResult foto = shadowOf(act).getNextStartedActivityForResult();
        File f = new File(((Uri) foto.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), imagen);
        shadowOf(act).receiveResult(foto.intent, Activity.RESULT_OK, null);
    }

    /**
     * A cancelled capture. The second test checks that the slot keeps the photo it had.
     */
    private static void cancelarLaCamara(MantainActivity act, int vista) {
        elegir(act, vista, 1);
        shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
    }

    /** Photo 1 picked from the gallery, photo 2 taken with the camera. */
    private void ponerFotos(MantainActivity act) throws Exception {
        deLaGaleria(act, R.id.imageViewPhoto);
        conLaCamara(act, R.id.imageViewPhoto2, foto2);
    }

    @Test
    public void cargaElUltimoInformeYLoEnviaConDosFotos() throws Exception {
        // Hydrant 1's last report on the test server fills date, counter, SIM and observations.
        MantainActivity act = abrir(1);
        assertEquals("14/03/2025 10:30", ((TextView) act.findViewById(R.id.txt_date)).getText().toString());
        assertEquals("15230", ((EditText) act.findViewById(R.id.editTextHydrantCounter)).getText().toString());
        assertEquals("8934011234567890123", ((EditText) act.findViewById(R.id.editTextDeviceSIM)).getText().toString());
        assertEquals("Cambio de bateria", ((EditText) act.findViewById(R.id.editTextHydObservations)).getText().toString());

        // The drain section starts hidden. Selecting spinner item 2 and idling the looper, so the
        // selection callback runs, shows the unmounting section.
        assertEquals(View.GONE, act.findViewById(R.id.linearLayoutDrain).getVisibility());
        ((AppCompatSpinner) act.findViewById(R.id.spinnerMantainments)).setSelection(2);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, act.findViewById(R.id.linearLayoutUnmounting).getVisibility());

        // The types dialog lists 13 entries, and entries 0 and 4 come checked from the loaded
        // report. OK keeps that selection.
        act.findViewById(R.id.buttonTypes).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog tipos = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(13, tipos.getListView().getCount());
        assertTrue(tipos.getListView().isItemChecked(0) && tipos.getListView().isItemChecked(4));
        tipos.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        ponerFotos(act);
        // Sending is asynchronous, so the test waits for the success toast before checking that
        // the screen closed. Photo slot 1 arrives at index 0 and slot 2 at index 1.
        act.findViewById(R.id.sendButton).performClick();
        esperar(() -> "Informe creado".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(act.isFinishing());
        assertArrayEquals(foto1, servidor.servidor.getFotos(1)[0]);
        assertArrayEquals(foto2, servidor.servidor.getFotos(1)[1]);
    }

    @Test
    public void cadaFotoVaASuSitioEnCualquierOrdenRepetirlaLaCambiaYCancelarlaNo() throws Exception {
        // Gallery into slot 2, camera into slot 1 twice (foto2, then foto3), then a cancelled
        // camera on slot 1. The expected result is foto3 at index 0, because the repeat replaced
        // foto2 and the cancel changed nothing, and foto1 at index 1.
        MantainActivity act = abrir(1);
        deLaGaleria(act, R.id.imageViewPhoto2);
        conLaCamara(act, R.id.imageViewPhoto, foto2);
        byte[] foto3 = imagen(Color.BLUE);
        conLaCamara(act, R.id.imageViewPhoto, foto3);
        cancelarLaCamara(act, R.id.imageViewPhoto);
        act.findViewById(R.id.sendButton).performClick();
        esperar(() -> "Informe creado".equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(foto3, servidor.servidor.getFotos(1)[0]);
        assertArrayEquals(foto1, servidor.servidor.getFotos(1)[1]);
    }

    @Test
    public void guardaElInformeConSusFotosYLaListaLoMuestra() throws Exception {
        MantainActivity act = abrir(1);
        ponerFotos(act);
        // Saving gives its toast synchronously, so it is checked without waiting.
        act.findViewById(R.id.saveButton).performClick();
        assertEquals("Informe guardado", ShadowToast.getTextOfLatestToast());
        assertTrue(act.isFinishing());

        // One unsent row with the typed counter. Slot 1 is a file holding the camera bytes, and
        // slot 0 stores the gallery path itself.
        List<Report> guardados = new SQLiteHelper(ctx).getAllReports();
        assertEquals(1, guardados.size());
        assertEquals("15230", guardados.get(0).getCounter());
        assertFalse(guardados.get(0).getSent());
        assertArrayEquals(foto2, Files.readAllBytes(new File(guardados.get(0).getImagesUris().get(1)).toPath()));
        assertEquals(galeria.getPath(), guardados.get(0).getImagesUris().get(0));

        // The list screen reads the same database. The saved report's card shows "Hidrante 1", the
        // stored date, and the user name in the view with the volume id.
        MantainmentListActivity lista = Robolectric.setupActivity(MantainmentListActivity.class);
        RecyclerView rv = (RecyclerView) lista.findViewById(R.id.recyclerViewReports);
        assertEquals(1, rv.getAdapter().getItemCount());
        View tarjeta = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Hidrante 1", ((TextView) tarjeta.findViewById(R.id.textViewMeteoName)).getText().toString());
        assertEquals(guardados.get(0).getDate(), ((TextView) tarjeta.findViewById(R.id.textViewLastDate)).getText().toString());
        assertEquals(ServidorRule.USUARIO, ((TextView) tarjeta.findViewById(R.id.textViewVolume)).getText().toString());
    }

    @Test
    public void unContadorVacioODemasiadoGrandeSeRechaza() throws Exception {
        MantainActivity act = abrir(1);
        // action_reset empties the counter. Save and send with it empty must set an error. An
        // eleven-digit value, too big for an int, must too. The screen stays open and nothing is
        // stored.
        shadowOf(act).clickMenuItem(R.id.action_reset);
        act.findViewById(R.id.saveButton).performClick();
        act.findViewById(R.id.sendButton).performClick();
        assertNotNull(((EditText) act.findViewById(R.id.editTextHydrantCounter)).getError());
        ((EditText) act.findViewById(R.id.editTextHydrantCounter)).setText("99999999999");
        act.findViewById(R.id.sendButton).performClick();
        act.findViewById(R.id.saveButton).performClick();
        assertNotNull(((EditText) act.findViewById(R.id.editTextHydrantCounter)).getError());
        assertFalse(act.isFinishing());
        assertEquals(0, new SQLiteHelper(ctx).getAllReports().size());
    }

    @Test
    public void elMenuPrincipalEnviaLosGuardadosYElRechazadoQuedaSinEnviar() throws Exception {
        // Location permission is granted before the main screen is created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // With an empty database, the menu action only reports that there is nothing to send.
        shadowOf(main).clickMenuItem(R.id.action_report);
        assertEquals("Sin informes que enviar", ShadowToast.getTextOfLatestToast());

        File f2 = new File(ctx.getCacheDir(), "foto2.png");
        Files.write(f2.toPath(), foto2);
        SQLiteHelper db = new SQLiteHelper(ctx);
        // Two unsent reports: hydrant 1 with the gallery file and a second PNG, and hydrant 99,
        // which the server refuses. The wait ends on the refusal's toast.
        db.addReport(new Report(ServidorRule.TOKEN, 1, "20/05/2025 09:15:00", "15300", "", "Revisado", "#2#", true, false,
                0, "false", "false", false, new ArrayList<>(Arrays.asList(galeria.getPath(), f2.getPath()))));
        db.addReport(new Report(ServidorRule.TOKEN, 99, "20/05/2025 09:20:00", "800", "", "", "#", true, false,
                0, "false", "false", false, new ArrayList<String>()));
        shadowOf(main).clickMenuItem(R.id.action_report);
        esperar(() -> "No se ha podido crear el informe".equals(ShadowToast.getTextOfLatestToast()));

        // The first report is marked sent and the refused one is not. Hydrant 1's photos reached
        // the server in path order.
        List<Report> guardados = db.getAllReports();
        assertTrue(guardados.get(0).getSent());
        assertFalse(guardados.get(1).getSent());
        assertArrayEquals(foto1, servidor.servidor.getFotos(1)[0]);
        assertArrayEquals(foto2, servidor.servidor.getFotos(1)[1]);
    }
}
