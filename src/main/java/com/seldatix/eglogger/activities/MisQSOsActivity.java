/*
 * Shows the contacts (QSO rows) of the currently selected log from the local SQLite database. The
 * user can filter and re-sort them, open one for editing, add a new one, delete the whole log,
 * export the list as an ADIF file, or pass it to a Cabrillo export screen. onCreate reads the
 * log's id, licence, name and JSON type from shared preferences. validarTipoLog turns that type
 * into a TipoConcurso instance kept in tipo, which the loader, the menu and the add and edit
 * intents then consult. cargarQSOsOrdenadosPor appends database rows to lista_qsos, the list the
 * adapter wraps, so the handlers that reload first clear it. Export actions pass through
 * validaPermisos, which relies on storage flags set once in onCreate and may start a permission
 * request instead of exporting.
 */
package com.seldatix.eglogger.activities;

import static android.content.ContentValues.TAG;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.seldatix.eglogger.AnimadorFloatingButton;
import com.seldatix.eglogger.R;
import com.seldatix.eglogger.adapters.AdapterListViewMisQSOs;
import com.seldatix.eglogger.database.AdminSQLiteOpenHelper;
import com.seldatix.eglogger.dominio.ADIF;
import com.seldatix.eglogger.dominio.QSO;
import com.seldatix.eglogger.tipos_concurso.TipoConcurso;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MisQSOsActivity  extends AppCompatActivity {

    /**
     * Request code checked in onRequestPermissionsResult; a result carrying it skips the first
     * branch and goes straight to the combined write/read check at the end of that method.
     */
    private static final int STORAGE_PERMISSION_CODE = 23;
    private ListView lista;
    private EditText et_buscar;
    private AdapterListViewMisQSOs adapter;
    /**
     * Backing list shared with the adapter. The loader only appends to it, so any reload must
     * clear it first or every row would appear twice.
     */
    private ArrayList<QSO> lista_qsos;
    /**
     * Read from preferences in onCreate with a default of 0, then concatenated into each query
     * that selects or deletes rows for this log.
     */
    public int log_id;
    /**
     * serie_inc is the next serial number worked out by the loader. fileName is built once in
     * onCreate, so exports made during one visit to this screen reuse the same file name.
     */
    private String serie_inc, mi_sd, fileName, content_adif, log_nombre;
    private boolean modo_noche;
    private SharedPreferences mis_preferencias;
    private TextView tv_sin_qsos, tv_sin_qsos2, tv_log;
    /**
     * Request code used by validaPermisos on API 23 to 29; a grant with this code shows the
     * success dialog and returns early.
     */
    private final int MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE = 1001;
    /**
     * Both storage flags are set only once, in onCreate; validaPermisos reads them instead of
     * querying the storage state again.
     */
    private boolean sdDisponible = false;
    private boolean sdAccesoEscritura = false;
    /**
     * Opens the all-files-access settings screen on API 30 and later. Its callback only reports
     * the outcome and does not retry the export, so the user has to choose the action again.
     */
    private ActivityResultLauncher<Intent> storageActivityResultLauncher;
    /**
     * Holds the TipoConcurso loaded by reflection in validarTipoLog. It is typed as Object, so
     * every use checks for null and casts.
     */
    public Object tipo;
    /**
     * Progress dialog shared by several handlers. It is shown before another screen opens and
     * hidden again in onResume or once the delete confirmation is up.
     */
    private SweetAlertDialog pDialog;


    {
        // Registered in an instance initializer because the Activity Result API requires
        // registration before the activity reaches STARTED; registering later, for example in a
        // click handler, throws.
        storageActivityResultLauncher =
                registerForActivityResult(
                        new ActivityResultContracts.StartActivityForResult(),
                        new ActivityResultCallback<ActivityResult>() {
                            @Override
                            public void onActivityResult(ActivityResult result) {
                                // Below API 30 the callback does nothing, since
                                // isExternalStorageManager only exists from that level on.
                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                                    if (Environment.isExternalStorageManager()) {
                                        Log.d(TAG, "onActivityResult: Manage External Storage Permissions Granted");
                                    } else {
                                        Toast.makeText(MisQSOsActivity.this, getResources().getString(R.string.desc_permisos_denegados), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The dialog is only built here. It is not cancelable, so back and outside taps cannot
        // dismiss it; only code hides it.
        pDialog = new SweetAlertDialog(MisQSOsActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#FFD81B60"));
        pDialog.setTitleText(getResources().getString(R.string.cargando));
        pDialog.setCancelable(false);

        //Ajusto el tema dependiendo del modo: día / noche.
        int mode = AppCompatDelegate.getDefaultNightMode();
        // The theme must be chosen before super.onCreate and setContentView so the layout inflates
        // with it. It follows the current default night mode, which chequearModoNoche below then
        // sets from the user's stored choice.
        if (mode == AppCompatDelegate.MODE_NIGHT_YES) {
            setTheme(R.style.darktheme);
        } else {
            setTheme(R.style.AppTheme);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mis_qsos);
        // Assumes both themes provide an action bar; otherwise getSupportActionBar returns null
        // and this call throws.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);

        SharedPreferences preferences = getApplicationContext().getSharedPreferences("DatosLOG", Context.MODE_PRIVATE);
        // Missing preferences yield log id 0 and empty licence and name strings.
        log_id = preferences.getInt("id", 0);
        mi_sd = preferences.getString("licencia", "");
        log_nombre = preferences.getString("nombre", "");

        // Sent on each creation of the screen, before anything is loaded; see marcarComoOnline for
        // the one licence that is skipped.
        marcarComoOnline(mi_sd);

        String tipo_log = preferences.getString("tipo", "");
        // Must run before the first load, because cargarQSOsOrdenadosPor reads tipo to decide
        // whether to gather sent serial numbers.
        validarTipoLog(tipo_log);

        tv_log = findViewById(R.id.tv_log);
        tv_log.setText(log_nombre);
        tv_sin_qsos = findViewById(R.id.tv_sin_qsos);
        tv_sin_qsos2 = findViewById(R.id.tv_sin_qsos2);

        mis_preferencias = getApplicationContext().getSharedPreferences("PreferenciasUsuario", Context.MODE_PRIVATE);
        modo_noche = mis_preferencias.getBoolean("modo_noche", false);
        chequearModoNoche(modo_noche);

        //Nombramos el archivo a exportar
        Date date = new Date();
        // Slashes in the licence become underscores so the name cannot point into a subfolder. For
        // example "X/Y" becomes "X_Y_" followed by day, month and year, an underscore, then hours,
        // minutes and seconds. The formatter uses the device's default time zone.
        String dateformat = "ddMMyyyy_HHmmss";
        SimpleDateFormat sdf = new SimpleDateFormat(dateformat);
        String formattedDate = sdf.format(date);
        fileName = mi_sd.replace('/', '_');
        fileName += "_" + formattedDate;

        lista_qsos = new ArrayList<QSO>();
        lista = findViewById(R.id.lista);
        et_buscar = findViewById(R.id.buscar);

        // The first load shows the newest contacts first: dates descending, then times descending
        // within a date.
        cargarQSOsOrdenadosPor("fechaYankee", "DESC", "hora", "DESC");
        adapter = new AdapterListViewMisQSOs(this, lista_qsos);
        lista.setAdapter(adapter);

        et_buscar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The search text is lowercased before filtering. It is read from et_buscar rather
                // than from s, which holds the same content.
                String textoBuscado = et_buscar.getText().toString().toLowerCase();
                adapter.filter(textoBuscado);
            }
        });

        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

               pDialog.show();
               final QSO qso;
               SharedPreferences pref = getApplicationContext().getSharedPreferences("DatosQSO", Context.MODE_PRIVATE);
               SharedPreferences.Editor editor = pref.edit();

               // The item comes from whatever adapter is currently set on the list, since the sort
               // handlers replace it.
               qso = (QSO) lista.getItemAtPosition(position);

               // Every field of the tapped contact is copied into the DatosQSO preferences. commit
               // writes synchronously, so the values are stored before EditarQSOActivity starts.
               editor.putInt("id", qso.getId());
               editor.putString("mi_licencia", qso.getMi_sd());
               editor.putString("corresponsal", qso.getCorresponsal());
               editor.putString("modo", qso.getModo());
               editor.putString("banda", qso.getBanda());
               editor.putString("fecha", qso.getFecha());
               editor.putString("hora", qso.getHora());
               editor.putString("rst_e", qso.getRst_e());
               editor.putString("rst_r", qso.getRst_r());
               editor.putString("comentarios", qso.getComentarios());
               editor.putInt("indice_modo", qso.getIndice_modo());
               editor.putInt("indice_banda", qso.getIndice_banda());
               editor.putString("serie_enviada", qso.getSerie_enviada());
               editor.putString("serie_recibida", qso.getSerie_recibida());
               editor.putString("nombre", qso.getNombre());
               editor.putString("qth", qso.getQTH());
               editor.putString("frecuencia", qso.getFrecuencia());
               editor.commit();

               Intent i = new Intent(MisQSOsActivity.this, EditarQSOActivity.class);
               i.putExtra("id_qso", qso.getId());
               i.putExtra("tipo_log", tipo_log);
               // A null tipo, meaning the log type failed to load, is sent as not a contest.
               i.putExtra("es_concurso", tipo != null && ((TipoConcurso) tipo).esConcurso());
               startActivity(i);
            }
       });

        String state = Environment.getExternalStorageState();

        // A mounted volume allows reads and writes, a read-only mount allows only reads, and any
        // other state disables both. validaPermisos refuses to export unless both flags are true.
        if(state.equals(Environment.MEDIA_MOUNTED)) {
            sdDisponible = true;
            sdAccesoEscritura = true;
        } else if (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            sdDisponible = true;
            sdAccesoEscritura = false;
        } else {
            sdDisponible = false;
            sdAccesoEscritura = false;
        }

        FloatingActionButton btn_agregar = findViewById(R.id.boton_agregar_qso);
        FloatingActionButton btn_eliminar = findViewById(R.id.boton_eliminar);
        AnimadorFloatingButton animador = new AnimadorFloatingButton();
        animador.animarBoton(btn_agregar, getBaseContext());
        animador.animarBoton(btn_eliminar, getBaseContext());

        // Focus moves to the list once setup is done rather than staying in the search field.
        lista.requestFocus();
    }

    /**
     * tipo is null when validarTipoLog could not load the log type.
     */
    @Override
    public boolean onPrepareOptionsMenu (Menu menu) {

        // The Cabrillo item is only ever made visible here, never hidden, so its starting
        // visibility comes from the menu resource.
        TipoConcurso tipo_concurso = (TipoConcurso) tipo;
        MenuItem log_cabrillo = menu.findItem(R.id.item_exportar_cabrillo);

        if (tipo_concurso != null && tipo_concurso.esConcurso()) {
            log_cabrillo.setVisible(true);
        }

        return true;
    }

    /**
     * Applies the user's stored day/night choice as the app-wide default. The theme of this
     * instance was already chosen in onCreate from the earlier default.
     */
    private void chequearModoNoche(boolean modo_noche){

        if(modo_noche){
            AppCompatDelegate.setDefaultNightMode(
                    AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(
                    AppCompatDelegate.MODE_NIGHT_NO);
        }
    }

    /**
     * Appends the log's rows to lista_qsos and updates serie_inc and the empty-state views. Column
     * names and directions are concatenated directly into the ORDER BY clause; the callers shown
     * pass fixed column names and ASC or DESC.
     */
    public void cargarQSOsOrdenadosPor(String campo1, String order1, String campo2, String order2){

        AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(this);
        SQLiteDatabase db = admin.getWritableDatabase();
        if(db != null){
            // SELECT * is read by column position below: indexes 0 to 11 and 14 to 18 are used,
            // and 12 and 13 are skipped. The mapping depends on the table's column order.
            Cursor fila = db.rawQuery("SELECT * FROM log WHERE log_id =" + log_id + " ORDER BY " + campo1 + " " + order1 + ", " + campo2 + " " + order2, null);
            //Codigo para calcular el numero de serie
            ArrayList<Integer> listaSeries = new ArrayList<>();
            // Starting at 1 makes the next serial at least 2 whenever rows exist. With sent
            // serials "3", "7" and "5" the maximum is 7 and serie_inc becomes "8". When serials
            // are not gathered, serie_inc is "2" whatever the row count.
            int ultimaSerie = 1;
            TipoConcurso tipo_concurso = (TipoConcurso) tipo;


            if(fila.moveToFirst()){
                do {
                    final QSO q = new QSO();

                    q.setId(fila.getInt(0));
                    q.setMi_sd(fila.getString(1));
                    q.setCorresponsal(fila.getString(2));
                    q.setFecha(fila.getString(3));
                    q.setHora(fila.getString(4));
                    q.setRst_e(fila.getString(5));
                    q.setRst_r(fila.getString(6));
                    q.setModo(fila.getString(7));
                    q.setBanda(fila.getString(8));
                    q.setComentarios(fila.getString(9));
                    q.setIndice_modo(fila.getInt(10));
                    q.setIndice_banda(fila.getInt(11));
                    q.setSerie_enviada(fila.getString(14));
                    q.setSerie_recibida(fila.getString(15));
                    q.setNombre(fila.getString(16));
                    q.setQTH(fila.getString(17));
                    q.setFrecuencia(fila.getString(18));
                    lista_qsos.add(q);

                    if(tipo_concurso != null && tipo_concurso.requiereSerieInc()) {
                        // Only logs whose type requires incrementing serials collect them. Each
                        // sent serial must then parse as an integer, because an empty or
                        // non-numeric value makes parseInt throw here.
                        listaSeries.add(Integer.parseInt(q.getSerie_enviada()));
                    }

                } while(fila.moveToNext());

                for (int serie : listaSeries) {
                    ultimaSerie = Math.max(ultimaSerie, serie);
                }

                serie_inc = Integer.toString(ultimaSerie + 1);
                // The list and the two "no contacts" labels swap visibility depending on whether
                // any row came back.
                lista.setVisibility(View.VISIBLE);
                tv_sin_qsos.setVisibility(View.INVISIBLE);
                tv_sin_qsos2.setVisibility(View.INVISIBLE);
            } else {
                lista.setVisibility(View.INVISIBLE);
                tv_sin_qsos.setVisibility(View.VISIBLE);
                tv_sin_qsos2.setVisibility(View.VISIBLE);
                serie_inc = "1";
            }
            // A new helper and connection are opened on every call, and both the cursor and the
            // database are closed before returning.
            fila.close();
            db.close();
        }
    }

    /**
     * Hands CargarQSOActivity the serial worked out by the last load, along with the contest flag,
     * which is false when tipo is null.
     */
    public void agregar(View v){

        pDialog.show();

        //Paso el número de serie inicial e indico si es concurso o no.
        Intent i = new Intent(this, CargarQSOActivity.class);
        i.putExtra("serie_inc", serie_inc);
        i.putExtra("es_concurso", tipo != null && ((TipoConcurso) tipo).esConcurso());
        startActivity(i);
    }

    /**
     * Asks for confirmation and then deletes the whole log. The connection opened here stays open
     * until the confirm or cancel handler closes it.
     */
    public void eliminar(View v){

        pDialog.show();

        AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(this);
        final SQLiteDatabase db = admin.getWritableDatabase();
        final View view = v;
        int qsos_cantidad = 0;
        final SweetAlertDialog pDialog_prev = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);

        // The count is only shown in the confirmation text. With no rows it stays 0.
        Cursor cantidad_qsos = db.rawQuery("SELECT COUNT(*) FROM log WHERE log_id=" + log_id, null);
        if (cantidad_qsos.moveToFirst()) {
            qsos_cantidad = cantidad_qsos.getInt(0);
        }
        cantidad_qsos.close();

        pDialog_prev.setTitleText(getResources().getString(R.string.eliminar_log) + log_nombre + getResources().getString(R.string.signo_preg))
                .setContentText(getResources().getString(R.string.confirmacion_eliminar_log_1) + qsos_cantidad + getResources().getString(R.string.confirmacion_eliminar_log_2))
                .setConfirmText(getResources().getString(R.string.borrar))
                .setCancelText(getResources().getString(R.string.cancelar))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        // The same dialog is switched to the success style in place instead of
                        // opening a new one.
                        sDialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                        // Two separate statements remove the log's row in logs and every contact
                        // row carrying its id in log.
                        String delete_log = "DELETE FROM logs WHERE id=" + log_id + ";";
                        String delete_qsos = "DELETE FROM log WHERE log_id=" + log_id + ";";
                        db.execSQL(delete_log);
                        db.execSQL(delete_qsos);
                        db.close();
                        sDialog.setTitleText(getResources().getString(R.string.eliminado))
                                .setContentText(getResources().getString(R.string.log) + " " + log_nombre + getResources().getString(R.string.eliminacion_log_exitoso))
                                .setConfirmText(getResources().getString(R.string.ok))
                                .showCancelButton(false)
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        // Uses the context of the view that started the delete to
                                        // open the log list.
                                        Intent i = new Intent(view.getContext(), MisLogsActivity.class);
                                        startActivity(i);
                                    }
                                })
                                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                                    @Override
                                    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                                        // Back is consumed while the success dialog is showing, so
                                        // OK is the only way on from it.
                                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                                            return true;
                                        }
                                        return false;
                                    }
                                });
                    }
                })
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                        // Cancel also closes the connection opened for the delete.
                        pDialog.hide();
                        db.close();
                    }
                })
                .show();
        // show() does not block, so the progress dialog comes down as soon as the confirmation is
        // on screen.
        pDialog.hide();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Cargamos el archivo XML con el menu
        MenuInflater menuInflater = getMenuInflater();
        // onPrepareOptionsMenu then decides whether the Cabrillo item becomes visible.
        menuInflater.inflate(R.menu.actions_mis_qsos, menu);
        return true;
    }

    // El usuario elige la opción del menú
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Obtiene la opción elegida
        int id = item.getItemId();
        // Comprueba la opción elegida
        if (id == R.id.item_exportar_adif) {
            // The list is cleared and reloaded before export, with dates newest first but times
            // ascending within each date. The ADIF text is built before permission is checked. If
            // validaPermisos returns false nothing is written, and the user has to choose export
            // again once access is granted.
            if(lista_qsos.size() > 0) {
                ADIF adif = new ADIF(this);
                lista_qsos.clear();
                cargarQSOsOrdenadosPor("fechaYankee", "DESC", "hora", "ASC");
                content_adif = adif.generarADIF(lista_qsos);
                if (validaPermisos()) {
                    exportar(content_adif, fileName);
                };
            } else {
                //Alerta
                new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText(getResources().getString(R.string.ups))
                        .setContentText(getResources().getString(R.string.sin_qsos_exportar))
                        .show();
            }
        }
        if (id == R.id.item_exportar_cabrillo) {

            // Same reload order as the ADIF export. The reload also recomputes serie_inc and the
            // empty-state views.
            if(lista_qsos.size() > 0) {
                lista_qsos.clear();
                cargarQSOsOrdenadosPor("fechaYankee", "DESC", "hora", "ASC");
                if (validaPermisos()) {
                    Intent i = new Intent(this, ExportarCabrilloActivity.class);
                    i.putExtra("mi_sd", mi_sd);
                    // The ArrayList goes in as a Serializable extra, so QSO must be Serializable
                    // for the intent to carry it.
                    i.putExtra("lista_qsos", lista_qsos);
                    startActivity(i);
                };
            } else {
                //Alerta
                new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText(getResources().getString(R.string.ups))
                        .setContentText(getResources().getString(R.string.sin_qsos_exportar))
                        .show();
            }

        }

        if (id == R.id.ver_exportados) {
            if(validaPermisos()) {
                // The progress dialog is shown only once access is already granted and the next
                // screen is actually opening.
                pDialog.show();
                Intent i = new Intent(this, VerExportadosActivity.class);
                startActivity(i);
            };
        }

        // Each sort reloads from the database, builds a new adapter over the refilled list, and
        // reapplies the current search text, so a filter survives a re-sort.
        if (id == R.id.orden_fecha_asc) {
            lista_qsos.clear();
            cargarQSOsOrdenadosPor("fechaYankee", "ASC", "hora", "ASC");
            adapter = new AdapterListViewMisQSOs(this, lista_qsos);
            String textoBuscado = et_buscar.getText().toString().toLowerCase();
            adapter.filter(textoBuscado);
            lista.setAdapter(adapter);
        }
        if (id == R.id.orden_fecha_desc) {
            lista_qsos.clear();
            cargarQSOsOrdenadosPor("fechaYankee", "DESC", "hora", "DESC");
            adapter = new AdapterListViewMisQSOs(this, lista_qsos);
            String textoBuscado = et_buscar.getText().toString().toLowerCase();
            adapter.filter(textoBuscado);
            lista.setAdapter(adapter);
        }
        // Sorting by correspondent uses id as the tie-breaker, in the same direction as the main
        // key.
        if (id == R.id.orden_corresponsal_asc) {
            lista_qsos.clear();
            cargarQSOsOrdenadosPor("corresponsal", "ASC", "id", "ASC");
            adapter = new AdapterListViewMisQSOs(this, lista_qsos);
            String textoBuscado = et_buscar.getText().toString().toLowerCase();
            adapter.filter(textoBuscado);
            lista.setAdapter(adapter);
        }
        if (id == R.id.orden_corresponsal_desc) {
            lista_qsos.clear();
            cargarQSOsOrdenadosPor("corresponsal", "DESC", "id", "DESC");
            adapter = new AdapterListViewMisQSOs(this, lista_qsos);
            String textoBuscado = et_buscar.getText().toString().toLowerCase();
            adapter.filter(textoBuscado);
            lista.setAdapter(adapter);
        }

        // Every item, handled or not, is also passed to the superclass, and its result is
        // returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Writes the content into the public Downloads folder as name plus ".adi". FileOutputStream
     * truncates an existing file, so a second export in the same visit overwrites the first. Any
     * exception shows the storage error dialog instead of the success one.
     */
    private void exportar(String content, String name){

        File carpeta;
        try {

            // Below KitKat a literal folder name is used instead of the DIRECTORY_DOWNLOADS
            // constant.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                carpeta = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS).toString());
            }else{
                carpeta = new File(Environment.getExternalStoragePublicDirectory("Downloads").toString());
            }

            // The result of mkdirs is ignored. If the folder still cannot be used, opening the
            // stream throws and the catch shows the error.
            if (!carpeta.exists()) {
                File directorioDescargas = new File(carpeta.getAbsolutePath());
                directorioDescargas.mkdirs();
            }

            File logExport = new File(carpeta.getAbsolutePath(), name + ".adi");
            // try-with-resources closes the writer even when write throws. OutputStreamWriter uses
            // the platform default charset, which is UTF-8 on Android.
            try (OutputStreamWriter log = new OutputStreamWriter(new FileOutputStream(logExport))) {
                log.write(content);
            }
            //Alerta éxito
            new SweetAlertDialog(MisQSOsActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                    .setTitleText(getResources().getString(R.string.bien))
                    .setContentText(getResources().getString(R.string.log_exportado_exitoso) + carpeta.getAbsolutePath())
                    .show();

        }catch (Exception ex) {
            //Alerta error
            new SweetAlertDialog(MisQSOsActivity.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getResources().getString(R.string.ups))
                    .setContentText(getResources().getString(R.string.error_sd))
                    .show();
        }

    }

    /**
     * Returns true only when storage is mounted writable and access is already held. Otherwise it
     * starts a request or shows an error and returns false, so callers never wait for the outcome.
     * Below API 23 the install-time grant is enough, API 23 to 29 use the runtime
     * WRITE_EXTERNAL_STORAGE request, and API 30 and later need all-files access through Settings.
     */
    private boolean validaPermisos() {

        if(sdAccesoEscritura && sdDisponible){
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return  true;
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                if ((checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
                    return true;
                } else {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE);
                }
            } else {
                if (Environment.isExternalStorageManager()) {
                    return  true;
                } else {
                    // The settings page for this app is tried first. If launching it throws, the
                    // general all-files-access list opens instead.
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        storageActivityResultLauncher.launch(intent);
                    } catch (Exception e) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                        storageActivityResultLauncher.launch(intent);
                    }
                }
            }
        } else {
            //Alerta error
            new SweetAlertDialog(MisQSOsActivity.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getResources().getString(R.string.ups))
                    .setContentText(getResources().getString(R.string.error_sd))
                    .show();
        }

        return  false;
    }

    /**
     * With MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE, a grant shows success and returns, while a
     * denial breaks out to the shared check. For example, grantResults of [DENIED] gives write
     * false and shows the denied dialog. Other codes return at once. An empty grantResults, as
     * after a cancelled request, shows nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case STORAGE_PERMISSION_CODE:
                break;
            case MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE)
                            .setTitleText(getResources().getString(R.string.permisos_aceptados))
                            .setContentText(getResources().getString(R.string.desc_permisos_aceptados))
                            .show();
                    return;
                }
                break;
            }
            default:
                return;
        }
        if (grantResults.length > 0) {
            boolean write = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            // Si no se pidió un segundo permiso, se toma como concedido
            boolean read = grantResults.length < 2 || grantResults[1] == PackageManager.PERMISSION_GRANTED;
            if (read && write) {
                new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE)
                        .setTitleText(getResources().getString(R.string.permisos_aceptados))
                        .setContentText(getResources().getString(R.string.desc_permisos_aceptados))
                        .show();
            } else {
                new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText(getResources().getString(R.string.permisos_denegados))
                        .setContentText(getResources().getString(R.string.desc_permisos_denegados))
                        .show();
            }
        }
    }

    //Marco la licencia como online en el servidor.
    private void marcarComoOnline(String mi_licencia) {

        // No status request is sent when the licence equals "PRUEBA".
        if(!mi_licencia.equals("PRUEBA")){
            final RequestQueue queue = Volley.newRequestQueue(this);
            String url = "http://www.radio-log.example/status.php?qrz=" + mi_licencia + "&prog=EGLoggerMobile&ver=" + getResources().getString(R.string.version_app) + "&comando=on";
            // This is fire-and-forget: the response and any error are ignored, so a failure here
            // never blocks loading the screen. A new queue is created on each call and stopped
            // once its one request is answered.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            queue.stop();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    queue.stop();
                }
            });

            // Adding the request starts it in the background. Volley delivers the listeners on the
            // main thread, where they stop the queue.
            queue.add(stringRequest);
        }

    }

    /**
     * super is not called: back opens MisLogsActivity, and this activity closes.
     */
    @Override
    public void onBackPressed() {
        pDialog.show();
        Intent intent = new Intent(this, MisLogsActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * The loading dialog covers the opening of another screen; it is taken down when this one
     * shows again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        pDialog.hide();
    }

    @Override
    public void onDestroy() {
        // Dismissing here keeps the dialog's window from outliving the activity, which would
        // otherwise be reported as a leaked window.
        super.onDestroy();

        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }

    }

    private void showToast(String message) {
        Toast.makeText(MisQSOsActivity.this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Missing or empty text, or a JSON object without a non-null "type", shows the error dialog
     * and leaves tipo null. The text must be valid JSON with a string-like "type", because
     * fromJson and getAsString throw exceptions that are not among those caught below.
     */
    private void validarTipoLog(String tipo_log) {

        Gson g = new Gson();
        // Valido si tiene el type y si es distinto de null. Si no cumple,
        // devuelvo el modal con el error.
        if(tipo_log == null || tipo_log.isEmpty()) {
            this.mostrarModalErrorAlValidarTipoLog(tipo_log);
        } else {

            JsonObject jsonObject = g.fromJson(tipo_log, JsonObject.class);

            if (jsonObject.get("type") == null || jsonObject.get("type").isJsonNull()) {
                this.mostrarModalErrorAlValidarTipoLog(tipo_log);
            } else {
                String tipo_log_clase = jsonObject.get("type").getAsString();

                try {
                    // For example, {"type":"Foo"} loads
                    // com.seldatix.eglogger.tipos_concurso.Foo. That class must be public with
                    // an accessible no-arg constructor.
                    Class<?> clase = Class.forName("com.seldatix.eglogger.tipos_concurso." + tipo_log_clase);
                    // Nothing here checks that the loaded class is a TipoConcurso. The later casts
                    // at each use assume it is. A failed load shows the error dialog, prints the
                    // exception to standard output and leaves tipo null.
                    tipo = clase.newInstance();
                } catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
                    this.mostrarModalErrorAlValidarTipoLog(tipo_log);
                    System.out.println(e);
                }
            }
        }
    }

    /**
     * The same dialog is shown for every validation failure. The screen stays open with tipo null,
     * so the contest-only menu item and flags stay off.
     */
    private void mostrarModalErrorAlValidarTipoLog(String tipo_log) {
        new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
            .setTitleText(getResources().getString(R.string.error_al_cargar_log))
            .setContentText(getResources().getString(R.string.intente_mas_tarde))
            .show();
    }
}
