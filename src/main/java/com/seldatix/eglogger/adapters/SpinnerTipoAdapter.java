/*
 * Fills a spinner from an array of TipoConcurso values, showing for each one the name it returns
 * for the context. Both getView and getDropDownView let ArrayAdapter inflate the row from
 * textViewResourceId, then replace its text with that name. The row resource must therefore have a
 * TextView as its root for the casts to hold.
 */
package com.seldatix.eglogger.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.seldatix.eglogger.tipos_concurso.TipoConcurso;

public class SpinnerTipoAdapter extends ArrayAdapter<TipoConcurso> {

    private Context context;
    private TipoConcurso[] values;

    public SpinnerTipoAdapter(Context context, int textViewResourceId,
                              TipoConcurso[] values) {
        super(context, textViewResourceId, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public int getCount(){
        return values.length;
    }

    @Override
    public TipoConcurso getItem(int position){
        return values[position];
    }

    @Override
    public long getItemId(int position){
        // Each item's id is its position in the array.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView label = (TextView) super.getView(position, convertView, parent);
        label.setText(values[position].getName(context));

        return label;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView label = (TextView) super.getDropDownView(position, convertView, parent);
        label.setText(values[position].getName(context));
        return label;
    }

}
