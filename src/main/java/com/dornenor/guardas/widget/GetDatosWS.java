/*
 * Fetches station readings from a SOAP service on the AsyncTask worker thread and turns them into
 * StationOPC rows. doInBackground sends an argument-less getOPCView request to
 * EndPoints.getBaseUrl() and stores the reply in the static response field, or null after any
 * caught failure. Subclasses such as the one in EstacionesBombeo override onPostExecute and call
 * getDatosOPC there, on the main thread, after the field has been written. Because response is
 * static, every instance reads whatever call wrote it last.
 */
package com.dornenor.guardas.widget;

import android.os.AsyncTask;
import android.util.Log;

import com.dornenor.guardas.app.EndPoints;
import com.dornenor.guardas.model.StationOPC;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Runs the getOPCView SOAP call off the calling thread. The parsed reply goes into the static
 * response so getDatosOPC can read it in onPostExecute.
 */
public class GetDatosWS extends AsyncTask<Void, Void, Boolean> {
    /**
     * Static: the last call's reply, or null after a failed call, so getDatosOPC gives the
     * placeholder rows and the failure is told.
     */
    public static SoapObject response;

    @Override
    protected Boolean doInBackground(Void... params) {
            String NAMESPACE = "dornenor.guardas/";
            String METHOD_NAME = "getOPCView";
            String URL = EndPoints.getBaseUrl();
            // Gives "dornenor.guardas/getOPCView", the namespace followed by the method name.
            String SOAP_ACTION = "dornenor.guardas/" + METHOD_NAME;

            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet makes ksoap2 encode the request the way .NET web services expect.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE httpTransport = new HttpTransportSE(URL);
            httpTransport.debug = true;
            try {
                //Realiza la llamada con el metodo GetOPCView
                httpTransport.call(SOAP_ACTION, envelope);
                // A reply that is not a SoapObject fails this cast and ends in the last catch.
                response = (SoapObject) envelope.getResponse();
                Log.i("RESULTADO: ",response.toString());
                return true;
            } catch (MalformedURLException e) {
                if (e.getMessage() != null)
                    Log.e("Error (404): ", e.getClass().getName()+" "+e.getMessage());
                else
                    Log.e("Error (404): ", e.getClass().getName()+" nulo ");
            } catch (SocketTimeoutException e){
                if (e.getMessage() != null)
                    Log.e("Error (408): ", e.getClass().getName()+" "+e.getMessage());
                else
                    Log.e("Error (408): ", e.getClass().getName()+" nulo ");
            } catch (IOException e) {
                if (e.getMessage() != null)
                    Log.e("Error (400): ", e.getClass().getName()+" "+e.getMessage());
                else
                    Log.e("Error (400): ", e.getClass().getName()+" nulo ");
            } catch (XmlPullParserException e) {
                if (e.getMessage() != null)
                    Log.e("Error (415): ", e.getClass().getName()+" "+e.getMessage());
                else
                    Log.e("Error (415): ", e.getClass().getName()+" nulo ");
            } catch (Exception e){
                if(e.getMessage() != null)
                    Log.e("Error (418): ", e.getClass().getName() + " " + e.getMessage());
                else
                    Log.e("Error (418): ", e.getClass().getName() +" nulo ");
            }
            // Reached after any caught failure. The previous response is dropped.
            response = null;
            return false;
    }

    @Override
    protected void onPostExecute(Boolean success){
        // Does nothing beyond the base class; code that reads the data overrides it.
        super.onPostExecute(success);
    }

    protected ArrayList<StationOPC> getDatosOPC(){
        ArrayList<StationOPC> datosOPC = new ArrayList<>();
        if(response == null){
            // Placeholder entries for both stations when no data was received
            for(int i=0; i < 2; i++){
                // Two rows so both widget columns have data; -1 and "--" are the values the widget
                // tests to detect failure.
                datosOPC.add(new StationOPC("--","--","--","--",-1,-1,-1,-1,-1,-1,"--"));
            }
        } else {
            // Each child property is one station, in reply order.
            for(int i = 0; i < response.getPropertyCount(); i++) {
                SoapObject pii = (SoapObject) response.getProperty(i);
                // Commas become dots before parseFloat, so "3,75" parses as 3.75; a value that
                // still is not a number throws NumberFormatException out of this method.
                datosOPC.add(new StationOPC(pii.getPropertyAsString("sector"), pii.getPropertyAsString("fecha"), pii.getPropertyAsString("hInicio"), pii.getPropertyAsString("hFin"), Float.parseFloat(pii.getPropertyAsString("caudalTeorico").replace(',', '.')), Float.parseFloat(pii.getPropertyAsString("caudalReal").replace(',', '.')), Integer.parseInt(pii.getPropertyAsString("hidrantesPedidos")), Integer.parseInt(pii.getPropertyAsString("hidrantesRegando")), Float.parseFloat(pii.getPropertyAsString("presion").replace(',', '.')), Float.parseFloat(pii.getPropertyAsString("aspiracion").replace(',', '.')), pii.getPropertyAsString("fechaOPC")));
            }
        }
        return datosOPC;
    }
}
