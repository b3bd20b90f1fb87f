/*
 * Shows an info screen with two animated floating buttons: one opens AyudaActivity and the other
 * offers to send an e-mail through an app chooser. As in the other screens, the theme comes from
 * the default night mode and the stored preference is then applied. A progress dialog created in
 * onCreate is shown while another activity starts, hidden again in onResume, and dismissed in
 * onDestroy. Back goes to MisLogsActivity and finishes this screen.
 */
package com.seldatix.eglogger.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.seldatix.eglogger.AnimadorFloatingButton;
import com.seldatix.eglogger.R;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

public class InfoActivity extends AppCompatActivity {

    private SharedPreferences mis_preferencias;
    private boolean modo_noche;
    private SweetAlertDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        /*Pregress dialog que se muestra cuando se esta procesando informacion o cargando una activity*/
        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#FFD81B60"));
        pDialog.setTitleText(getResources().getString(R.string.cargando));
        pDialog.setCancelable(false);

        // The theme must be set before super.onCreate and setContentView so the inflated layout
        // uses it.
        if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            setTheme(R.style.darktheme);
        } else {
            setTheme(R.style.AppTheme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);

        //Se setean las preferencias
        mis_preferencias = getApplicationContext().getSharedPreferences("PreferenciasUsuario", Context.MODE_PRIVATE);

        modo_noche = mis_preferencias.getBoolean("modo_noche", false);

        chequearModoNoche(modo_noche);

        //Se referencian y se dan vida a los botones
        FloatingActionButton boton_ayuda = findViewById(R.id.boton_ayuda);
        FloatingActionButton boton_contacto = findViewById(R.id.boton_contacto);

        // One animator instance serves both buttons, and each gets its own animarBoton call.
        AnimadorFloatingButton animador = new AnimadorFloatingButton();
        animador.animarBoton(boton_ayuda, getBaseContext());
        animador.animarBoton(boton_contacto, getBaseContext());
    }

    private void chequearModoNoche(boolean modo_noche) {
        if (modo_noche) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }

    //Metodo para abrir la Activity de ayuda.
    public void ayuda(View view) {
        // Shown while AyudaActivity starts; onResume hides it when this screen shows again.
        pDialog.show();
        Intent ayuda = new Intent(this, AyudaActivity.class);
        startActivity(ayuda);
    }

    //Metodo para enviar un mail
    public void enviar_mail(View view) {
        // ACTION_SEND with the message/rfc822 type limits the chooser to apps that handle e-mail;
        // EXTRA_EMAIL must be a String array, here with two recipients, and the body is left
        // empty.
        Intent intent = new Intent(Intent.ACTION_SEND);
        String[] to = {"contacto1@correo.example", "contacto2@correo.example"};
        intent.putExtra(Intent.EXTRA_EMAIL, to);
        intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.eglogger_mobile));
        intent.putExtra(Intent.EXTRA_TEXT, "");
        intent.setType("message/rfc822");
        // If no app can handle the chooser Intent, ActivityNotFoundException is caught and an
        // error dialog is shown instead.
        try {
            startActivity(Intent.createChooser(intent, getResources().getString(R.string.enviar_mail)));
        } catch (ActivityNotFoundException ex) {
            new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getResources().getString(R.string.ups))
                    .setContentText(getResources().getString(R.string.error_envio_mail))
                    .show();
            // Hiding here makes sure no progress dialog is left over the error dialog.
            pDialog.hide();
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not call super. It opens MisLogsActivity and closes this screen.
        pDialog.show();
        Intent misLogs = new Intent(this, MisLogsActivity.class);
        startActivity(misLogs);
        // finish removes this screen from the back stack, so the new MisLogsActivity is not
        // stacked on top of it.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This clears the dialog shown by ayuda or onBackPressed when the user comes back to this
        // screen.
        pDialog.hide();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check protects against a repeated onDestroy, and dismiss removes the dialog's
        // window before the activity's window goes away.
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
    }
}
