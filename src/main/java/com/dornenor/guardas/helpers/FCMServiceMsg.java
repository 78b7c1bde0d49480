/*
 * Receives Firebase data messages, saves each one as a row in the local notifications table and,
 * when the user has notifications switched on, posts a system notification that opens
 * MainActivity. onMessageReceived first reads and advances a message counter and bumps an unread
 * count in the preferences file named by R.string.preference_file_key. It then calls
 * guardarNotificacion, which stamps the row with getFecha and writes it through SQLiteHelper, and
 * finally showNotification. Sound, vibration and the on/off switch are read from the app-wide
 * preference manager reached through MyApplication. Nothing is handled unless
 * EndPoints.isParamoMedio() is true and the payload has a "message" key.
 */
package com.dornenor.guardas.helpers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dornenor.guardas.R;
import com.dornenor.guardas.activity.MainActivity;
import com.dornenor.guardas.app.EndPoints;
import com.dornenor.guardas.app.MyApplication;

import java.util.Calendar;
import java.util.Objects;

public class FCMServiceMsg extends FirebaseMessagingService {

    private static final String TAG = "FCM Service";

    /**
     * Counter value read for the message being handled; it is passed to MainActivity as the "id"
     * extra.
     */
    private int notificationID;

    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    /**
     * IF NOT EXISTS lets the insert run even if the table is missing; when SQLiteHelper has
     * already created it, this statement does nothing and the table keeps SQLiteHelper's columns,
     * including tipoEquipo.
     */
    private final String tblNotificaciones = "CREATE TABLE IF NOT EXISTS tblNotificaciones(_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, idTipo INT, Texto TEXT, FechaRecibido TEXT,idEquipo INT)";


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Log.e("FIREBASE", "NOTIFICACION_1");
        
        mSharedPreferences = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();
        // ID_NOT defaults to 1, so on first run the first message uses 1 both as its PendingIntent
        // request code and as its "id" extra.
        int id = mSharedPreferences.getInt("ID_NOT", 1);

        notificationID = mSharedPreferences.getInt("ID_NOT", 1);
        // Stores the next value for the next message, or 1 when value+1 is not positive, i.e. the
        // stored value is 0 or less, or Integer.MAX_VALUE wrapping to negative. The locals read
        // above keep the old value for this message.
        if(notificationID+1<=0){
            mEditor.putInt("ID_NOT", 1).apply();
        }else{
            mEditor.putInt("ID_NOT", notificationID+1).apply();
        }

        // A request code that differs per message keeps each PendingIntent separate, instead of
        // FLAG_UPDATE_CURRENT overwriting one shared PendingIntent.
        int NOTIFICATION_CODE = id;
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Each early exit below only logs, so a rejected message is neither stored nor shown.
        if(EndPoints.isParamoMedio() && remoteMessage.getData() != null){
            String message = remoteMessage.getData().get("message");
            if (message != null) {

                Log.i("EL MENSAJE ES: ", message);

                // Either key may be absent and yield null; guardarNotificacion maps any id_type
                // other than "1" to 0 and stores a null device id as NULL.
                String id_type = remoteMessage.getData().get("id_type");
                String id_device = remoteMessage.getData().get("id_device");

                NotificationCompat.Builder notification = new NotificationCompat.Builder(this, "fcm_default_channel").setSmallIcon(R.drawable.ic_stat_guard)
                        .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                        .setContentTitle(getResources().getString(R.string.app_name))
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setSound(alarmSound)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message));


                Intent resultIntent = new Intent(this, MainActivity.class);

                // The row is written before the notification-active check, so messages are kept
                // even when notifications are switched off.
                guardarNotificacion(id_type, message, id_device);

                // Counts received messages; a missing or zero value restarts at 1, otherwise it
                // adds one, e.g. a stored 4 becomes 5.
                if(mSharedPreferences.getInt("notificaciones", 0)!=0){
                    mEditor.putInt("notificaciones", mSharedPreferences.getInt("notificaciones", 0)+1);
                }else{
                    mEditor.putInt("notificaciones", 1);
                }
                // commit writes synchronously, unlike the apply used for ID_NOT above.
                mEditor.commit();

                // With CLEAR_TOP and SINGLE_TOP, a MainActivity already at the top of its task
                // receives the intent in onNewIntent instead of being recreated.
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                Bundle b = new Bundle();
                b.putInt("id", notificationID);
                resultIntent.putExtras(b); //Put your id to your next Intent


                PendingIntent pendingIntent = PendingIntent.getActivity(this, NOTIFICATION_CODE, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                notification.setContentIntent(pendingIntent);

                if (MyApplication.getInstance().getPrefManager().getNotifSound()) {
                    try {
                        notification.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (MyApplication.getInstance().getPrefManager().getNotifVibration()) {
                    notification.setDefaults(Notification.DEFAULT_VIBRATE);
                }

                if (MyApplication.getInstance().getPrefManager().getNotifActive()) {
                    // The notification actually posted is built inside showNotification from
                    // resultIntent and alarmSound, with the sound and vibration settings.
                    showNotification(this, getString(R.string.app_name), message, resultIntent, alarmSound);
                }
            } else {
                Log.e("FIREBASE", "NOTIFICACION_2");
            }
        }else {
            Log.e("FIREBASE", "NOTIFICACION_3");
        }
    }


    /**
     * Posts on "channel-01", creating it first on Android O and later, where a notification
     * without a registered channel is not shown and the channel's sound and vibration are used
     * (the system keeps those of the channel's first creation). The fixed id 1 makes each new
     * notification replace the previous one.
     */
    public void showNotification(Context context, String name, String message, Intent intent, Uri sound) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "channel-01";
            String channelName = "Channel Name";
            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel mChannel = new NotificationChannel(
                    channelId, channelName, importance);
            // On the channel only the sound can be removed; if sound is on, the channel keeps its
            // default notification sound.
            if (!MyApplication.getInstance().getPrefManager().getNotifSound())
                mChannel.setSound(null, null);
            mChannel.enableVibration(MyApplication.getInstance().getPrefManager().getNotifVibration());

            Objects.requireNonNull(notificationManager).createNotificationChannel(mChannel);
        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "channel-01")
                .setSmallIcon(R.drawable.ic_stat_guard)
                .setSound(MyApplication.getInstance().getPrefManager().getNotifSound() ? sound : null)
                .setAutoCancel(true)
                .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .setContentTitle(name)
                .setContentText(message)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        if (MyApplication.getInstance().getPrefManager().getNotifVibration()) {
            mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
        }

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(intent);

        if (intent != null) {
            // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
            // PendingIntent whose extras are replaced, so tapping opens MainActivity with the
            // newest message's "id".
            PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(pendingIntent);
        }
        notificationManager.notify(1, mBuilder.build());
    }

    private String createNotificationChannel(String channelId, String channelName){
        NotificationChannel chan = new NotificationChannel(channelId,
                channelName, NotificationManager.IMPORTANCE_NONE);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager service = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        service.createNotificationChannel(chan);
        return channelId;
    }

    /**
     * Opens SQLiteHelper's database (which may run its onCreate or onUpgrade first), makes sure
     * tblNotificaciones exists, inserts one row and closes the connection. idDevice arrives as
     * text but goes into an INT column, where SQLite's type affinity stores numeric text as an
     * integer.
     */
    private void guardarNotificacion(String tipo, String texto, String idDevice){
        SQLiteHelper sqLiteHelper = null;
        Log.e("COMPROBANDO", "NOTIFICACIONES");

        // Calling equals on the literal avoids a NullPointerException: "1" gives 1, and anything
        // else, including null, gives 0.
        int id_tipo = "1".equals(tipo) ? 1 : 0;

        sqLiteHelper = new SQLiteHelper(getApplicationContext());
        ContentValues registro = new ContentValues();
        SQLiteDatabase sqLiteDatabase = sqLiteHelper.getWritableDatabase();
        sqLiteDatabase.execSQL(tblNotificaciones);
        if(sqLiteDatabase != null){
            registro.put("idTipo", id_tipo);
            registro.put("Texto", texto);
            registro.put("FechaRecibido", getFecha());
            registro.put("idEquipo", idDevice);
            sqLiteDatabase.insert("tblNotificaciones", null, registro);
            sqLiteDatabase.close();
            Log.e("GUARDANDO", "GUARDANDO");
        }
    }

    /**
     * Builds the local time as dd/MM/yyyy HH:mm with zero padding; for example, day 5,
     * Calendar.MONTH 2, hour 9 and minute 7 give "05/03/", then the year, then " 09:07".
     */
    private String getFecha(){
        StringBuilder res = new StringBuilder();
        Calendar c = Calendar.getInstance();
        int dia = c.get(Calendar.DAY_OF_MONTH);
        if(dia < 10){
            res.append("0");
        }
        res.append(dia+"/");
        // Calendar.MONTH is zero-based, so it is incremented before padding; January's 0 becomes
        // "01".
        int mes = c.get(Calendar.MONTH);
        mes ++;
        if(mes < 10){
            res.append("0");
        }
        res.append(mes+"/");
        res.append(c.get(Calendar.YEAR)+" ");
        // HOUR_OF_DAY is 0 to 23, so times come out in 24-hour form.
        int hora = c.get(Calendar.HOUR_OF_DAY);
        if(hora < 10){
            res.append("0");
        }
        res.append(hora+":");
        int minutos = c.get(Calendar.MINUTE);
        if(minutos < 10){
            res.append("0");
        }
        res.append(minutos);
        return res.toString();
    }

}
