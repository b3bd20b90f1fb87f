/*
 * Lets the user toggle automatic date and time and night mode, stored as two booleans in the
 * preferences file the help screen also reads. onCreate loads both switches, applies the
 * night-mode switch to the process-wide default and animates the save button in. Each toggle
 * handler writes its key at once, and the night-mode handler also restarts the screen so the new
 * theme takes effect. Save, home and back each show the progress dialog and then leave the screen.
 */
package com.seldatix.eglogger.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.seldatix.eglogger.AnimadorFloatingButton;
import com.seldatix.eglogger.R;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

public class ConfigActivity extends AppCompatActivity {
    private SharedPreferences mis_preferencias;

    public Switch switch_auto_fecha_hora;
    public Switch switch_modo_noche;

    private SweetAlertDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Cargar Dialogo Cargando
        pDialog = new SweetAlertDialog(ConfigActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#FFD81B60"));
        pDialog.setTitleText(getResources().getString(R.string.cargando));
        pDialog.setCancelable(false);

        // The theme is chosen before super.onCreate so that the views inflated by setContentView
        // use it.
        if(AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            setTheme(R.style.darktheme);
        } else {
            setTheme(R.style.AppTheme);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);

        mis_preferencias = getApplicationContext().getSharedPreferences("PreferenciasUsuario", Context.MODE_PRIVATE);
        switch_auto_fecha_hora = findViewById(R.id.switch_fecha_hora);
        switch_modo_noche = findViewById(R.id.switch_cambiar_tema);
        // The switches must be loaded first, because chequearModoNoche reads the night-mode switch
        // rather than the stored value.
        cargarPreferencias();
        chequearModoNoche();

        // Animador del floating button
        FloatingActionButton boton_salvar = findViewById(R.id.boton_guardar);
        AnimadorFloatingButton anima_boton = new AnimadorFloatingButton();
        anima_boton.animarBoton(boton_salvar, getBaseContext());
    }

    /**
     * Starts a fresh ConfigActivity and then finishes this one, so the new screen is built with
     * the current default night mode.
     */
    private void reiniciarActividad() {
        Intent intent = new Intent(getApplicationContext(), ConfigActivity.class);
        startActivity(intent);
        finish();
    }

    private void chequearModoNoche() {
        if (switch_modo_noche.isChecked()) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }

    public void cargarPreferencias() {
        // When a key was never stored, automatic date and time defaults to on and night mode to
        // off.
        switch_auto_fecha_hora.setChecked(mis_preferencias.getBoolean("hora_automatica", true));
        switch_modo_noche.setChecked(mis_preferencias.getBoolean("modo_noche",false));
    }

    /**
     * commit finishes the write before returning, so MisLogsActivity reads the new values; this
     * screen then finishes.
     */
    public void guardarPreferencias(View view) {
        pDialog.show();
        SharedPreferences.Editor preferencias= mis_preferencias.edit();
        preferencias.putBoolean("hora_automatica", switch_auto_fecha_hora.isChecked());
        preferencias.putBoolean("modo_noche",switch_modo_noche.isChecked());
        preferencias.commit();
        startActivity(new Intent(this, MisLogsActivity.class));
        finish();
    }

    /**
     * Saves only the date-and-time flag and leaves the night mode and theme untouched.
     */
    public void cambiarFechaAutomatica(View view) {
        SharedPreferences.Editor preferencias = mis_preferencias.edit();
        preferencias.putBoolean("hora_automatica", switch_auto_fecha_hora.isChecked());
        preferencias.commit();
    }

    /**
     * Restarts after saving because this screen's theme is chosen only in onCreate, and the new
     * instance picks up the mode just set.
     */
    public void cambiarModoNoche(View view) {
        if (switch_modo_noche.isChecked()) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
        SharedPreferences.Editor preferencias = mis_preferencias.edit();
        preferencias.putBoolean("modo_noche",switch_modo_noche.isChecked());
        preferencias.commit();
        reiniciarActividad();
    }

    @Override
    public void onBackPressed() {
        pDialog.show();
        // Back leads to MisQSOsActivity, while home and save both open MisLogsActivity.
        Intent intent = new Intent(this, MisQSOsActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Dismissed here because back, the home button and saving show the dialog as the screen closes.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // The action-bar up arrow enabled in onCreate arrives with the platform home id.
        if (id == android.R.id.home) {
            pDialog.show();
            Intent intent = new Intent(this, MisLogsActivity.class);
            startActivity(intent);
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
