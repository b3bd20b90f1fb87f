/*
 * Checks that the app's database helper upgrades databases stamped with schema versions 1 and 3. A
 * helper writes each such database directly to the app's database file, with a log table of that
 * shape, one log and one QSO, and sets its version. Opening a screen afterwards lets the app's
 * helper run its upgrade, and the tests then read the data back through the screens, the ADIF
 * export and SQL.
 */
package com.seldatix.eglogger.database;

import static com.seldatix.eglogger.Datos.columna;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;

import com.seldatix.eglogger.Datos;
import com.seldatix.eglogger.R;
import com.seldatix.eglogger.activities.MisQSOsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Databases left by older versions of the app: version 1 had no nombre, qth or frecuencia. */
@RunWith(RobolectricTestRunner.class)
public class AdminSQLiteOpenHelperTest {

    /**
     * Left without its closing parenthesis so each caller can append extra columns before closing
     * it.
     */
    private static final String LOG_V1 = "create table log(id integer primary key autoincrement, "
            + "mi_sd text, corresponsal text, fecha text, hora text, rst_e integer, rst_r integer, "
            + "modo text, banda text, comentarios text, indice_modo integer, indice_banda integer, "
            + "fechaYankee text, log_id integer, serie_enviada text, serie_recibida text";

    @Test
    public void upgradesFromVersion1AndItsQsosListAndExport() throws Exception {
        // Version 1 gets the bare table and no extra values.
        baseVieja(1, LOG_V1 + ")", "");
        File descargas = Datos.descargas(true);

        MisQSOsActivity activity = Datos.abrirLog("Viejo");
        assertEquals("EA4XYZ", columna(activity.findViewById(R.id.lista), R.id.tv_corresponsal));

        // The export still works on the upgraded rows; with no frequency or name values it writes
        // no FREQ or NAME field.
        shadowOf(activity).clickMenuItem(R.id.item_exportar_adif);
        File[] adif = descargas.listFiles();
        assertEquals(1, adif.length);
        String contenido = new String(Files.readAllBytes(adif[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(contenido.contains("<CALL:6>EA4XYZ<MODE:3>SSB<BAND:3>20M<RST_SENT:2>59"));
        assertFalse(contenido.contains("<FREQ"));
        assertFalse(contenido.contains("<NAME"));
    }

    @Test
    public void upgradesFromVersion3KeepingNameAndQth() {
        baseVieja(3, LOG_V1 + ", nombre text, qth text)", ", nombre, qth");

        SQLiteDatabase db = Datos.base();
        // The upgrade must raise the version to 4.
        assertEquals(4, db.getVersion());
        android.database.Cursor fila = db.rawQuery("SELECT corresponsal, nombre, qth, frecuencia FROM log", null);
        assertTrue(fila.moveToFirst());
        assertEquals("EA4XYZ", fila.getString(0));
        assertEquals("Pepe", fila.getString(1));
        assertEquals("Madrid", fila.getString(2));
        // The added frequency column holds an empty string for the existing row, not null.
        assertEquals("", fila.getString(3));
        assertEquals("EA4XYZ", columna(Datos.abrirLog("Viejo").findViewById(R.id.lista), R.id.tv_corresponsal));
    }

    private static void baseVieja(int version, String tablaLog, String columnasExtra) {
        // These tests only pass if the app's helper opens this same base1 file.
        File archivo = RuntimeEnvironment.getApplication().getDatabasePath("base1");
        archivo.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(archivo, null);
        db.execSQL(tablaLog);
        db.execSQL("create table logs(id integer primary key autoincrement, nombre text, "
                + "licencia text, fecha_creacion text, tipo text, serie_fija text)");
        db.execSQL("INSERT INTO logs(nombre, licencia, fecha_creacion, tipo, serie_fija) "
                + "VALUES ('Viejo', 'LU1ABC', '01/02/2020 10:00', 'Libro de Guardia', '')");
        db.execSQL("INSERT INTO log(mi_sd, corresponsal, fecha, hora, rst_e, rst_r, modo, banda, "
                + "comentarios, indice_modo, indice_banda, fechaYankee, log_id, serie_enviada, "
                + "serie_recibida" + columnasExtra + ") VALUES ('LU1ABC', 'EA4XYZ', '01/02/2020', "
                + "'10:30:00', '59', '59', 'SSB', '20M', '', 0, 5, '2020/02/01', 1, '0', '0'"
                + (columnasExtra.isEmpty() ? "" : ", 'Pepe', 'Madrid'") + ")");
        // Stamping the lower version makes the app's helper find it on open and run its upgrade.
        db.setVersion(version);
        db.close();
    }
}
