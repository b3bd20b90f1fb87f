/*
 * Checks the log list screen: how saved logs are listed and laid out, the empty state, the text
 * filter combined with the date sort, and the loading dialog shown before another screen opens.
 * Each test seeds logs through the shared helpers and reads the list back as the comma-joined text
 * of one column.
 */
package com.seldatix.eglogger.activities;

import static com.seldatix.eglogger.Datos.columna;
import static com.seldatix.eglogger.Datos.fila;
import static com.seldatix.eglogger.Datos.texto;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.seldatix.eglogger.Datos;
import com.seldatix.eglogger.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.pedant.SweetAlert.SweetAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MisLogsActivityTest {

    @Test
    public void listsSavedLogsNewestFirstWithTheirFields() {
        Datos.log("Field day", "LU1ABC", "Libro de Guardia", "", "16/12/2026 09:05");
        // Created later, so the newest-first order puts it in the first row.
        Datos.log("CQ WW", "LU2XYZ", "Concurso Serie Fija", "13", "17/12/2026 21:40");

        MisLogsActivity activity = Datos.abrir(MisLogsActivity.class);
        ListView lista = activity.findViewById(R.id.lista);

        assertEquals(View.VISIBLE, lista.getVisibility());
        // With logs present the empty text is made invisible, which keeps its place in the layout
        // rather than removing it.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.tv_sin_logs).getVisibility());
        assertEquals("CQ WW,Field day", columna(lista, R.id.tv_nombre_log));
        View fila = fila(lista, 0);
        assertEquals("LU2XYZ", texto(fila, R.id.tv_licencia_log));
        // The creation value is shown split into separate date and time fields on each row.
        assertEquals("17/12/2026", texto(fila, R.id.tv_fecha));
        assertEquals("21:40", texto(fila, R.id.tv_hora));
        assertEquals("Concurso Serie Fija", texto(fila, R.id.tv_tipo));
        // The fixed serial passed when seeding appears on its row.
        assertEquals("13", texto(fila, R.id.tv_serie_fija));
        assertEquals("Libro de Guardia", texto(fila(lista, 1), R.id.tv_tipo));
    }

    @Test
    public void showsTheTwoEmptyTextsWithoutLogs() {
        MisLogsActivity activity = Datos.abrir(MisLogsActivity.class);

        // Without logs the list is hidden and both empty texts appear.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.lista).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_sin_logs).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_sin_logs2).getVisibility());
    }

    @Test
    public void filtersByNameOrLicenceAndSortsKeepingTheFilter() {
        Datos.log("Field day", "LU1ABC", "Libro de Guardia", "", "15/12/2026 10:00");
        Datos.log("Concurso CQ", "LU2XYZ", "Concurso Serie Inc", "", "16/12/2026 10:00");
        Datos.log("Diario", "LU1DEF", "Libro de Guardia", "", "17/12/2026 10:00");
        MisLogsActivity activity = Datos.abrir(MisLogsActivity.class);
        EditText buscar = activity.findViewById(R.id.buscar);

        // Lower-case conc still matches Concurso CQ, so the filter ignores case.
        buscar.setText("conc");
        assertEquals("Concurso CQ", columna(activity.findViewById(R.id.lista), R.id.tv_nombre_log));

        // LU1 matches the licences LU1ABC and LU1DEF rather than any name, so the filter also
        // searches licences.
        buscar.setText("LU1");
        assertEquals("Diario,Field day", columna(activity.findViewById(R.id.lista), R.id.tv_nombre_log));

        // Changing the sort keeps the filter: only the two matching logs remain, now oldest first.
        shadowOf(activity).clickMenuItem(R.id.orden_fecha_asc);
        assertEquals("Field day,Diario", columna(activity.findViewById(R.id.lista), R.id.tv_nombre_log));

        shadowOf(activity).clickMenuItem(R.id.orden_fecha_desc);
        assertEquals("Diario,Field day", columna(activity.findViewById(R.id.lista), R.id.tv_nombre_log));
    }

    @Test
    public void takesTheLoadingDialogDownWhenTheUserComesBack() {
        ActivityController<MisLogsActivity> pantalla = Robolectric.buildActivity(MisLogsActivity.class).setup();

        // Opening the info screen first shows a loading dialog on this screen.
        shadowOf(pantalla.get()).clickMenuItem(R.id.info);
        SweetAlertDialog cargando = Datos.dialogo();
        assertEquals(View.VISIBLE, cargando.getWindow().getDecorView().getVisibility());
        // Leaving and coming back must hide that dialog so it does not stay over the list after
        // returning.
        pantalla.pause().stop();
        pantalla.restart().resume();

        assertEquals(View.GONE, cargando.getWindow().getDecorView().getVisibility());
    }
}
