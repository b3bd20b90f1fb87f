/*
 * Base for contest and log types, whose boolean flags tell callers which fields an entry needs.
 */
package com.seldatix.eglogger.tipos_concurso;

import android.content.Context;

abstract public class TipoConcurso {
    // Simple class name of the concrete type
    private String type;

    public TipoConcurso() {
        // getClass runs on the concrete object, so a LibroGuardia stores "LibroGuardia" here.
        type = getClass().getSimpleName();
    }
    /**
     * The defaults are an empty name and every flag false, so subclasses override only what
     * applies to them.
     */
    public String getName(Context ctx) { return ""; }
    public boolean esConcurso() { return false; }
    public boolean requiereSeries() { return false; }
    public boolean requiereSerieFija() { return false; }
    public boolean requiereSerieInc() { return false; }
    public boolean requiereComentarios() { return false; }
    public boolean requiereRSTs() { return false; }
    public boolean requiereNombreYQTH() { return false; }
}
