/*
 * Shows file names in a list and narrows them with a case-insensitive substring match. The
 * caller's list becomes datos, which is what the list shows and what filter clears and refills. A
 * copy taken in the constructor, arraylist, is the source for every filter pass, so names added
 * later are never shown.
 */
package com.seldatix.eglogger.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldatix.eglogger.R;

import java.util.ArrayList;
import java.util.List;

public class AdapterListViewCompartirADIF extends BaseAdapter {

    Context contexto;
    List<String> datos = null;
    ArrayList<String> arraylist;
    /**
     * Static, so each new adapter replaces the inflater for all instances.
     */
    private static LayoutInflater inflater = null;

    public AdapterListViewCompartirADIF(Context contexto, List<String> datos) {
        this.contexto = contexto;
        this.datos = datos;
        inflater = (LayoutInflater) contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        arraylist = new ArrayList<>();
        arraylist.addAll(datos);
    }

    @Override
    public View getView(int posicion, View convertView, ViewGroup parent) {
        // A new row is inflated on every call; convertView is not reused.
        convertView = inflater.inflate(R.layout.item_mis_adifs, null);

        TextView tv_nombre_adif;
        tv_nombre_adif = convertView.findViewById(R.id.tv_nombre_adif);
        tv_nombre_adif.setText(datos.get(posicion));

        return convertView;
    }

    @Override
    public int getCount() {
        return datos.size();
    }

    @Override
    public String getItem(int posicion) {
        return datos.get(posicion);
    }

    @Override
    public long getItemId(int posicion) {
        // Every row reports id 0, so row positions are the only way to tell items apart.
        return 0;
    }

    public void filter(String charText) {
        charText = charText.toLowerCase();
        datos.clear();
        // For example "ea1" keeps "EA1ABC.adi" because both sides are lowercased; empty text
        // restores every name.
        if (charText.length() == 0) {
            datos.addAll(arraylist);
        }
        else
        {
            for (String wp : arraylist)
            {
                if (wp.toLowerCase().contains(charText))
                {
                    datos.add(wp);
                }
            }
        }
        notifyDataSetChanged();
    }

}
