package com.torlarix.gicatapp.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torlarix.gicatapp.R;
import com.torlarix.gicatapp.model.OffersResult;
import com.torlarix.gicatapp.ui.MainActivity;

import java.util.List;

/**
 * One row per member of an offer category, showing its name.
 */
public class MemberAdapter extends BaseAdapter {

    private MainActivity activity;

    private List<OffersResult.Member> members;

    public MemberAdapter(MainActivity activity, List<OffersResult.Member> members) {
        this.activity = activity;
        this.members = members;
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Object getItem(int i) {
        return members.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.search_result_company, null);
        }

        ((TextView) convertView.findViewById(R.id.company_name)).setText(members.get(i).name);

        return convertView;
    }
}
