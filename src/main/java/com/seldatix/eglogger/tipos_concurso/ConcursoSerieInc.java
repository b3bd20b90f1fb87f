/*
 * Incrementing-serial contest type: it counts as a contest, needs series and an incrementing
 * serial, and needs no comments, reports, or name and QTH.
 */
package com.seldatix.eglogger.tipos_concurso;

import android.content.Context;

import com.seldatix.eglogger.R;

public class ConcursoSerieInc extends TipoConcurso {
    private String name;

    public ConcursoSerieInc() {
        super();
    }

    @Override
    public String getName(Context ctx) {
        // The localized label is stored in name, but this class has no toString override, so that
        // field is only returned from here.
        name = ctx.getString(R.string.conc_serie_inc);
        return name;
    }

    @Override
    public boolean esConcurso() {
        return true;
    }

    @Override
    public boolean requiereSeries() {
        return true;
    }

    @Override
    public boolean requiereSerieFija() {
        return false;
    }

    @Override
    public boolean requiereSerieInc() {
        return true;
    }

    @Override
    public boolean requiereComentarios() {
        return false;
    }

    @Override
    public boolean requiereRSTs() {
        return false;
    }

    @Override
    public boolean requiereNombreYQTH() {
        return false;
    }
}
