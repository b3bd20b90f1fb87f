package com.seldatix.eglogger.activities;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.seldatix.eglogger.AnimadorFloatingButton;
import com.seldatix.eglogger.R;
import com.seldatix.eglogger.adapters.SpinnerTipoAdapter;
import com.seldatix.eglogger.database.AdminSQLiteOpenHelper;
import com.seldatix.eglogger.tipos_concurso.ConcursoSerieFija;
import com.seldatix.eglogger.tipos_concurso.ConcursoSerieInc;
import com.seldatix.eglogger.tipos_concurso.LibroGuardia;
import com.seldatix.eglogger.tipos_concurso.TipoConcurso;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Screen for creating a new log. It validates licence, name and fixed series, inserts one row into
 * the "logs" table, stores the same data in the "DatosLOG" preferences, and then opens
 * MisQSOsActivity.
 */
public class CrearLogActivity extends AppCompatActivity {

    private EditText nombre, licencia, serie_fija; //Componentes de la activity
    private Spinner spinner_tipo;
    private SharedPreferences mis_preferencias;
    private boolean modo_noche;
    private TextInputLayout text_input_nombre, text_input_licencia, text_input_serie_fija;
    private SweetAlertDialog pDialog;

    public static final String REGEX_LICENCIA = "^[0-9a-zA-Z/]+$"; //Expresion regular para validar la licencia.

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        /*Pregress dialog que se muestra cuando se esta procesando informacion o cargando una activity*/
        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        // The dialog is built before the theme and content are set, so every handler below can
        // show or hide it. onDestroy dismisses it and sets it to null.
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#FFD81B60"));
        pDialog.setTitleText(getResources().getString(R.string.cargando));
        pDialog.setCancelable(false);

        //Se analiza si el modo noche esta activado
        if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            // setTheme must run before super.onCreate and setContentView, or the layout inflates
            // with the manifest theme. The choice reads the delegate's current mode, not the
            // stored preference.
            setTheme(R.style.darktheme);
        } else {
            setTheme(R.style.AppTheme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crear_log);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);

        //Se setean las preferencias
        mis_preferencias = getApplicationContext().getSharedPreferences("PreferenciasUsuario", Context.MODE_PRIVATE);

        modo_noche = mis_preferencias.getBoolean("modo_noche", false);

        // Applies the stored preference to the app-wide night mode. The theme chosen above came
        // from the mode already in effect.
        chequearModoNoche(modo_noche);

        //Se referencian los componentes de la pantalla
        nombre = findViewById(R.id.et_nombre);
        licencia = findViewById(R.id.et_licencia);
        serie_fija = findViewById(R.id.et_serie_fija);

        text_input_nombre = findViewById(R.id.text_input_nombre);
        text_input_licencia = findViewById(R.id.text_input_licencia);
        text_input_serie_fija = findViewById(R.id.text_input_serie_fija);
        // INVISIBLE rather than GONE keeps the field's space in the layout. validarSerieFija uses
        // this visibility to decide whether the field is required.
        text_input_serie_fija.setVisibility(View.INVISIBLE);

        spinner_tipo = findViewById(R.id.spinner_tipo);

        // The order here is the order shown in the spinner. The first item, LibroGuardia, is
        // selected at start, so the fixed series field stays hidden.
        TipoConcurso[] items = {new LibroGuardia(), new ConcursoSerieInc(), new ConcursoSerieFija()};

        SpinnerTipoAdapter adapter = new SpinnerTipoAdapter(this, R.layout.spinner_item_personalizado, items);

        spinner_tipo.setAdapter(adapter);

        //Dependiendo del tipo seleccionado se activa o no el campo de la serie_fija.
        spinner_tipo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                       long id) {
                // The match is on display text: the field appears only when the selected item's
                // toString equals the conc_serie_fija string resource.
                if (spinner_tipo.getSelectedItem().toString().equals(getApplicationContext().getString(R.string.conc_serie_fija))) {
                    text_input_serie_fija.setVisibility(View.VISIBLE);
                } else {
                    text_input_serie_fija.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        FloatingActionButton boton_guardar = findViewById(R.id.boton_guardar);
        AnimadorFloatingButton animador = new AnimadorFloatingButton();
        animador.animarBoton(boton_guardar, getBaseContext());

    }

    /*
    Funcion privada que valida la licencia. Si la cadena es vacia se muestra mensaje de obligatoriedad
    y devuelve falso. Si no es vacia se procede a verificar si la cadena
    cumple con la expresion regular de la licencia; si coincide se deshabilita el error y se devuelve verdadero.
    En caso contrario se envia mensaje de validacion fallida.
     */
    private boolean validarLicencia() {
        // Returns false for empty text or text outside REGEX_LICENCIA. On failure it sets the
        // field error and hides pDialog, which guardar showed.
        boolean valido = true;

        //Se setean los filtros para que los caracteres sean mayusculas
        licencia.setFilters(new InputFilter[] {new InputFilter.AllCaps()});

        //Se convierte a string el texto ingresado y se convierte en mayuscula
        String texto_licencia = licencia.getText().toString().toUpperCase();

        //Se chequea si la cadena es vacia
        if (texto_licencia.isEmpty()) {
            text_input_licencia.setError(getResources().getString(R.string.campo_obligatorio));
            pDialog.hide();
            valido = false;
            //Si no es cadena vacia se chequea si la expresion regular coincide con lo ingresado en el editText
        } else {
            //Se deshabilita el error para limpiar los errores anteriores
            text_input_licencia.setErrorEnabled(false);
            //Se setea la expresion regular
            Pattern pattern = Pattern.compile(REGEX_LICENCIA);
            //Se obtiene el matcher
            Matcher matcher = pattern.matcher(texto_licencia);

            //Si existe el patron en la licencia
            if (matcher.find()) {
                valido = true;
                //Si no coincide la expresion regular con el patron ingresado se envia un mensaje
            } else {
                text_input_licencia.setError(getResources().getString(R.string.formato_incorrecto));
                pDialog.hide();
                valido = false;
            }
        }
        return valido;
    }

    //Valida que el campo nombre no sea vacio. Devuelve true si no es vacio
    private boolean validarNombre() {
        // Empty text fails and hides pDialog. Whitespace-only text counts as filled.
        boolean valido = true;
        String texto = nombre.getText().toString();
        if (texto.isEmpty()) {
            text_input_nombre.setError(getResources().getString(R.string.campo_obligatorio));
            pDialog.hide();
            valido = false;
        } else {
            text_input_nombre.setErrorEnabled(false);
        }

        return valido;
    }

    //Chequea si el campo serie fija se visualiza. De ser asi se fija que este completo
    private boolean validarSerieFija() {
        // A hidden field never fails, and its old error is cleared so it does not reappear when
        // the field is shown again.
        boolean valido = true;
        if (text_input_serie_fija.getVisibility() == View.VISIBLE) {
            String texto = serie_fija.getText().toString();
            if (texto.isEmpty()) {
                text_input_serie_fija.setError(getResources().getString(R.string.campo_obligatorio));
                pDialog.hide();
                valido = false;
            } else {
                text_input_serie_fija.setErrorEnabled(false);
            }
        } else {
            text_input_serie_fija.setErrorEnabled(false);
        }

        return valido;
    }

    //Procedimiento para guardar los datos
    public void guardar(View view) {

        // Shown first because each failing validator hides it. On success it stays up while
        // MisQSOsActivity starts.
        pDialog.show();

        //Se validan todos los campos para mostrar los errores de cada uno
        boolean licencia_valida = validarLicencia();
        // Each call is kept as its own statement; joining them with && would short-circuit and
        // skip the errors of the later fields.
        boolean nombre_valido = validarNombre();
        boolean serie_fija_valida = validarSerieFija();

        //En caso de que los campos sean validos se procede a guardar los datos
        if (licencia_valida && nombre_valido && serie_fija_valida) {
            //Se obtienen los datos desde la pantalla
            String s_licencia = licencia.getText().toString().toUpperCase();
            String _nombre = nombre.getText().toString();
            // Saved whatever the type. For other types this is the field's current text, often
            // empty.
            String _serie_fija = serie_fija.getText().toString();
            TipoConcurso _tipo = (TipoConcurso) spinner_tipo.getSelectedItem();

            //Se obtiene fecha y hora
            Date curDate = new Date();
            // Minute precision with a 24-hour clock, so two logs made in the same minute get the
            // same creation text.
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");
            String fecha = formatter.format(curDate);

            int cod_insercion = 0;

            //La instancia de la base de datos es traida
            AdminSQLiteOpenHelper bd_conn = new AdminSQLiteOpenHelper(this);
            SQLiteDatabase db = bd_conn.getWritableDatabase();

            //Se traen los valores y se insertan en la base de datos
            ContentValues registro = new ContentValues();
            registro.put("licencia", s_licencia);
            registro.put("nombre", _nombre);
            registro.put("fecha_creacion", fecha);
            // The column holds the type's name from getName. The preferences below hold the whole
            // object as JSON.
            registro.put("tipo", _tipo.getName(getApplicationContext()));
            registro.put("serie_fija", _serie_fija);

            // insert returns the new row id, or -1 if the row was not written. That value is what
            // goes into "id" below.
            cod_insercion = (int) db.insert("logs", null, registro);

            //Se cierra la conexion a la bd
            db.close();

            //Se muestra la notificacion al usuario
            Toast.makeText(this, getResources().getString(R.string.creacion_log_exitoso), Toast.LENGTH_SHORT).show();

            //Se limpian los editText
            licencia.setText("");
            nombre.setText("");
            serie_fija.setText("");

            text_input_licencia.setErrorEnabled(false);
            text_input_nombre.setErrorEnabled(false);
            text_input_serie_fija.setErrorEnabled(false);

            //Se insertan los datos en el shared preferences
            SharedPreferences preferencias = getApplicationContext().getSharedPreferences
                    ("DatosLOG", Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = preferencias.edit();

            editor.putInt("id", cod_insercion);
            editor.putString("nombre", _nombre);
            editor.putString("licencia", s_licencia);
            editor.putString("tipo", new Gson().toJson(_tipo));
            editor.putString("serie_fija", _serie_fija);

            // commit writes synchronously, so the values are stored before the next screen starts.
            editor.commit();

            //Se redirecciona a la Activity para cargar QSOs
            Intent cargar_qsos = new Intent(this, MisQSOsActivity.class);
            startActivity(cargar_qsos);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.actions_crear_log, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            //Boton guardar
            case R.id.guardar:
                //Se llama al procedimiento guardar.
                guardar(item.getActionView());
                return true;
            case android.R.id.home:
                // The dialog stays up during navigation and is dismissed in onDestroy.
                pDialog.show();
                Intent mislogs = new Intent(this, MisLogsActivity.class);
                startActivity(mislogs);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void chequearModoNoche(boolean modo_noche) {
        if (modo_noche) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not call super. It opens MisLogsActivity and leaves this activity unfinished.
        pDialog.show();
        Intent misLogs = new Intent(this, MisLogsActivity.class);
        startActivity(misLogs);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disarming the dialog to prevent window leaked error
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
    }

}
