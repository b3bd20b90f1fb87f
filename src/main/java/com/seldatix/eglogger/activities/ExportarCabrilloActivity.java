/*
 * Collects header data for an exported log and writes it, together with the QSO list passed in the
 * starting Intent, to a .log file in the public Downloads directory. onCreate picks the theme,
 * applies the stored night-mode preference, reads the mi_sd string and the QSO list from the
 * Intent extras, and builds the file name from mi_sd and a timestamp. exportar takes the form text
 * and spinner choices in a fixed order, has Cabrillo build the file content and writes it, then
 * shows a success or error dialog. The shared progress dialog pDialog is shown before moving to
 * MisQSOsActivity and is dismissed in onDestroy.
 */
package com.seldatix.eglogger.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.seldatix.eglogger.AnimadorFloatingButton;
import com.seldatix.eglogger.R;
import com.seldatix.eglogger.dominio.Cabrillo;
import com.seldatix.eglogger.dominio.QSO;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ExportarCabrilloActivity extends AppCompatActivity {

    private EditText et_ciudad, et_club, et_concurso, et_domicilio, et_nombre, et_operadores, et_pais, et_mail
            , et_provincia, et_codigo_postal;
    /**
     * These three spinners hold fixed string lists set up in onCreate, and exportar passes on each
     * selected item's text.
     */
    Spinner spinner_categoria, spinner_modo, spinner_potencia;
    private TextView mi_señal_distintiva;
    /**
     * The empty list is replaced in onCreate by the list taken from the Intent, so after onCreate
     * it is whatever the caller serialized, or null if the extra is absent.
     */
    private ArrayList<QSO> lista_qsos = new ArrayList<>();
    /**
     * fileName is set once in onCreate, so every export from the same screen instance writes to
     * the same path; content_cabrillo keeps the text last produced by exportar.
     */
    private String mi_sd, fileName, content_cabrillo;
    private SharedPreferences mis_preferencias;
    private boolean modo_noche;
    /**
     * Created first in onCreate, shown before starting another activity, and set to null in
     * onDestroy.
     */
    private SweetAlertDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        /*Pregress dialog que se muestra cuando se esta procesando informacion o cargando una activity*/
        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        // The colour string is ARGB, so the first byte (FF) is the opacity of the progress bar.
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#FFD81B60"));
        pDialog.setTitleText(getResources().getString(R.string.cargando));
        pDialog.setCancelable(false);

        //Se analiza si el modo noche esta activado
        if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            // The theme is set before super.onCreate and setContentView, so the layout inflates
            // with it; the choice is based on the default night mode as it stands before the
            // preference is read below.
            setTheme(R.style.darktheme);
        } else {
            setTheme(R.style.AppTheme);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exportar_cabrillo);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);

        //Se setean las preferencias
        mis_preferencias = getApplicationContext().getSharedPreferences("PreferenciasUsuario", Context.MODE_PRIVATE);

        modo_noche = mis_preferencias.getBoolean("modo_noche", false);

        // This updates the app-wide default mode from the stored preference, which is false when
        // the key has never been saved.
        chequearModoNoche(modo_noche);

        //Se obtiene Mi sd y la lista de qsos
        Intent intent = getIntent();
        // If the Intent carries no "mi_sd" extra this is null, and the replace call below throws a
        // NullPointerException inside onCreate.
        mi_sd = intent.getStringExtra("mi_sd");
        // This is an unchecked cast of the Serializable extra; it is not type-checked element by
        // element until the list is read.
        lista_qsos = (ArrayList) intent.getSerializableExtra("lista_qsos");

        //Se obtiene la fecha y hora al momento de exportar el log para que el nombre del archivo sea unico
        Date curDate = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("ddMMyyyy_HHmmss");
        String fecha = formatter.format(curDate);

        //Se crea el nombre del archivo
        //La barra se reemplaza por _
        fileName = mi_sd.replace('/', '_');
        // For example, a value such as AB1/X becomes AB1_X, then an underscore and the
        // ddMMyyyy_HHmmss timestamp are appended. Since the timestamp has one-second resolution,
        // two screens opened in the same second get the same name.
        fileName = fileName + "_" + fecha;

        //Debug
        System.out.println(fileName);

        /*Se visualiza en pantalla la señal distintiva*/
        mi_señal_distintiva = findViewById(R.id.tv_mi_señal_distintiva);
        mi_señal_distintiva.setText(mi_sd);

        /*Se referencian todos los componentes con los EditText y Spinners del layout*/
        et_concurso = findViewById(R.id.et_concurso);
        spinner_categoria = findViewById(R.id.spinner_categoria);
        spinner_potencia = findViewById(R.id.spinner_potencia);
        spinner_modo = findViewById(R.id.spinner_modo);
        et_club = findViewById(R.id.et_club);
        et_operadores = findViewById(R.id.et_operadores);
        et_nombre = findViewById(R.id.et_nombre);
        et_domicilio = findViewById(R.id.et_domicilio);
        et_ciudad = findViewById(R.id.et_ciudad);
        et_provincia = findViewById(R.id.et_provincia);
        et_codigo_postal = findViewById(R.id.et_codigo_postal);
        et_pais = findViewById(R.id.et_pais);
        et_mail = findViewById(R.id.et_mail);

        spinner_categoria = findViewById(R.id.spinner_categoria);
        // These literal strings are the exact text that exportar passes on, so changing them
        // changes the exported header values.
        String[] items_categoria = {"SINGLE-OP", "MULTI-OP", "CHECKLOG"};
        ArrayAdapter<String> adapter_categoria = new ArrayAdapter<String>(this, R.layout.spinner_item_personalizado, items_categoria);
        spinner_categoria.setAdapter(adapter_categoria);

        spinner_potencia = findViewById(R.id.spinner_potencia);
        String[] items_potencia = {"LOW", "HIGH", "QRP"};
        ArrayAdapter<String> adapter_potencia = new ArrayAdapter<String>(this, R.layout.spinner_item_personalizado, items_potencia);
        spinner_potencia.setAdapter(adapter_potencia);

        spinner_modo = findViewById(R.id.spinner_modo);
        String[] items_modo = {"CW", "SSB", "MIXED"};
        ArrayAdapter<String> adapter_modo = new ArrayAdapter<String>(this, R.layout.spinner_item_personalizado, items_modo);
        spinner_modo.setAdapter(adapter_modo);

        /*Animacion del floatingActionButton*/
        FloatingActionButton boton_guardar = findViewById(R.id.boton_guardar);
        AnimadorFloatingButton animador = new AnimadorFloatingButton();
        animador.animarBoton(boton_guardar, getBaseContext());
    }

    //Chequea si el modo noche esta habilitado.
    private void chequearModoNoche(boolean modo_noche) {
        if (modo_noche) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }

    //Metodo para exportar el logs
    public void exportar(View view) {
        try {
            File externalStorageDir;
            //Se asigna el directorio externo donde se guardara el log exportado.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                externalStorageDir = new File(Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString());
            } else {
                externalStorageDir = new File(Environment
                        .getExternalStoragePublicDirectory("Downloads").toString());
            }

            //Si no existe se crea
            if (!externalStorageDir.exists()) {
                // mkdirs also creates any missing parent directories.
                File directorioDescargas = new File(externalStorageDir.getAbsolutePath());
                directorioDescargas.mkdirs();
            }

            // Any existing file with this name is overwritten, because FileOutputStream opens in
            // truncate mode by default.
            File archivo = new File(externalStorageDir.getAbsolutePath(), fileName + ".log");
            // Try-with-resources closes the writer even if generation or writing throws; the
            // exception then reaches the outer catch.
            try (OutputStreamWriter myOutWriter =
                    new OutputStreamWriter(new FileOutputStream(archivo))) {
                Cabrillo cabrillo = new Cabrillo(mi_sd, this);
                // The list has no keys, so each value is identified only by its position. The
                // order is concurso, categoria, potencia, modo, club, operadores, nombre,
                // domicilio, ciudad, provincia, codigo postal, pais, mail, and inserting or
                // reordering entries shifts every value after that point.
                ArrayList<String> datos_cabrillo = new ArrayList<>();

                //Se traen todos los datos de la pantalla
                datos_cabrillo.add(et_concurso.getText().toString());
                datos_cabrillo.add(spinner_categoria.getSelectedItem().toString());
                datos_cabrillo.add(spinner_potencia.getSelectedItem().toString());
                datos_cabrillo.add(spinner_modo.getSelectedItem().toString());
                datos_cabrillo.add(et_club.getText().toString());
                datos_cabrillo.add(et_operadores.getText().toString());
                datos_cabrillo.add(et_nombre.getText().toString());
                datos_cabrillo.add(et_domicilio.getText().toString());
                datos_cabrillo.add(et_ciudad.getText().toString());
                datos_cabrillo.add(et_provincia.getText().toString());
                datos_cabrillo.add(et_codigo_postal.getText().toString());
                datos_cabrillo.add(et_pais.getText().toString());
                datos_cabrillo.add(et_mail.getText().toString());

                //Se contruye el contenido del archivo
                content_cabrillo = cabrillo.generarCabrillo(lista_qsos, datos_cabrillo);
                // With no charset given, OutputStreamWriter encodes with the platform default
                // charset.
                myOutWriter.write(content_cabrillo);
            }

            // This runs only after the writer has closed without an exception, and the message
            // shows the directory path appended to the success text.
            new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE)
                    .setTitleText(getResources().getString(R.string.bien))
                    .setContentText(getResources().getString(R.string.log_exportado_exitoso) + externalStorageDir.getAbsolutePath())
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            // The progress dialog covers the screen until MisQSOsActivity appears;
                            // this screen is not finished on this path.
                            pDialog.show();
                            Intent mis_qsos = new Intent(ExportarCabrilloActivity.this, MisQSOsActivity.class);
                            startActivity(mis_qsos);
                        }
                    }).show();

        } catch (Exception e) {
            // Every failure in resolving the directory, creating or writing the file, or building
            // the Cabrillo text ends here, and the user sees only the generic error_sd message.
            new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getResources().getString(R.string.ups))
                    .setContentText(getResources().getString(R.string.error_sd))
                    .show();

            System.out.println(e);
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not call super. It opens MisQSOsActivity and closes this screen.
        pDialog.show();
        Intent mis_qsos = new Intent(this, MisQSOsActivity.class);
        startActivity(mis_qsos);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disarming the dialog to prevent window leaked error
        if (pDialog != null) {
            // Dismissing the dialog while the window is going away avoids a leaked-window error,
            // and the null check protects against a second onDestroy pass.
            pDialog.dismiss();
            pDialog = null;
        }
    }

}
