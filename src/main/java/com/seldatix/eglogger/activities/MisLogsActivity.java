package com.seldatix.eglogger.activities;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.gson.Gson;
import com.seldatix.eglogger.AnimadorFloatingButton;
import com.seldatix.eglogger.R;
import com.seldatix.eglogger.adapters.AdapterListViewMisLogs;
import com.seldatix.eglogger.database.AdminSQLiteOpenHelper;
import com.seldatix.eglogger.dominio.Log;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;

/**
 * Main screen listing the saved logs, with search, sorting by id, and links to creating a log,
 * settings and info. It also checks for an immediate app update each time it is created.
 */
public class MisLogsActivity extends AppCompatActivity {

    //Datos para mostrar los logs
    private ListView lista;
    private ArrayList<Log> lista_logs;
    private AdapterListViewMisLogs adapter;
    private EditText et_buscar;

    private SharedPreferences mis_preferencias;

    private boolean modo_noche;

    private SweetAlertDialog pDialog;

    TextView tv_sin_logs;
    TextView tv_sin_logs2;

    /**
     * Request code passed to the in-app update flow.
     */
    private int REQUEST_CODE = 11;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //Configura el progressDialog del proceso en back
        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#FFD81B60"));
        pDialog.setTitleText(getResources().getString(R.string.cargando));
        pDialog.setCancelable(false);

        //Verifica si el usuario eligió el modo noche para aplicarlo o no
        if(AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES){
            // The theme has to be set before super.onCreate and setContentView, or the views are
            // inflated with the previous theme.
            setTheme(R.style.darktheme);
        }else{
            setTheme(R.style.AppTheme);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mis_logs);

        //Asignamos título a la actividad
        setTitle(R.string.title_MisLogs);

        //Configuración e instanciación de actualización inmediata
        // Creates instance of the manager.
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);

        // Returns a task that you use to check for an update.
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

        // Checks that the platform will allow the specified type of update.
        appUpdateInfoTask.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo appUpdateInfo) {
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                        && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                    try {
                        // REQUEST_CODE tags the result of the immediate update flow when it
                        // returns to this activity. A failure to start the flow is only logged.
                        appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, MisLogsActivity.this, REQUEST_CODE);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                }
            }
        });


        //Asignamos el icono de la app al ActionBar
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);

        //Obtenemos las preferencias del usuario
        mis_preferencias = getApplicationContext().getSharedPreferences("PreferenciasUsuario", Context.MODE_PRIVATE);

        modo_noche = mis_preferencias.getBoolean("modo_noche", false);

        //Metodo para chequear si el usuario eligió el modo noche o diurno
        chequearModoNoche(modo_noche);

        //Instanciando los atributos
        lista_logs = new ArrayList<>();
        // These views must be found before cargarLogsOrdenadosPor runs, because it changes their
        // visibility.
        lista = findViewById(R.id.lista);
        et_buscar = findViewById(R.id.buscar);
        tv_sin_logs = findViewById(R.id.tv_sin_logs);
        tv_sin_logs2 = findViewById(R.id.tv_sin_logs2);

        //Metodo para cargar los logs
        cargarLogsOrdenadosPor("id", "DESC");

        //instanciando el objeto AdapterListView
        adapter = new AdapterListViewMisLogs(this, lista_logs);
        //Asignando el adapter del listview
        lista.setAdapter(adapter);

        //Manejo del evento cuando el usuario escribe en el buscador
        et_buscar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //Obtenemos el string que el usuario ingresó en el buscador
                String value = et_buscar.getText().toString().toLowerCase();
                adapter.filter(value);
            }
        });

        //Configuración del listener para manejar la acción de selección en la listview
        //de los logs
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int posicion, long id) {

                //Cuando entra en esta actividad activa la barra de progreso
                pDialog.show();

                //Guarda en un archivo de preferencias los datos del log seleccionado para
                //poder mostrarlos en la otra actividad
                SharedPreferences preferences = getApplicationContext().getSharedPreferences("DatosLOG", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                //Obtenemos el objeto clickeado
                Log temp = (Log) lista.getItemAtPosition(posicion);
                //Almacenamos los datos (el tipo en formato JSON):
                editor.putInt("id", temp.getId());
                editor.putString("nombre", temp.getNombre());
                editor.putString("licencia", temp.getLicencia());
                // tipo is stored as JSON because it is an object rather than a plain string.
                editor.putString("tipo", new Gson().toJson(temp.getTipo()));
                editor.putString("serie_fija", temp.getSerie_fija());
                // commit writes synchronously, so the data is saved before MisQSOsActivity starts
                // and reads it.
                editor.commit();

                //Creamos el objeto intent
                Intent pasar_datos_activity = new Intent(MisLogsActivity.this, MisQSOsActivity.class);
                //Lanzamos la actividad
                startActivity(pasar_datos_activity);

            }
        });

        //Animación del Floating Button de agregar log
        FloatingActionButton agregar_log = findViewById(R.id.boton_agregar_log);
        new AnimadorFloatingButton().animarBoton(agregar_log, getBaseContext());

    }

    /**
     * Appends rows to lista_logs without clearing it, so callers must clear the list first or rows
     * are duplicated. campo and orden are placed as-is into ORDER BY. Columns are read by
     * position: 0 id, 1 nombre, 2 licencia, 3 fecha_creacion, 4 tipo, 5 serie_fija.
     */
    public void cargarLogsOrdenadosPor(String campo, String orden) {
        AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(this);
        SQLiteDatabase db = admin.getWritableDatabase();
        // If no database is returned, the list and the empty-state texts keep their current
        // visibility.
        if (db != null) {
            Cursor cursor = db.rawQuery("SELECT * FROM logs ORDER BY " + campo + " " + orden, null);

            //Lee todos los registros de la tabla logs y los agrega a la lista
            if (cursor.moveToFirst()) {
                do {
                    Log tempLog = new Log();
                    tempLog.setId(cursor.getInt(0));
                    tempLog.setNombre(cursor.getString(1));
                    tempLog.setLicencia(cursor.getString(2));
                    tempLog.setFecha_creacion(cursor.getString(3));
                    tempLog.setTipo(cursor.getString(4), getApplicationContext());
                    tempLog.setSerie_fija(cursor.getString(5));
                    lista_logs.add(tempLog);
                } while (cursor.moveToNext());
                lista.setVisibility(View.VISIBLE);
                //Oculta mensaje para agregar log
                tv_sin_logs.setVisibility(View.INVISIBLE);
                tv_sin_logs2.setVisibility(View.INVISIBLE);
            } else {
                lista.setVisibility(View.INVISIBLE);
                //Muestra mensaje para agregar log
                tv_sin_logs.setVisibility(View.VISIBLE);
                tv_sin_logs2.setVisibility(View.VISIBLE);
            }
            cursor.close();
            db.close();
        }


    }

    //Método asociado al botón Agregar Log->lanza la siguiente actividad
    public void agregarLog(View v) {
        // The progress dialog is shown while the next activity opens. onResume takes it down when
        // this screen shows again.
        pDialog.show();
        Intent lanzar_crear_log = new Intent(MisLogsActivity.this, CrearLogActivity.class);
        startActivity(lanzar_crear_log);
    }


    //Metodo para chequear si el usuario eligió el modo noche o diurno
    private void chequearModoNoche(boolean modo_noche) {
        if (modo_noche) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.actions_mis_logs, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.config) {
            pDialog.show();
            Intent lanzar_opciones = new Intent(this, ConfigActivity.class);
            startActivity(lanzar_opciones);
        }

        if (id == R.id.info) {
            pDialog.show();
            Intent lanzar_info = new Intent(this, InfoActivity.class);
            startActivity(lanzar_info);
        }

        if (id == R.id.orden_fecha_asc) {
            // The list is cleared first because cargarLogsOrdenadosPor only appends.
            lista_logs.clear();
            cargarLogsOrdenadosPor("id", "ASC");
            // A new adapter is built over the reloaded list, and the current search text is
            // applied again, so a reorder keeps the active filter.
            adapter = new AdapterListViewMisLogs(this, lista_logs);
            //Obtenemos el string que el usuario ingresó en el buscador
            String value = et_buscar.getText().toString().toLowerCase();
            adapter.filter(value);
            lista.setAdapter(adapter);
        }

        if (id == R.id.orden_fecha_desc) {
            lista_logs.clear();
            // Same steps as the ascending case, with the newest id first, which matches the order
            // used at startup.
            cargarLogsOrdenadosPor("id", "DESC");
            adapter = new AdapterListViewMisLogs(this, lista_logs);
            //Obtenemos el string que el usuario ingresó en el buscador
            String value = et_buscar.getText().toString().toLowerCase();
            adapter.filter(value);
            lista.setAdapter(adapter);
        }

        // Reached even after one of the items above was handled, so the base class still sees
        // every selection.
        return super.onOptionsItemSelected(item);
    }

    //Asociando el botón atrás a una acción que no hace nada, para evitar que cuando esté en esta
    //actividad vuelva hacia atrás
    @Override
    public void onBackPressed() {
    }

    //Oculta el ProgressDialog cuando el usuario vuelve a esta actividad
    @Override
    protected void onResume() {
        super.onResume();
        pDialog.hide();
    }

    //Destruye el ProgressDialog cuando se destruye la actividad
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog may already be null, and it is dismissed so it does not outlive the activity.
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
    }
}
