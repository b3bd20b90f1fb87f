/*
 * Checks the QSO list of one log: its rows and order, the empty state, search and sort, deleting
 * the whole log, and what happens when the stored log type can't be read. A StatusServer listening
 * on the proxy port collects the online report the screen sends with the operator's licence, and
 * it is stopped after each test. The setup seeds two logs so that every check can prove the screen
 * shows, counts and deletes only the QSOs of the log it opened.
 */
package com.seldatix.eglogger.activities;

import static android.os.Looper.getMainLooper;
import static com.seldatix.eglogger.Datos.columna;
import static com.seldatix.eglogger.Datos.contar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.seldatix.eglogger.Datos;
import com.seldatix.eglogger.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import cn.pedant.SweetAlert.SweetAlertDialog;
import example.radiolog.StatusServer;

@RunWith(RobolectricTestRunner.class)
public class MisQSOsActivityTest {

    private StatusServer status;
    /**
     * Log ids kept so the SQL checks can count each log's rows separately.
     */
    private int fieldDay;
    private int otro;

    @Before
    public void datos() throws Exception {
        status = StatusServer.onProxyPort();
        fieldDay = Datos.log("Field day", "LU1ABC", "Libro de Guardia", "", "15/12/2026 10:00");
        otro = Datos.log("Otro", "PRUEBA", "Libro de Guardia", "", "16/12/2026 10:00");
        Datos.qso(fieldDay, "LU1ABC", "EA4XYZ", "16/12/2026", "10:00:00", "SSB", 0, "20M", 5, "14074", "portable");
        Datos.qso(fieldDay, "LU1ABC", "DL1AAA", "17/12/2026", "09:00:00", "CW", 2, "40M", 3, "7010", "");
        Datos.qso(fieldDay, "LU1ABC", "G4BBB", "17/12/2026", "11:30:00", "FM", 1, "2M", 11, "145500", "");
        Datos.qso(otro, "PRUEBA", "F5CCC", "17/12/2026", "12:00:00", "SSB", 0, "20M", 5, "14200", "");
    }

    @After
    public void parar() {
        status.stop();
    }

    @Test
    public void listsTheLogsQsosNewestFirstAndReportsTheLicenceOnline() throws Exception {
        // Opened first so the later checks show that the rows and the reports follow the log
        // opened last; no report may carry this log's PRUEBA licence.
        Datos.abrirLog("Otro");
        MisQSOsActivity activity = Datos.abrirLog("Field day");

        assertEquals("Field day", ((TextView) activity.findViewById(R.id.tv_log)).getText().toString());
        ListView lista = activity.findViewById(R.id.lista);
        // Rows come newest first by date and then time: the two QSOs on the same day are ordered
        // by hour, and the other log's QSO is absent.
        assertEquals("G4BBB,DL1AAA,EA4XYZ", columna(lista, R.id.tv_corresponsal));
        assertEquals("FM,CW,SSB", columna(lista, R.id.tv_modo));
        assertEquals("2M,40M,20M", columna(lista, R.id.tv_banda));
        assertEquals("17/12/2026,17/12/2026,16/12/2026", columna(lista, R.id.tv_fecha));
        assertEquals("11:30:00,09:00:00,10:00:00", columna(lista, R.id.tv_hora));
        assertEquals("LU1ABC,LU1ABC,LU1ABC", columna(lista, R.id.tv_mi_licencia));

        // The report arrives from another thread, so this waits up to 100 rounds of 50 ms, five
        // seconds, for the first one.
        for (int i = 0; i < 100 && status.getReports().isEmpty(); i++) {
            Thread.sleep(50);
        }
        // A further pause lets any later report arrive so the loop below checks all of them.
        Thread.sleep(200);
        assertFalse(status.getReports().isEmpty());
        // Every report must name the log's licence, the program, its version and the on command.
        for (StatusServer.Report report : status.getReports()) {
            assertEquals("LU1ABC", report.qrz);
            assertEquals("EGLoggerMobile", report.prog);
            assertEquals("3.8", report.ver);
            assertEquals("on", report.comando);
        }
    }

    @Test
    public void showsTheEmptyTextsForALogWithoutQsos() {
        Datos.log("Vacío", "LU9ZZZ", "Concurso Serie Inc", "", "17/12/2026 10:00");
        MisQSOsActivity activity = Datos.abrirLog("Vacío");

        assertEquals(View.INVISIBLE, activity.findViewById(R.id.lista).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_sin_qsos).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_sin_qsos2).getVisibility());
    }

    @Test
    public void searchesByCallsignOrCommentAndSortsKeepingTheFilter() {
        MisQSOsActivity activity = Datos.abrirLog("Field day");
        EditText buscar = activity.findViewById(R.id.buscar);

        // port matches only the comment of one QSO, and dl1 matches a callsign regardless of case.
        buscar.setText("port");
        assertEquals("EA4XYZ", columna(activity.findViewById(R.id.lista), R.id.tv_corresponsal));
        buscar.setText("dl1");
        assertEquals("DL1AAA", columna(activity.findViewById(R.id.lista), R.id.tv_corresponsal));

        buscar.setText("");
        // Sorting with the filter cleared gives all three QSOs by callsign.
        shadowOf(activity).clickMenuItem(R.id.orden_corresponsal_asc);
        assertEquals("DL1AAA,EA4XYZ,G4BBB", columna(activity.findViewById(R.id.lista), R.id.tv_corresponsal));

        // a matches DL1AAA and EA4XYZ but not G4BBB; each later sort reorders only those two, so
        // the filter survives every sort change.
        buscar.setText("a");
        assertEquals("DL1AAA,EA4XYZ", columna(activity.findViewById(R.id.lista), R.id.tv_corresponsal));
        shadowOf(activity).clickMenuItem(R.id.orden_corresponsal_desc);
        assertEquals("EA4XYZ,DL1AAA", columna(activity.findViewById(R.id.lista), R.id.tv_corresponsal));
        shadowOf(activity).clickMenuItem(R.id.orden_fecha_desc);
        // By date DL1AAA is the newer of the two, so it leads in descending order.
        assertEquals("DL1AAA,EA4XYZ", columna(activity.findViewById(R.id.lista), R.id.tv_corresponsal));
        shadowOf(activity).clickMenuItem(R.id.orden_fecha_asc);
        assertEquals("EA4XYZ,DL1AAA", columna(activity.findViewById(R.id.lista), R.id.tv_corresponsal));
    }

    @Test
    public void deletesTheLogAndItsQsosAfterConfirming() {
        MisQSOsActivity activity = Datos.abrirLog("Field day");

        activity.findViewById(R.id.boton_eliminar).performClick();
        SweetAlertDialog pregunta = Datos.dialogo();
        assertEquals("¿Eliminar el log Field day?", pregunta.getTitleText());
        // The question counts the log's QSOs, three here.
        assertEquals("Se borrarán el log y sus 3 QSOs", pregunta.getContentText());
        assertEquals(1, contar("SELECT COUNT(*) FROM logs WHERE id=" + fieldDay));

        Datos.confirmar(pregunta);
        // Confirming turns the same dialog into a success message instead of closing it.
        assertEquals(SweetAlertDialog.SUCCESS_TYPE, pregunta.getAlertType());
        assertEquals(0, contar("SELECT COUNT(*) FROM logs WHERE id=" + fieldDay));
        assertEquals(0, contar("SELECT COUNT(*) FROM log WHERE log_id=" + fieldDay));
        // Only the deleted log's QSOs are removed; the other log keeps its one QSO.
        assertEquals(1, contar("SELECT COUNT(*) FROM log WHERE log_id=" + otro));

        Datos.confirmar(pregunta);
        // Runs the posted navigation so the log list has been started before it is read.
        shadowOf(getMainLooper()).idle();
        MisLogsActivity logs = Datos.siguiente(activity, MisLogsActivity.class);
        assertEquals("Otro", columna(logs.findViewById(R.id.lista), R.id.tv_nombre_log));
    }

    @Test
    public void keepsTheLogWhenTheDeletionIsCancelled() {
        MisQSOsActivity activity = Datos.abrirLog("Field day");

        activity.findViewById(R.id.boton_eliminar).performClick();
        // Cancelling must leave the log and all three QSOs in place.
        Datos.dialogo().getButton(SweetAlertDialog.BUTTON_CANCEL).performClick();

        assertEquals(3, contar("SELECT COUNT(*) FROM log WHERE log_id=" + fieldDay));
        assertEquals(1, contar("SELECT COUNT(*) FROM logs WHERE id=" + fieldDay));
    }

    @Test
    public void listsTheQsosAndClosesItsFormsWhenTheStoredLogTypeCannotBeLoaded() {
        // The log's data as an earlier version left it, naming a type that this one lacks; the
        // QSO screen opens from the settings' back.
        RuntimeEnvironment.getApplication().getSharedPreferences("DatosLOG", Context.MODE_PRIVATE).edit()
                .putInt("id", fieldDay).putString("licencia", "LU1ABC").putString("nombre", "Field day")
                .putString("tipo", "{\"type\":\"Desconocido\"}").commit();
        MisLogsActivity logs = Datos.abrir(MisLogsActivity.class);
        shadowOf(logs).clickMenuItem(R.id.config);
        ConfigActivity config = Datos.siguiente(logs, ConfigActivity.class);
        config.onBackPressed();
        // Going back from settings opens the QSO list for the log stored in preferences, whose
        // type can't be read.
        ActivityController<MisQSOsActivity> pantalla = Datos.controladorSiguiente(config, MisQSOsActivity.class);
        MisQSOsActivity activity = pantalla.get();
        // The error is reported, yet the list still loads from the stored log id.
        assertEquals("Error al cargar el log", Datos.dialogo().getTitleText());
        ListView lista = activity.findViewById(R.id.lista);
        assertEquals("G4BBB,DL1AAA,EA4XYZ", columna(lista, R.id.tv_corresponsal));

        // The add button shows a loading dialog before opening the QSO form; that form closes with
        // the same error, and on return the loading dialog must be hidden.
        activity.findViewById(R.id.boton_agregar_qso).performClick();
        SweetAlertDialog cargando = Datos.dialogo();
        pantalla.pause().stop();
        cerrarConError(Datos.siguiente(activity, CargarQSOActivity.class));
        pantalla.restart().resume();
        assertEquals(View.GONE, cargando.getWindow().getDecorView().getVisibility());

        // The edit form fails the same way when a row is tapped.
        lista.performItemClick(Datos.fila(lista, 0), 0, 0);
        cerrarConError(Datos.siguiente(activity, EditarQSOActivity.class));
    }

    /** The form shows the log error, and confirming it closes the form. */
    private static void cerrarConError(Activity form) {
        SweetAlertDialog error = Datos.dialogo();
        assertEquals("Error al cargar el log", error.getTitleText());
        Datos.confirmar(error);
        // Advancing the main looper by a second runs any delayed work, after which the form must
        // be finishing.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(form.isFinishing());
    }
}
