/*
 * Lists the members of an offer category by name, inflating the search_result_company row layout
 * for each and setting only its company_name text.
 */
package com.torlarix.gicatapp.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torlarix.gicatapp.R;
import com.torlarix.gicatapp.model.OffersResult;
import com.torlarix.gicatapp.ui.MainActivity;

import java.util.List;

/**
 * One row per member of an offer category, showing its name.
 */
public class MemberAdapter extends ArrayAdapter<OffersResult.Member> {

    public MemberAdapter(MainActivity activity, List<OffersResult.Member> members) {
        super(activity, R.layout.search_result_company, members);
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        // A reused row keeps its layout and only has the name replaced below.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.search_result_company, null);
        }

        ((TextView) convertView.findViewById(R.id.company_name)).setText(getItem(i).name);

        return convertView;
    }
}
