/*
 * Runs the app once under Robolectric on a 360x640dp screen, with native graphics so the saved
 * PNGs show the drawn views. arrancar starts the local test server, points EndPoints.getBaseUrl at
 * it through guardas.url and opens the launcher activity; unless the next screen is already
 * MainActivity, it submits the login form. principal then walks the tabs, map, search, menu
 * dialogs and menu screens. abrir builds an activity from an intent, siguiente and esperar poll
 * the main looper until something happens, and captura saves a numbered PNG.
 */
package com.dornenor.guardas;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dornenor.guardas.activity.MainActivity;
import com.dornenor.guardas.fragments.MyMapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import servidor.ServidorGuardas;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Start of the app (README): runs it from its launcher activity against the server stand-in with its default data,
 * signs in as -Dusuario (default the data file's first user) and saves a PNG of each screen under target/arranque.
 * Not part of the normal test run (surefire excludes it); run it with: mvn -B test -Dtest=Arranque -Dusuario=guarda
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Arranque {
    private static final String DATOS = "stubs/servidor/datos.txt";
    /**
     * The output folder can be changed with -Dcapturas. n numbers the captures in order, so the
     * files come out as 01-presentacion.png, 02-login.png and so on.
     */
    private final File dir = new File(System.getProperty("capturas", "target/arranque"));
    private final Application app = RuntimeEnvironment.getApplication();
    private int n;

    @Test
    public void arrancar() throws Exception {
        String[] usuario = usuario(System.getProperty("usuario"));
        ServidorGuardas servidor = new ServidorGuardas(0, DATOS);
        servidor.start();
        // EndPoints reads this property on each call, so it must be set before any activity talks
        // to the service.
        System.setProperty("guardas.url", servidor.getUrl());
        // The splash clip's resource is registered with the shadow media player as a 200 ms clip
        // before the launcher activity is built.
        try {
            // The phone's part: the clip the splash plays.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.sonido),
                    new ShadowMediaPlayer.MediaInfo(200, 0));
            Activity act = abrir(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            captura("presentacion", act);
            act = abrir(siguiente(act));
            // When the screen after the splash is already MainActivity, the login steps are
            // skipped.
            if (!(act instanceof MainActivity)) {
                // The phone's part: the user allows the location the login screen asks for.
                shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
                ((EditText) act.findViewById(R.id.editTextUsuario)).setText(usuario[0]);
                ((EditText) act.findViewById(R.id.editTextPassword)).setText(usuario[1]);
                captura("login", act);
                act.findViewById(R.id.buttonLogin).performClick();
                // The login task makes a real HTTP call, so siguiente keeps idling the looper
                // until the next activity has been started.
                act = abrir(siguiente(act));
            }
            principal((MainActivity) act);
        } finally {
            // The server is stopped even when a step or an assertion fails.
            servidor.stop();
        }
    }

    private void principal(final MainActivity main) throws Exception {
        // A non-empty hydrant total is taken as the sign that the main screen's data has been
        // loaded.
        esperar(() -> ((TextView) main.findViewById(R.id.textViewHidTotal)).getText().length() > 0);
        ((ExpandableListView) main.findViewById(R.id.expandableListViewMain)).expandGroup(0);
        captura("listado", main);

        main.mPager.setCurrentItem(1, false);
        captura("mapa", main);
        MyMapFragment mapa = null;
        // The map fragment is found by its type among the activity's fragments.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof MyMapFragment) mapa = (MyMapFragment) f;
        mapa.mMarkers.get(0).showInfoWindow();
        captura("mapa-ventana", main);
        // The info window's clickable root is taken as the grandparent of its name text view.
        View ventana = (View) mapa.getView().findViewById(R.id.textViewMapHidName).getParent().getParent();
        ventana.performClick();
        captura("hidrante", abrir(shadowOf(main).getNextStartedActivity()));

        main.mPager.setCurrentItem(0, false);
        ShadowLooper.idleMainLooper();
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).expandActionView();
        main.mSearchView.setQuery("20", false);
        captura("busqueda", main);
        main.mSearchView.setQuery("", false);

        for (int id : new int[]{R.id.action_filter, R.id.action_sector, R.id.action_calendar, R.id.action_info}) {
            shadowOf(main).clickMenuItem(id);
            ShadowLooper.idleMainLooper();
            // Each of these items opens a dialog; it is captured from its window's decor view and
            // named after the item's resource entry, e.g. action_filter.
            captura(main.getResources().getResourceEntryName(id), ShadowDialog.getLatestDialog().getWindow().getDecorView());
            ShadowDialog.getLatestDialog().dismiss();
        }
        shadowOf(main).clickMenuItem(R.id.action_opc);
        // The capture waits until the dialog's date view can be found.
        esperar(() -> ShadowDialog.getLatestDialog().findViewById(R.id.textViewDateA) != null);
        captura("action_opc", ShadowDialog.getLatestDialog().getWindow().getDecorView());
        ShadowDialog.getLatestDialog().dismiss();
        // These two items start activities rather than dialogs, so the started intent is built and
        // captured.
        for (int id : new int[]{R.id.action_about, R.id.action_settings}) {
            shadowOf(main).clickMenuItem(id);
            captura(main.getResources().getResourceEntryName(id), abrir(shadowOf(main).getNextStartedActivity()));
        }
    }

    /**
     * Reads the data file's lines split on semicolons. A line whose first field is usuario gives
     * the login (field 1) and the password (field 2), e.g. usuario;guarda;p1 gives {guarda, p1}.
     * With no login given, the first such line is used; when nothing matches, the method throws.
     */
    private static String[] usuario(String login) throws Exception {
        for (String linea : Files.readAllLines(Paths.get(DATOS), StandardCharsets.UTF_8)) {
            String[] f = linea.split(";");
            if (f[0].equals("usuario") && (login == null || f[1].equals(login))) return new String[]{f[1], f[2]};
        }
        throw new IllegalArgumentException("No hay usuario " + login + " en " + DATOS);
    }

    @SuppressWarnings("unchecked")
    private static Activity abrir(Intent intent) throws Exception {
        // The activity class comes from the intent's explicit component; setup() then takes the
        // activity through create, start and resume until it is visible.
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    // The next screen the given one opens (the permission controller's request is the phone's, not a screen).
    private static Intent siguiente(Activity act) throws Exception {
        final Intent[] i = new Intent[1];
        esperar(() -> {
            Intent x = shadowOf(act).getNextStartedActivity();
            // Intents without a component, such as the permission request, are skipped, and the
            // first one with a component is returned.
            if (x != null && x.getComponent() != null) i[0] = x;
            return i[0] != null;
        });
        return i[0];
    }

    private static void esperar(Callable<Boolean> hecho) throws Exception {
        // At most 500 rounds of 20 ms, about ten seconds in all; each round idles the main looper
        // so results posted by background threads are delivered. The final assert fails the run if
        // the condition never held.
        for (int i = 0; i < 500 && !hecho.call(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(hecho.call());
    }

    private void captura(String nombre, Activity act) throws Exception {
        captura(nombre, act.getWindow().getDecorView());
    }

    private void captura(String nombre, View v) throws Exception {
        // Pending main-thread work runs first, so the view is laid out and up to date before it is
        // drawn.
        ShadowLooper.idleMainLooper();
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        dir.mkdirs();
        File f = new File(dir, String.format("%02d-%s.png", ++n, nombre));
        try (FileOutputStream o = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("Pantalla: " + f);
    }
}
