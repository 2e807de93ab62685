package com.torlarix.gicatapp.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.torlarix.gicatapp.R;
import com.torlarix.gicatapp.Utils;
import com.torlarix.gicatapp.model.DirectoryResult;
import com.torlarix.gicatapp.ui.MainActivity;

import java.util.List;

/**
 * One grid item per company, showing its logo.
 */
public class CompanyAdapter extends BaseAdapter {

    private MainActivity activity;

    private List<DirectoryResult.MemberComplete> companies;

    public CompanyAdapter(MainActivity activity, List<DirectoryResult.MemberComplete> companies) {
        this.activity = activity;
        this.companies = companies;
    }

    @Override
    public int getCount() {
        return companies.size();
    }

    @Override
    public Object getItem(int i) {
        return companies.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.company_item, null);
        }

        Utils.picasso(activity).load(companies.get(i).logoUrl).into((ImageView) convertView.findViewById(R.id.company_logo));

        return convertView;
    }
}
