/*
 * Fixed-serial contest type: it counts as a contest, needs series and a fixed serial, and needs no
 * comments, reports, or name and QTH.
 */
package com.seldatix.eglogger.tipos_concurso;

import android.content.Context;

import com.seldatix.eglogger.R;

public class ConcursoSerieFija extends TipoConcurso {
    private String name;

    public ConcursoSerieFija() {
        super();
    }

    @Override
    public String toString() {
        // Returns null until getName has been called, because name is only filled from the Android
        // string resource there.
        return name;
    }

    @Override
    public String getName(Context ctx) {
        // Caches the localized label so that later toString calls can return it without a Context.
        name = ctx.getString(R.string.conc_serie_fija);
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
        return true;
    }

    @Override
    public boolean requiereSerieInc() {
        return false;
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
