/*
 * Backs a grid of companies. The ArrayAdapter keeps the list, and getView binds each company's
 * logoUrl to the company_logo image through the shared Picasso from Utils. It inflates
 * company_item only when no view is passed for reuse.
 */
package com.torlarix.gicatapp.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.torlarix.gicatapp.R;
import com.torlarix.gicatapp.Utils;
import com.torlarix.gicatapp.model.DirectoryResult;
import com.torlarix.gicatapp.ui.MainActivity;

import java.util.List;

/**
 * One grid item per company, showing its logo.
 */
public class CompanyAdapter extends ArrayAdapter<DirectoryResult.MemberComplete> {

    public CompanyAdapter(MainActivity activity, List<DirectoryResult.MemberComplete> companies) {
        super(activity, R.layout.company_item, companies);
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.company_item, null);
        }

        // Picasso loads into the reused ImageView, so a view moved to another company shows that
        // company's logo in place of the previous one.
        Utils.picasso(getContext()).load(getItem(i).logoUrl).into((ImageView) convertView.findViewById(R.id.company_logo));

        return convertView;
    }
}
