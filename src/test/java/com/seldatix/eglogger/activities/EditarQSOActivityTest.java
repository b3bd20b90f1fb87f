/*
 * Drives the QSO edit screen end to end through the real list screen. Each test seeds one log with
 * two QSOs and opens the form by tapping a row. It then acts on the form and checks both the
 * dialogs and the rows in the log table. The two stored QSO ids let the SQL checks target one row
 * and prove the other was left alone, and the save and delete paths end by confirming the dialog
 * and landing back on the QSO list.
 */
package com.seldatix.eglogger.activities;

import static android.os.Looper.getMainLooper;
import static com.seldatix.eglogger.Datos.columna;
import static com.seldatix.eglogger.Datos.contar;
import static com.seldatix.eglogger.Datos.error;
import static com.seldatix.eglogger.Datos.escribir;
import static com.seldatix.eglogger.Datos.texto;
import static com.seldatix.eglogger.Datos.fila;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.widget.ListView;
import android.widget.Spinner;

import com.seldatix.eglogger.Datos;
import com.seldatix.eglogger.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.pedant.SweetAlert.SweetAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class EditarQSOActivityTest {

    /**
     * Row ids returned when seeding, used to address exactly one QSO in the SQL checks.
     */
    private int ea4xyz;
    private int g4bbb;

    @Before
    public void datos() {
        int log = Datos.log("Field day", "LU1ABC", "Libro de Guardia", "", "15/12/2026 10:00");
        // The form later shows 57 in the received-report field, so of the two reports passed here
        // the second is the received one.
        ea4xyz = Datos.qso(log, "LU1ABC", "EA4XYZ", "16/12/2026", "10:00:00", "SSB", 0, "20M", 5, "14074",
                "portable", "59", "57", "0", "0");
        g4bbb = Datos.qso(log, "LU1ABC", "G4BBB", "17/12/2026", "11:30:00", "FM", 1, "2M", 11, "145500", "");
    }

    @Test
    public void editsTheTappedQsoAndReturnsToTheList() {
        EditarQSOActivity form = editar("EA4XYZ");
        assertEquals("LU1ABC", texto(form, R.id.et_mi_señal_distintiva));
        assertEquals("16/12/2026", texto(form, R.id.tv_fecha));
        assertEquals("10:00:00", texto(form, R.id.tv_hora));
        assertEquals("57", texto(form, R.id.et_rst_rec));
        assertEquals("SSB", ((Spinner) form.findViewById(R.id.spinner_modo)).getSelectedItem().toString());
        assertEquals("20M", ((Spinner) form.findViewById(R.id.spinner_banda)).getSelectedItem().toString());
        assertEquals("14074", texto(form, R.id.et_frecuencia));
        assertEquals("portable", texto(form, R.id.et_comentarios));

        // Typed in lower case; the saved row is expected in upper case.
        escribir(form, R.id.et_corresponsal, "dl1aaa");
        escribir(form, R.id.et_frecuencia, "7100");
        // The expected row shows month argument 11 stored as month 12 and the time saved without
        // seconds, with the year/month/day column rebuilt from the same pick.
        Datos.elegirFechaYHora(form, 2026, 11, 1, 8, 7);
        // Only the frequency changed to 7100, yet the band is expected to move from 20M to 40M, so
        // the band follows the frequency on save.
        form.findViewById(R.id.boton_guardar).performClick();

        SweetAlertDialog listo = Datos.dialogo();
        assertEquals("QSO modificado con éxito", listo.getContentText());
        Cursor fila = Datos.base().rawQuery("SELECT corresponsal, banda, frecuencia, fecha, hora, fechaYankee "
                + "FROM log WHERE id=" + ea4xyz, null);
        assertTrue(fila.moveToFirst());
        assertEquals("DL1AAA", fila.getString(0));
        assertEquals("40M", fila.getString(1));
        assertEquals("7100", fila.getString(2));
        assertEquals("01/12/2026", fila.getString(3));
        assertEquals("08:07", fila.getString(4));
        assertEquals("2026/12/01", fila.getString(5));
        // The untouched QSO must keep its band, proving the update is limited to the tapped row's
        // id.
        assertEquals(1, contar("SELECT COUNT(*) FROM log WHERE corresponsal='G4BBB' AND banda='2M'"));

        Datos.confirmar(listo);
        MisQSOsActivity lista = Datos.siguiente(form, MisQSOsActivity.class);
        // The edited QSO now falls earlier in the month than G4BBB, so the newest-first list puts
        // it second.
        assertEquals("G4BBB,DL1AAA", columna(lista.findViewById(R.id.lista), R.id.tv_corresponsal));
    }

    @Test
    public void deletesTheQsoAfterConfirming() {
        EditarQSOActivity form = editar("G4BBB");

        form.findViewById(R.id.boton_eliminar).performClick();
        SweetAlertDialog pregunta = Datos.dialogo();
        assertEquals("¿Eliminar el QSO?", pregunta.getTitleText());
        // Nothing is deleted until the question is confirmed.
        assertEquals(1, contar("SELECT COUNT(*) FROM log WHERE id=" + g4bbb));
        Datos.confirmar(pregunta);
        assertEquals(0, contar("SELECT COUNT(*) FROM log WHERE id=" + g4bbb));
        assertEquals(1, contar("SELECT COUNT(*) FROM log WHERE id=" + ea4xyz));

        // The first confirmation deletes and leaves the dialog open; confirming it a second time
        // returns to the list, which now holds only the other QSO.
        Datos.confirmar(pregunta);
        MisQSOsActivity lista = Datos.siguiente(form, MisQSOsActivity.class);
        assertEquals("EA4XYZ", columna(lista.findViewById(R.id.lista), R.id.tv_corresponsal));
    }

    @Test
    public void refusesAnEmptyOrMalformedOwnLicence() {
        EditarQSOActivity form = editar("EA4XYZ");

        escribir(form, R.id.et_mi_señal_distintiva, "");
        form.findViewById(R.id.boton_guardar).performClick();
        // An empty callsign is caught through the save button and one containing a space through
        // the toolbar menu item, so both entry points run the same validation.
        assertEquals("Campo obligatorio", error(form, R.id.text_input_mi_sd));
        escribir(form, R.id.et_mi_señal_distintiva, "LU 1ABC");
        shadowOf(form).clickMenuItem(R.id.guardar);
        assertEquals("Formato incorrecto", error(form, R.id.text_input_mi_sd));

        // Neither failed save may have written to the row.
        assertEquals(1, contar("SELECT COUNT(*) FROM log WHERE mi_sd='LU1ABC' AND id=" + ea4xyz));
    }

    /** Opens the log from the logs screen and taps the QSO with that callsign. */
    private static EditarQSOActivity editar(String corresponsal) {
        MisQSOsActivity qsos = Datos.abrirLog("Field day");
        ListView lista = qsos.findViewById(R.id.lista);
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            // Rows are matched by the callsign they display and the first match is used; a
            // callsign not in the list fails the test instead of returning null.
            if (texto(fila(lista, i), R.id.tv_corresponsal).equals(corresponsal)) {
                lista.performItemClick(fila(lista, i), i, 0);
                // Runs the work the click posted to the main thread, without which the edit screen
                // would not yet have been started.
                shadowOf(getMainLooper()).idle();
                return Datos.siguiente(qsos, EditarQSOActivity.class);
            }
        }
        throw new AssertionError("no QSO " + corresponsal);
    }
}
