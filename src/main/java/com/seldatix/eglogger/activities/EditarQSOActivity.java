/*
 * Screen that edits or deletes one QSO row of the log table, chosen by the id_qso intent extra.
 * onCreate turns the JSON stored under DatosLOG into a TipoConcurso instance. It then fills the
 * form from the DatosQSO preferences and lets that type decide which field groups appear and which
 * modes and bands can be picked. The band spinner is disabled and only moves when
 * validarFrecuencia matches the typed frequency to a band. Saving runs every validator, checks for
 * a duplicate within the same log and asks before saving one, then updates the row and opens
 * MisQSOsActivity. Deleting asks for confirmation on an already open database and closes it on
 * either answer, while the shared progress dialog pDialog is hidden by each failing validator and
 * at the end of each flow.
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
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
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
import android.widget.TextView;
import android.widget.TimePicker;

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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Single activity holding the whole form; its view fields are bound in onCreate and chequearTipo
 * and read by the validators and guardarQSO, so they are only usable once onCreate has passed its
 * tipo null check.
 */
public class EditarQSOActivity extends AppCompatActivity {

    /**
     * Anchored at both ends, so find() succeeds only when every character is a letter, a digit or
     * a slash; a value containing a space or a hyphen fails.
     */
    public static final String REGEX_LICENCIA = "^[0-9a-zA-Z/]+$";
    /**
     * Progress dialog shared by save and delete; every failing validator hides it, so a rejected
     * save does not leave it spinning, and onDestroy dismisses and nulls it.
     */
    private SweetAlertDialog pDialog;
    private TextView comentarios;
    private EditText corresponsal, mi_señal_distintiva, fecha, hora, nombre, qth, serieEnviada, serieRecibida, frecuencia;
    private TextView rstEnviado, rstRecibido;
    /**
     * Holds the instant the activity was created, so both pickers open on that moment rather than
     * the time they are shown; elegirHora switches its zone to UTC, which also affects later reads
     * by elegirFecha.
     */
    private Calendar calendario = Calendar.getInstance();
    private SharedPreferences mis_preferencias;
    /**
     * Row id in the log table that esDuplicado, guardarQSO and eliminar all target.
     */
    private int qso_id;
    private DatePickerDialog.OnDateSetListener mDateSetListener;
    private TimePickerDialog.OnTimeSetListener mTimeSetListener;
    private Spinner spinner_modo, spinner_banda;
    private LinearLayout layout_rsts, layout_series;
    private TextInputLayout text_input_rst_e, text_input_rst_r, text_input_corresponsal, text_input_mi_sd, text_input_frecuencia;
    private TextInputLayout text_input_serie_e, text_input_serie_r, text_input_comentarios, text_input_nombre, text_input_qth;
    private String serie_fija;
    /**
     * es_concurso comes from the intent and only gates the contest frequency check in
     * validarFrecuencia; the mode list instead uses the log type's own esConcurso.
     */
    private boolean modo_noche, es_concurso;

    /**
     * Definir el tipo de Concurso
     */
    public Object tipo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created before any early return in onCreate, so onDestroy always finds a dialog to
        // dismiss.
        pDialog = new SweetAlertDialog(EditarQSOActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#FFD81B60"));
        pDialog.setTitleText(this.getResources().getString(R.string.cargando));
        pDialog.setCancelable(false);

        // This reads the process-wide night mode before chequearModoNoche applies the saved
        // preference, so the theme follows whatever mode was already set. setTheme has to come
        // before super.onCreate and setContentView to take effect.
        int currentNightMode = AppCompatDelegate.getDefaultNightMode();
        if (currentNightMode == AppCompatDelegate.MODE_NIGHT_YES)
            setTheme(R.style.darktheme);
        else
            setTheme(R.style.AppTheme);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editar_qso);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);

        // PreferenciasUsuario holds user settings; guardarQSO later writes the last used mode,
        // band, frequency and RSTs into it.
        mis_preferencias = getApplicationContext().getSharedPreferences("PreferenciasUsuario", Context.MODE_PRIVATE);
        modo_noche = mis_preferencias.getBoolean("modo_noche", false);
        chequearModoNoche(modo_noche);

        qso_id = getIntent().getIntExtra("id_qso", 0); //Obteniendo el id del QSO anterior
        es_concurso = getIntent().getBooleanExtra("es_concurso", false); //Obtener en enviado por parametro que nos indica si estamos trabajando con un concurso

        SharedPreferences prefsLOG = getApplicationContext().getSharedPreferences("DatosLOG", Context.MODE_PRIVATE);

        serie_fija = prefsLOG.getString("serie_fija", "");

        // The tipo entry is JSON whose "type" member names a class; validarTipoLog either sets the
        // tipo field from it or shows an error dialog that finishes the activity.
        String tipoLog = prefsLOG.getString("tipo", "");

        validarTipoLog(tipoLog);
        // Without a log type the form cannot be built; closing the error dialog closes the screen.
        if (tipo == null) {
            return;
        }

        layout_rsts = findViewById(R.id.layout_rsts);
        layout_series = findViewById(R.id.layout_series);
        mi_señal_distintiva = findViewById(R.id.et_mi_señal_distintiva);
        corresponsal = findViewById(R.id.et_corresponsal);
        spinner_modo = findViewById(R.id.spinner_modo);
        spinner_banda = findViewById(R.id.spinner_banda);
        fecha = findViewById(R.id.tv_fecha);
        hora = findViewById(R.id.tv_hora);
        rstEnviado = findViewById(R.id.et_rst_env);
        rstRecibido = findViewById(R.id.et_rst_rec);
        comentarios = findViewById(R.id.et_comentarios);
        nombre = findViewById(R.id.et_nombre);
        qth = findViewById(R.id.et_qth);
        serieEnviada = findViewById(R.id.et_serie_env);
        serieRecibida = findViewById(R.id.et_serie_rec);
        text_input_corresponsal = findViewById(R.id.text_input_corresponsal);
        text_input_rst_e = findViewById(R.id.text_input_rst_e);
        text_input_rst_r = findViewById(R.id.text_input_rst_r);
        text_input_mi_sd = findViewById(R.id.text_input_mi_sd);
        text_input_serie_e = findViewById(R.id.text_input_serie_e);
        text_input_serie_r = findViewById(R.id.text_input_serie_r);
        text_input_comentarios = findViewById(R.id.text_input_comentarios);
        text_input_nombre = findViewById(R.id.text_input_nombre);
        text_input_qth = findViewById(R.id.text_input_qth);
        text_input_frecuencia = findViewById(R.id.text_input_frecuencia);
        frecuencia = findViewById(R.id.et_frecuencia);

        //Persistencia de datos de acuerdo a qso elegido
        SharedPreferences preferenciasQSO = getApplicationContext().getSharedPreferences("DatosQSO", Context.MODE_PRIVATE); //Datos del QSO guardados en las Preferencias
        // Form values come from the DatosQSO preferences; the serial and RST fields may be
        // overwritten right after by chequearTipo.
        mi_señal_distintiva.setText(preferenciasQSO.getString("mi_licencia", ""));
        corresponsal.setText(preferenciasQSO.getString("corresponsal", ""));
        fecha.setText(preferenciasQSO.getString("fecha", ""));
        hora.setText(preferenciasQSO.getString("hora", ""));
        rstEnviado.setText(preferenciasQSO.getString("rst_e", ""));
        rstRecibido.setText(preferenciasQSO.getString("rst_r", ""));
        comentarios.setText(preferenciasQSO.getString("comentarios", ""));
        serieEnviada.setText(preferenciasQSO.getString("serie_enviada", ""));
        serieRecibida.setText(preferenciasQSO.getString("serie_recibida", ""));
        nombre.setText(preferenciasQSO.getString("nombre", ""));
        qth.setText(preferenciasQSO.getString("qth", ""));
        String frecuenciaGuardada = preferenciasQSO.getString("frecuencia", "");
        // The text is set before the watcher below is attached, so loading it does not run
        // validarFrecuencia; the band spinner starts from the stored indice_banda instead.
        frecuencia.setText(frecuenciaGuardada);

        frecuencia.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs on every keystroke, so the band spinner follows the typed frequency and the
                // field shows its error live; as a side effect each failure also hides pDialog.
                validarFrecuencia();
            }
        });

        TipoConcurso tipo_log = (TipoConcurso) tipo;

        //Spinner de Modo con validacion de BC
        spinner_modo = findViewById(R.id.spinner_modo);
        Modo[] modosConcurso = {new SSB(), new FM(), new CW()};
        Modo[] modos = {new SSB(), new FM(), new CW(), new DV(), new SAT_SSB(), new SAT_FM(), new SAT_CW()};
        // Contest logs get only SSB, FM and CW, so the greyed positions 3 to 6 in the adapter
        // below only exist in the full list, where they are DV, SAT_SSB, SAT_FM and SAT_CW.
        Modo[] modosAUsar = !tipo_log.esConcurso() ? modos : modosConcurso;

        ArrayAdapter<Modo> comboModoAdapter = new ArrayAdapter<Modo>(EditarQSOActivity.this, R.layout.spinner_item_personalizado, modosAUsar) {
            @Override
            public boolean isEnabled(int position) {
                // When the log type does not ask for RSTs, positions 3 to 6 cannot be picked;
                // getDropDownView greys the same positions, so the two checks must change
                // together.
                if(tipo_log.requiereRSTs())
                    return true;
                else
                    return position != 3 && position != 4 && position != 5 && position != 6;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View mView = super.getDropDownView(position, convertView, parent);
                TextView mTextView = (TextView) mView;
                if(!tipo_log.requiereRSTs() && (position == 3 || position == 4 || position == 5 || position == 6))
                    mTextView.setTextColor(Color.GRAY);
                return mView;
            }

        };

        spinner_modo.setAdapter(comboModoAdapter); //Seteando el adapter
        spinner_modo.setSelection(preferenciasQSO.getInt("indice_modo", 0));

        //Spinner de banda con validacion de BC
        spinner_banda = findViewById(R.id.spinner_banda);
        spinner_banda.setEnabled(false);
        spinner_banda.setClickable(false);
        // Positions here must stay in step with the setSelection indices in
        // validarYCambiarFrecuencia, the greyed positions in the adapter below, and the
        // indice_banda values stored per QSO by guardarQSO.
        String[] bandas = {"160M", "80M", "60M", "40M", "30M", "20M", "17M", "15M", "12M", "10M", "6M", "2M", "70CM", "23CM"};

        ArrayAdapter<String> comboBandaAdapter = new ArrayAdapter<String>(EditarQSOActivity.this, R.layout.spinner_item_personalizado, bandas) {
            @Override
            public boolean isEnabled(int position) {
                // Without the RST requirement, positions 2, 4, 6, 12 and 13 (60M, 30M, 17M, 70CM
                // and 23CM) are disabled, matching the rows greyed in getDropDownView.
                if(tipo_log.requiereRSTs())
                    return true;
                else
                    return position != 2 && position != 4 && position != 6 && position != 12 && position != 13;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View mView = super.getDropDownView(position, convertView, parent);
                TextView mTextView = (TextView) mView;
                if(!tipo_log.requiereRSTs() && (position == 2 || position == 4 || position == 6 || position == 12 || position == 13))
                    mTextView.setTextColor(Color.GRAY);
                return mView;
            }
        };

        spinner_banda.setAdapter(comboBandaAdapter); //Seteando el adapter
        spinner_banda.setSelection(preferenciasQSO.getInt("indice_banda", 0));

        // Must run after spinner_modo has its adapter and selection, because the series branch
        // reads the selected Modo for its ideal RST.
        chequearTipo(); //Método para chequear el tipo de concurso

        mDateSetListener = new DatePickerDialog.OnDateSetListener() { //Listener para el date picker
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // DatePicker months are 0-based, so one is added; day 5 with month index 2 becomes
                // text starting "05/03/" followed by the four-digit year, the dd/MM/yyyy shape
                // guardarQSO parses.
                month = month + 1;


                String dayString = Integer.toString(day);
                String monthString = Integer.toString(month);
                String date = "";

                if (day < 10) dayString = "0" + dayString;
                if (month < 10) monthString = "0" + monthString;

                date = dayString + "/" + monthString + "/" + year;

                fecha.setText(date);
            }
        };

        mTimeSetListener = new TimePickerDialog.OnTimeSetListener() { //Listener para el time picker
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int minute) {

                String hourString = Integer.toString(hour);
                String minuteString = Integer.toString(minute);
                String timeOfDay = "";

                // Zero padding gives a fixed HH:mm text; hour 9 and minute 7 become "09:07".
                if (hour < 10) hourString = "0" + hourString;
                if (minute < 10) minuteString = "0" + minuteString;

                timeOfDay = hourString + ":" + minuteString;

                hora.setText(timeOfDay);
            }
        };

        //Obteniendo las instancia de los floating button
        FloatingActionButton boton_guardar = findViewById(R.id.boton_guardar);
        FloatingActionButton boton_eliminar = findViewById(R.id.boton_eliminar);

        // Both buttons get the same animation from AnimadorFloatingButton; their click handling is
        // not set here.
        AnimadorFloatingButton animadorFloatingButton = new AnimadorFloatingButton();
        animadorFloatingButton.animarBoton(boton_guardar, getBaseContext());
        animadorFloatingButton.animarBoton(boton_eliminar, getBaseContext());

    }

    //Chequea si el qso que se está tratando de guardar es duplicado en la base de datos
    private boolean chequearQSODuplicado() {

        /*
            Se comprueban las 4 variables (mi_sd, corresponsal, modo y banda) juntas en la base de datos,
            excluyendo el QSO que se está editando.
         */
        boolean es_duplicado = esDuplicado(mi_señal_distintiva.getText().toString().toUpperCase(),
                corresponsal.getText().toString().toUpperCase(),
                spinner_modo.getSelectedItem().toString(),
                spinner_banda.getSelectedItem().toString());

        // es_duplicado is true when another row of the same log holds all four values.
        if(es_duplicado)
        {
            // Shows the duplicate warning as helper text under the correspondent field, coloured
            // from the theme's buttoncolor attribute so it follows the light or dark theme; in the
            // other branch disabling the helper text clears a warning left by an earlier check.
            text_input_corresponsal.setHelperText(getResources().getString(R.string.qso_duplicado));

            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = getTheme();
            // With resolveRefs true the attribute is followed to its final colour, which ends up
            // in typedValue.data.
            theme.resolveAttribute(R.attr.buttoncolor, typedValue, true);
            @ColorInt int color = typedValue.data;
            text_input_corresponsal.setHelperTextColor(ColorStateList.valueOf(color));
        }
        else
            text_input_corresponsal.setHelperTextEnabled(false);

        return es_duplicado;

    }


    /**
     * Shows the field groups the log type asks for and seeds some fields so later validation finds
     * values; it re-binds layouts and serial fields that onCreate already bound.
     */
    private void chequearTipo() {

        //Obteniendo las instancias de los layouts
        layout_series = findViewById(R.id.layout_series);
        layout_rsts = findViewById(R.id.layout_rsts);
        serieEnviada = findViewById(R.id.et_serie_env);
        serieRecibida = findViewById(R.id.et_serie_rec);
        TipoConcurso tipo_log = (TipoConcurso) tipo;

        if (tipo_log.requiereRSTs()) {
            layout_rsts.setVisibility(View.VISIBLE);
            // With RSTs required, both serial fields get "0" so they are not empty when
            // validarSeries runs; if requiereSerieInc is also set, "0" does not satisfy isInteger
            // and the user must type a serial.
            serieEnviada.setText("0");
            serieRecibida.setText("0");

        }

        if (tipo_log.requiereSeries()) {
            layout_series.setVisibility(View.VISIBLE);

            // With series required, both RST fields get the selected mode's ideal RST, giving
            // validarRSTs a value to check.
            String rst_cuando_esta_bien = ((Modo) spinner_modo.getSelectedItem()).getRSTIdeal();
            rstEnviado.setText(rst_cuando_esta_bien);
            rstRecibido.setText(rst_cuando_esta_bien);
        }

        if (tipo_log.requiereComentarios()) {
            text_input_comentarios.setVisibility(View.VISIBLE);
        }
       if (tipo_log.requiereSerieInc()) {
            // Only changes the keyboard; validarSerieEnviada and validarSerieRecibida still
            // enforce the digits with isInteger.
            serieEnviada.setInputType(InputType.TYPE_CLASS_NUMBER);
            serieRecibida.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        if (tipo_log.requiereNombreYQTH()) {
            text_input_nombre.setVisibility(View.VISIBLE);
            text_input_qth.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the process-wide AppCompat night mode from the saved preference value.
     */
    private void chequearModoNoche(boolean modo_noche) {
        if (modo_noche) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    //Obtiene la fecha del datepicker
    public void elegirFecha(View view) {
        // The dialog opens on the calendario date, not on the date already shown in the field.
        int dia = calendario.get(Calendar.DAY_OF_MONTH);
        int mes = calendario.get(Calendar.MONTH);
        int año = calendario.get(Calendar.YEAR);

        DatePickerDialog datePickerDialog = new DatePickerDialog(EditarQSOActivity.this,
                android.R.style.Theme_DeviceDefault,
                mDateSetListener,
                año, mes, dia);
        datePickerDialog.show();
    }

    //Obtiene la hora del timepicker
    public void elegirHora(View view) {
        // After the switch to UTC, get recomputes the fields for that zone, so the picker starts
        // at the UTC hour and minute; the zone stays UTC for later openings.
        calendario.setTimeZone(TimeZone.getTimeZone("UTC"));
        int hora = calendario.get(Calendar.HOUR_OF_DAY);
        int minutos = calendario.get(Calendar.MINUTE);

        TimePickerDialog timePickerDialog = new TimePickerDialog(EditarQSOActivity.this,
                android.R.style.Theme_DeviceDefault,
                mTimeSetListener,
                hora, minutos, true);
        timePickerDialog.show();
    }

    //Procesa y toma los datos del formulario para guardar en la DB
    public void guardar(View v) {
        // Every validator runs even after one fails, so each invalid field gets its marker in a
        // single pass; the results are kept in locals that the confirm listener below reads.
        pDialog.show();
        boolean validacion_corresponsal = validarCorresponsal();
        boolean validacion_RSTs = validarRSTs();
        boolean validacion_mi_señal_distintiva = validarMiSeñalDistintiva();
        boolean validacion_series = validarSeries();
        boolean validacion_frecuencia = validarFrecuencia();

        //Si el QSO es duplicado entonces confirmar que lo guarde de todas maneras
        if (chequearQSODuplicado()) {
            // The duplicate check runs regardless of the validation results; the dialog lets the
            // user save anyway, and cancelling dismisses it and hides the progress dialog.
            new SweetAlertDialog(EditarQSOActivity.this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(getResources().getString(R.string.qso_duplicado))
                    .setContentText(getResources().getString(R.string.confirmacion_qso_duplicado))
                    .setConfirmText(getResources().getString(R.string.guardar))
                    .setCancelText(getResources().getString(R.string.cancelar))
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            // When any field failed, confirming saves nothing and the warning
                            // dialog stays open.
                            if (validacion_corresponsal && validacion_RSTs && validacion_mi_señal_distintiva && validacion_series && validacion_frecuencia) {
                                guardarQSO();
                                sDialog
                                        .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                            }
                        }
                    }).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    sDialog.dismissWithAnimation();
                    pDialog.hide();
                }
            })
                    .show();
        }
        //Si es un QSO válido entonces guardar
        else {
            // No duplicate: the row is saved only when all five validations passed; a failing
            // validator has already hidden pDialog.
            if (validacion_corresponsal && validacion_RSTs && validacion_mi_señal_distintiva && validacion_series && validacion_frecuencia)
                guardarQSO();
        }
    }

    /**
     * Reads every field as shown, overwrites the row with id qso_id, shows a success dialog whose
     * OK opens MisQSOsActivity, then records the last mode, band, frequency and RSTs in
     * PreferenciasUsuario.
     */
    private void guardarQSO() {
        //Obteniendo los datos exceptuando id
        String mi_sd = mi_señal_distintiva.getText().toString().toUpperCase();
        String corresponsal_text = corresponsal.getText().toString().toUpperCase();
        String fecha_text = fecha.getText().toString();
        String hora_text = hora.getText().toString();
        String rst_e = rstEnviado.getText().toString();
        String rst_r = rstRecibido.getText().toString();
        // Mode and band are stored as the spinner text, the same form esDuplicado compares,
        // alongside their positions further below.
        String modo = spinner_modo.getSelectedItem().toString();
        String banda = spinner_banda.getSelectedItem().toString();
        String frecuencia_text = frecuencia.getText().toString();
        String comentarios_text = comentarios.getText().toString();
        String serie_enviada = serieEnviada.getText().toString();
        String serie_recibida = serieRecibida.getText().toString();
        String nombre_text = nombre.getText().toString();
        String qth_text = qth.getText().toString();


        //Abriendo la base de datos
        AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(EditarQSOActivity.this);
        SQLiteDatabase bd = admin.getWritableDatabase(); //Obteniendo base de datos de escritura

        //Convertiendo la fecha en formato yankee
        String fechaYankee = "";
        // Converts dd/MM/yyyy to yyyy/MM/dd, whose strings sort in date order. The pattern must
        // match the text written by mDateSetListener.
        SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy");
        Date date = null;

        try {
            date = formato.parse(fecha_text);
            formato.applyPattern("yyyy/MM/dd");
            fechaYankee = formato.format(date);
        } catch (ParseException e) {
            // On a parse failure fechaYankee stays empty, and the update below still runs with it.
            e.printStackTrace();
            pDialog.hide();
        }

        //Modificando el elemento en la DB
        ContentValues registro = new ContentValues();

        registro.put("mi_sd", mi_sd);
        registro.put("corresponsal", corresponsal_text);
        // The date is stored both as typed and, under fechaYankee, in the sortable form.
        registro.put("fecha", fecha_text);
        registro.put("hora", hora_text);
        registro.put("rst_e", rst_e);
        registro.put("rst_r", rst_r);
        registro.put("modo", modo);
        registro.put("banda", banda);
        registro.put("frecuencia", frecuencia_text);
        registro.put("comentarios", comentarios_text);
        // These positions index the bandas array and the mode array in use, the same indices
        // validarYCambiarFrecuencia selects.
        registro.put("indice_banda", spinner_banda.getSelectedItemPosition());
        registro.put("indice_modo", spinner_modo.getSelectedItemPosition());
        registro.put("fechaYankee", fechaYankee);
        registro.put("serie_enviada", serie_enviada);
        registro.put("serie_recibida", serie_recibida);
        registro.put("nombre", nombre_text);
        registro.put("qth", qth_text);
        // qso_id is 0 when the "id_qso" extra, read in onCreate, is absent.
        bd.update("log", registro, "id=" + qso_id, null);
        // Closed before the success dialog opens, since no later step uses the database.
        bd.close();

        //Indicandole con un alert que el QSO se ha guardado correctamente y causando el retorno al MisQSOsActivity
        new SweetAlertDialog(EditarQSOActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                .setTitleText(getResources().getString(R.string.bien))
                .setContentText(getResources().getString(R.string.edicion_qso_exitoso))
                .setConfirmText(getResources().getString(R.string.ok))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        // Starts a new MisQSOsActivity instead of finishing this one.
                        Intent intent = new Intent(EditarQSOActivity.this, MisQSOsActivity.class);
                        startActivity(intent);
                    }
                }).show();

        // Runs right after the success dialog is shown, not when the user presses OK.
        pDialog.hide();

        SharedPreferences.Editor editor = mis_preferencias.edit();
        editor.putInt("modo", spinner_modo.getSelectedItemPosition()); //Guardando el index del modo en el spinner
        editor.putInt("banda", spinner_banda.getSelectedItemPosition()); //Guardando el index de la banda en el spinner
        editor.putString("frecuencia", frecuencia_text); //Guardando la frecuencia
        editor.putString("rst_enviado", rst_e); //Guardando rst enviado
        editor.putString("rst_recibido", rst_r); //Guardando rst recibido
        // commit writes synchronously on this thread; its boolean result is not checked.
        editor.commit();
    }

    /**
     * Opens the database before asking, deletes row qso_id only on confirmation, and closes it on
     * either the confirm or the cancel path.
     */
    public void eliminar(View v) {
        pDialog.show();
        AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(EditarQSOActivity.this);
        SQLiteDatabase bd = admin.getWritableDatabase(); //Obteniendo base de datos de escritura

        //Indicandole con un alert que confirme la eliminacion
        new SweetAlertDialog(EditarQSOActivity.this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(getResources().getString(R.string.eliminar_qso))
                .setContentText(getResources().getString(R.string.confirmacion_eliminar_qso))
                .setConfirmText(getResources().getString(R.string.borrar))
                .setCancelText(getResources().getString(R.string.cancelar))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        // The same dialog is turned into the success message instead of opening a
                        // new one.
                        sDialog
                                .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                        // The database opened above is closed here, or on cancel.
                        bd.delete("log", "id=" + qso_id, null); //Elimininando el QSO
                        bd.close();
                        sDialog.setTitleText(getResources().getString(R.string.eliminado))
                                .setContentText(getResources().getString(R.string.eliminacion_qso_exitoso))
                                .setConfirmText(getResources().getString(R.string.ok))
                                .showCancelButton(false)
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        Intent intent = new Intent(EditarQSOActivity.this, MisQSOsActivity.class);
                                        startActivity(intent);
                                    }
                                })
                                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                                    @Override
                                    public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                                        // Consumes the back key so the success dialog can only be
                                        // left through OK, which opens MisQSOsActivity.
                                        if (i == KeyEvent.KEYCODE_BACK)
                                            return true;
                                        else
                                            return false;
                                    }
                                });
                    }
                })
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                        pDialog.hide();
                        bd.close();
                    }
                })
                .show();

        // Runs right after the confirmation dialog is shown, so the progress dialog only flashes
        // while the user decides.
        pDialog.hide();
    }

    /**
     * True for strings made only of digits with at least one non-zero digit: "12" and "007" pass;
     * "0", "00", the empty string, signs, spaces and decimals fail.
     */
    private boolean isInteger(String s) {
        return s.matches("^[0-9]*[1-9][0-9]*$");
    }

    //Valida la frecuencia
    private boolean validarFrecuencia() {

        // Checks in order: not empty, 4 to 7 characters, inside a known band (which moves the band
        // spinner) and, for contest QSOs, inside a contest band; each failure sets the field
        // error, focuses the field, hides pDialog and returns false.
        if (frecuencia.getText().toString().isEmpty()) {
            text_input_frecuencia.setError(getResources().getString(R.string.campo_obligatorio));
            frecuencia.requestFocus();
            pDialog.hide();
            return false;
        } else {

            // Counts characters of the text, not the numeric value: "1800" and "1240000" pass,
            // "180" and "14000000" fail.
            if (frecuencia.getText().toString().length() > 7 || frecuencia.getText().toString().length() < 4) {
                text_input_frecuencia.setError(getResources().getString(R.string.validacion_caracteres));
                frecuencia.requestFocus();
                pDialog.hide();
                return false;
            } else {
                // This call also moves spinner_banda to the band of the frequency as a side
                // effect. It is the only thing that changes the band, since onCreate disables the
                // spinner.
                if (!validarYCambiarFrecuencia(frecuencia.getText().toString()))  //Si la frecuencia no pertenece a ninguna banda
                {
                    text_input_frecuencia.setError(getResources().getString(R.string.validacion_banda));
                    frecuencia.requestFocus();
                    pDialog.hide();
                    return false;
                } else {
                    if (es_concurso) {
                        // Reached only after the band lookup succeeded, so the band spinner
                        // already shows the band even when this check rejects it.
                        if (!esValidaLaFrecuenciaParaConcurso(frecuencia.getText().toString())) {
                            text_input_frecuencia.setError(getResources().getString(R.string.validacion_banda_concurso));
                            frecuencia.requestFocus();
                            pDialog.hide();
                            return false;
                        } else {
                            text_input_frecuencia.setErrorEnabled(false);
                            return true;
                        }
                    } else {
                        text_input_frecuencia.setErrorEnabled(false);
                        return true;
                    }
                }
            }


        }
    }

    //Validar ambas series
    private boolean validarSeries() {
        // Both run without short-circuiting, so each serial field shows its own error.
        boolean validacion_serie_enviada = validarSerieEnviada();
        boolean validacion_serie_recibida = validarSerieRecibida();
        return validacion_serie_enviada && validacion_serie_recibida;
    }

    //Valida serie enviada
    private boolean validarSerieEnviada() {
        TipoConcurso tipo_log = (TipoConcurso) tipo;
        // Empty is rejected for every log type; digits are demanded only when the type asks for
        // incrementing serials, and then an error dialog appears besides the field error.
        if (serieEnviada.getText().toString().isEmpty()) {
            text_input_serie_e.setError(getResources().getString(R.string.campo_obligatorio));
            serieEnviada.requestFocus();
            pDialog.hide();
            return false;
        } else {
            if (tipo_log.requiereSerieInc()) {
                if (isInteger(serieEnviada.getText().toString())) {
                    text_input_serie_e.setErrorEnabled(false);
                    return true;
                } else {
                    text_input_serie_e.setError(getResources().getString(R.string.formato_incorrecto));
                    serieEnviada.requestFocus();
                    new SweetAlertDialog(EditarQSOActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(EditarQSOActivity.this.getResources().getString(R.string.ups))
                            .setContentText(EditarQSOActivity.this.getResources().getString(R.string.serie_env_num))
                            .show();
                    pDialog.hide();
                    return false;
                }
            } else {
                text_input_serie_e.setErrorEnabled(false);
                return true;
            }
        }
    }

    //Valida serie recibida
    private boolean validarSerieRecibida() {
        // Same rules as validarSerieEnviada, applied to the received serial with its own message.
        TipoConcurso tipo_log = (TipoConcurso) tipo;
        if (serieRecibida.getText().toString().isEmpty()) {
            text_input_serie_r.setError(getResources().getString(R.string.campo_obligatorio));
            serieRecibida.requestFocus();
            pDialog.hide();
            return false;
        } else {
            if (tipo_log.requiereSerieInc()) {
                if (isInteger(serieRecibida.getText().toString())) {
                    text_input_serie_r.setErrorEnabled(false);
                    return true;
                } else {
                    text_input_serie_r.setError(getResources().getString(R.string.formato_incorrecto));
                    serieRecibida.requestFocus();
                    new SweetAlertDialog(EditarQSOActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(EditarQSOActivity.this.getResources().getString(R.string.ups))
                            .setContentText(EditarQSOActivity.this.getResources().getString(R.string.serie_rec_num))
                            .show();
                    pDialog.hide();
                    return false;
                }
            } else {
                text_input_serie_r.setErrorEnabled(false);
                return true;
            }
        }
    }

    //Valida el corresponsal
    private boolean validarCorresponsal() {

        // Installs an all-caps filter on each call, so typing after the first save attempt is
        // upper-cased; the check itself upper-cases the text anyway.
        corresponsal.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        String corresponsal_text = corresponsal.getText().toString().toUpperCase();

        if (corresponsal_text.isEmpty()) {
            text_input_corresponsal.setError(getResources().getString(R.string.campo_obligatorio));
            corresponsal.requestFocus();
            pDialog.hide();
            return false;
        } else {
            // The error is cleared first; the later checks may set a new one.
            text_input_corresponsal.setErrorEnabled(false);

            // Rejects a correspondent equal to the user's own callsign, compared
            // case-insensitively by upper-casing both.
            if (corresponsal_text.equals(mi_señal_distintiva.getText().toString().toUpperCase())) {
                text_input_corresponsal.setError(getResources().getString(R.string.igual_sd));
                corresponsal.requestFocus();
                pDialog.hide();
                return false;
            } else {

                // REGEX_LICENCIA is anchored, so find() here acts as a full match of the whole
                // text.
                Pattern pattern = Pattern.compile(REGEX_LICENCIA);
                Matcher matcher = pattern.matcher(corresponsal_text);

                if (matcher.find())
                    return true;
                else {
                    text_input_corresponsal.setError(getResources().getString(R.string.formato_incorrecto));
                    corresponsal.requestFocus();
                    pDialog.hide();
                    return false;
                }

            }
        }
    }

    //Valida mi señal distintiva
    private boolean validarMiSeñalDistintiva() {

        // Same all-caps filter and pattern as validarCorresponsal, without the check against the
        // other callsign.
        mi_señal_distintiva.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        String mi_sd_text = mi_señal_distintiva.getText().toString().toUpperCase();

        if (mi_sd_text.isEmpty()) {
            text_input_mi_sd.setError(getResources().getString(R.string.campo_obligatorio));
            mi_señal_distintiva.requestFocus();
            pDialog.hide();
            return false;
        } else {
            Pattern pattern = Pattern.compile(REGEX_LICENCIA);
            Matcher matcher = pattern.matcher(mi_sd_text);

            if (matcher.find())
                return true;
            else {
                text_input_mi_sd.setError(getResources().getString(R.string.formato_incorrecto));
                mi_señal_distintiva.requestFocus();
                pDialog.hide();
                return false;
            }
        }
    }

    //Valida ambos RSTs
    private boolean validarRSTs() {
        boolean validacion_rst_enviado;
        boolean validacion_rst_recibido;

        // The selected Modo decides, through RSTValido, which reports are acceptable.
        Modo modo = (Modo) spinner_modo.getSelectedItem();

        // Both evaluated so each RST field gets its own marker.
        validacion_rst_enviado = validarRSTEnviado(modo);
        validacion_rst_recibido = validarRSTRecibido(modo);

        return validacion_rst_enviado && validacion_rst_recibido;
    }

    //Valida el rst enviado
    private boolean validarRSTEnviado(Modo modo) {
        if (rstEnviado.getText().toString().isEmpty()) {
            text_input_rst_e.setError(getResources().getString(R.string.campo_obligatorio));
            rstEnviado.requestFocus();
            pDialog.hide();
            return false;
        } else {
            text_input_rst_e.setErrorEnabled(false);
            // The text is parsed as an int and passed to the mode; the error marker was cleared
            // just before and is set again only if the mode rejects the value.
            if (modo.RSTValido(Integer.parseInt(rstEnviado.getText().toString())))
                return true;
            else {
                text_input_rst_e.setError(getResources().getString(R.string.formato_incorrecto));
                rstEnviado.requestFocus();
                pDialog.hide();
                return false;
            }

        }
    }

    //Valida el rst recibido
    private boolean validarRSTRecibido(Modo modo) {
        if (rstRecibido.getText().toString().isEmpty()) {
            text_input_rst_r.setError(getResources().getString(R.string.campo_obligatorio));
            rstRecibido.requestFocus();
            pDialog.hide();
            return false;
        } else {
            text_input_rst_r.setErrorEnabled(false);
            // Same check as validarRSTEnviado for the received report.
            if (modo.RSTValido(Integer.parseInt(rstRecibido.getText().toString())))
                return true;
            else {
                text_input_rst_r.setError(getResources().getString(R.string.formato_incorrecto));
                rstRecibido.requestFocus();
                pDialog.hide();
                return false;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the save and delete actions handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.actions_editar_qso, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id_item_seleccionado = item.getItemId();

        if (id_item_seleccionado == R.id.guardar) {
            // guardar and eliminar never read their View parameter, so whatever getActionView
            // returns does not affect them.
            guardar(item.getActionView());
        }

        if (id_item_seleccionado == R.id.eliminar) {
            eliminar(item.getActionView());
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Starts MisQSOsActivity instead of calling super, so back does not simply pop this
        // screen.
        Intent intent = new Intent(EditarQSOActivity.this, MisQSOsActivity.class);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing keeps the dialog from staying attached to the destroyed window; nulling drops
        // the reference.
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
    }

    private boolean esDuplicado(String mi_sd, String corresponsal, String modo, String banda) {
        AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(EditarQSOActivity.this);
        // Each call opens its own connection and closes it before returning.
        SQLiteDatabase database = admin.getWritableDatabase();

        if(database != null){
            // Matches another row of the edited QSO's log that holds all four values, leaving out
            // the QSO being edited by its id.
            String id = Integer.toString(qso_id);
            // If qso_id matches no row, the subquery yields NULL, log_id=NULL is never true in
            // SQL, and no duplicate is reported.
            Cursor cursor = database.rawQuery("SELECT * FROM log WHERE mi_sd=? AND corresponsal=? AND modo=? AND banda=? AND id!=? "
                    + "AND log_id=(SELECT log_id FROM log WHERE id=?)", new String[]{mi_sd, corresponsal, modo, banda, id, id});

            // moveToFirst is false on an empty result, so any matching row means duplicate.
            boolean duplicado = cursor.moveToFirst();
            cursor.close();
            database.close();
            return duplicado;
        }
        else
            return false;
    }

    @Override
    protected void onStart() {
        // onCreate built no form without a log type.
        if (tipo == null) {
            super.onStart();
            return;
        }
        // Registered in onStart, after onCreate set the adapter and initial selection; each
        // onStart replaces the previous listener.
        spinner_modo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                TipoConcurso tipo_log = (TipoConcurso) tipo;
                Modo modo = (Modo) spinner_modo.getSelectedItem();

                // Only for log types that do not ask for RSTs: each mode change resets both RSTs
                // to that mode's ideal value, overwriting what was typed.
                if (!tipo_log.requiereRSTs()) {
                    rstEnviado.setText(modo.getRSTIdeal());
                    rstRecibido.setText(modo.getRSTIdeal());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        super.onStart();
    }

    //Este metodo recibe una cadena que indica la frecuencia. Acto seguido chequea la banda que le corresponde y cambia el spinner con su respectivo indice.
    //Si la frecuencia que fue recibida por parametro no pertenece a ninguna banda entonces no cambia el indice del spinner ( se detiene la ejecucion ) y devuelve falso indicando un error
    private boolean validarYCambiarFrecuencia(String frecuenciaValidar) {
        double frecuencia;
        // An empty string maps to 0, which lies in no band and returns false; other text goes
        // through Double.parseDouble, so "7050.5" is accepted as 40M.
        if (!frecuenciaValidar.equals("")) {
            frecuencia = Double.parseDouble(frecuenciaValidar);
        } else {
            frecuencia = 0;
        }

        // Frequencies are in kHz and the branch order matches the bandas array in onCreate. For
        // example, "14074" parses to 14074.0 and selects index 5 ("20M"). Any value outside every
        // range leaves the spinner unchanged and returns false.
        if (frecuencia >= 1800 && frecuencia <= 2000)
            spinner_banda.setSelection(0);
        else if (frecuencia >= 3500 && frecuencia <= 3800)
            spinner_banda.setSelection(1);
        else if (frecuencia >= 5350 && frecuencia <= 5370)
            spinner_banda.setSelection(2);
        else if (frecuencia >= 7000 && frecuencia <= 7300)
            spinner_banda.setSelection(3);
        else if (frecuencia >= 10100 && frecuencia <= 10150)
            spinner_banda.setSelection(4);
        else if (frecuencia >= 14000 && frecuencia <= 14500)
            spinner_banda.setSelection(5);
        else if (frecuencia >= 18070 && frecuencia <= 18170)
            spinner_banda.setSelection(6);
        else if (frecuencia >= 21000 && frecuencia <= 21500)
            spinner_banda.setSelection(7);
        else if (frecuencia >= 24890 && frecuencia <= 24990)
            spinner_banda.setSelection(8);
        else if (frecuencia >= 28000 && frecuencia <= 29990)
            spinner_banda.setSelection(9);
        else if (frecuencia >= 50000 && frecuencia <= 54000)
            spinner_banda.setSelection(10);
        else if (frecuencia >= 144000 && frecuencia <= 148000)
            spinner_banda.setSelection(11);
        else if (frecuencia >= 430000 && frecuencia <= 440000)
            spinner_banda.setSelection(12);
        else if (frecuencia >= 1240000 && frecuencia <= 1300000)
            spinner_banda.setSelection(13);
        else {
            return false;
        }
        return true;
    }

    private boolean esValidaLaFrecuenciaParaConcurso(String frecuenciaValidar) {
        double frecuencia;
        if (!frecuenciaValidar.equals("")) {
            frecuencia = Double.parseDouble(frecuenciaValidar);
        } else
            frecuencia = 0;

        // Accepts only the 160M, 80M, 40M, 20M, 15M, 10M, 6M and 2M ranges, with the same bounds
        // as validarYCambiarFrecuencia; 10120 passes the band lookup as 30M but fails here.
        if ((frecuencia >= 1800 && frecuencia <= 2000) ||
                (frecuencia >= 3500 && frecuencia <= 3800) ||
                (frecuencia >= 7000 && frecuencia <= 7300) ||
                (frecuencia >= 14000 && frecuencia <= 14500) ||
                (frecuencia >= 21000 && frecuencia <= 21500) ||
                (frecuencia >= 28000 && frecuencia <= 29990) ||
                (frecuencia >= 50000 && frecuencia <= 54000) ||
                (frecuencia >= 144000 && frecuencia <= 148000))
            return true;
        else
            return false;
    }

    private void validarTipoLog(String tipoDeLOG) {
        Gson gson = new Gson();
        // Null or empty text, a missing or JSON-null "type", or a class that cannot be found or
        // instantiated all end in the error dialog and leave tipo null.
        if (tipoDeLOG != null && !tipoDeLOG.isEmpty()) {
            JsonObject jsonObject = gson.fromJson(tipoDeLOG, JsonObject.class);
            if (jsonObject.get("type") != null && !jsonObject.get("type").isJsonNull()) {
                String type = jsonObject.get("type").getAsString();

                try {
                    // The type name is appended to the tipos_concurso package and built with its
                    // no-argument constructor; the rest of the activity casts the result to
                    // TipoConcurso.
                    tipo = Class.forName("com.seldatix.eglogger.tipos_concurso." + type).newInstance();
                } catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
                    mostrarModalErrorAlValidarTipoLog(tipoDeLOG);
                    System.out.println(e);

                }

            } else
                mostrarModalErrorAlValidarTipoLog(tipoDeLOG);

        } else
            mostrarModalErrorAlValidarTipoLog(tipoDeLOG);

    }

    private void mostrarModalErrorAlValidarTipoLog(String tipo_log) {
        // Dismissing this dialog finishes the activity, so after onCreate returns early no
        // half-built form stays on screen.
        SweetAlertDialog error = new SweetAlertDialog(EditarQSOActivity.this, SweetAlertDialog.ERROR_TYPE)
                .setTitleText(getResources().getString(R.string.error_al_cargar_log))
                .setContentText(getResources().getString(R.string.intente_mas_tarde));
        error.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                finish();
            }
        });
        error.show();
    }
}
