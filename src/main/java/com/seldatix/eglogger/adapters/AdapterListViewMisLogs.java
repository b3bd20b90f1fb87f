/*
 * Shows logs in a list, each row filled from one Log, and narrows them by name or licence. datos
 * is the caller's list, kept by reference; filter clears and refills it from arraylist, a copy
 * taken when the adapter is built. Because datos is shared, filtering also changes the list the
 * caller holds, while arraylist keeps the full set.
 */
package com.seldatix.eglogger.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldatix.eglogger.R;
import com.seldatix.eglogger.dominio.Log;

import java.util.ArrayList;
import java.util.List;

public class AdapterListViewMisLogs extends BaseAdapter {

    Context contexto;
    List<Log> datos = null;
    ArrayList<Log> arraylist;
    /**
     * Static, so each new adapter replaces the inflater for all instances.
     */
    private static LayoutInflater inflater = null;

    public AdapterListViewMisLogs(Context contexto, List<Log> datos) {
        this.contexto = contexto;
        this.datos = datos;
        inflater = (LayoutInflater) contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        arraylist = new ArrayList<>();
        arraylist.addAll(datos);
    }

    @Override
    public View getView(int posicion, View convertView, ViewGroup parent) {
        // A fresh row is inflated each time; convertView is ignored.
        convertView = inflater.inflate(R.layout.item_mis_logs, null);

        TextView tv_nombre_log, tv_licencia_log, tv_fecha, tv_hora, tv_tipo, tv_serie_fija;
        tv_nombre_log = convertView.findViewById(R.id.tv_nombre_log);
        tv_licencia_log = convertView.findViewById(R.id.tv_licencia_log);
        tv_fecha = convertView.findViewById(R.id.tv_fecha);
        tv_hora = convertView.findViewById(R.id.tv_hora);
        tv_tipo = convertView.findViewById(R.id.tv_tipo);
        tv_serie_fija = convertView.findViewById(R.id.tv_serie_fija);

        tv_nombre_log.setText(datos.get(posicion).getNombre());
        tv_licencia_log.setText(datos.get(posicion).getLicencia());
        tv_fecha.setText(datos.get(posicion).nuevaFechaCreacion());
        tv_hora.setText(datos.get(posicion).nuevaHoraCreacion());
        // The type label comes from the log's type object, resolved against the adapter's context.
        tv_tipo.setText(datos.get(posicion).getTipo().getName(contexto));
        tv_serie_fija.setText(datos.get(posicion).getSerie_fija());

        return convertView;
    }

    @Override
    public int getCount() {
        return datos.size();
    }

    @Override
    public Log getItem(int posicion) {
        return datos.get(posicion);
    }

    @Override
    public long getItemId(int posicion) {
        // Every row reports id 0, so callers must work from positions or getItem.
        return 0;
    }

    public void filter(String charText) {
        charText = charText.toLowerCase();
        datos.clear();
        // Empty text copies the whole snapshot back into datos.
        if (charText.length() == 0) {
            datos.addAll(arraylist);
        }
        else
        {
            for (Log wp : arraylist)
            {
                // A log stays when either field contains the text, ignoring case: "ea" keeps a log
                // named "Contest" with licence "EA4XYZ".
                if (wp.getNombre().toLowerCase().contains(charText) ||
                        (wp.getLicencia().toLowerCase().contains(charText)))
                {
                    datos.add(wp);
                }
            }
        }
        // Tells the list to redraw from the refilled datos.
        notifyDataSetChanged();
    }

}
