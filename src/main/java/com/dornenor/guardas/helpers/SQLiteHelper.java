/*
 * Owns the app's SQLite database, named by EndPoints.getDatabase(), with three tables: reports,
 * images linked to a report through reportId, and tblNotificaciones, which FCMServiceMsg also
 * writes. addReport inserts a report and then one images row per URI under the new row id;
 * getAllReports reads every report back and attaches its URIs through getReportImages. Boolean
 * fields are stored as "true"/"false" text and parsed back with Boolean.parseBoolean. Any version
 * change drops all three tables and recreates them empty, so saved reports and notifications are
 * lost.
 */
package com.dornenor.guardas.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dornenor.guardas.app.EndPoints;
import com.dornenor.guardas.model.Report;

import java.util.ArrayList;

public class SQLiteHelper extends SQLiteOpenHelper {

    private Context contexto;
    /**
     * No IF NOT EXISTS is needed, because onCreate only runs on a new database or after onUpgrade
     * has dropped the table.
     */
    private final String tblNotificaciones = "CREATE TABLE tblNotificaciones(_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, idTipo INT, Texto TEXT, FechaRecibido TEXT,idEquipo INT, tipoEquipo INT )";
    private static final String TABLE_REPORTS = "reports";
    private static final String TABLE_IMAGES = "images";
    /**
     * Changing this number makes onUpgrade wipe every table on existing installs.
     */
    private static final int DATABASE_VERSION = 7;
    private static final String DATABASE_NAME = EndPoints.getDatabase();

    // Table column names
    private static final String KEY_ID = "id";
    private static final String KEY_ID_HYDRANT = "hydrantId";
    private static final String KEY_ID_GUARD = "idGuard";
    private static final String KEY_DATE = "date";
    private static final String KEY_IMG_URI = "imgUri";
    private static final String KEY_COUNTER = "counter";
    private static final String KEY_SIM = "sim";
    private static final String KEY_TYPES = "types";
    private static final String KEY_OBSERVATIONS = "observations";
    private static final String KEY_REPORT_ID = "reportId";
    private static final String KEY_CONNECTED = "connected";
    private static final String KEY_GROUP = "mantainment";
    private static final String KEY_SENT = "sent";
    private static final String KEY_DRAIN = "drain";
    private static final String KEY_UMOUNT = "umount";
    private static final String KEY_PENDING = "pending";

    /**
     * This column order fixes the cursor indexes 0 to 13 that getAllReports reads, so adding or
     * moving a column means updating those indexes.
     */
    final String CREATE_REPORT_TABLE = "CREATE TABLE " + TABLE_REPORTS + "("
            + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_ID_HYDRANT + " INTEGER,"
            + KEY_ID_GUARD + " TEXT, " +  KEY_DATE + " TEXT," + KEY_COUNTER + " TEXT, " + KEY_SIM + " INTEGER," + KEY_TYPES + " TEXT," + KEY_OBSERVATIONS + " TEXT,"
            + KEY_CONNECTED + " TEXT, " + KEY_GROUP + " INTEGER, " + KEY_SENT + " TEXT, " + KEY_DRAIN + " TEXT, " + KEY_UMOUNT + " TEXT,"
            + KEY_PENDING + " TEXT)";

    /**
     * INTEGER PRIMARY KEY without AUTOINCREMENT makes id the SQLite rowid, so ids of deleted rows
     * can be reused.
     */
    final String CREATE_IMAGE_TABLE = "CREATE TABLE " + TABLE_IMAGES + "("
            + KEY_ID + " INTEGER PRIMARY KEY,"
            + KEY_REPORT_ID + " INTEGER," + KEY_IMG_URI + " TEXT)";

    public SQLiteHelper(Context context){
        super(context,DATABASE_NAME,null,DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.e("PROBANDO","PROBANDO");
        db.execSQL(CREATE_IMAGE_TABLE);
        db.execSQL(CREATE_REPORT_TABLE);
        db.execSQL(tblNotificaciones);
    }

    /**
     * Ignores both version numbers: every upgrade drops all three tables and rebuilds them through
     * onCreate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        db.execSQL("DROP TABLE IF EXISTS tblNotificaciones");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_IMAGES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_REPORTS);

        // Create tables again
        onCreate(db);

    }

    /**
     * String.valueOf stores the boolean fields as "true" or "false". The row id returned by insert
     * is cast to int, and it is -1 if the insert failed; it becomes the reportId of every image
     * row.
     */
    public void addReport(Report report) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_ID_GUARD, report.getGuardToken());
        values.put(KEY_ID_HYDRANT, report.getHydId());
        values.put(KEY_DATE, report.getDate());
        values.put(KEY_COUNTER, report.getCounter());
        values.put(KEY_SIM, report.getSIM());
        values.put(KEY_OBSERVATIONS, report.getObservations());
        values.put(KEY_TYPES, report.getTypes());
        values.put(KEY_CONNECTED,String.valueOf(report.getConnected()));
        values.put(KEY_GROUP, report.getGroup());
        values.put(KEY_SENT,String.valueOf(report.getSent()));
        values.put(KEY_DRAIN, report.getDrain());
        values.put(KEY_UMOUNT,String.valueOf(report.getUmount()));
        values.put(KEY_PENDING,String.valueOf(report.isPending()));

        int id = (int) db.insert(TABLE_REPORTS, null, values);
        for(int i = 0; i < report.getImagesUris().size(); i++)
            this.addImage(report.getImagesUris().get(i), id);
        db.close(); // Closing database connection
    }

    public void addImage(String imgUri, int reportId) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_IMG_URI, imgUri);
        values.put(KEY_REPORT_ID, reportId);
        db.insert(TABLE_IMAGES, null, values);
        db.close();
    }

    /**
     * Rewrites only the sent column of the row whose id matches, and returns the number of rows
     * changed, which is 0 for an unknown id.
     */
    public int updateReport(Report report) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_SENT,String.valueOf(report.getSent()));
        Log.e("ENVIADO",String.valueOf(report.getSent()));

        return db.update(TABLE_REPORTS, values, KEY_ID + " = ?",
                new String[] { String.valueOf(report.getId()) });
    }

    /**
     * Every column is read as a string and parsed, so hydrantId and mantainment must be non-null:
     * Integer.parseInt of null throws NumberFormatException.
     */
    public ArrayList<Report> getAllReports() {
        ArrayList<Report> reportList = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_REPORTS;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Report report = new Report();
                report.setId(Integer.parseInt(cursor.getString(0)));
                report.setHydId(Integer.parseInt(cursor.getString(1)));
                report.setGuardToken(cursor.getString(2));
                report.setDate(cursor.getString(3));
                report.setCounter(cursor.getString(4));
                report.setSIM(cursor.getString(5));
                report.setTypes(cursor.getString(6));
                report.setObservations(cursor.getString(7));
                // parseBoolean gives true only for "true", ignoring case; NULL or any other text
                // gives false.
                report.setConnected(Boolean.parseBoolean(cursor.getString(8)));
                report.setGroup(Integer.parseInt(cursor.getString(9)));
                Log.e("CONECTADO",String.valueOf(report.getConnected()));
                report.setSent(Boolean.parseBoolean(cursor.getString(10)));
                Log.e("ENVIADO",String.valueOf(report.getSent()));
                report.setDrain(cursor.getString(11));
                report.setUmount(cursor.getString(12));
                report.setPending(Boolean.parseBoolean(cursor.getString(13)));
                // Runs one extra query per report to load its image URIs.
                report.setImagesUris(this.getReportImages(Integer.parseInt(cursor.getString(0))));
                reportList.add(report);
            } while (cursor.moveToNext());
        }
        cursor.close();
        // return list
        return reportList;
    }

    /**
     * reportId is an int, so the concatenated WHERE clause can only hold digits; a report with no
     * images gets an empty list.
     */
    public ArrayList<String> getReportImages(int reportId){
        ArrayList<String> imgsUris = new ArrayList<>();
        String selectQuery = "SELECT  " + KEY_IMG_URI + " FROM " + TABLE_IMAGES + " WHERE "
                + KEY_REPORT_ID + "=" + reportId;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                imgsUris.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return imgsUris;
    }
}
