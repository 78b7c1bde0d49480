package com.dornenor.guardas;

import android.content.Context;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import servidor.ServidorGuardas;

import static org.junit.Assert.assertTrue;

/** Starts a fresh server stand-in for each test, points the app at it and signs in its first user. */
public class ServidorRule extends ExternalResource {

    public static final String USUARIO = "guarda";
    public static final String TOKEN = "tok-guarda";

    public ServidorGuardas servidor;

    @Override
    protected void before() {
        servidor = new ServidorGuardas(0, "stubs/servidor/datos.txt");
        servidor.start();
        System.setProperty("guardas.url", servidor.getUrl());
        Context ctx = RuntimeEnvironment.getApplication();
        ctx.getSharedPreferences(ctx.getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit()
                .putString("userToken", TOKEN).putString("userType", "1").putString("lUsuario", USUARIO).commit();
    }

    @Override
    protected void after() {
        servidor.stop();
    }

    /** Idles the main looper until the real HTTP calls of the AsyncTasks have come back and been shown. */
    public static void esperar(Callable<Boolean> hecho) throws Exception {
        for (int i = 0; i < 300 && !hecho.call(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(hecho.call());
    }
}
