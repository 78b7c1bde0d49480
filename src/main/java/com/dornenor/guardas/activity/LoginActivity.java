/*
 * Signs a user in against the SOAP service. The button starts a Login task whose background step
 * calls login(), which posts user and password and, on a non-empty reply, keeps the token and type
 * in two fields. Back on the main thread, onPostExecute reads those fields, writes them with user
 * and password into the shared preferences and opens MainActivity, or shows a toast for wrong
 * credentials or a failed call. The location permission is requested at creation only if it is not
 * yet granted.
 */
package com.dornenor.guardas.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dornenor.guardas.R;
import com.dornenor.guardas.app.EndPoints;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Login screen: checks user and password with the service, keeps the token and the user in the
 * preferences and opens the main screen.
 */
public class LoginActivity extends AppCompatActivity {
    private EditText txtUsuario;
    private EditText txtPassword;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    private ProgressDialog pDialog;
    private String userToken, userType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The other screens read the same preference file and keys, e.g. lUsuario in the
        // maintenance list.
        mSharedPreferences = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();
        txtUsuario = (EditText) findViewById(R.id.editTextUsuario);
        txtPassword = (EditText) findViewById(R.id.editTextPassword);
        // The map of the main screen shows the phone's position, so the permission is asked here.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 123);
        }
        findViewById(R.id.buttonLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The texts are read on the main thread at click time and passed as the task's two
                // arguments; each click needs a new task, since an AsyncTask runs only once.
                new Login().execute(txtUsuario.getText().toString(), txtPassword.getText().toString());
            }
        });
    }

    /**
     * Returns 1 when the service knows the user, 0 when user or password are wrong (empty reply)
     * and -2 when the call fails.
     */
    public int login(String user, String password) {
        SoapObject so = new SoapObject("dornenor.guardas/", "login");
        so.addProperty("user", user);
        so.addProperty("password", password);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // dotNet makes ksoap2 write the request in the encoding that .NET web services use.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(so);
        HttpTransportSE transport = new HttpTransportSE(EndPoints.getBaseUrl());

        try {
            transport.call("dornenor.guardas/login", envelope);
            SoapObject res = (SoapObject) envelope.getResponse();
            // A reply with no properties means the credentials were rejected; userToken and
            // userType are left unchanged, and onPostExecute stores them only for result 1.
            if (res.getPropertyCount() == 0) {
                return 0;
            }
            userToken = res.getPropertyAsString("token");
            userType = res.getPropertyAsString("tipo");
            return 1;
        } catch (Exception e) {
            if (e.getMessage() != null)
                Log.e("Error: ", e.getClass().getName() + " " + e.getMessage());
            else
                Log.e("Error: ", e.getClass().getName() + " nulo ");
            return -2;
        }
    }

    private class Login extends AsyncTask<String, Void, Integer> {
        /**
         * Kept from doInBackground so that onPostExecute can store the credentials that worked.
         */
        private String user, password;

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(LoginActivity.this, R.style.AppTheme_Dark_Dialog);
            pDialog.setIndeterminate(true);
            pDialog.setMessage("Iniciando sesión...");
            pDialog.show();
        }

        @Override
        protected Integer doInBackground(String... args) {
            user = args[0];
            password = args[1];
            return login(user, password);
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The dialog created in onPreExecute is closed before any outcome is handled.
            pDialog.dismiss();
            // 1 saves the session and replaces this screen with MainActivity; finish() keeps the
            // login screen off the back stack. 0 and any other code, such as -2, only show a toast
            // and leave the form for another try.
            switch (result) {
                case 1:
                    mEditor.putString("userToken", userToken);
                    mEditor.putString("userType", userType);
                    mEditor.putString("lUsuario", user);
                    mEditor.putString("lPassword", password);
                    mEditor.commit();
                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    finish();
                    break;
                case 0:
                    Toast.makeText(getApplicationContext(), "Usuario o contraseña incorrectos", Toast.LENGTH_LONG).show();
                    break;
                default:
                    Toast.makeText(getApplicationContext(), "Error en la conexión, pruebe otra vez", Toast.LENGTH_LONG).show();
            }
        }
    }
}
