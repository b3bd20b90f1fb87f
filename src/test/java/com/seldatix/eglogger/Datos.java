/*
 * Test helper made of static methods that write rows straight into the app's SQLite database, open
 * screens with Robolectric, follow the intent a screen started, and read or fill its views. A test
 * usually seeds rows with log and qso, reaches a screen through abrir, abrirLog or siguiente, acts
 * with escribir or clicks, then checks with texto, error, columna, contar or dialogo. Every
 * database access goes through base, so seeded rows and the app's own writes land in the same
 * database of the Robolectric application. descargas and elegirFechaYHora drive Robolectric
 * shadows to prepare storage and to answer the date and time pickers.
 */
package com.seldatix.eglogger;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Process;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.seldatix.eglogger.activities.MisLogsActivity;
import com.seldatix.eglogger.activities.MisQSOsActivity;
import com.seldatix.eglogger.database.AdminSQLiteOpenHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Path;

import cn.pedant.SweetAlert.SweetAlertDialog;

/** Test helper: rows as the app writes them, and the screens as the app opens them. */
public final class Datos {

    /**
     * Only static helpers; the class is never instantiated.
     */
    private Datos() {
    }

    /**
     * Each call builds a new AdminSQLiteOpenHelper on the Robolectric application, so the rows it
     * sees are the ones the app's screens read and write.
     */
    public static SQLiteDatabase base() {
        return new AdminSQLiteOpenHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    /** A row of logs as CrearLogActivity writes it; returns its id. */
    public static int log(String nombre, String licencia, String tipo, String serieFija, String fecha) {
        // Column names are those of the logs table. SQLiteDatabase.insert returns the new row id
        // as a long, or -1 on failure, and the result is cast to int.
        ContentValues v = new ContentValues();
        v.put("nombre", nombre);
        v.put("licencia", licencia);
        v.put("fecha_creacion", fecha);
        v.put("tipo", tipo);
        v.put("serie_fija", serieFija);
        return (int) base().insert("logs", null, v);
    }

    /** A row of log as CargarQSOActivity writes it for a log book. */
    public static int qso(int logId, String miSd, String corresponsal, String fecha, String hora,
                          String modo, int indiceModo, String banda, int indiceBanda, String frecuencia,
                          String comentarios) {
        // The short form stores "59" for both RSTs and "0" for both serials, which is what a log
        // book row holds.
        return qso(logId, miSd, corresponsal, fecha, hora, modo, indiceModo, banda, indiceBanda,
                frecuencia, comentarios, "59", "59", "0", "0");
    }

    /**
     * Full form, for rows that need their own RSTs or contest serials.
     */
    public static int qso(int logId, String miSd, String corresponsal, String fecha, String hora,
                          String modo, int indiceModo, String banda, int indiceBanda, String frecuencia,
                          String comentarios, String rstE, String rstR, String serieE, String serieR) {
        ContentValues v = new ContentValues();
        v.put("mi_sd", miSd);
        v.put("corresponsal", corresponsal);
        v.put("fecha", fecha);
        v.put("hora", hora);
        v.put("rst_e", rstE);
        v.put("rst_r", rstR);
        v.put("modo", modo);
        v.put("banda", banda);
        v.put("frecuencia", frecuencia);
        v.put("comentarios", comentarios);
        v.put("indice_banda", indiceBanda);
        v.put("indice_modo", indiceModo);
        // fechaYankee turns the dd/MM/yyyy date around: "16/12/2026" gives "2026/12/16". fecha
        // must have that layout, or the substrings come out wrong or throw.
        v.put("fechaYankee", fecha.substring(6) + "/" + fecha.substring(3, 5) + "/" + fecha.substring(0, 2));
        v.put("log_id", logId);
        v.put("serie_enviada", serieE);
        v.put("serie_recibida", serieR);
        // nombre and qth are stored as empty strings rather than left out of the row.
        v.put("nombre", "");
        v.put("qth", "");
        return (int) base().insert("log", null, v);
    }

    /**
     * setup() takes the new activity through create, start, resume and visible, so its views are
     * laid out and its listeners are set.
     */
    public static <T extends Activity> T abrir(Class<T> clase) {
        return Robolectric.buildActivity(clase).setup().get();
    }

    /** Starts the activity that the given one asked for, which must be of the given class. */
    public static <T extends Activity> T siguiente(Activity desde, Class<T> clase) {
        return controladorSiguiente(desde, clase).get();
    }

    /** As siguiente, with the controller that takes the started activity through its lifecycle. */
    public static <T extends Activity> ActivityController<T> controladorSiguiente(Activity desde, Class<T> clase) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each start can be
        // followed only once. If nothing was started it returns null, and the next line throws.
        Intent intent = shadowOf(desde).getNextStartedActivity();
        // The full class names are compared, so a screen that opened the wrong activity fails here
        // instead of building it.
        assertEquals(clase.getName(), intent.getComponent().getClassName());
        // The caller's intent is passed on, so the new activity receives the extras it was started
        // with.
        return Robolectric.buildActivity(clase, intent).setup();
    }

    /** Opens the logs screen and taps the log with that name. */
    public static MisQSOsActivity abrirLog(String nombre) {
        MisLogsActivity logs = abrir(MisLogsActivity.class);
        ListView lista = logs.findViewById(R.id.lista);
        // Rows are built fresh through fila and the first row whose tv_nombre_log equals the name
        // is tapped; if several logs share a name, only the first is reached.
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            if (texto(fila(lista, i), R.id.tv_nombre_log).equals(nombre)) {
                lista.performItemClick(fila(lista, i), i, 0);
                return siguiente(logs, MisQSOsActivity.class);
            }
        }
        // Reached when no row matches, which includes an empty list.
        throw new AssertionError("no log " + nombre);
    }

    public static View fila(ListView lista, int posicion) {
        // No recycled view is passed, so the adapter builds the row for that position from
        // scratch, off screen.
        return lista.getAdapter().getView(posicion, null, lista);
    }

    public static String texto(Activity activity, int id) {
        // Searches the whole window, including views outside the content layout.
        return texto(activity.getWindow().getDecorView(), id);
    }

    public static String texto(View vista, int id) {
        // The id must name a TextView or one of its subclasses; an id missing from the view gives
        // a NullPointerException.
        return ((TextView) vista.findViewById(id)).getText().toString();
    }

    /**
     * setText runs the field's text watchers, so checks tied to typing take effect at once.
     */
    public static void escribir(Activity activity, int id, String texto) {
        ((EditText) activity.findViewById(id)).setText(texto);
    }

    /** The error that a TextInputLayout shows, or null. */
    public static String error(Activity activity, int id) {
        // The id must be that of the TextInputLayout, not of the EditText inside it.
        CharSequence error = ((TextInputLayout) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /**
     * Expects a query whose first row starts with an integer, such as SELECT COUNT(*); an empty
     * result fails the assertion.
     */
    public static int contar(String sql) {
        Cursor cursor = base().rawQuery(sql, null);
        assertTrue(cursor.moveToFirst());
        return cursor.getInt(0);
    }

    /** The texts of one column of a list, top to bottom. */
    public static String columna(ListView lista, int id) {
        // Values are joined by commas with none at the end: rows "EA4XYZ" and "DL1AAA" give
        // "EA4XYZ,DL1AAA", and an empty list gives "".
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            s.append(i == 0 ? "" : ",").append(texto(fila(lista, i), id));
        }
        return s.toString();
    }

    /**
     * Storage as on a phone: mounted, with Downloads under the external storage root that the
     * FileProvider serves; all-files access granted or refused. Returns Downloads.
     */
    public static File descargas(boolean accesoATodosLosArchivos) {
        // The nanoTime suffix gives each call a directory of its own, so files written by earlier
        // calls never appear in the new Downloads.
        Path raiz = ShadowEnvironment.addExternalDir("sdcard" + System.nanoTime()).toPath();
        ShadowEnvironment.setExternalStorageDirectory(raiz);
        // The public directory shares the same root, so DIRECTORY_DOWNLOADS resolves under it.
        ShadowEnvironment.setExternalStoragePublicDirectory(raiz);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        // Sets this app's all-files access op for its own uid and package to allowed or errored.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(
                AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.getPackageName(),
                accesoATodosLosArchivos ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    /** Taps the date and the time of a QSO form and picks them in their dialogs. */
    public static void elegirFechaYHora(Activity form, int anio, int mes, int dia, int hora, int minuto) {
        // The month is zero-based, as in DatePicker: passing 0 with day 5 in 2026 makes the form
        // show 05/01/2026.
        form.findViewById(R.id.tv_fecha).performClick();
        DatePickerDialog fecha = (DatePickerDialog) ShadowDialog.getLatestDialog();
        fecha.updateDate(anio, mes, dia);
        // Tapping the positive button is what hands the chosen date to the dialog's listener.
        fecha.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        form.findViewById(R.id.tv_hora).performClick();
        TimePickerDialog reloj = (TimePickerDialog) ShadowDialog.getLatestDialog();
        reloj.updateTime(hora, minuto);
        reloj.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work queued on the main looper, so the form has shown the picked values before
        // the helper returns.
        shadowOf(getMainLooper()).idle();
    }

    /** The dialog shown last. */
    public static SweetAlertDialog dialogo() {
        // Throws ClassCastException if the latest dialog is of another kind.
        return (SweetAlertDialog) ShadowDialog.getLatestDialog();
    }

    public static void confirmar(SweetAlertDialog dialogo) {
        // Tapping the confirm button runs the dialog's confirm action.
        dialogo.getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
    }
}
