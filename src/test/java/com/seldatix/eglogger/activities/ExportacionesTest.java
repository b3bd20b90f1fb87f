/*
 * Checks the two export formats and the screen that lists exported files, all against a Downloads
 * folder prepared by the shared test helpers. Both exports start from the QSO list's menu: ADIF
 * writes straight away, while Cabrillo first opens a form whose fields fill the file's header.
 * Each export test reads the single written file back and compares it with the expected text. The
 * last tests check the file list, its filter and the share intent that hands a file out through a
 * content provider.
 */
package com.seldatix.eglogger.activities;

import static com.seldatix.eglogger.Datos.columna;
import static com.seldatix.eglogger.Datos.escribir;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.seldatix.eglogger.Datos;
import com.seldatix.eglogger.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** ADIF and Cabrillo exports to Downloads, and sharing the exported files. */
@RunWith(RobolectricTestRunner.class)
public class ExportacionesTest {

    @Test
    public void exportsALogBookToAdifInDownloads() throws Exception {
        int log = Datos.log("Field day", "LU1ABC/P", "Libro de Guardia", "", "15/12/2026 10:00");
        // With a slash in the station callsign, the file name is expected with an underscore in
        // its place.
        Datos.qso(log, "LU1ABC/P", "EA4XYZ", "16/12/2026", "10:05:00", "SSB", 0, "20M", 5, "14074", "portable");
        // No reports are passed for this QSO, yet the export writes 59 for both, and its empty
        // frequency produces no FREQ field.
        Datos.qso(log, "LU1ABC/P", "AO7ABC", "17/12/2026", "23:59:00", "SAT FM", 5, "2M", 11, "", "");
        File descargas = Datos.descargas(true);

        shadowOf(Datos.abrirLog("Field day")).clickMenuItem(R.id.item_exportar_adif);

        File[] archivos = descargas.listFiles();
        assertEquals(1, archivos.length);
        assertTrue(archivos[0].getName().matches("LU1ABC_P_\\d{8}_\\d{6}\\.adi"));
        String adif = new String(Files.readAllBytes(archivos[0].toPath()), StandardCharsets.UTF_8);
        // Each tag carries the length of the value after it, for example 15 for the program name.
        assertTrue(adif.startsWith("<PROGRAMID:15>EGLogger Mobile\n<PROGRAMVERSION:3>3.8\n<ADIF_VER:4>3.04\n"));
        // Mode SAT FM is split, SAT going into PROP_MODE and FM into MODE, and the date and time
        // are written as eight and four digits without separators.
        assertTrue(adif.contains("<EOH>\n<STATION_CALLSIGN:8>LU1ABC/P<CALL:6>AO7ABC<PROP_MODE:3>SAT<MODE:2>FM"
                + "<BAND:2>2M<RST_SENT:2>59<RST_RCVD:2>59<QSO_DATE:8>20261217<TIME_ON:4>2359<EOR>\n"));
        // The stored 14074 is written as 14.074, the value divided by 1000, and the length field
        // counts all six characters including the point.
        assertTrue(adif.contains("<CALL:6>EA4XYZ<MODE:3>SSB<FREQ:6>14.074<BAND:3>20M"));
        assertTrue(adif.contains("<COMMENT:8>portable<QSLMSG:8>portable<EOR>\n<EOF>"));
        // Every tag with a length is checked against its value's real length, so a value padded or
        // cut by one character fails; newlines between records are left out of the count.
        Matcher campo = Pattern.compile("<([A-Z_]+):(\\d+)>([^<]*)").matcher(adif);
        while (campo.find()) {
            // For example CALL:6 must be followed by exactly six characters, as EA4XYZ is.
            assertEquals(campo.group(1), Integer.parseInt(campo.group(2)), campo.group(3).replace("\n", "").length());
        }
        assertEquals("Log exportado en " + descargas.getAbsolutePath(), Datos.dialogo().getContentText());
    }

    @Test
    public void refusesAnAdifExportWithoutQsosStorageOrAccess() {
        Datos.log("Vacío", "LU1ABC", "Libro de Guardia", "", "15/12/2026 10:00");
        int log = Datos.log("Field day", "LU1ABC", "Libro de Guardia", "", "15/12/2026 10:00");
        Datos.qso(log, "LU1ABC", "EA4XYZ", "16/12/2026", "10:05:00", "SSB", 0, "20M", 5, "14074", "");

        // A log with no QSOs is refused with its own message.
        shadowOf(Datos.abrirLog("Vacío")).clickMenuItem(R.id.item_exportar_adif);
        assertEquals("El log no tiene QSOs para exportar", Datos.dialogo().getContentText());

        // Before the Downloads helper has been called in this test, the export reports that
        // storage can't be reached.
        shadowOf(Datos.abrirLog("Field day")).clickMenuItem(R.id.item_exportar_adif);
        assertEquals("No se pudo acceder al almacenamiento", Datos.dialogo().getContentText());

        File descargas = Datos.descargas(false);
        MisQSOsActivity activity = Datos.abrirLog("Field day");
        // After the helper is called with false, the export asks the system for all-files access
        // for this package instead of writing.
        shadowOf(activity).clickMenuItem(R.id.item_exportar_adif);
        Intent pedido = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, pedido.getAction());
        assertEquals("package:com.seldatix.eglogger", pedido.getDataString());
        // Passes whether the folder is missing or empty, so no file may have been written.
        assertFalse(descargas.exists() && descargas.list().length > 0);
    }

    @Test
    public void exportsAContestLogToCabrillo() throws Exception {
        int log = Datos.log("CQ", "LU1ABC", "Concurso Serie Inc", "", "15/12/2026 10:00");
        // The last two arguments are the serials sent and received, which appear after each report
        // in the Cabrillo QSO lines.
        Datos.qso(log, "LU1ABC", "EA4XYZ", "16/12/2026", "10:05:00", "SSB", 0, "20M", 5, "14074", "",
                "59", "59", "1", "12");
        // This QSO has no frequency, and its Cabrillo line shows 7000 instead, matching its 40M
        // band.
        Datos.qso(log, "LU1ABC", "K1ABC", "16/12/2026", "10:07:00", "CW", 2, "40M", 3, "", "",
                "599", "599", "2", "7");
        Datos.log("Diario", "LU1ABC", "Libro de Guardia", "", "15/12/2026 10:00");
        File descargas = Datos.descargas(true);

        // The Cabrillo item is hidden for the Libro de Guardia log and shown for the contest log.
        assertFalse(menu(Datos.abrirLog("Diario")).findItem(R.id.item_exportar_cabrillo).isVisible());
        MisQSOsActivity qsos = Datos.abrirLog("CQ");
        assertTrue(menu(qsos).findItem(R.id.item_exportar_cabrillo).isVisible());
        shadowOf(qsos).clickMenuItem(R.id.item_exportar_cabrillo);
        ExportarCabrilloActivity form = Datos.siguiente(qsos, ExportarCabrilloActivity.class);

        int[] campos = {R.id.et_concurso, R.id.et_club, R.id.et_operadores, R.id.et_nombre, R.id.et_domicilio,
                R.id.et_ciudad, R.id.et_provincia, R.id.et_codigo_postal, R.id.et_pais, R.id.et_mail};
        String[] valores = {"CQ-WW-SSB", "Radio Club", "LU1ABC", "Ana", "Calle 1", "Rosario", "Santa Fe",
                "2000", "Argentina", "ana@correo.example"};
        for (int i = 0; i < campos.length; i++) {
            escribir(form, campos[i], valores[i]);
        }
        form.findViewById(R.id.boton_guardar).performClick();

        File[] archivos = descargas.listFiles();
        assertEquals(1, archivos.length);
        assertTrue(archivos[0].getName().matches("LU1ABC_\\d{8}_\\d{6}\\.log"));
        String cabrillo = new String(Files.readAllBytes(archivos[0].toPath()), StandardCharsets.UTF_8);
        // Mode SSB is written as PH and CW as CW; the frequency is right-aligned in six characters
        // and each callsign, report and serial takes a fixed width so the columns line up.
        assertEquals("START-OF-LOG:\nCREATED-BY: EGLogger Mobile 3.8\nCALLSIGN: LU1ABC\nCONTEST: CQ-WW-SSB\n"
                + "CATEGORY-OPERATOR: SINGLE-OP\nCATEGORY-BAND: ALL\nCATEGORY-POWER: LOW\nCATEGORY-MODE: CW\n"
                + "CLUB: Radio Club\nOPERATORS: LU1ABC\nNAME: Ana\nADDRESS: Calle 1\nADDRESS-CITY: Rosario\n"
                + "ADDRESS-STATE-PROVINCE: Santa Fe\nADDRESS-POSTALCODE: 2000\nADDRESS-COUNTRY: Argentina\n"
                + "EMAIL: ana@correo.example\n"
                + "QSO:  14074 PH 2026-12-16 1005 LU1ABC         59 1      EA4XYZ         59 12    \n"
                + "QSO:   7000 CW 2026-12-16 1007 LU1ABC        599 2      K1ABC         599 7     \n"
                + "END-OF-LOG:", cabrillo);

        // The success dialog must be confirmed before the form returns to the QSO list.
        Datos.confirmar(Datos.dialogo());
        Datos.siguiente(form, MisQSOsActivity.class);
    }

    @Test
    public void listsTheExportedFilesAndSharesOne() throws Exception {
        Datos.log("Field day", "LU1ABC", "Libro de Guardia", "", "15/12/2026 10:00");
        File descargas = Datos.descargas(true);
        // Files are written straight into the folder so the list shows exactly these, without
        // running an export.
        descargas.mkdirs();
        Files.write(new File(descargas, "LU1ABC_16122026_100000.adi").toPath(), "<EOF>".getBytes());
        Files.write(new File(descargas, "LU1ABC_17122026_100000.log").toPath(), "END-OF-LOG:".getBytes());
        // A file with another extension must be left out of the list.
        Files.write(new File(descargas, "notas.txt").toPath(), "x".getBytes());
        MisQSOsActivity qsos = Datos.abrirLog("Field day");
        shadowOf(qsos).clickMenuItem(R.id.ver_exportados);
        VerExportadosActivity activity = Datos.siguiente(qsos, VerExportadosActivity.class);
        ListView lista = activity.findViewById(R.id.lista);

        String nombres = columna(lista, R.id.tv_nombre_adif);
        // Only the .adi and .log files are counted.
        assertEquals(2, lista.getAdapter().getCount());
        assertTrue(nombres.contains("LU1ABC_16122026_100000.adi") && nombres.contains("LU1ABC_17122026_100000.log"));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.tv_sin_exportados).getVisibility());
        ((EditText) activity.findViewById(R.id.buscar)).setText(".LOG");
        assertEquals("LU1ABC_17122026_100000.log", columna(lista, R.id.tv_nombre_adif));

        // Tapping a row shares its file through a chooser wrapping a send intent.
        lista.performItemClick(Datos.fila(lista, 0), 0, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.seldatix.eglogger.my.package.name.provider", uri.getAuthority());
        try (Cursor archivo = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(archivo.moveToFirst());
            assertEquals("LU1ABC_17122026_100000.log", archivo.getString(archivo.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            // 11 is the byte length of the END-OF-LOG: text written above, so the provider reports
            // the real file.
            assertEquals(11, archivo.getLong(archivo.getColumnIndex(OpenableColumns.SIZE)));
        }

        // Back closes the file list and returns to the QSO list.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        Datos.siguiente(activity, MisQSOsActivity.class);
    }

    @Test
    public void showsTheEmptyTextsWithoutExportedFiles() {
        // The Downloads folder is prepared but holds no files.
        Datos.descargas(true);
        VerExportadosActivity activity = Datos.abrir(VerExportadosActivity.class);

        assertEquals(0, ((ListView) activity.findViewById(R.id.lista)).getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_sin_exportados).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_sin_exportados2).getVisibility());
    }

    /** The options menu as the action bar builds it. */
    private static Menu menu(MisQSOsActivity activity) {
        // A PopupMenu supplies a plain Menu to inflate into, since the action bar's own menu is
        // not read here; running the prepare step after create lets the activity set item
        // visibility, which the Cabrillo check depends on.
        Menu menu = new PopupMenu(activity, activity.findViewById(R.id.lista)).getMenu();
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }
}
