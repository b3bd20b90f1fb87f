/*
 * Shows the help screen and copies a bundled PDF guide from the app's assets into the public
 * Downloads folder. onCreate applies the theme, reads the saved night-mode flag and records
 * whether external storage is writable. A tap asks validaPermisos, which either confirms access or
 * starts a permission request, and descargar runs only on true. Permission outcomes are only
 * reported by dialog or toast, so the user taps again to download.
 */
package com.seldatix.eglogger.activities;

import static android.content.ContentValues.TAG;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;

import com.seldatix.eglogger.R;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public class AyudaActivity extends AppCompatActivity {
    /**
     * This is the request code passed to requestPermissions; both blocks in
     * onRequestPermissionsResult react to it.
     */
    private final int MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE = 1001;
    private static final int STORAGE_PERMISSION_CODE = 23;

    private SharedPreferences mis_preferencias;
    private boolean modo_noche;

    private SweetAlertDialog pDialog;

    /**
     * Both flags are set from the storage state in onCreate, and validaPermisos needs both to be
     * true, so only a mounted, writable volume passes.
     */
    private boolean sdDisponible = false;
    private boolean sdAccesoEscritura = false;

    private ImageButton descarga_pdf_esp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Cargar Dialogo Cargando
        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#FFD81B60"));
        pDialog.setTitleText(getResources().getString(R.string.cargando));
        pDialog.setCancelable(false);

        // The theme must be set before super.onCreate and setContentView so that the inflated
        // views use it.
        if(AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            setTheme(R.style.darktheme);
        } else {
            setTheme(R.style.AppTheme);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ayuda);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);

        //Cargando la preferencia del modo de interfaz grafica
        mis_preferencias = getApplicationContext().getSharedPreferences("PreferenciasUsuario", Context.MODE_PRIVATE);
        // The flag defaults to false when it was never saved; ConfigActivity writes the same file
        // and key.
        modo_noche = mis_preferencias.getBoolean("modo_noche",false);
        chequearModoNoche(modo_noche);

        String estado = Environment.getExternalStorageState();
        // A read-only mount counts as present but not writable, and every other state clears both
        // flags.
        if (estado.equals(Environment.MEDIA_MOUNTED)) {  // Comprobación de acceso a SD
            sdDisponible = true;
            sdAccesoEscritura = true;
        } else if (estado.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            sdDisponible = true;
            sdAccesoEscritura = false;
        } else {
            sdDisponible = false;
            sdAccesoEscritura = false;
        }

        descarga_pdf_esp = findViewById(R.id.descarga_pdf);
        descarga_pdf_esp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validaPermisos also returns false right after launching a request, so a first
                // tap without access downloads nothing.
                if (validaPermisos()) {
                    // Any Spanish locale, such as es-MX, gets the Spanish guide and every other
                    // language gets the English one. The name serves as both the asset name and
                    // the output file name.
                    if (Locale.getDefault().getLanguage().equals("es")) {
                        descargar("eglogger-help-es.pdf");
                    } else {
                        descargar("eglogger-help-en.pdf");
                    }
                }
            }
        });
    }

    /**
     * Copies the named asset into the public Downloads directory under the same name and shows the
     * folder path on success. Any exception, from a missing asset to a failed write, is caught and
     * shown as the storage error dialog.
     */
    public void descargar(String nombre_pdf) {
        try {
            File tarjeta;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                tarjeta = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString());
            } else {
                tarjeta = new File(Environment.getExternalStoragePublicDirectory("Downloads").toString());
            }
            // If creating the directory fails, opening the output stream below throws and the
            // catch block reports the error.
            if(!tarjeta.exists( ) ) {
                tarjeta = new File(tarjeta.getAbsolutePath());
                tarjeta.mkdirs();
            }

            // FileOutputStream truncates an existing file of the same name, so a repeat download
            // overwrites the earlier copy.
            File file = new File(tarjeta.getAbsolutePath(), nombre_pdf);
            try (InputStream myInput = getApplicationContext().getResources().getAssets().open(nombre_pdf);
                 OutputStream myOutput = new FileOutputStream(file)) {
                copyFile(myInput, myOutput);
            }

            new SweetAlertDialog(AyudaActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                    .setTitleText(getResources().getString(R.string.bien))
                    .setContentText(getResources().getString(R.string.ayuda_descargada_exitosa) + tarjeta.getAbsolutePath())
                    .show();
        } catch (Exception e) {
            new SweetAlertDialog(AyudaActivity.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getResources().getString(R.string.ups))
                    .setContentText(getResources().getString(R.string.error_sd))
                    .show();
        }
    }

    /**
     * Streams the data in 1024-byte chunks until read returns -1; a 2500-byte asset takes reads of
     * 1024, 1024 and 452 bytes. Only the count actually read is written, and the caller closes
     * both streams.
     */
    private void copyFile(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = input.read(buffer)) != -1) {
            output.write(buffer, 0, read);
        }
    }

    /**
     * Returns true only when a write can start now. A missing or read-only volume shows an error;
     * past that, the check depends on the API level, and any branch that asks for access returns
     * false while the request is pending.
     */
    private boolean validaPermisos() {
        if (!sdAccesoEscritura || !sdDisponible) {
            new SweetAlertDialog(AyudaActivity.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getResources().getString(R.string.ups))
                    .setContentText(getResources().getString(R.string.error_sd))
                    .show();
            return false;
        }

        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.M)) { // PRE MARSHMALLOW
            return true;
        } else if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.R)) { // MARSHMALLOW HASTA Q
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) { // Chequeo de permisos
                return true;
            } else { // Si no tiene el permiso lo pido
                // The answer arrives later in onRequestPermissionsResult, and this method falls
                // through to return false.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE);
            }
        } else { // R PARA ARRIBA

            // From Android 11 on, all-files access is granted from a system settings screen rather
            // than a runtime dialog.
            if (Environment.isExternalStorageManager()) {
                return true;
            } else {  // Si no tiene el permiso lo pido

                try {
                    Intent intent = new Intent();
                    // The per-app settings page is tried first; if launching it throws, the
                    // general all-files-access list opens instead.
                    intent.setAction(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                    storageActivityResultLauncher.launch(intent);
                } catch (Exception e) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                    storageActivityResultLauncher.launch(intent);
                }
            }
        }
        return false;
    }

    /**
     * The launcher is registered as a field initializer because launchers must be registered
     * before the activity starts. Its callback only logs a grant or shows a toast on refusal and
     * never starts the download.
     */
    private ActivityResultLauncher<Intent> storageActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @RequiresApi(api = Build.VERSION_CODES.R)
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        if (Environment.isExternalStorageManager()) {
                            Log.d(TAG, "onActivityResult: Manage External Storage Permissions Granted");
                        } else {
                            Toast.makeText(AyudaActivity.this, getResources().getString(R.string.desc_permisos_denegados), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
    );

    @Override
    public void onRequestPermissionsResult(int codRequerido, @NonNull String[] permisos, @NonNull int[] concedidos) {
        // A grant returns early here so that the success dialog is not shown a second time below.
        if (codRequerido == MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE) {
            if (concedidos.length > 0 && concedidos[0] == PackageManager.PERMISSION_GRANTED) {
                new SweetAlertDialog(AyudaActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                        .setTitleText(getResources().getString(R.string.permisos_aceptados))
                        .setContentText(getResources().getString(R.string.desc_permisos_aceptados))
                        .show();
                return;
            }
        }
        // The second block also matches MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE when the permission
        // was refused. With a single permission requested, only the first result counts.
        if (codRequerido == STORAGE_PERMISSION_CODE || codRequerido == MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE) {
            if (concedidos.length > 0) {
                boolean acepta_lectura = concedidos[0] == PackageManager.PERMISSION_GRANTED;
                // Con un solo permiso pedido solo cuenta el primer resultado
                boolean acepta_escritura = concedidos.length < 2 || concedidos[1] == PackageManager.PERMISSION_GRANTED;
                // For example, a single refused result makes acepta_lectura false and
                // acepta_escritura true, so the denial dialog appears.
                if (acepta_escritura && acepta_lectura) {
                    new SweetAlertDialog(AyudaActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                            .setTitleText(getResources().getString(R.string.permisos_aceptados))
                            .setContentText(getResources().getString(R.string.desc_permisos_aceptados))
                            .show();
                } else {
                    new SweetAlertDialog(AyudaActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(getResources().getString(R.string.permisos_denegados))
                            .setContentText(getResources().getString(R.string.desc_permisos_denegados))
                            .show();
                }
            }
        }
    }

    /**
     * Sets the process-wide default that the theme check in onCreate reads.
     */
    private void chequearModoNoche(boolean modoNoche) {
        if (modoNoche) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }

    /**
     * Back opens InfoActivity and closes this screen, with the progress dialog shown during the
     * switch.
     */
    @Override
    public void onBackPressed(){
        pDialog.show();
        Intent intent = new Intent(this, InfoActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog that onBackPressed may have shown; the null reset makes a second
        // call do nothing.
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
    }
}
