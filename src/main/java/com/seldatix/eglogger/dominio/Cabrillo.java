/*
 * Builds a Cabrillo contest log: generarCabrillo stores the thirteen header values passed in, then
 * joins generarHeader, one QSO: line per contact from generarQSO, and END-OF-LOG:. The header
 * fields are set only by generarCabrillo, so calling generarHeader on its own prints "null" for
 * each of them. QSO lines are fixed-width columns built with padLeft and padRight.
 */
package com.seldatix.eglogger.dominio;

import android.content.Context;

import com.seldatix.eglogger.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Cabrillo {
    private String nombrePrograma;
    private String versionPrograma;
    private Context context;
    private String concurso;
    private String categoria;
    private String potencia;
    private String modo;
    private String club;
    private String operadores;
    private String nombre;
    private String domicilio;
    private String ciudad;
    private String provincia;
    private String codigo_postal;
    private String pais;
    private String mail;
    private String mi_sd;

    public Cabrillo(String mi_sd, Context context) {
        this.context = context;
        this.nombrePrograma = "EGLogger Mobile";
        this.versionPrograma = context.getResources().getString(R.string.version_app);
        this.mi_sd = mi_sd;
    }

    public String generarHeader(){
        String cabrillo = "START-OF-LOG:";
        cabrillo +=  "\nCREATED-BY: " + nombrePrograma + " " + versionPrograma;
        cabrillo +=  "\nCALLSIGN: " + mi_sd ;
        cabrillo +=  "\nCONTEST: " + concurso ;
        cabrillo +=  "\nCATEGORY-OPERATOR: " + categoria;
        // The band category is fixed as ALL, whatever bands the QSOs use.
        cabrillo +=  "\nCATEGORY-BAND: ALL" ;
        cabrillo +=  "\nCATEGORY-POWER: " + potencia;
        cabrillo +=  "\nCATEGORY-MODE: " + modo;
        cabrillo +=  "\nCLUB: " + club;
        cabrillo +=  "\nOPERATORS: " + operadores;
        cabrillo +=  "\nNAME: " + nombre;
        cabrillo +=  "\nADDRESS: " + domicilio;
        cabrillo +=  "\nADDRESS-CITY: " + ciudad;
        cabrillo +=  "\nADDRESS-STATE-PROVINCE: " + provincia;
        cabrillo +=  "\nADDRESS-POSTALCODE: " + codigo_postal;
        cabrillo +=  "\nADDRESS-COUNTRY: " + pais;
        cabrillo +=  "\nEMAIL: " + mail + "\n" ;
        return cabrillo;
    }

    public String generarQSO(QSO qso){

        // fecha viene en formato: dd/MM/yyyy
        SimpleDateFormat formatoO = new SimpleDateFormat("dd/MM/yyyy");
        Date fechaO;
        String fecha = "";
        try {
            // If parsing fails, fecha stays "" and the date column is empty; otherwise dd/MM/yyyy
            // becomes yyyy-MM-dd.
            fechaO = formatoO.parse(qso.getFecha());
            // fecha la paso al formato: yyyy/MM/dd
            formatoO.applyPattern("yyyy/MM/dd");
            fecha = formatoO.format(fechaO);
            fecha = fecha.replace("/","-");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String hora = qso.getHora().replace(":","");
        // "14:35" becomes "1435"; fewer than four digits left makes substring throw.
        hora = hora.substring(0,4);

        String frecuencia = "";

        // An entered frequency is written as stored, in kHz. Without one, the band gives a fixed
        // value; for example "40M" gives "7000". A band not listed leaves frecuencia as "", which
        // padLeft turns into six spaces. getFrecuencia must not return null here.
        if (!qso.getFrecuencia().isEmpty()){
            // la frecuencia fue ingresada
            frecuencia = qso.getFrecuencia();
        } else {
            // calculo la frecuencia por la banda
            switch (qso.getBanda()){
                case "160M":
                    frecuencia = "1850";
                    break;
                case "80M":
                    frecuencia = "3600";
                    break;
                case "40M":
                    frecuencia = "7000";
                    break;
                case "20M":
                    frecuencia = "14000";
                    break;
                case "15M":
                    frecuencia = "21000";
                    break;
                case "10M":
                    frecuencia = "28000";
                    break;
            }
        }

        String modo = qso.getModo();
        // SSB and FM map to the phone code PH; other modes, such as CW, pass through unchanged.
        if (qso.getModo().equals("SSB") || qso.getModo().equals("FM")){
            modo = "PH";
        }

        String cabrillo = "QSO: " ;
        // The widths set the columns: padLeft("7000", 6) gives "  7000". Values longer than the
        // width are not cut, which shifts every later column.
        cabrillo += padLeft(frecuencia, 6);
        cabrillo += " " + modo;
        cabrillo += " " + fecha;
        cabrillo += " " + hora;
        cabrillo += " " + padRight(qso.getMi_sd(),13);
        cabrillo += " " + padLeft(qso.getRst_e(),3);
        // Serials are upper-cased after padding, which only affects letters.
        cabrillo += " " + padRight(qso.getSerie_enviada(), 6).toUpperCase();
        cabrillo += " " + padRight(qso.getCorresponsal(), 13);
        cabrillo += " " + padLeft(qso.getRst_r(),3);
        cabrillo += " " + padRight(qso.getSerie_recibida(), 6).toUpperCase();

        cabrillo += "\n";
        return cabrillo;
    }

    /**
     * valores must hold at least 13 entries, in this order: contest, operator category, power,
     * mode, club, operators, name, address, city, province, postal code, country, email. With
     * fewer entries, get throws IndexOutOfBoundsException.
     */
    public String generarCabrillo(ArrayList<QSO> qsos, ArrayList<String> valores){
        this.concurso = valores.get(0);
        this.categoria = valores.get(1);
        this.potencia = valores.get(2);
        this.modo = valores.get(3);
        this.club = valores.get(4);
        this.operadores = valores.get(5);
        this.nombre = valores.get(6);
        this.domicilio = valores.get(7);
        this.ciudad = valores.get(8);
        this.provincia = valores.get(9);
        this.codigo_postal = valores.get(10);
        this.pais = valores.get(11);
        this.mail = valores.get(12);

        String cabrillo = "";
        cabrillo += generarHeader();
        for (QSO qso : qsos){
            cabrillo += generarQSO(qso);
        }
        cabrillo += generarFooter();
        return cabrillo;
    }

    /**
     * When n > 0, pads s with trailing spaces to at least n characters; an n of 0 or less returns
     * s unchanged.
     */
    public static String padRight(String s, int n) {
        if (n>0){
            return String.format("%1$-" + n + "s", s);
        } else {
            return s;
        }
    }

    /**
     * Same as padRight but pads on the left, which right-aligns the value.
     */
    public static String padLeft(String s, int n) {
        if (n>0){
            return String.format("%1$" + n + "s", s);
        } else {
            return s;
        }
    }

    public String generarFooter(){
        return "END-OF-LOG:";
    }
}
