/*
 * Robolectric tests of the help screen's PDF download. With storage prepared by Datos.descargas,
 * tapping descarga_pdf must copy the PDF asset of the device's language, byte for byte, into
 * Downloads and report the folder in a dialog. Without that preparation, it must show a storage
 * error instead. Leaving by back must finish the screen, start InfoActivity and close the dialog
 * once the activity is destroyed.
 */
package com.seldatix.eglogger.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldatix.eglogger.Datos;
import com.seldatix.eglogger.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import cn.pedant.SweetAlert.SweetAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AyudaActivityTest {

    /**
     * The "en" qualifier gives the test English resources, which decide which asset the screen
     * copies.
     */
    @Test
    @Config(qualifiers = "en")
    public void downloadsTheEnglishHelpOnAnEnglishDevice() throws Exception {
        descargaEn("eglogger-help-en.pdf");
    }

    @Test
    @Config(qualifiers = "es")
    public void downloadsTheSpanishHelpOnASpanishDevice() throws Exception {
        descargaEn("eglogger-help-es.pdf");
    }

    /**
     * Datos.descargas is not called here, so none of the storage preparation of the download tests
     * is in place.
     */
    @Test
    public void showsAnErrorWithoutStorage() {
        Datos.abrir(AyudaActivity.class).findViewById(R.id.descarga_pdf).performClick();

        assertEquals("No se pudo acceder al almacenamiento", Datos.dialogo().getContentText());
    }

    @Test
    public void closesWhenLeftByBackAndTakesItsDialogWithIt() {
        ActivityController<AyudaActivity> pantalla = Robolectric.buildActivity(AyudaActivity.class).setup();

        pantalla.get().onBackPressed();
        // The dialog is taken before the lifecycle runs down, so its state can still be checked
        // after destroy.
        SweetAlertDialog cargando = Datos.dialogo();
        assertTrue(pantalla.get().isFinishing());
        Datos.siguiente(pantalla.get(), InfoActivity.class);
        // Only destroying the activity must close the dialog, so the lifecycle is run to its end.
        pantalla.pause().stop().destroy();
        assertFalse(cargando.isShowing());
    }

    private static void descargaEn(String pdf) throws Exception {
        File descargas = Datos.descargas(true);

        Datos.abrir(AyudaActivity.class).findViewById(R.id.descarga_pdf).performClick();

        try (InputStream asset = RuntimeEnvironment.getApplication().getAssets().open(pdf)) {
            byte[] esperado = asset.readAllBytes();
            // ISO-8859-1 maps each byte to one character, so the PDF header can be compared as
            // text, proving the asset is a real PDF.
            assertTrue(new String(esperado, "ISO-8859-1").startsWith("%PDF-1.4"));
            assertArrayEquals(esperado, Files.readAllBytes(new File(descargas, pdf).toPath()));
        }
        // descargas gives a fresh directory, so a single entry shows the download wrote nothing
        // besides the PDF.
        assertEquals(1, descargas.list().length);
        assertEquals("Ayuda descargada en " + descargas.getAbsolutePath(), Datos.dialogo().getContentText());
    }
}
