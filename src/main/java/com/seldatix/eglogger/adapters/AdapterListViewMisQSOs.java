/*
 * Shows QSOs in a list, one row per QSO, and narrows them by correspondent or comment text. The
 * caller's list is kept as datos and rewritten in place by filter. arraylist, copied once in the
 * constructor, is the full set that every filter pass reads from. Changes to the caller's list
 * after construction therefore disappear at the next filter call.
 */
package com.seldatix.eglogger.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldatix.eglogger.R;
import com.seldatix.eglogger.dominio.QSO;

import java.util.ArrayList;
import java.util.List;

public class AdapterListViewMisQSOs extends BaseAdapter {

    Context contexto;
    List<QSO> datos = null;
    ArrayList<QSO> arraylist;
    /**
     * Static, so each new adapter replaces the inflater for all instances.
     */
    private static LayoutInflater inflater = null;

    public AdapterListViewMisQSOs(Context contexto, List<QSO> datos) {
        this.contexto = contexto;
        this.datos = datos;
        inflater = (LayoutInflater) contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        arraylist = new ArrayList<>();
        arraylist.addAll(datos);
    }

    @Override
    public View getView(int posicion, View convertView, ViewGroup parent) {
        // Each call inflates a new row; convertView is not reused.
        convertView = inflater.inflate(R.layout.item_mis_qsos, null);

        TextView tv_mi_licencia, tv_corresponsal, tv_modo, tv_banda, tv_fecha, tv_hora;

        tv_mi_licencia = convertView.findViewById(R.id.tv_mi_licencia);
        tv_corresponsal = convertView.findViewById(R.id.tv_corresponsal);
        tv_modo = convertView.findViewById(R.id.tv_modo);
        tv_banda = convertView.findViewById(R.id.tv_banda);
        tv_fecha = convertView.findViewById(R.id.tv_fecha);
        tv_hora = convertView.findViewById(R.id.tv_hora);

        // The first column shows getMi_sd, while date and time are shown as stored.
        tv_mi_licencia.setText(datos.get(posicion).getMi_sd());
        tv_corresponsal.setText(datos.get(posicion).getCorresponsal());
        tv_modo.setText(datos.get(posicion).getModo());
        tv_banda.setText(datos.get(posicion).getBanda());
        tv_fecha.setText(datos.get(posicion).getFecha());
        tv_hora.setText(datos.get(posicion).getHora());

        return convertView;
    }

    @Override
    public int getCount() {
        return datos.size();
    }

    @Override
    public QSO getItem(int posicion) {
        return datos.get(posicion);
    }

    @Override
    public long getItemId(int posicion) {
        // All rows share id 0; positions identify items.
        return 0;
    }

    public void filter(String charText) {
        charText = charText.toLowerCase();
        datos.clear();
        // Empty text restores every QSO from the snapshot.
        if (charText.length() == 0) {
            datos.addAll(arraylist);
        }
        else
        {
            for (QSO wp : arraylist)
            {
                // A QSO stays when its correspondent or comments contain the text in any case:
                // "cq" keeps a QSO whose comments read "CQ call".
                if (wp.getCorresponsal().toLowerCase().contains(charText) ||
                        (wp.getComentarios().toLowerCase().contains(charText)))
                {
                    datos.add(wp);
                }
            }
        }
        notifyDataSetChanged();
    }

}
