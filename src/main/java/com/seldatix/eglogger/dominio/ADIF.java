/*
 * Turns stored QSOs into ADIF text: generarADIF writes the header from generarHeader, one record
 * per QSO from generarQSO, and the <EOF> footer. Every field is written as <TAG:length>value, so
 * each length is taken from the exact string placed after the tag. generarQSO also maps the app's
 * mode names to ADIF ones and converts date, time and frequency to ADIF layouts.
 */
package com.seldatix.eglogger.dominio;

import android.content.Context;

import com.seldatix.eglogger.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ADIF {

    private String TAG = "ADIF";
    private Context context;
    private String nombrePrograma;
    private String versionPrograma;
    private String versionAdif;

    public ADIF(Context context) {
        this.context = context;

        this.nombrePrograma = "EGLogger Mobile";
        this.versionPrograma = context.getResources().getString(R.string.version_app);
        this.versionAdif = "3.04";
    }

    public String generarHeader(){
        int len1, len2, len3, len4;
        len1 = nombrePrograma.length();
        len2 = versionPrograma.length();
        len3 = versionAdif.length();
        // Always 15 characters (eight digits, a space, six digits), taken in the device's default
        // time zone.
        String timestamp = new SimpleDateFormat("yyyyMMdd HHmmss").format(new Date());
        len4 = timestamp.length();
        String ADIF = "<PROGRAMID:" + len1 + ">" + nombrePrograma + "\n";
        ADIF += "<PROGRAMVERSION:" + len2 + ">" + versionPrograma + "\n";
        ADIF += "<ADIF_VER:" + len3 + ">" + versionAdif + "\n";
        ADIF += "<CREATED_TIMESTAMP:" + len4 + ">" + timestamp + "\n";
        ADIF += "<EOH>\n";
        return ADIF;
    }

    public String generarQSO(QSO qso){
        int len1, len2, len3, len4, len5, len6, len7, len8, len9, len10, len11;
        // These lengths are read before any value is changed, and len4 is recomputed below
        // whenever the mode is rewritten. Every getter here must return a non-null string, as a
        // null would throw here.
        len1 = qso.getMi_sd().length();
        len2 = qso.getCorresponsal().length();
        len3 = qso.getBanda().length();
        len4 = qso.getModo().length();
        len5 = qso.getRst_e().length();
        len6 = qso.getRst_r().length();
        len7 = qso.getComentarios().length();
        len8 = qso.getSerie_enviada().length();
        len9 = qso.getSerie_recibida().length();
        len10 = qso.getNombre().length();
        len11 = qso.getQTH().length();

        // fecha viene en formato: dd/MM/yyyy
        SimpleDateFormat formatoO = new SimpleDateFormat("dd/MM/yyyy");
        Date fechaO;
        String fecha = "";
        try {
            // On a ParseException fecha stays "", so the record gets <QSO_DATE:0> with no value;
            // otherwise dd/MM/yyyy becomes the eight digits yyyyMMdd.
            fechaO = formatoO.parse(qso.getFecha());
            // fecha la paso al formato: yyyy/MM/dd
            formatoO.applyPattern("yyyy/MM/dd");
            fecha = formatoO.format(fechaO);
            fecha = fecha.replace("/","");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        int len12 = fecha.length();

        String hora = qso.getHora().replace(":","");
        // "14:35" becomes "1435"; a time with fewer than four digits left makes substring throw
        // StringIndexOutOfBoundsException.
        hora = hora.substring(0,4);
        int len13 = hora.length();

        String ADIF = "<STATION_CALLSIGN:" + len1 + ">" + qso.getMi_sd() + "<CALL:" + len2 + ">" + qso.getCorresponsal();
        // Satellite modes add PROP_MODE SAT and drop the prefix, so "SAT CW" is exported as MODE
        // CW. setModo changes the mode on the caller's QSO object itself.
        if (qso.getModo().equals("SAT CW") || qso.getModo().equals("SAT SSB") || qso.getModo().equals("SAT FM")){
            ADIF += "<PROP_MODE:3>SAT";
            qso.setModo(qso.getModo().replace("SAT ","") );
            len4 = qso.getModo().length();
        }
        if (qso.getModo().equals("DV")){
            qso.setModo("DIGITALVOICE");
            len4 = qso.getModo().length();
        }
        ADIF += "<MODE:" + len4 + ">" + qso.getModo();
        android.util.Log.d(TAG,"qso.frecuencia " + qso.frecuencia);
        android.util.Log.d(TAG,"qso.getFrecuencia() " + qso.getFrecuencia());
        android.util.Log.d(TAG,"qso.getFrecuencia() == null " + String.valueOf(qso.getFrecuencia() == null));
        // FREQ is written only when a frequency is present, and these checks also keep
        // getFrecuenciaParaADIF from parsing a null or "".
        if (qso.frecuencia != null && (!qso.frecuencia.isEmpty()) && (qso.getFrecuencia() != null && (!qso.getFrecuencia().isEmpty()))){
            String frecuenciaParaADIF = qso.getFrecuenciaParaADIF();
            ADIF += "<FREQ:" + frecuenciaParaADIF.length() + ">" + frecuenciaParaADIF;
        }
        ADIF += "<BAND:" + len3 + ">" + qso.getBanda() + "<RST_SENT:" + len5 + ">" + qso.getRst_e() + "<RST_RCVD:" + len6 + ">" + qso.getRst_r();
        ADIF += "<QSO_DATE:" + len12 + ">" + fecha + "<TIME_ON:" + len13 + ">" + hora;

        // A sent serial of "0" marks a QSO outside a contest, so STX and SRX are left out.
        if (!(qso.getSerie_enviada().equals("0"))){
            // es concurso
            ADIF += "<STX:" + len8 + ">" + qso.getSerie_enviada() ;
            ADIF += "<SRX:" + len9 + ">" + qso.getSerie_recibida();
        }
        // The comment text is written twice, as COMMENT and as QSLMSG, with the same length.
        if (len7 != 0){
            ADIF += "<COMMENT:" + len7 + ">" + qso.getComentarios();
            ADIF += "<QSLMSG:" + len7 + ">" + qso.getComentarios();
        }
        if (len10 != 0){
            ADIF += "<NAME:" + len10 + ">" + qso.getNombre();
        }
        if (len11 != 0){
            ADIF += "<QTH:" + len11 + ">" + qso.getQTH();
        }
        ADIF += "<EOR>\n";
        return ADIF;
    }

    public String generarADIF(ArrayList<QSO> qsos){
        String ADIF = "";
        ADIF += generarHeader();
        for (QSO qso : qsos){
            ADIF += generarQSO(qso);
        }
        ADIF += generarFooter();
        return ADIF;
    }

    public String generarFooter(){
        return "<EOF>";
    }
}
