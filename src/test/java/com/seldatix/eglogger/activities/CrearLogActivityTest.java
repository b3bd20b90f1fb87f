/*
 * Robolectric tests of the new-log form, opened fresh before each test from the add button of
 * MisLogsActivity. They check the three log types in the spinner. A valid save writes a logs row
 * with the licence uppercased and a dd/MM/yyyy HH:mm creation date, then opens the log's QSOs.
 * Empty or malformed fields get errors and start nothing. The serie fija field is shown and
 * required only for the third type.
 */
package com.seldatix.eglogger.activities;

import static android.os.Looper.getMainLooper;
import static com.seldatix.eglogger.Datos.columna;
import static com.seldatix.eglogger.Datos.error;
import static com.seldatix.eglogger.Datos.escribir;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.seldatix.eglogger.Datos;
import com.seldatix.eglogger.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrearLogActivityTest {

    private MisLogsActivity logs;
    private CrearLogActivity activity;

    @Before
    public void abrirFormulario() {
        logs = Datos.abrir(MisLogsActivity.class);
        logs.findViewById(R.id.boton_agregar_log).performClick();
        activity = Datos.siguiente(logs, CrearLogActivity.class);
    }

    @Test
    public void savesALogBookAndOpensItsQsos() {
        Spinner tipos = activity.findViewById(R.id.spinner_tipo);
        // Spinner positions 0 to 2 are the ones seleccionar and the other tests select by.
        assertEquals(3, tipos.getCount());
        assertEquals("Libro de Guardia", tipoMostrado(tipos, 0));
        assertEquals("Concurso Serie Inc", tipoMostrado(tipos, 1));
        assertEquals("Concurso Serie Fija", tipoMostrado(tipos, 2));

        // Typed in lowercase, so the stored "LU1ABC" shows the form uppercases the licence.
        escribir(activity, R.id.et_licencia, "lu1abc");
        escribir(activity, R.id.et_nombre, "Field day");
        activity.findViewById(R.id.boton_guardar).performClick();

        Cursor fila = Datos.base().rawQuery("SELECT licencia, nombre, tipo, fecha_creacion FROM logs", null);
        assertTrue(fila.moveToFirst());
        assertEquals("LU1ABC", fila.getString(0));
        assertEquals("Field day", fila.getString(1));
        assertEquals("Libro de Guardia", fila.getString(2));
        assertTrue(fila.getString(3).matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d"));
        MisQSOsActivity qsos = Datos.siguiente(activity, MisQSOsActivity.class);
        assertEquals("Field day", ((TextView) qsos.findViewById(R.id.tv_log)).getText().toString());

        // Opening the logs screen again shows the new log's type in its single row.
        MisLogsActivity deVuelta = Datos.abrir(MisLogsActivity.class);
        assertEquals("Libro de Guardia", columna(deVuelta.findViewById(R.id.lista), R.id.tv_tipo));
    }

    @Test
    public void refusesEmptyOrMalformedFields() {
        activity.findViewById(R.id.boton_guardar).performClick();
        assertEquals("Campo obligatorio", error(activity, R.id.text_input_licencia));
        assertEquals("Campo obligatorio", error(activity, R.id.text_input_nombre));

        escribir(activity, R.id.et_licencia, "LU 1ABC");
        escribir(activity, R.id.et_nombre, "Field day");
        // The menu item runs the same checks as the button. A space in the licence is a format
        // error while the name passes, and no screen is started.
        shadowOf(activity).clickMenuItem(R.id.guardar);
        assertEquals("Formato incorrecto", error(activity, R.id.text_input_licencia));
        assertNull(error(activity, R.id.text_input_nombre));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void requiresTheFixedExchangeOnlyWhenItsTypeShowsIt() {
        Spinner tipos = activity.findViewById(R.id.spinner_tipo);
        View serieFija = activity.findViewById(R.id.text_input_serie_fija);
        escribir(activity, R.id.et_licencia, "LU1ABC");
        escribir(activity, R.id.et_nombre, "CQ WW");

        // Position 2 shows the field, and saving with it empty is refused.
        seleccionar(tipos, 2);
        assertEquals(View.VISIBLE, serieFija.getVisibility());
        activity.findViewById(R.id.boton_guardar).performClick();
        assertEquals("Campo obligatorio", error(activity, R.id.text_input_serie_fija));
        assertNull(shadowOf(activity).getNextStartedActivity());

        seleccionar(tipos, 1);
        // The other types only make the field INVISIBLE, and a hidden field is no longer required,
        // so the save goes through.
        assertEquals(View.INVISIBLE, serieFija.getVisibility());
        seleccionar(tipos, 0);
        assertEquals(View.INVISIBLE, serieFija.getVisibility());
        activity.findViewById(R.id.boton_guardar).performClick();
        assertNull(error(activity, R.id.text_input_serie_fija));
        Datos.siguiente(activity, MisQSOsActivity.class);
    }

    private String tipoMostrado(Spinner tipos, int posicion) {
        // Builds the view the closed spinner shows for that position.
        return ((TextView) tipos.getAdapter().getView(posicion, null, tipos)).getText().toString();
    }

    /** As a user picks from the open drop-down, which has drawn every item. */
    private void seleccionar(Spinner spinner, int posicion) {
        // A drop-down view is built for every item before selecting, as when the list is open.
        for (int i = 0; i < spinner.getCount(); i++) {
            spinner.getAdapter().getDropDownView(i, null, spinner);
        }
        spinner.setSelection(posicion);
        // Runs any selection callback queued on the main looper, so the field's visibility is
        // updated before it is checked.
        shadowOf(getMainLooper()).idle();
    }
}
