/*
 * Supplies two language flag images, French then English, to an AdapterView. The position doubles
 * as the item id, and getItem returns the drawable resource id as an Integer.
 */
package com.torlarix.gicatapp.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.torlarix.gicatapp.R;
import com.torlarix.gicatapp.ui.MainActivity;

public class FlagAdapter extends BaseAdapter {

    private MainActivity activity;

    private int[] flagResIds = {R.drawable.ic_flag_fr, R.drawable.ic_flag_en};

    public FlagAdapter(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return flagResIds.length;
    }

    @Override
    public Object getItem(int i) {
        return flagResIds[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {

        // A new view is inflated on every call; convertView is never reused.
        View inflated = LayoutInflater.from(activity).inflate(R.layout.flag, null);

        ImageView imageView = (ImageView) inflated.findViewById(R.id.flag);
        imageView.setImageResource(flagResIds[i]);
        return inflated;
    }
}
