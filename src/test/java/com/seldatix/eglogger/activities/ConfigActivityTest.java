/*
 * Robolectric tests of the settings screen, opened from the config menu item of the logs screen.
 * Its switches write automatic date and time and night mode to PreferenciasUsuario at once. The
 * theme switch finishes the screen and starts a new one with night or day colours. Save returns to
 * MisLogsActivity, and back finishes the screen and opens MisQSOsActivity. The @Before and @After
 * methods reset AppCompat's process-wide state so each test starts as on a fresh start of the app.
 */
package com.seldatix.eglogger.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatDelegate;

import com.seldatix.eglogger.Datos;
import com.seldatix.eglogger.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collection;

@RunWith(RobolectricTestRunner.class)
public class ConfigActivityTest {

    /**
     * Robolectric never destroys the activities of earlier tests in this JVM, so AppCompat still
     * counts them as active and would recreate them, on a main looper reset since, when the night
     * mode changes. This screen starts as on a fresh start of the app.
     */
    @Before
    public void sinActividadesDeOtrosTests() throws Exception {
        // The private static field is reached by reflection, by name.
        Field activas = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        activas.setAccessible(true);
        ((Collection<?>) activas.get(null)).clear();
    }

    @After
    public void modoPorDefecto() {
        // The default night mode is process-wide, so it is reset to follow the system for the
        // tests that run later.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    @Test
    public void savesTheSwitchesAndSwitchesTheTheme() {
        MisLogsActivity logs = Datos.abrir(MisLogsActivity.class);
        shadowOf(logs).clickMenuItem(R.id.config);
        ConfigActivity config = Datos.siguiente(logs, ConfigActivity.class);
        SharedPreferences preferencias = RuntimeEnvironment.getApplication()
                .getSharedPreferences("PreferenciasUsuario", Context.MODE_PRIVATE);
        // A fresh start has automatic date and time on, night mode off and the day colour.
        assertTrue(((Switch) config.findViewById(R.id.switch_fecha_hora)).isChecked());
        assertFalse(((Switch) config.findViewById(R.id.switch_cambiar_tema)).isChecked());
        assertEquals(R.color.primario, colorDelTema(config));

        // performClick toggles the switch and runs its listener, as a tap does.
        config.findViewById(R.id.switch_cambiar_tema).performClick();
        assertTrue(preferencias.getBoolean("modo_noche", false));
        // Changing the theme finishes this screen and starts a new ConfigActivity, which must
        // resolve the night colour.
        assertTrue(config.isFinishing());
        ConfigActivity noche = Datos.siguiente(config, ConfigActivity.class);
        assertEquals(R.color.primario_noche, colorDelTema(noche));
        assertTrue(((Switch) noche.findViewById(R.id.switch_cambiar_tema)).isChecked());

        noche.findViewById(R.id.switch_cambiar_tema).performClick();
        assertFalse(preferencias.getBoolean("modo_noche", true));
        ConfigActivity dia = Datos.siguiente(noche, ConfigActivity.class);
        assertEquals(R.color.primario, colorDelTema(dia));

        dia.findViewById(R.id.switch_fecha_hora).performClick();
        // The date and time switch is saved as soon as it is toggled, before the save button is
        // pressed.
        assertFalse(preferencias.getBoolean("hora_automatica", true));
        dia.findViewById(R.id.boton_guardar).performClick();
        assertTrue(dia.isFinishing());
        Datos.siguiente(dia, MisLogsActivity.class);
    }

    @Test
    public void closesWhenLeftByBack() {
        MisLogsActivity logs = Datos.abrir(MisLogsActivity.class);
        shadowOf(logs).clickMenuItem(R.id.config);
        ConfigActivity config = Datos.siguiente(logs, ConfigActivity.class);

        config.onBackPressed();
        assertTrue(config.isFinishing());
        assertEquals(MisQSOsActivity.class.getName(),
                shadowOf(config).getNextStartedActivity().getComponent().getClassName());
    }

    /** The colour resource that the activity's theme gives colorPrimary. */
    private static int colorDelTema(Activity activity) {
        TypedValue valor = new TypedValue();
        // With resolveRefs false, data holds the id of the colour resource that colorPrimary
        // points to, not the colour itself, so it compares with R.color ids.
        activity.getTheme().resolveAttribute(R.attr.colorPrimary, valor, false);
        return valor.data;
    }
}
