/*
 * Lists the .adi and .log files in the public Downloads folder, lets the user narrow them by name
 * and shares a tapped file through the system chooser. onCreate scans the folder into two parallel
 * lists: file names in items and File objects in archivos. It hands items to the adapter, which
 * filters that same list in place while archivos keeps every match. A tap looks the name back up
 * in archivos, and both back and the action bar home button show the progress dialog, open
 * MisQSOsActivity and finish, leaving onDestroy to dismiss the dialog.
 */
package com.seldatix.eglogger.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.FileProvider;

import com.seldatix.eglogger.R;
import com.seldatix.eglogger.adapters.AdapterListViewCompartirADIF;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VerExportadosActivity extends AppCompatActivity {

    private ListView lista;
    private EditText et_buscar;
    private TextView tv_sin_exportados, tv_sin_exportados2;
    private List<String> items = new ArrayList<>();
    private List<File> archivos = new ArrayList<>();
    private AdapterListViewCompartirADIF adapter;
    private SharedPreferences mis_preferencias;
    private SweetAlertDialog pDialog;

    /**
     * Takes the text after the last dot, so "qso.adi" gives "adi"; with no dot lastIndexOf is -1
     * and the whole name comes back. The result keeps its case, so a file ending ".ADI" does not
     * pass the check in onCreate.
     */
    public static String getFileExt(String fileName) {
        return fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        /*
        Progress Dialog
         */
        pDialog = new SweetAlertDialog(VerExportadosActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#FFD81B60"));
        pDialog.setTitleText(getResources().getString(R.string.cargando));
        pDialog.setCancelable(false);

        // The theme is set before super.onCreate and setContentView so that the inflated views
        // pick it up.
        if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            setTheme(R.style.darktheme);
        } else {
            setTheme(R.style.AppTheme);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ver_exportados);

        mis_preferencias = this.getApplicationContext().getSharedPreferences("PreferenciasUsuario", MODE_PRIVATE);

        lista = findViewById(R.id.lista);
        et_buscar = findViewById(R.id.buscar);
        tv_sin_exportados = findViewById(R.id.tv_sin_exportados);
        tv_sin_exportados2 = findViewById(R.id.tv_sin_exportados2);
        File downloadsFolder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            downloadsFolder = new File(Environment.getExternalStoragePublicDirectory
                    (Environment.DIRECTORY_DOWNLOADS).toString());
        } else {
            downloadsFolder = new File(Environment.getExternalStoragePublicDirectory
                    ("Downloads").toString());
        }

        // The folder is created when missing so that listFiles below reads a real directory.
        if (!downloadsFolder.exists()) {
            File directorioDescargas = new File(downloadsFolder.getAbsolutePath());
            directorioDescargas.mkdirs();
        }

        File folderDownloads = new File(downloadsFolder.getAbsolutePath());
        // listFiles returns null when the path is not a readable directory, which selects the
        // empty-state branch.
        File[] listFilesDownloads = folderDownloads.listFiles();

        if (listFilesDownloads != null) {
            for (File listFile : listFilesDownloads) {
                String extension = getFileExt(listFile.getName());
                if (extension.equals("adi") || extension.equals("log")) {
                    items.add(listFile.getName());
                    archivos.add(listFile);
                }
            }
            // When the folder is readable but holds no matching file, neither branch runs, so the
            // views keep the visibility the layout gives them.
            if (items.size() > 0) {
                lista.setVisibility(View.VISIBLE);
                tv_sin_exportados.setVisibility(View.INVISIBLE);
                tv_sin_exportados2.setVisibility(View.INVISIBLE);
            }
        } else {
            lista.setVisibility(View.INVISIBLE);
            tv_sin_exportados.setVisibility(View.VISIBLE);
            tv_sin_exportados2.setVisibility(View.VISIBLE);
        }

        // The adapter keeps a reference to items rather than a copy, so each filter call rewrites
        // items.
        adapter = new AdapterListViewCompartirADIF(VerExportadosActivity.this, items);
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

                // Runs after every edit; an empty box makes the adapter restore the full list of
                // names.
                String text = et_buscar.getText().toString().toLowerCase();
                adapter.filter(text);

            }
        });

        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The list may be filtered, so the file is looked up by its name
                String nombre = adapter.getItem(position);
                File file_send = null;
                // Names within one folder are unique, so the first File whose name matches is the
                // tapped one.
                for (File archivo : archivos) {
                    if (archivo.getName().equals(nombre)) {
                        file_send = archivo;
                        break;
                    }
                }
                Intent share = new Intent(Intent.ACTION_SEND);
                // Without this grant the receiving app could not open the content URI built below.
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The authority string must match a FileProvider declared in the manifest,
                // otherwise getUriForFile throws.
                Uri uriArchivo = FileProvider.getUriForFile(
                        VerExportadosActivity.this,
                        "com.seldatix.eglogger.my.package.name.provider", file_send);
                share.putExtra(Intent.EXTRA_STREAM, uriArchivo);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.eglogger_mobile));
                startActivity(Intent.createChooser(share, getResources().getString(R.string.compartir_con)));
            }
        });

        // Focus goes to the list instead of the search box.
        lista.requestFocus();

    }

    @Override
    public void onBackPressed() {
        // super is not called: this activity opens MisQSOsActivity and closes. The dialog stays
        // shown until onDestroy dismisses it.
        pDialog.show();
        Intent intent = new Intent(this, MisQSOsActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check and reset let this run safely if the dialog is already gone.
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (id){
            // The action bar up button takes the same path as onBackPressed.
            case android.R.id.home:
                pDialog.show();
                Intent intent = new Intent(this, MisQSOsActivity.class);
                startActivity(intent);
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
