/*
 * Holds one log's data (id, name, licence, creation stamp, type and fixed exchange), with setTipo
 * choosing the TipoConcurso implementation from a label.
 */
package com.seldatix.eglogger.dominio;

import android.content.Context;

import com.seldatix.eglogger.tipos_concurso.ConcursoSerieFija;
import com.seldatix.eglogger.tipos_concurso.ConcursoSerieInc;
import com.seldatix.eglogger.tipos_concurso.LibroGuardia;
import com.seldatix.eglogger.tipos_concurso.TipoConcurso;

public class Log {

    int id;
    String nombre;
    String licencia;
    String fecha_creacion;
    TipoConcurso tipo;
    String serie_fija;

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getLicencia() {
        return licencia;
    }

    public void setLicencia(String licencia) {
        this.licencia = licencia;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setFecha_creacion(String fecha_creacion) {
        this.fecha_creacion = fecha_creacion;
    }

    /**
     * Returns the first ten characters of fecha_creacion. Together with nuevaHoraCreacion it needs
     * a stamp of at least 16 characters, or substring throws.
     */
    public String nuevaFechaCreacion(){
        return fecha_creacion.substring(0, 10);
    }

    /**
     * Takes characters 11 to 15, skipping the one at index 10 that sits between date and time.
     */
    public String nuevaHoraCreacion(){
        return fecha_creacion.substring(11, 16);
    }

    public TipoConcurso getTipo() {
        return tipo;
    }

    public void setTipo(String s, Context context) {
        // Each type accepts both a Spanish and an English label. A label matching none leaves tipo
        // as it was, which is null if it was never set.
        if (s.equals("Libro de Guardia") || s.equals("Standard DX")) {
            this.tipo = new LibroGuardia();
        }
        if (s.equals("Concurso Serie Inc") || s.equals("Incremental Exchange Contest")) {
            this.tipo = new ConcursoSerieInc();
        }
        if (s.equals("Concurso Serie Fija") || s.equals("Fixed Exchange Contest")) {
            this.tipo = new ConcursoSerieFija();
        }
    }

    public String getSerie_fija() {
        return serie_fija;
    }

    public void setSerie_fija(String serie_fija) {
        this.serie_fija = serie_fija;
    }

}
