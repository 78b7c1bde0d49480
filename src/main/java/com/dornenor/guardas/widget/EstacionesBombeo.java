package com.dornenor.guardas.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.dornenor.guardas.R;
import com.dornenor.guardas.model.StationOPC;

import java.util.ArrayList;

/**
 * Implementation of App Widget functionality.
 */
public class EstacionesBombeo extends AppWidgetProvider {
    /**
     * Links the click PendingIntent to the check in onReceive; both sides must use this same
     * constant.
     */
    private static final String ACTION_UPDATE = "ACTION_BROADCASTWIDGETSAMPLE";

    static void updateAppWidget(Context context, AppWidgetManager
            appWidgetManager, int appWidgetId) {

        // Construct the RemoteViews object
        RemoteViews updateViews = new RemoteViews(context.getPackageName(),
                R.layout.estaciones_bombeo);

        Intent active = new Intent(context, EstacionesBombeo.class);
        active.setAction(ACTION_UPDATE);
        // Request code 0 with FLAG_UPDATE_CURRENT gives every widget instance one shared
        // PendingIntent. A tap on any of them triggers the same refresh.
        PendingIntent actionPendingIntent = PendingIntent.getBroadcast(context, 0, active, PendingIntent.FLAG_UPDATE_CURRENT);
        updateViews.setOnClickPendingIntent(R.id.widgetlayout, actionPendingIntent);

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, updateViews);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onEnabled(Context context) {
        // Enter relevant functionality for when the first widget is created
    }

    @Override
    public void onDisabled(Context context) {
        // Enter relevant functionality for when the last widget is disabled
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // The superclass still dispatches onUpdate and the other widget broadcasts; only taps
        // carrying ACTION_UPDATE are handled below.
        super.onReceive(context, intent);
        if (ACTION_UPDATE.equals(intent.getAction())) {
            final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.estaciones_bombeo);
            views.setOnClickPendingIntent(R.id.widgetlayout, PendingIntent.getBroadcast(context, 0, new Intent(context, EstacionesBombeo.class).setAction(ACTION_UPDATE), PendingIntent.FLAG_UPDATE_CURRENT));

            Toast.makeText(context, "Actualizando...", Toast.LENGTH_SHORT).show();
            // The SOAP call runs on the task thread and the receiver returns at once; goAsync keeps
            // the broadcast open until onPostExecute, back on the main thread, has filled the views.
            final PendingResult pendiente = goAsync();
            new GetDatosWS() {
                @Override
                protected void onPostExecute(Boolean success) {
                    ArrayList<StationOPC> datosOPC;
                    // Reads the static response, or two placeholder rows after a failed call.
                    datosOPC = getDatosOPC();
                    Log.i("DatosOPC", datosOPC.toString());
                    // A -1 flow marks placeholder data, and then no label text is set. The second
                    // column is filled only when the reply holds a second station.
                    if(datosOPC.get(0).getTeoricCaudal() != -1){
                        //Análisis de datos
                        views.setTextViewText(R.id.lbl_caudalTeorico1, String.valueOf(datosOPC.get(0).getTeoricCaudal()));
                        views.setTextViewText(R.id.lbl_caudalReal1, String.valueOf(datosOPC.get(0).getRealCaudal()));
                        views.setTextViewText(R.id.lbl_pAspiracion1, String.valueOf(datosOPC.get(0).getPressureA()));
                        views.setTextViewText(R.id.lbl_pImpulsion1, String.valueOf(datosOPC.get(0).getPressure()));
                        views.setTextViewText(R.id.lbl_hidrantesTeoricos1, String.valueOf(datosOPC.get(0).getAskedHydrants()));
                        views.setTextViewText(R.id.lbl_hidrantesReales1, String.valueOf(datosOPC.get(0).getIrrigatingHydrants()));
                        views.setTextViewText(R.id.lblTimeM1, String.valueOf(datosOPC.get(0).getOpcDate()));
                    }
                    if(datosOPC.size() > 1 && datosOPC.get(0).getTeoricCaudal() != -1){
                        views.setTextViewText(R.id.lbl_caudalTeorico2, String.valueOf(datosOPC.get(1).getTeoricCaudal()));
                        views.setTextViewText(R.id.lbl_caudalReal2, String.valueOf(datosOPC.get(1).getRealCaudal()));
                        views.setTextViewText(R.id.lbl_pAspiracion2, String.valueOf(datosOPC.get(1).getPressureA()));
                        views.setTextViewText(R.id.lbl_pImpulsion2, String.valueOf(datosOPC.get(1).getPressure()));
                        views.setTextViewText(R.id.lbl_hidrantesTeoricos2, String.valueOf(datosOPC.get(1).getAskedHydrants()));
                        views.setTextViewText(R.id.lbl_hidrantesReales2, String.valueOf(datosOPC.get(1).getIrrigatingHydrants()));
                        views.setTextViewText(R.id.lblTimeM2, String.valueOf(datosOPC.get(1).getOpcDate()));
                    }
                    // Placeholder rows carry "--" as OPC date, which selects the failure message.
                    if(!datosOPC.get(0).getOpcDate().equals("--")){
                        Toast.makeText(context, "Datos actualizados", Toast.LENGTH_SHORT).show();
                    } else if(datosOPC.get(0).getOpcDate().equals("--")) {
                        Toast.makeText(context, "Imposible actualizar datos. Intentelo de nuevo m\u00e1s tarde.", Toast.LENGTH_SHORT).show();
                    }


                    // Pushes the same views to every instance of this widget, not only the one
                    // tapped.
                    ComponentName cn = new ComponentName(context, EstacionesBombeo.class);
                    AppWidgetManager.getInstance(context).updateAppWidget(cn, views);
                    pendiente.finish();
                }
            }.execute();
        }
    }
}
