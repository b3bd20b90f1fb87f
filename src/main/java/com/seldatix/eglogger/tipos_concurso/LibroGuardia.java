/*
 * Log-book type that is not a contest: it needs comments, reports, and name and QTH, and needs no
 * series of either kind.
 */
package com.seldatix.eglogger.tipos_concurso;

import android.content.Context;

import com.seldatix.eglogger.R;

public class LibroGuardia extends TipoConcurso {
    private String name;

    public LibroGuardia() {
        super();
    }

    @Override
    public String getName(Context ctx) {
        // The label comes from the Android string resource on each call, so a Context must be
        // available to get it.
        name = ctx.getString(R.string.libro_guardia);
        return name;
    }

    @Override
    public boolean esConcurso() {
        return false;
    }

    @Override
    public boolean requiereSeries() {
        return false;
    }

    @Override
    public boolean requiereSerieFija() {
        return false;
    }

    @Override
    public boolean requiereSerieInc() {
        return false;
    }

    @Override
    public boolean requiereComentarios() {
        return true;
    }

    @Override
    public boolean requiereRSTs() {
        return true;
    }

    @Override
    public boolean requiereNombreYQTH() {
        return true;
    }
}
