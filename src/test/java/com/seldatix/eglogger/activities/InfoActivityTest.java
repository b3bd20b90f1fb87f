/*
 * Checks the info screen, reached from the log list's menu. The help button opens the help screen.
 * The contact button opens a chooser for a mail send intent with two recipients and the app's name
 * as subject, or shows an error dialog when no app can take it.
 */
package com.seldatix.eglogger.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.seldatix.eglogger.Datos;
import com.seldatix.eglogger.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {

    @Test
    public void opensTheHelpAndAnEmailChooser() {
        InfoActivity info = abrirInfo();

        info.findViewById(R.id.boton_ayuda).performClick();
        Datos.siguiente(info, AyudaActivity.class);

        info.findViewById(R.id.boton_contacto).performClick();
        Intent chooser = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{"contacto1@correo.example", "contacto2@correo.example"},
                mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("EGLogger Mobile", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void showsAnErrorWithoutAMailApp() {
        InfoActivity info = abrirInfo();
        // With activity checking on, Robolectric throws when no activity resolves an intent, which
        // is how the absence of a mail app is produced.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        info.findViewById(R.id.boton_contacto).performClick();

        assertEquals("No hay ninguna aplicación de correo", Datos.dialogo().getContentText());
    }

    /**
     * Opens the info screen the way a user does, from the log list's menu.
     */
    private static InfoActivity abrirInfo() {
        MisLogsActivity logs = Datos.abrir(MisLogsActivity.class);
        shadowOf(logs).clickMenuItem(R.id.info);
        return Datos.siguiente(logs, InfoActivity.class);
    }
}
