/*
 * Runs the form for entering one QSO into the current log and storing it as a row of the SQLite
 * "log" table. onCreate reads the log id, own callsign, serial and JSON log type from the
 * "DatosLOG" preferences and builds the log-type object by reflection. The answers of that object
 * (esConcurso and the requiere… checks) then choose the mode list, grey out bands and show only
 * the fields that type needs. Date and time come from a one-second UTC clock unless automatic time
 * is off, in which case pickers fill them. Saving runs the validators, checks for a duplicate in
 * the same log, inserts the row, keeps the last values in "PreferenciasUsuario" as defaults and
 * restarts the activity for the next entry.
 */
package com.seldatix.eglogger.activities;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.seldatix.eglogger.AnimadorFloatingButton;
import com.seldatix.eglogger.R;
import com.seldatix.eglogger.database.AdminSQLiteOpenHelper;
import com.seldatix.eglogger.modos.CW;
import com.seldatix.eglogger.modos.DV;
import com.seldatix.eglogger.modos.FM;
import com.seldatix.eglogger.modos.Modo;
import com.seldatix.eglogger.modos.SAT_CW;
import com.seldatix.eglogger.modos.SAT_FM;
import com.seldatix.eglogger.modos.SAT_SSB;
import com.seldatix.eglogger.modos.SSB;
import com.seldatix.eglogger.tipos_concurso.TipoConcurso;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class CargarQSOActivity extends AppCompatActivity {

    private TextInputLayout text_input_corresponsal, text_input_rst_e, text_input_rst_r, text_input_frecuencia, text_input_comentarios, text_input_serie_e, text_input_serie_r, text_input_nombre, text_input_qth;
    private Spinner spinner_modo, spinner_banda;
    /**
     * Runs my_runnable on the main thread; the same handler posts and removes it, so stopHandler
     * can cancel every pending tick.
     */
    public Handler handler = new Handler();
    /**
     * Clock task that refreshes the date and time fields and reposts itself every 1000 ms, so it
     * keeps running until its callbacks are removed.
     */
    public Runnable my_runnable;
    private EditText corresponsal, nombre, qth;
    private EditText fecha, hora;
    private TextView rstEnviado, rstRecibido;
    private SharedPreferences mis_preferencias;
    private TextView comentarios;
    /**
     * hora_automatica comes from preferences and defaults to true; es_concurso comes from the
     * intent extra and only switches on the narrower contest band check in validarFrecuencia.
     */
    private boolean hora_automatica, modo_noche, es_concurso;
    private DatePickerDialog.OnDateSetListener mDateSetListener;
    private TimePickerDialog.OnTimeSetListener mTimeSetListener;
    /**
     * Built once when the activity object is created and never refreshed, so both pickers open at
     * that moment rather than at the time of the tap; elegirHora also switches it to UTC.
     */
    private Calendar calendario = Calendar.getInstance();
    private EditText frecuencia;
    /**
     * One or more letters, digits or slashes and nothing else, e.g. "AB12/3" passes and "AB 12"
     * fails on the space.
     */
    public static final String REGEX_LICENCIA = "^[0-9a-zA-Z/]+$";
    private LinearLayout layout_rsts;
    private TextView mi_señal_distintiva;
    /**
     * Own callsign from DatosLOG "licencia"; it is stored with every row and is one of the
     * duplicate query's keys.
     */
    public String mi_sd;
    private LinearLayout layout_guardar_comentarios;
    public Switch switch_guardar_comentarios;
    private LinearLayout layout_series;
    private TextView serieEnviada, serieRecibida;
    /**
     * Instance of the log-type class named in the stored JSON, or null when it could not be built;
     * every other method casts it to TipoConcurso.
     */
    public Object tipo;
    /**
     * Log id from DatosLOG "id", default 0; written into every row and bound in the duplicate
     * query, so equal contacts in other logs do not count.
     */
    public int log_id;
    /**
     * Fixed serial from DatosLOG, copied into the sent serial by chequearTipo for types that
     * require one.
     */
    public String serie_fija;
    /**
     * Sent serial for this entry, arriving as the "serie_inc" extra and null when the extra is
     * missing; guardarQSO computes the next one.
     */
    public String serie_inc;
    /**
     * Progress dialog shown by guardar and onBackPressed and hidden by each validation step that
     * fails; the user cannot cancel it.
     */
    private SweetAlertDialog pDialog;

    /**
     * Order matters here: theme before super.onCreate, log type before any cast, the mode spinner
     * before chequearTipo, and the frequency watcher after the saved frequency is restored.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //MOSTRAR PROGRESS DIALOG
        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#FFD81B60"));
        pDialog.setTitleText(getResources().getString(R.string.cargando));
        pDialog.setCancelable(false);

        //Cargar Tema
        if(AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            // The theme follows the current default night mode and must be set before
            // super.onCreate and setContentView so the inflated views use it.
            setTheme(R.style.darktheme);
        } else {
            setTheme(R.style.AppTheme);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cargar_qso);

        //Mostrar botón de regreso en el actionbar de la activity
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Mostrar ícono de la app en el actionbar
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);

        // Per-user defaults carried from one entry to the next: mode and band positions,
        // frequency, both RSTs, comments, the comments switch, automatic time and night mode.
        mis_preferencias = getApplicationContext().getSharedPreferences(
                "PreferenciasUsuario", Context.MODE_PRIVATE
        );

        serie_inc = getIntent().getStringExtra("serie_inc");

        // False when the activity is opened without the extra; guardarQSO passes the log type's
        // esConcurso answer to the next instance.
        es_concurso = getIntent().getBooleanExtra("es_concurso", false);

        SharedPreferences datos_log = getApplicationContext().getSharedPreferences(
                "DatosLOG", Context.MODE_PRIVATE
        );
        log_id = datos_log.getInt("id", 0);
        mi_sd = datos_log.getString("licencia", "");

        // JSON text whose "type" member names the log-type class; empty when absent, which
        // validarTipoLog treats as an error.
        String tipo_log = datos_log.getString("tipo", "");

        validarTipoLog(tipo_log);
        // Without a log type the form cannot be built; closing the error dialog closes the screen.
        if (tipo == null) {
            return;
        }

        // Read only once the type check passed; chequearTipo copies it into the sent serial for
        // types that require a fixed serial.
        serie_fija = datos_log.getString("serie_fija", "");

        //Muestro licencia
        mi_señal_distintiva = findViewById(R.id.et_mi_señal_distintiva);
        mi_señal_distintiva.setText(mi_sd);

        //HORA AUTOMATICA settings
        hora_automatica = mis_preferencias.getBoolean("hora_automatica",true);

        //Modo Noche
        modo_noche = mis_preferencias.getBoolean("modo_noche",false);
        // Applies the stored preference as the app-wide default; the theme check at the top of
        // onCreate reads this default on later creations.
        chequearModoNoche(modo_noche);

        corresponsal = findViewById(R.id.et_corresponsal);
        nombre = findViewById(R.id.et_nombre);
        qth = findViewById(R.id.et_qth);
        fecha = findViewById(R.id.tv_fecha);
        hora = findViewById(R.id.tv_hora);
        rstEnviado = findViewById(R.id.et_rst_env);
        // Last saved reports, or "59" when none were saved; chequearTipo and the mode listener in
        // onStart may overwrite them with the mode's ideal report.
        rstEnviado.setText(mis_preferencias.getString("rst_enviado", "59"));
        rstRecibido = findViewById(R.id.et_rst_rec);
        rstRecibido.setText(mis_preferencias.getString("rst_recibido", "59"));

        switch_guardar_comentarios = findViewById(R.id.switch_guardar_comentarios);
        boolean auxGuardarComentarios = mis_preferencias.getBoolean("guardar_comentarios",false);
        // The switch decides whether comments carry over: guardarQSO saves the text every time,
        // but it is restored here only when the switch was on at the last save.
        switch_guardar_comentarios.setChecked(auxGuardarComentarios);

        comentarios = findViewById(R.id.et_comentarios);
        comentarios.setText("");
        if(auxGuardarComentarios){
            comentarios.setText(mis_preferencias.getString("comentarios", ""));
        }

        //TEXTINPUT
        text_input_corresponsal = findViewById(R.id.text_input_corresponsal);
        text_input_rst_e = findViewById(R.id.text_input_rst_e);
        text_input_rst_r = findViewById(R.id.text_input_rst_r);
        text_input_serie_e = findViewById(R.id.text_input_serie_e);
        text_input_serie_r = findViewById(R.id.text_input_serie_r);
        text_input_comentarios = findViewById(R.id.text_input_comentarios);
        text_input_nombre = findViewById(R.id.text_input_nombre);
        text_input_qth = findViewById(R.id.text_input_qth);
        text_input_frecuencia = findViewById(R.id.text_input_frecuencia);

        // Not null here thanks to the early return above; the anonymous adapters below capture
        // this reference.
        TipoConcurso tipoAux = (TipoConcurso) tipo;

        spinner_modo = findViewById(R.id.spinner_modo);

        SSB ssb = new SSB();
        FM fm = new FM();
        CW cw = new CW();
        DV dv = new DV();
        SAT_SSB sat_ssb = new SAT_SSB();
        SAT_FM sat_fm = new SAT_FM();
        SAT_CW sat_cw = new SAT_CW();

        // Both arrays start with SSB, FM and CW in the same order, so a saved spinner position
        // means the same mode in either list.
        Modo[] modos_concurso = { ssb, fm, cw };

        Modo[] todos_modos = { ssb, fm, cw, dv, sat_ssb, sat_fm,sat_cw };

        Modo[] modos = null;

        // Contest types get only the first three modes; all other types get all seven.
        if (tipoAux.esConcurso()){
            modos= modos_concurso;
        } else {
            modos = todos_modos;
        }

        //Instancio Adapter de Modo
        ArrayAdapter<Modo> adapter_modos = new ArrayAdapter<Modo>(this, R.layout.spinner_item_personalizado, modos) {
            @Override
            public boolean isEnabled(int posicion) {
                // For types that do not require RSTs, positions 3 to 6 (DV and the three SAT
                // modes) cannot be chosen; in the three-mode contest list those positions do not
                // exist.
                boolean aux = true;
                if (tipoAux.requiereRSTs()){
                    aux = true;
                } else {
                    if (posicion == 3 || posicion == 4 || posicion == 5 || posicion == 6) {
                        aux = false;
                    }
                }
                return aux;
            }
            @Override
            public View getDropDownView(int posicion, View view, ViewGroup parent) {
                // Greys out the same positions that isEnabled rejects so the drop-down shows which
                // ones are off; the empty branch leaves every row in its default color.
                View otraVista = super.getDropDownView(posicion, view, parent);
                TextView tv = (TextView) otraVista;
                if (tipoAux.requiereRSTs()) {
                }else{
                    if (posicion == 3 || posicion == 4 || posicion == 5 || posicion == 6) {
                        tv.setTextColor(Color.GRAY);
                    }
                }
                return otraVista;
            }
        };

        //Seteo Adapter de Modo al spinner correspondiente
        spinner_modo.setAdapter(adapter_modos);

        //Seteo último modo cargado
        int auxModo = mis_preferencias.getInt("modo", 0);
        // The saved position is reused as is; for types without RSTs a position above 2 would land
        // on a disabled mode, so it falls back to position 0.
        if (tipoAux.requiereRSTs()) {
            spinner_modo.setSelection(auxModo);
        } else {
            if (auxModo > 2){
                //Seteo el primer modo de la lista
                spinner_modo.setSelection(0);
            }else{
                spinner_modo.setSelection(auxModo);
            }
        }

        //Spinner de Bandas deshabilitado: la banda se selecciona según la frecuencia
        spinner_banda = findViewById(R.id.spinner_banda);
        // The user cannot open the band spinner; validarYCambiarFrecuencia selects the band from
        // the typed frequency.
        spinner_banda.setEnabled(false);
        spinner_banda.setClickable(false);
        // These positions are the indexes used by validarYCambiarFrecuencia, by the isEnabled
        // checks below and by the "banda" preference, so the order must not change.
        String[] bandas = {"160M", "80M", "60M", "40M", "30M", "20M", "17M", "15M", "12M", "10M", "6M", "2M", "70CM", "23CM"};

        ArrayAdapter<String> adapter_bandas = new ArrayAdapter<String>(this, R.layout.spinner_item_personalizado, bandas) {
            @Override
            public boolean isEnabled(int posicion) {
                boolean aux = true;
                if (tipoAux.requiereRSTs()){
                    aux = true;
                } else {
                    // For types without RSTs, 60M, 30M, 17M, 70CM and 23CM (positions 2, 4, 6, 12
                    // and 13) are disabled and greyed.
                    if (posicion == 2 || posicion == 4 || posicion ==  6 || posicion == 12 || posicion == 13) {
                        aux = false;
                    }
                }
                return aux;
            }
            @Override
            public View getDropDownView(int posicion, View view, ViewGroup parent) {
                View otraVista = super.getDropDownView(posicion, view, parent);
                TextView tv = (TextView) otraVista;
                if (tipoAux.requiereRSTs()) {
                }else{
                    if (posicion == 2 || posicion == 4 || posicion ==  6 || posicion == 12 || posicion == 13) {
                        tv.setTextColor(Color.GRAY);
                    }
                }
                return otraVista;
            }
        };

        //Seteo Adapter de Banda al spinner correspondiente
        spinner_banda.setAdapter(adapter_bandas);

        // Position 1 selects "80M" when no band was saved.
        int aux = mis_preferencias.getInt("banda", 1);

        //Seteo último banda cargado a Spinner Bandas
        if (tipoAux.requiereRSTs()) {
            spinner_banda.setSelection(aux);
        } else {
            // A saved band that is disabled for this type falls back to position 1, "80M".
            if (aux == 2 || aux == 4 || aux == 6 || aux == 12 || aux == 13){
                spinner_banda.setSelection(1);
            }else{
                spinner_banda.setSelection(aux);
            }
        }


        // Runs after the mode spinner has a selection because it reads that mode's ideal RST.
        chequearTipo(); //Muestra los campos que requiere el tipo de log

        //FECHA DATE PICKER
        mDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // The picker's month is zero-based; e.g. day 5 and month index 2 become "05/03/"
                // followed by the year, the same dd/MM/yyyy form that guardarQSO parses.
                month = month +1;
                String date = Integer.toString(dayOfMonth);
                String mes = Integer.toString(month);

                if(dayOfMonth<10){
                    date = "0" + dayOfMonth;
                }
                if(month<10){
                    mes = "0" + (month);
                }
                date = date + "/" + mes + "/" + year;
                fecha.setText(date);
            }
        };

        //HORA TIME PICKER
        mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                String hora = Integer.toString(hourOfDay);
                String min = Integer.toString(minute);
                if(hourOfDay < 10){
                    hora = "0" + hourOfDay;
                }
                if(minute < 10){
                    min = "0" + minute;
                }
                // Seconds are always "00" for a picked time; e.g. hour 9 and minute 5 give
                // "09:05:00".
                hora = hora + ":" + min + ":00";
                // Qualified with the activity because the local String hora shadows the field.
                CargarQSOActivity.this.hora.setText(hora);
            }
        };

        // Define the task for the Handler
        my_runnable = new Runnable() {
            @Override
            public void run() { // Define the task - this will be executed when the Handler processes the queue of tasks.
                mostrarFechaYHora();
                handler.postDelayed(this, 1000L); // Reschedule it after the delay time (1000 ms)
            }
        };

        //Fecha y hora del sistema AUTOMATICO
        handler.postDelayed(my_runnable, 1000L);

        mostrarFechaYHora(); //Una vez al abrir la activity

        calculoFechaYHora();

        //Animo botón Guardar
        FloatingActionButton boton_guardar = findViewById(R.id.boton_guardar);
        AnimadorFloatingButton animadorBoton = new AnimadorFloatingButton();
        animadorBoton.animarBoton(boton_guardar, CargarQSOActivity.this.getBaseContext());

        //Cargo último valor de la frecuenciaa usada
        //de las preferencias compartidas a mi editText Frecuencia
        frecuencia = findViewById(R.id.et_frecuencia);
        // Empty when nothing was saved; the watcher is added after this setText, so restoring the
        // value neither runs validation nor moves the band spinner.
        String auxFrecuencia = mis_preferencias.getString("frecuencia", "");
        frecuencia.setText(auxFrecuencia);
        frecuencia.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) {
                // Runs the full frequency check on every edit, so errors and the band selection
                // follow the typing; the returned flag is ignored here.
                validarFrecuencia();
            }
        });
    }

    /**
     * Asks esDuplicado with the same string forms of mode and band that guardarQSO stores, then
     * marks the callsign field: a helper text when duplicate, no helper text otherwise.
     */
    private boolean chequearQSODuplicado(){

        boolean respuesta = false;

        if (esDuplicado(mi_sd, corresponsal.getText().toString().toUpperCase(), spinner_modo.getSelectedItem().toString(), spinner_banda.getSelectedItem().toString())) {
            // El QSO es duplicado
            respuesta = true;
        }

        if (respuesta) {
            text_input_corresponsal.setHelperText(getResources().getString(R.string.qso_duplicado));
            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = getTheme();
            // The color comes from the current theme's buttoncolor attribute, so it follows
            // whichever light or dark theme was set in onCreate.
            theme.resolveAttribute(R.attr.buttoncolor, typedValue, true);
            @ColorInt int color = typedValue.data;
            text_input_corresponsal.setHelperTextColor(ColorStateList.valueOf(color));
        } else {
            text_input_corresponsal.setHelperTextEnabled(false);
        }

        return respuesta;
    }

    /**
     * Shows and pre-fills only what the log type requires; the checks are independent, so a type
     * can match several, and later ones overwrite earlier values in the same field.
     */
    private void chequearTipo(){
        layout_series = findViewById(R.id.layout_series);
        layout_rsts = findViewById(R.id.layout_rsts);
        layout_guardar_comentarios = findViewById(R.id.layout_guardar_comentarios);
        serieEnviada = findViewById(R.id.et_serie_env);
        serieRecibida = findViewById(R.id.et_serie_rec);

        TipoConcurso tipo_aux = (TipoConcurso) tipo;

        if (tipo_aux.requiereRSTs()) {
            layout_rsts.setVisibility(View.VISIBLE);
            // Types that require RSTs start both serial fields at "0".
            serieEnviada.setText("0");
            serieRecibida.setText("0");
        }

        if (tipo_aux.requiereSeries()) {
            layout_series.setVisibility(View.VISIBLE);
            // Types that require serials start both reports at the selected mode's ideal value,
            // replacing the saved defaults.
            String rstModo = ((Modo)spinner_modo.getSelectedItem()).getRSTIdeal();
            rstEnviado.setText(rstModo);
            rstRecibido.setText(rstModo);
        }

        if (tipo_aux.requiereComentarios()) {
            text_input_comentarios.setVisibility(View.VISIBLE);
            layout_guardar_comentarios.setVisibility(View.VISIBLE);
        }

        if (tipo_aux.requiereSerieInc()) {
            // Number keyboard for both serials; the sent serial takes the carried-over value only
            // when it is a whole number, zero or negative included.
            serieEnviada.setInputType(InputType.TYPE_CLASS_NUMBER);
            serieRecibida.setInputType(InputType.TYPE_CLASS_NUMBER);
            if (this.isIntegerConCero(serie_inc)){
                serieEnviada.setText(serie_inc);
            }
        }

        if (tipo_aux.requiereSerieFija()) {
            // Runs after the incremented-serial block, so for a type requiring both, the fixed
            // serial wins in the sent field.
            serieEnviada.setText(serie_fija);
        }

        if (tipo_aux.requiereNombreYQTH()) {
            text_input_nombre.setVisibility(View.VISIBLE);
            text_input_qth.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only sets the app-wide default mode; the theme of this screen was already chosen at the top
     * of onCreate.
     */
    private void chequearModoNoche(boolean modo_noche){
        if(modo_noche){
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }else{
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }

    /**
     * New formatters on each call, both in UTC, so the shown date and time are UTC whatever the
     * device zone; the date pattern matches the one guardarQSO parses.
     */
    private void mostrarFechaYHora() {
        Date ahora = new Date();
        SimpleDateFormat formatoFecha = new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat formatoHora = new SimpleDateFormat("HH:mm:ss");
        formatoFecha.setTimeZone(TimeZone.getTimeZone("UTC"));
        formatoHora.setTimeZone(TimeZone.getTimeZone("UTC"));
        String strFecha = formatoFecha.format(ahora);
        String strHora = formatoHora.format(ahora);
        fecha.setText(strFecha);
        hora.setText(strHora);
    }

    /**
     * Refused with an error while automatic time is on, since the clock task would overwrite the
     * picked date within a second.
     */
    public void elegirFecha(View vistaaux) {
        //Obtenemos el día, mes y año actuales
        int dia = calendario.get(Calendar.DAY_OF_MONTH);
        int mes = calendario.get(Calendar.MONTH);
        int anio = calendario.get(Calendar.YEAR);

        if(hora_automatica){
            //Alert Dialog
            new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getResources().getString(R.string.ups))
                    .setContentText(getResources().getString(R.string.exc_hora))
                    .show();

        } else {
            //Creamos un DatePickerDialog con el estilo por defecto y asignamos el listener
            DatePickerDialog dpd = new DatePickerDialog(this, android.R.style.Theme_DeviceDefault, mDateSetListener, anio, mes, dia);
            dpd.show();
        }
    }

    public void elegirHora(View vistaaux) {
        // Switches the shared calendar to UTC before reading, so the picker opens at the UTC hour
        // of the moment the calendar was created.
        calendario.setTimeZone(TimeZone.getTimeZone("UTC"));
        //Obtenemos la hora y minuto actuales
        int hour = calendario.get(Calendar.HOUR_OF_DAY);
        int minutes = calendario.get(Calendar.MINUTE);

        if(hora_automatica){

            //Alert Dialog
            new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getResources().getString(R.string.ups))
                    .setContentText(getResources().getString(R.string.exc_hora))
                    .show();

        } else {
            //Creamos un TimePickerDialog con el estilo por defecto y asignamos el listener
            TimePickerDialog timePickerDialog = new TimePickerDialog(this, android.R.style.Theme_DeviceDefault, mTimeSetListener, hour, minutes, true);
            timePickerDialog.show();
        }
    }

    /**
     * Applies the automatic-time preference to the clock task: started when on, every pending tick
     * removed when off.
     */
    public void calculoFechaYHora(){

        if(hora_automatica){
            startHandler();
        } else {
            stopHandler();
        }
    }

    /**
     * Refreshes right away, then schedules a tick; each tick schedules the next one.
     */
    public void startHandler() {
        mostrarFechaYHora();
        handler.postDelayed(my_runnable, 1000L);
    }

    public void stopHandler() {
        // Removes every pending post of my_runnable from this handler, which ends the
        // self-reposting chain.
        handler.removeCallbacks(my_runnable);
    }

    /**
     * Fails and marks the field for an empty callsign, one equal to the own callsign, or one with
     * characters outside REGEX_LICENCIA; the checks run in that order and stop at the first
     * failure.
     */
    private boolean validarCorresponsal(){
        boolean resultado = true;
        // Installs the upper-case filter on each call; it affects later typing, while the check
        // below upper-cases the current text itself.
        corresponsal.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        String callsignCorresponsal = corresponsal.getText().toString().toUpperCase();
        if (callsignCorresponsal.isEmpty()) {
            text_input_corresponsal.setError(getResources().getString(R.string.campo_obligatorio));
            corresponsal.requestFocus();
            resultado = false;
            pDialog.hide();
        } else {
            text_input_corresponsal.setErrorEnabled(false);
            // Both sides are upper-cased, so "ab12" equals "AB12".
            if (callsignCorresponsal.equals(mi_señal_distintiva.getText().toString().toUpperCase())) {
                text_input_corresponsal.setError(getResources().getString(R.string.igual_sd));
                corresponsal.requestFocus();
                resultado = false;
                pDialog.hide();
            } else {
                Pattern patron = Pattern.compile(REGEX_LICENCIA);
                // The pattern is anchored at both ends, so find succeeds only when the whole
                // callsign matches.
                if (!patron.matcher(callsignCorresponsal).find()) {
                    text_input_corresponsal.setError(getResources().getString(R.string.formato_incorrecto));
                    corresponsal.requestFocus();
                    resultado = false;
                    pDialog.hide();
                }
            }
        }
        return resultado;
    }

    /**
     * Both checks run before the results are combined, so both fields show their errors in one
     * pass; the selected mode's RSTValido decides which values are valid.
     */
    private boolean validarRSTs(){
        boolean resultado = false;

        Modo auxModo = (Modo)spinner_modo.getSelectedItem();

        boolean resultado_rst_e = validarRSTEnviado(auxModo);

        boolean resultado_rst_r = validarRSTRecibido(auxModo);

        if (resultado_rst_e && resultado_rst_r) {
            resultado = true;
        }

        return resultado;
    }

    /**
     * Empty text is an error; otherwise the text is parsed as an int and accepted only if the
     * mode's RSTValido accepts it.
     */
    private boolean validarRSTEnviado(Modo modo){
        boolean resultado = false;
        boolean campovacio = rstEnviado.getText().toString().isEmpty();
        if (campovacio) {
            text_input_rst_e.setError(getResources().getString(R.string.campo_obligatorio));
            rstEnviado.requestFocus();
            resultado = false;
            pDialog.hide();
        } else {
            text_input_rst_e.setErrorEnabled(false);
            if (modo.RSTValido(Integer.parseInt(rstEnviado.getText().toString()))) {
                resultado = true;
            } else {
                text_input_rst_e.setError(getResources().getString(R.string.formato_incorrecto));
                rstEnviado.requestFocus();
                resultado = false;
                pDialog.hide();
            }
        }
        return resultado;
    }

    /**
     * Same rules as validarRSTEnviado, applied to the received report.
     */
    private boolean validarRSTRecibido(Modo modo){
        boolean resultado = false;
        boolean campovacio = rstRecibido.getText().toString().isEmpty();
        if (campovacio) {
            text_input_rst_r.setError(getResources().getString(R.string.campo_obligatorio));
            rstRecibido.requestFocus();
            resultado = false;
            pDialog.hide();
        }else{
            text_input_rst_r.setErrorEnabled(false);
            if (modo.RSTValido(Integer.parseInt(rstRecibido.getText().toString()))){
                resultado = true;
            } else {
                text_input_rst_r.setError(getResources().getString(R.string.formato_incorrecto));
                rstRecibido.requestFocus();
                resultado = false;
                pDialog.hide();
            }
        }
        return resultado;
    }

    /**
     * Both serial checks run before the results are combined, so each field gets its own error
     * state.
     */
    private boolean validarSeries(){
        boolean resultado = false;

        boolean resultado_serie_e = validarSerieEnviada();

        boolean resultado_serie_r = validarSerieRecibida();

        if (resultado_serie_e && resultado_serie_r) {
            resultado = true;
        }

        return resultado;
    }

    /**
     * Checks in order: not empty, 4 to 7 characters, inside a known band (which also moves the
     * band spinner), and for contests inside a contest band. E.g. "7150" passes and selects 40M,
     * "5360" passes normally but fails in a contest, "4000" fails as outside every band.
     */
    private boolean validarFrecuencia(){
        boolean resultado = false;
        boolean campovacio = frecuencia.getText().toString().isEmpty();
        String frecuencia_str = frecuencia.getText().toString();
        if (campovacio) {
            text_input_frecuencia.setError(getResources().getString(R.string.campo_obligatorio));
            frecuencia.requestFocus();
            pDialog.hide();
        } else {
            // Length counts characters as typed, a decimal point included, e.g. "7074.5" has 6.
            if (frecuencia_str.length() > 7 || frecuencia_str.length() < 4) {
                text_input_frecuencia.setError(getResources().getString(R.string.validacion_caracteres));
                frecuencia.requestFocus();
                pDialog.hide();
            } else {
                boolean es_valida_la_frecuencia = this.validarYCambiarFrecuencia(frecuencia_str);
                if (es_valida_la_frecuencia) {
                    if (es_concurso){
                        // Only the es_concurso extra switches on the narrower list, not the log
                        // type itself.
                        boolean es_valida_la_frecuencia_para_concurso = this.esValidaLaFrecuenciaParaConcurso(frecuencia_str);
                        if (es_valida_la_frecuencia_para_concurso) {
                            text_input_frecuencia.setErrorEnabled(false);
                            resultado = true;
                        } else {
                            text_input_frecuencia.setError(getResources().getString(R.string.validacion_banda_concurso));
                            frecuencia.requestFocus();
                            pDialog.hide();
                        }
                    } else {
                        text_input_frecuencia.setErrorEnabled(false);
                        resultado = true;
                    }
                } else {
                    text_input_frecuencia.setError(getResources().getString(R.string.validacion_banda));
                    frecuencia.requestFocus();
                    pDialog.hide();
                }
            }
        }
        return resultado;
    }

    /**
     * Digits only, with at least one non-zero digit and no sign: "007" and "12" pass, "0", "000",
     * "" and "-3" fail.
     */
    private boolean isInteger(String s){
        return s.matches("^[0-9]*[1-9][0-9]*$");
    }

    /**
     * Optional minus sign and one or more digits: "0" and "-3" pass, "" and "1.5" fail.
     */
    private boolean isIntegerConCero(String s){
        return s.matches("\\-?\\d+");
    }

    /**
     * Empty is an error; for types with incremented serials the text must pass isInteger, and a
     * failure also raises an error dialog; other types accept any text.
     */
    private boolean validarSerieEnviada(){
        boolean resultado = false;

        TipoConcurso tipo_aux = (TipoConcurso) tipo;

        boolean campovacio = serieEnviada.getText().toString().isEmpty();

        if (campovacio) {
            text_input_serie_e.setError(getResources().getString(R.string.campo_obligatorio));
            serieEnviada.requestFocus();
            resultado = false;
            pDialog.hide();
        } else {
            if (tipo_aux.requiereSerieInc()) {
                if (this.isInteger(serieEnviada.getText().toString())) {
                    text_input_serie_e.setErrorEnabled(false);
                    resultado = true;
                } else {
                    text_input_serie_e.setError(getResources().getString(R.string.formato_incorrecto));
                    serieEnviada.requestFocus();
                    resultado = false;
                    new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(getResources().getString(R.string.ups))
                            .setContentText(getResources().getString(R.string.serie_env_num))
                            .show();
                    pDialog.hide();
                }
            } else {
                text_input_serie_e.setErrorEnabled(false);
                resultado = true;
            }

        }
        return resultado;
    }

    /**
     * Same rules as validarSerieEnviada, applied to the received serial.
     */
    private boolean validarSerieRecibida(){
        boolean resultado = false;

        TipoConcurso tipo_aux = (TipoConcurso) tipo;

        boolean campovacio = serieRecibida.getText().toString().isEmpty();

        if (campovacio) {
            text_input_serie_r.setError(getResources().getString(R.string.campo_obligatorio));
            serieRecibida.requestFocus();
            resultado = false;
            pDialog.hide();
        } else {
            if (tipo_aux.requiereSerieInc()) {
                if (this.isInteger(serieRecibida.getText().toString())) {
                    text_input_serie_r.setErrorEnabled(false);
                    resultado = true;
                } else {
                    text_input_serie_r.setError(getResources().getString(R.string.formato_incorrecto));
                    serieRecibida.requestFocus();
                    resultado = false;
                    new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(getResources().getString(R.string.ups))
                            .setContentText(getResources().getString(R.string.serie_rec_num))
                            .show();
                    pDialog.hide();
                }
            } else {
                text_input_serie_r.setErrorEnabled(false);
                resultado = true;
            }
        }
        return resultado;
    }

    /**
     * Shows the progress dialog, runs all four validators without short-circuit so each field
     * shows its own error, then checks for a duplicate even when validation failed. A duplicate
     * asks for confirmation first; in either case the entry is saved only when every validator
     * passed.
     */
    public void guardar(View view) {

        pDialog.show();

        final boolean resultado_corresponsal = validarCorresponsal();
        final boolean resultado_rsts = validarRSTs();
        final boolean resultados_series = validarSeries();
        final boolean resultado_frecuencia = validarFrecuencia();

        boolean esDuplicado = chequearQSODuplicado();

        if (esDuplicado) {

            new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(getResources().getString(R.string.qso_duplicado))
                    .setContentText(getResources().getString(R.string.confirmacion_qso_duplicado))
                    .setConfirmText(getResources().getString(R.string.guardar))
                    .setCancelText(getResources().getString(R.string.cancelar))
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            // Uses the results captured before the dialog opened; the fields are
                            // not validated again on confirm.
                            if(resultado_corresponsal && resultado_rsts && resultados_series && resultado_frecuencia){
                                guardarQSO();
                                sDialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                            }
                        }
                    })
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            // Cancel closes the warning and hides the progress dialog that has
                            // been showing since the start of guardar.
                            sDialog.dismissWithAnimation();
                            pDialog.hide();
                        }
                    })
                    .show();
        } else {
            // With no duplicate and a failed check nothing more happens here; the failing
            // validator already hid the progress dialog.
            if(resultado_corresponsal && resultado_rsts && resultados_series && resultado_frecuencia){
                guardarQSO();
            }
        }

    }

    /**
     * Reads every field, inserts one row, saves the defaults for the next entry, then replaces
     * this screen with a new instance. Fields the log type left hidden are still read and stored,
     * as empty text or as their preset values.
     */
    private void guardarQSO(){
        String misdistintivas = mi_señal_distintiva.getText().toString();
        String corres = corresponsal.getText().toString().toUpperCase();
        String auxfecha = fecha.getText().toString();
        String hora_str = hora.getText().toString();
        String rst_e = rstEnviado.getText().toString();
        String rst_r = rstRecibido.getText().toString();
        String auxmodo = spinner_modo.getSelectedItem().toString();
        String auxbanda = spinner_banda.getSelectedItem().toString();
        String auxfrecuencia = frecuencia.getText().toString();
        String auxcomentarios = comentarios.getText().toString();
        String serie_e = serieEnviada.getText().toString();
        String serie_r = serieRecibida.getText().toString();
        String nombre_str = nombre.getText().toString();
        String qth_str = qth.getText().toString();

        AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(this);
        SQLiteDatabase bd = admin.getWritableDatabase();

        // Parses the shown dd/MM/yyyy date and formats it again as yyyy/MM/dd, which sorts as text
        // in date order, e.g. 05/03/YYYY becomes YYYY/03/05.
        SimpleDateFormat formatoDelTexto = new SimpleDateFormat("dd/MM/yyyy");

        String fechaYankee = "";

        try {

            // Formato en el que está fecha
            Date fechaFormateada = formatoDelTexto.parse(auxfecha);
            // Formato año/mes/día
            formatoDelTexto.applyPattern("yyyy/MM/dd");
            // Devolver Fecha con el formato yyyy/MM/dd,
            fechaYankee = formatoDelTexto.format(fechaFormateada);

        } catch (ParseException e) {
            // On a parse failure fechaYankee stays empty and the row is still inserted.
            e.printStackTrace();
            pDialog.hide();
        }

        ContentValues registro = new ContentValues();
        registro.put("mi_sd", misdistintivas);
        registro.put("corresponsal", corres);
        registro.put("fecha", auxfecha);
        registro.put("hora", hora_str);
        registro.put("rst_e", rst_e);
        registro.put("rst_r", rst_r);
        registro.put("modo", auxmodo);
        registro.put("banda", auxbanda);
        registro.put("frecuencia", auxfrecuencia);
        registro.put("comentarios", auxcomentarios);
        registro.put("indice_banda", spinner_banda.getSelectedItemPosition());
        registro.put("indice_modo", spinner_modo.getSelectedItemPosition());
        registro.put("fechaYankee", fechaYankee);
        registro.put("log_id", log_id);
        registro.put("serie_enviada", serie_e);
        registro.put("serie_recibida", serie_r);
        registro.put("nombre", nombre_str);
        registro.put("qth", qth_str);
        // One row per save in table "log"; the database is closed right after the insert.
        bd.insert("log", null, registro);
        bd.close();

        Toast.makeText(this, getResources().getString(R.string.carga_qso_exitoso), Toast.LENGTH_SHORT).show();

        corresponsal.setText("");
        serieRecibida.setText("");
        nombre.setText("");
        qth.setText("");
        text_input_corresponsal.setErrorEnabled(false);
        text_input_rst_e.setErrorEnabled(false);
        text_input_rst_r.setErrorEnabled(false);

        SharedPreferences.Editor editor = mis_preferencias.edit();
        //Se añade el modo de transmision anterior para pasarlo como guia al siguiente QSO
        editor.putInt("modo", spinner_modo.getSelectedItemPosition());

        //Se añade la banda actualmente seleccionado para pasarlo como guia al siguiente QSO
        editor.putInt("banda", spinner_banda.getSelectedItemPosition());

        //Se añade la frecuencia anterior para pasarlo como guia al siguiente QSO
        editor.putString("frecuencia", auxfrecuencia);

        //Se añade el valor de radiorreporte anterior para pasarlo como
        //guia al proximo radiorreporte del siguiente QSO
        editor.putString("rst_enviado", rst_e);

        //Se añade el valor de radiorreporte anterior para pasarlo como
        //guia al proximo radiorreporte del siguiente QSO
        editor.putString("rst_recibido", rst_r);

        // Saved on every entry; onCreate restores it only when the switch is on.
        editor.putString("comentarios", auxcomentarios);

        editor.putBoolean("guardar_comentarios", switch_guardar_comentarios.isChecked());

        // commit writes synchronously, so the values are stored before the new instance started
        // below reads them in onCreate.
        editor.commit();

        corresponsal.requestFocus(); //para comodidad del usuario

        TipoConcurso tipoAux = (TipoConcurso) tipo;

        // The next QSO is entered in a fresh instance of this activity, and this one closes. Its
        // contest flag is carried over in the extras.
        Intent intent = new Intent(this, CargarQSOActivity.class);

        if (tipoAux.requiereSerieInc()){
            // Next sent serial is this one plus one, e.g. "41" gives "42" and "007" gives "8";
            // validarSerieEnviada already required this text to pass isInteger.
            String auxSerie = Integer.toString(Integer.parseInt(serie_e) + 1);
            serie_inc = auxSerie;
            intent.putExtra("serie_inc",auxSerie);
        }

        intent.putExtra("es_concurso", tipoAux.esConcurso());

        startActivity(intent);
        // Closing this instance leaves only the new form, with the carried-over serial and contest
        // flag.
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.actions_cargar_qso, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.guardar) {
            // The action view may be null; guardar does not use its argument.
            guardar(item.getActionView());
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: opens MisQSOsActivity and closes this screen, with
        // the progress dialog shown during the switch.
        pDialog.show();
        //Llamo a la activity MisQSOs
        startActivity(new Intent(this, MisQSOsActivity.class));
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The self-reposting date and time task ends with the screen.
        stopHandler();
        // guardar and onBackPressed can leave the dialog showing when the activity ends, so it is
        // dismissed here.
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
    }

    /**
     * Opens its own helper and writable database on each call and closes the cursor and database
     * before returning; true as soon as one matching row exists.
     */
    private boolean esDuplicado(String miSd, String corresponsal, String modo, String banda) {
        AdminSQLiteOpenHelper dbHelper = new AdminSQLiteOpenHelper(this);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if(db != null){
            // A duplicate is one row of this log that matches all four values.
            String query = "SELECT * FROM log WHERE mi_sd=? AND corresponsal=? AND modo=? AND banda=? AND log_id=?";
            // Every value is bound as text, log_id included; e.g. the same callsign, mode and band
            // under log 2 is not a duplicate for log 1.
            Cursor cursor = db.rawQuery(query, new String[]{miSd, corresponsal, modo, banda, Integer.toString(log_id)});

            boolean esDuplicado = cursor.moveToFirst();
            cursor.close();
            db.close();

            return esDuplicado;
        }
        return false;
    }

    @Override
    protected void onStart() {
        // onCreate built no form without a log type.
        if (tipo == null) {
            super.onStart();
            return;
        }
        // Set on every start, replacing the previous listener; for types without RSTs each mode
        // change resets both reports to that mode's ideal value.
        spinner_modo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                TipoConcurso tipoAux = (TipoConcurso) tipo;
                // Reads the selection from the spinner field rather than the position argument;
                // both name the same item.
                Modo modo = (Modo)CargarQSOActivity.this.spinner_modo.getSelectedItem();

                if (!tipoAux.requiereRSTs()) {
                    CargarQSOActivity.this.rstEnviado.setText(modo.getRSTIdeal());
                    CargarQSOActivity.this.rstRecibido.setText(modo.getRSTIdeal());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        super.onStart();
    }

    /**
     * Maps the typed value to a band position by inclusive ranges, selects it and returns true; a
     * value in no range returns false and leaves the selection unchanged. E.g. 14200 selects 5,
     * "20M"; 1800 and 2000 both select 0; 2500 returns false.
     */
    private boolean validarYCambiarFrecuencia(String frecuenciaStr){
        boolean resultado = false;
        double frecuencia = 0.0;
        // Empty text stays 0.0, which falls in no range.
        if (!frecuenciaStr.equals("")){
            frecuencia = Double.parseDouble(frecuenciaStr);
        }
        if (frecuencia >= 1800.0 && frecuencia <= 2000.0){
            // 160M
            spinner_banda.setSelection(0);
            resultado = true;
        } else if (frecuencia >= 3500.0 && frecuencia <= 3800.0){
            // 80M
            spinner_banda.setSelection(1);
            resultado = true;
        } else if (frecuencia >= 5350.0 && frecuencia <= 5370.0){
            // 60M
            spinner_banda.setSelection(2);
            resultado = true;
        } else if(frecuencia >= 7000.0 && frecuencia <= 7300.0) {
            // 40M
            spinner_banda.setSelection(3);
            resultado = true;
        } else if (frecuencia >= 10100.0 && frecuencia <= 10150.0){
            // 30M
            spinner_banda.setSelection(4);
            resultado = true;
        } else if (frecuencia >= 14000.0 && frecuencia <= 14500.0){
            // 20M
            spinner_banda.setSelection(5);
            resultado = true;
        } else if (frecuencia >= 18070.0 && frecuencia <= 18170.0){
            // 17M
            spinner_banda.setSelection(6);
            resultado = true;
        } else if (frecuencia >= 21000.0 && frecuencia <= 21500.0){
            // 15M
            spinner_banda.setSelection(7);
            resultado = true;
        } else if (frecuencia >= 24890.0 && frecuencia <= 24990.0){
            // 12M
            spinner_banda.setSelection(8);
            resultado = true;
        } else if (frecuencia >= 28000.0 && frecuencia <=29990.0){
            // 10M
            spinner_banda.setSelection(9);
            resultado = true;
        } else if (frecuencia >= 50000.0 && frecuencia <=54000.0){
            // 6M
            spinner_banda.setSelection(10);
            resultado = true;
        } else if (frecuencia >= 144000.0 && frecuencia <=148000.0){
            // 2M
            spinner_banda.setSelection(11);
            resultado = true;
        } else if (frecuencia >= 430000.0 && frecuencia <=440000.0){
            // 70CM
            spinner_banda.setSelection(12);
            resultado = true;
        }  else if (frecuencia >= 1240000.0 && frecuencia <=1300000.0){
            // 23CM
            spinner_banda.setSelection(13);
            resultado = true;
        }

        return resultado;
    }

    /**
     * Same ranges as validarYCambiarFrecuencia, limited to 160M, 80M, 40M, 20M, 15M, 10M, 6M and
     * 2M, and without touching the band spinner.
     */
    private boolean esValidaLaFrecuenciaParaConcurso(String frecuenciaStr){
        boolean resultado = false;
        double frecuencia = 0.0;
        if (!frecuenciaStr.equals("")){
            frecuencia = Double.parseDouble(frecuenciaStr);
        }
        if (frecuencia >= 1800.0 && frecuencia <= 2000.0){
            // 160M
            resultado = true;
        } else if (frecuencia >= 3500.0 && frecuencia <= 3800.0){
            // 80M
            resultado = true;
        } else if(frecuencia >= 7000.0 && frecuencia <= 7300.0) {
            // 40M
            resultado = true;
        } else if (frecuencia >= 14000.0 && frecuencia <= 14500.0){
            // 20M
            resultado = true;
        } else if (frecuencia >= 21000.0 && frecuencia <= 21500.0){
            // 15M
            resultado = true;
        } else if (frecuencia >= 28000.0 && frecuencia <=29990.0){
            // 10M
            resultado = true;
        } else if (frecuencia >= 50000.0 && frecuencia <=54000.0){
            // 6M
            resultado = true;
        } else if (frecuencia >= 144000.0 && frecuencia <=148000.0){
            // 2M
            resultado = true;
        }
        return resultado;
    }

    /**
     * Expects JSON such as {"type": "Name"} and builds com.seldatix.eglogger.tipos_concurso.Name
     * with its no-argument constructor; empty input, a missing or null "type", or a failed lookup
     * or construction shows the closing error dialog and leaves tipo null.
     */
    private void validarTipoLog(String tipo_log){

        Gson gson = new Gson();

        if(tipo_log != null && !tipo_log.isEmpty()) {

            JsonObject jobject = gson.fromJson(tipo_log, JsonObject.class);

            if( jobject.get("type") != null && !jobject.get("type").isJsonNull() ){
                String tipoLog = jobject.get("type").getAsString();

                try {
                    // The name is appended as stored, so it must match a class in that package
                    // exactly, case included.
                    Class _class = Class.forName("com.seldatix.eglogger.tipos_concurso." + tipoLog);
                    this.tipo = _class.newInstance();
                } catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
                    mostrarModalErrorAlValidarTipoLog(tipo_log);
                    System.out.println(e);
                }
            } else {
                mostrarModalErrorAlValidarTipoLog(tipo_log);
            }

        } else {
            mostrarModalErrorAlValidarTipoLog(tipo_log);
        }
    }

    /**
     * Any way of dismissing the dialog finishes the activity, so a screen without a log type does
     * not stay open.
     */
    private void mostrarModalErrorAlValidarTipoLog(String tipo_log) {
        SweetAlertDialog error = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
            .setTitleText(getResources().getString(R.string.error_al_cargar_log))
            .setContentText(getResources().getString(R.string.intente_mas_tarde));
        error.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        error.show();
    }
}
