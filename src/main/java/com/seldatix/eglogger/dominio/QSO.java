/*
 * Plain Serializable holder for one contact row of the log table. Its fields are package-private,
 * so ADIF reads frecuencia directly. Only getFrecuenciaParaADIF does any work: it turns the stored
 * kHz value into the MHz text that ADIF expects.
 */
package com.seldatix.eglogger.dominio;

import java.io.Serializable;

public class QSO implements Serializable {
    int id;
    String mi_sd;
    String corresponsal;
    String banda;
    String modo;
    String fecha;
    String hora;
    String rst_e;
    String rst_r;
    String comentarios;
    int indice_modo;
    int indice_banda;
    /**
     * ADIF treats a sent serial of "0" as a QSO outside a contest and omits STX and SRX.
     */
    String serie_enviada;
    String serie_recibida;
    String nombre;
    String qth;
    /**
     * Frequency as text in kHz. "" means none was entered, and both exporters check for that
     * before using it.
     */
    String frecuencia;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMi_sd() {
        return mi_sd;
    }

    public void setMi_sd(String mi_sd) {
        this.mi_sd = mi_sd;
    }

    public String getCorresponsal() {
        return corresponsal;
    }

    public void setCorresponsal(String corresponsal) {
        this.corresponsal = corresponsal;
    }

    public String getBanda() {
        return banda;
    }

    public void setBanda(String banda) {
        this.banda = banda;
    }

    public String getModo() {
        return modo;
    }

    public void setModo(String modo) {
        this.modo = modo;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getHora() {
        return hora;
    }

    public void setHora(String hora) {
        this.hora = hora;
    }

    public String getRst_e() {
        return rst_e;
    }

    public void setRst_e(String rst_e) {
        this.rst_e = rst_e;
    }

    public String getRst_r() {
        return rst_r;
    }

    public void setRst_r(String rst_r) {
        this.rst_r = rst_r;
    }

    public String getComentarios() {
        return comentarios;
    }

    public void setComentarios(String comentarios) {
        this.comentarios = comentarios;
    }

    public int getIndice_modo() {
        return indice_modo;
    }

    public void setIndice_modo(int indice_modo) {
        this.indice_modo = indice_modo;
    }

    public int getIndice_banda() {
        return indice_banda;
    }

    public void setIndice_banda(int indice_banda) {
        this.indice_banda = indice_banda;
    }

    public String getSerie_enviada() {
        return serie_enviada;
    }

    public void setSerie_enviada(String serie_enviada) {
        this.serie_enviada = serie_enviada;
    }

    public String getSerie_recibida() {
        return serie_recibida;
    }

    public void setSerie_recibida(String serie_recibida) {
        this.serie_recibida = serie_recibida;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getQTH() {
        return qth;
    }

    public void setQTH(String qth) {
        this.qth = qth;
    }

    public String getFrecuencia() {
        return frecuencia;
    }

    public void setFrecuencia(String frecuencia) {
        this.frecuencia = frecuencia;
    }

    public String getFrecuenciaParaADIF(){
        // Dividing by 1000 gives MHz, so "14074" becomes 14.074. A null or non-numeric frecuencia
        // makes parseDouble throw.
        double frecuenciaDouble = Double.parseDouble(this.frecuencia) / 1000;

        // Redondear a 3 decimales
        String frecuenciaRedondeada = String.format("%.3f", frecuenciaDouble);

        // Reemplazar comas por puntos
        String frecuenciaFinal = frecuenciaRedondeada.replace(",", ".");
        // %.3f follows the default locale, which may print a decimal comma such as "14,074"; the
        // replace turns it into "14.074", since ADIF needs a point.
        return frecuenciaFinal;
    }
}
