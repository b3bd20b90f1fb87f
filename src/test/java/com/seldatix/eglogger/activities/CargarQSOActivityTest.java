/*
 * Robolectric tests of the QSO entry form, reached as a user reaches it: from the logs list, into
 * a log's QSOs, then through the add button. Each test seeds logs and QSOs through Datos, fills
 * fields with escribir and saves by button or menu item. It then checks the rows in the log table,
 * the field errors, the dialogs and the form the save opens next. The tests cover which sections
 * each log type shows, checks on callsign, RST, frequency and serial, the duplicate warning,
 * settings carried to the next form, and the automatic or picked date and time.
 */
package com.seldatix.eglogger.activities;

import static android.os.Looper.getMainLooper;
import static com.seldatix.eglogger.Datos.columna;
import static com.seldatix.eglogger.Datos.contar;
import static com.seldatix.eglogger.Datos.error;
import static com.seldatix.eglogger.Datos.escribir;
import static com.seldatix.eglogger.Datos.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.Spinner;
import android.widget.Switch;

import com.seldatix.eglogger.Datos;
import com.seldatix.eglogger.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class CargarQSOActivityTest {

    @Test
    public void logsAQsoInALogBookAndRemembersTheSettings() {
        // The log's id is kept to compare it with log_id in the saved row.
        int log = Datos.log("Field day", "LU1ABC", "Libro de Guardia", "", "15/12/2026 10:00");
        MisQSOsActivity qsos = Datos.abrirLog("Field day");
        qsos.findViewById(R.id.boton_agregar_qso).performClick();
        // The controller is kept so the form can later be taken through pause, stop and destroy.
        ActivityController<CargarQSOActivity> controlador = Datos.controladorSiguiente(qsos, CargarQSOActivity.class);
        CargarQSOActivity form = controlador.get();
        // The own call sign is filled in from the log's licencia.
        assertEquals("LU1ABC", texto(form, R.id.et_mi_señal_distintiva));
        assertEquals(View.VISIBLE, form.findViewById(R.id.layout_rsts).getVisibility());
        assertEquals(View.VISIBLE, form.findViewById(R.id.text_input_qth).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.layout_series).getVisibility());

        escribir(form, R.id.et_corresponsal, "ea4xyz");
        escribir(form, R.id.et_frecuencia, "14074");
        escribir(form, R.id.et_rst_env, "59");
        escribir(form, R.id.et_rst_rec, "57");
        escribir(form, R.id.et_comentarios, "portable");
        escribir(form, R.id.et_nombre, "Pepe");
        escribir(form, R.id.et_qth, "Madrid");
        ((Switch) form.findViewById(R.id.switch_guardar_comentarios)).setChecked(true);
        // Date and time are read just before the tap, with no looper idling in between, so they
        // equal the values that are saved.
        String fecha = texto(form, R.id.tv_fecha);
        String hora = texto(form, R.id.tv_hora);
        form.findViewById(R.id.boton_guardar).performClick();

        Cursor fila = Datos.base().rawQuery("SELECT log_id, mi_sd, corresponsal, banda, modo, fecha, hora, "
                + "rst_e, rst_r, comentarios, nombre, qth, frecuencia, fechaYankee FROM log", null);
        assertTrue(fila.moveToFirst());
        assertEquals(log, fila.getInt(0));
        // Expected values follow the query's columns from index 1. The call sign typed as "ea4xyz"
        // is stored uppercased. 20M and SSB are what the form holds for frequency 14074 with the
        // mode left untouched.
        String[] esperado = {"LU1ABC", "EA4XYZ", "20M", "SSB", fecha, hora, "59", "57", "portable",
                "Pepe", "Madrid", "14074"};
        for (int i = 0; i < esperado.length; i++) {
            assertEquals(esperado[i], fila.getString(i + 1));
        }
        // fechaYankee is rebuilt from the shown date the same way Datos.qso builds it.
        assertEquals(fecha.substring(6) + "/" + fecha.substring(3, 5) + "/" + fecha.substring(0, 2), fila.getString(13));

        assertTrue(form.isFinishing());
        controlador.pause().stop().destroy();
        // After destroy, no tick of the form's clock may remain queued on its handler.
        assertFalse(form.handler.hasCallbacks(form.my_runnable));
        // Saving opened a new form. It clears the call sign but keeps the frequency, band, mode,
        // received RST and comments.
        CargarQSOActivity siguiente = Datos.siguiente(form, CargarQSOActivity.class);
        assertEquals("", texto(siguiente, R.id.et_corresponsal));
        assertEquals("14074", texto(siguiente, R.id.et_frecuencia));
        assertEquals("20M", ((Spinner) siguiente.findViewById(R.id.spinner_banda)).getSelectedItem().toString());
        assertEquals("SSB", ((Spinner) siguiente.findViewById(R.id.spinner_modo)).getSelectedItem().toString());
        assertEquals("57", texto(siguiente, R.id.et_rst_rec));
        assertEquals("portable", texto(siguiente, R.id.et_comentarios));
        assertEquals("EA4XYZ", columna(Datos.abrirLog("Field day").findViewById(R.id.lista), R.id.tv_corresponsal));
    }

    @Test
    public void refusesBadCallsignsRstsAndFrequencies() {
        Datos.log("Field day", "LU1ABC", "Libro de Guardia", "", "15/12/2026 10:00");
        CargarQSOActivity form = formulario("Field day");
        escribir(form, R.id.et_frecuencia, "14074");

        // The first save is tapped with the call sign empty.
        form.findViewById(R.id.boton_guardar).performClick();
        assertEquals("Campo obligatorio", error(form, R.id.text_input_corresponsal));
        escribir(form, R.id.et_corresponsal, "lu1abc");
        // The menu item guardar runs the same checks as the button; "lu1abc" matches the log's
        // LU1ABC regardless of case.
        shadowOf(form).clickMenuItem(R.id.guardar);
        assertEquals("No puede ser su propia licencia", error(form, R.id.text_input_corresponsal));
        escribir(form, R.id.et_corresponsal, "EA4 XYZ");
        form.findViewById(R.id.boton_guardar).performClick();
        assertEquals("Formato incorrecto", error(form, R.id.text_input_corresponsal));

        escribir(form, R.id.et_corresponsal, "EA4XYZ");
        // "50" is refused as sent RST in the default mode. After mode position 2 is selected,
        // three digits are expected: "599" passes and "509" is refused.
        escribir(form, R.id.et_rst_env, "50");
        form.findViewById(R.id.boton_guardar).performClick();
        assertEquals("Formato incorrecto", error(form, R.id.text_input_rst_e));
        ((Spinner) form.findViewById(R.id.spinner_modo)).setSelection(2);
        escribir(form, R.id.et_rst_env, "599");
        escribir(form, R.id.et_rst_rec, "509");
        form.findViewById(R.id.boton_guardar).performClick();
        assertNull(error(form, R.id.text_input_rst_e));
        assertEquals("Formato incorrecto", error(form, R.id.text_input_rst_r));

        // The frequency is checked on each change without a save. "123" is too short, 9000 lies in
        // no band, and 7100 passes and moves the band spinner to 40M.
        escribir(form, R.id.et_frecuencia, "123");
        assertEquals("Entre 4 y 7 dígitos", error(form, R.id.text_input_frecuencia));
        escribir(form, R.id.et_frecuencia, "9000");
        assertEquals("La frecuencia no pertenece a ninguna banda", error(form, R.id.text_input_frecuencia));
        escribir(form, R.id.et_frecuencia, "7100");
        assertNull(error(form, R.id.text_input_frecuencia));
        assertEquals("40M", ((Spinner) form.findViewById(R.id.spinner_banda)).getSelectedItem().toString());
        // None of the refused saves wrote a row.
        assertEquals(0, contar("SELECT COUNT(*) FROM log"));
    }

    @Test
    public void numbersTheSentSerialInAnIncrementalContest() {
        Datos.log("CQ", "LU1ABC", "Concurso Serie Inc", "", "15/12/2026 10:00");
        CargarQSOActivity form = formulario("CQ");
        // An incremental contest hides the RSTs, shows the serials and starts the sent serial at 1
        // for a log with no QSOs.
        assertEquals(View.GONE, form.findViewById(R.id.layout_rsts).getVisibility());
        assertEquals(View.VISIBLE, form.findViewById(R.id.layout_series).getVisibility());
        assertEquals("1", texto(form, R.id.et_serie_env));

        escribir(form, R.id.et_corresponsal, "EA4XYZ");
        escribir(form, R.id.et_frecuencia, "5360");
        // 5360 is refused in contests even though it is a valid frequency format.
        assertEquals("Esa banda no se usa en concursos", error(form, R.id.text_input_frecuencia));
        escribir(form, R.id.et_frecuencia, "14010");
        escribir(form, R.id.et_serie_rec, "abc");
        form.findViewById(R.id.boton_guardar).performClick();
        assertEquals("Formato incorrecto", error(form, R.id.text_input_serie_r));
        // A received serial that is not a number both marks the field and opens a dialog.
        assertEquals("La serie recibida debe ser un número", Datos.dialogo().getContentText());

        escribir(form, R.id.et_serie_rec, "5");
        form.findViewById(R.id.boton_guardar).performClick();
        Cursor fila = Datos.base().rawQuery("SELECT serie_enviada, serie_recibida, rst_e FROM log", null);
        assertTrue(fila.moveToFirst());
        assertEquals("1", fila.getString(0));
        assertEquals("5", fila.getString(1));
        // rst_e is stored as "59" even though the RST fields are hidden.
        assertEquals("59", fila.getString(2));
        // The next form offers the following sent serial, 2.
        assertEquals("2", texto(Datos.siguiente(form, CargarQSOActivity.class), R.id.et_serie_env));
    }

    @Test
    public void sendsTheFixedExchangeInAFixedExchangeContest() {
        Datos.log("Cabo", "LU1ABC", "Concurso Serie Fija", "CB", "15/12/2026 10:00");
        // In a fixed-exchange contest, the sent field holds the log's serie_fija.
        assertEquals("CB", texto(formulario("Cabo"), R.id.et_serie_env));
    }

    @Test
    public void warnsOfADuplicateAndSavesItOnlyOnConfirm() {
        int log = Datos.log("Field day", "LU1ABC", "Libro de Guardia", "", "15/12/2026 10:00");
        // The seeded QSO shares log, call sign, band and mode with the new entry but differs in
        // frequency, date and time, and it still counts as a duplicate.
        Datos.qso(log, "LU1ABC", "EA4XYZ", "16/12/2026", "10:00:00", "SSB", 0, "20M", 5, "14074", "");
        CargarQSOActivity form = formulario("Field day");
        escribir(form, R.id.et_corresponsal, "ea4xyz");
        escribir(form, R.id.et_frecuencia, "14200");

        form.findViewById(R.id.boton_guardar).performClick();
        assertEquals("QSO duplicado", Datos.dialogo().getTitleText());
        assertEquals("QSO duplicado", ((com.google.android.material.textfield.TextInputLayout)
                form.findViewById(R.id.text_input_corresponsal)).getHelperText().toString());
        // Nothing is written until the warning is confirmed.
        assertEquals(1, contar("SELECT COUNT(*) FROM log"));

        Datos.confirmar(Datos.dialogo());
        assertEquals(2, contar("SELECT COUNT(*) FROM log"));
    }

    @Test
    public void takesOnlyARowOfThisLogMatchingAllFieldsAsADuplicate() {
        int log = Datos.log("Field day", "LU1ABC", "Libro de Guardia", "", "15/12/2026 10:00");
        int otro = Datos.log("Otro", "LU1ABC", "Libro de Guardia", "", "16/12/2026 10:00");
        Datos.qso(log, "LU1ABC", "EA4XYZ", "16/12/2026", "10:00:00", "SSB", 0, "40M", 3, "7100", "");
        Datos.qso(log, "LU1ABC", "DL1AAA", "16/12/2026", "10:05:00", "SSB", 0, "20M", 5, "14200", "");
        Datos.qso(otro, "LU1ABC", "EA4XYZ", "16/12/2026", "10:10:00", "SSB", 0, "20M", 5, "14200", "");
        CargarQSOActivity form = formulario("Field day");
        escribir(form, R.id.et_corresponsal, "EA4XYZ");
        escribir(form, R.id.et_frecuencia, "14200");

        form.findViewById(R.id.boton_guardar).performClick();
        assertEquals(4, contar("SELECT COUNT(*) FROM log"));
    }

    @Test
    public void ticksTheUtcDateAndTimeWhenAutomatic() {
        Datos.log("Field day", "LU1ABC", "Libro de Guardia", "", "15/12/2026 10:00");
        CargarQSOActivity form = formulario("Field day");
        // The date is formatted in UTC to match what the form shows when automatic.
        SimpleDateFormat utc = new SimpleDateFormat("dd/MM/yyyy");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));

        // Clearing the time and idling one second lets the clock tick refill it as HH:mm:ss.
        escribir(form, R.id.tv_hora, "");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(texto(form, R.id.tv_hora).matches("\\d\\d:\\d\\d:\\d\\d"));
        assertEquals(utc.format(new Date()), texto(form, R.id.tv_fecha));

        // While automatic, tapping the date shows an explanation instead of a picker.
        form.findViewById(R.id.tv_fecha).performClick();
        assertEquals("La fecha y la hora son automáticas. Desactive esa opción en Configuración para elegirlas.",
                Datos.dialogo().getContentText());
    }

    @Test
    public void letsThePickersSetDateAndTimeWhenNotAutomatic() {
        // commit() writes synchronously, so the form reads automatic time as off when it opens.
        RuntimeEnvironment.getApplication().getSharedPreferences("PreferenciasUsuario", Context.MODE_PRIVATE)
                .edit().putBoolean("hora_automatica", false).commit();
        Datos.log("Field day", "LU1ABC", "Libro de Guardia", "", "15/12/2026 10:00");
        CargarQSOActivity form = formulario("Field day");

        Datos.elegirFechaYHora(form, 2026, 0, 5, 9, 5);
        // Idling two seconds shows that no clock tick replaces the picked values.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals("05/01/2026", texto(form, R.id.tv_fecha));
        assertEquals("09:05:00", texto(form, R.id.tv_hora));
    }

    /** Opens the log from the logs screen and taps its add button. */
    private static CargarQSOActivity formulario(String log) {
        // Goes through the lists and the add button, so the form gets the same intent a user's tap
        // would give it.
        MisQSOsActivity qsos = Datos.abrirLog(log);
        qsos.findViewById(R.id.boton_agregar_qso).performClick();
        return Datos.siguiente(qsos, CargarQSOActivity.class);
    }
}
