/*
 * Owns the SQLite schema for the app's logs: a table of named logs ("logs") and a table of
 * contacts ("log") whose log_id points at a logs row. Fresh installs get the full version-4 schema
 * from onCreate. Older databases are brought forward by onUpgrade, which adds the columns
 * introduced later and then replaces their NULLs with "" through vaciarNulos.
 */
package com.seldatix.eglogger.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class AdminSQLiteOpenHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "base1";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases, so onCreate must
     * already contain every column that the upgrade path adds.
     */
    private static final int DATABASE_VERSION = 4;

    public AdminSQLiteOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table log(" +
                "id integer primary key autoincrement, " +
                "mi_sd text, " +
                "corresponsal text, " +
                "fecha text, " +
                "hora text, " +
                "rst_e integer, " +
                "rst_r integer, " +
                "modo text, " +
                "banda text, " +
                "comentarios text, " +
                "indice_modo integer, " +
                "indice_banda integer, " +
                "fechaYankee text, " +
                "log_id integer, " +
                "serie_enviada text, " +
                "serie_recibida text, " +
                "nombre text, " +
                "qth text, " +
                "frecuencia integer, " +
                "FOREIGN KEY(log_id) REFERENCES logs (id))");

        // One row per log; each contact row in log stores the id of its row here in log_id.
        db.execSQL("create table logs(" +
                "id integer primary key autoincrement, " +
                "nombre text, " +
                "licencia text, " +
                "fecha_creacion text, " +
                "tipo text, " +
                "serie_fija text)");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The case depends on the version the database had: a version-1 database needs nombre, qth
        // and frecuencia, while version 2 or 3 needs only frecuencia. oldVersion is below 4 here,
        // since SQLiteOpenHelper calls onUpgrade only when the stored version is lower than
        // DATABASE_VERSION.
        switch (oldVersion) {
            case 1:
                agregarNombreYQTH(db);
                agregarFrecuencia(db);
                break;
            case 2:
            case 3:
                agregarFrecuencia(db);
                break;
        }
    }

    private void agregarNombreYQTH(SQLiteDatabase db) {
        // Each ALTER sits in its own try, so a column that already exists (SQLite rejects a
        // duplicate ADD COLUMN) is only logged, and the remaining steps, including the NULL
        // backfill, still run.
        try {
            db.execSQL("ALTER TABLE log ADD COLUMN nombre text");
        } catch (SQLiteException e) {
            Log.e("Error", "Falló ALTER TABLE log ADD COLUMN nombre text: " + e.getMessage());
        }
        try {
            db.execSQL("ALTER TABLE log ADD COLUMN qth text");
        } catch (SQLiteException e) {
            Log.e("Error", "Falló ALTER TABLE log ADD COLUMN qth text: " + e.getMessage());
        }
        vaciarNulos(db, "nombre");
        vaciarNulos(db, "qth");
    }

    private void agregarFrecuencia(SQLiteDatabase db) {
        try {
            db.execSQL("ALTER TABLE log ADD COLUMN frecuencia integer");
        } catch (SQLiteException e) {
            Log.e("Error", "Falló ALTER TABLE log ADD COLUMN frecuencia integer: " + e.getMessage());
        }
        vaciarNulos(db, "frecuencia");
    }

    // Rows kept from before a column existed get "", as the app writes for a field left empty:
    // the QSO list, ADIF and Cabrillo read these columns as text that is never null.
    private void vaciarNulos(SQLiteDatabase db, String columna) {
        ContentValues vacio = new ContentValues();
        vacio.put(columna, "");
        db.update("log", vacio, columna + " IS NULL", null);
    }
}
