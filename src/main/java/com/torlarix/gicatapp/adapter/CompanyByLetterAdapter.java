/*
 * Groups directory members by the first character of their name and shows one list row per group.
 * Each row has a header letter plus a RowLayout holding one view per member, built through
 * CompanyAdapter. Groups live in a TreeMap ordered by Utils.CharComparator, so names starting with
 * a digit collect under '#', which comes first. Positions map to groups in that order. Tapping a
 * member view opens its MemberFragment through the activity.
 */
package com.torlarix.gicatapp.adapter;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlarix.gicatapp.R;
import com.torlarix.gicatapp.Utils;
import com.torlarix.gicatapp.model.DirectoryResult;
import com.torlarix.gicatapp.ui.MainActivity;
import com.torlarix.gicatapp.ui.MemberFragment;
import com.torlarix.gicatapp.widget.RowLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class CompanyByLetterAdapter extends BaseAdapter {

    private List<DirectoryResult.MemberComplete> companies;
    /**
     * With the comparator's case-insensitive order, 'a' and 'A' fall into one group, and the key
     * kept is whichever case is inserted first.
     */
    private SortedMap<Character, List<DirectoryResult.MemberComplete>> letterCompanyMapping = new TreeMap<>(new Utils.CharComparator());

    private MainActivity activity;

    public CompanyByLetterAdapter(MainActivity activity, List<DirectoryResult.MemberComplete> members) {
        this.activity = activity;
        this.companies = members;

        for(DirectoryResult.MemberComplete company: members) {
            // Names must be non-empty: charAt(0) throws on an empty string.
            Character firstLetter = company.name.charAt(0);
            // names starting with a digit are grouped under '#'
            if(Character.isDigit(firstLetter)) {
                firstLetter = '#';
            }
            if(!letterCompanyMapping.containsKey(firstLetter)) {
                letterCompanyMapping.put(firstLetter, new ArrayList<DirectoryResult.MemberComplete>());
            }
            letterCompanyMapping.get(firstLetter).add(company);
        }

    }

    @Override
    public int getCount() {
        // One row per distinct group, not per member.
        return letterCompanyMapping.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns a Map.Entry in sorted order. The entry set is copied to an array on every call,
        // so each lookup costs time linear in the number of groups.
        return letterCompanyMapping.entrySet().toArray()[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        if(convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(activity).inflate(R.layout.company_by_letter, null);

            viewHolder = new ViewHolder();
            viewHolder.letter = (TextView) convertView.findViewById(R.id.letter);
            viewHolder.companyGrid = (RowLayout) convertView.findViewById(R.id.company_grid);
            viewHolder.companyGrid.setScrollContainer(false);

            convertView.setTag(viewHolder);
        }

        Map.Entry<Character, List<DirectoryResult.MemberComplete>> entry
                = (Map.Entry<Character, List<DirectoryResult.MemberComplete>>) letterCompanyMapping.entrySet().toArray()[i];

        viewHolder.letter.setText(entry.getKey().toString());

        Picasso picasso = Utils.picasso(activity);

        // Cancels pending logo loads on the recycled row's old member views before they are
        // removed, so images for the previously shown group stop targeting them.
        for(int j=0; j<viewHolder.companyGrid.getChildCount(); j++) {
            ImageView logoView = (ImageView) viewHolder.companyGrid.getChildAt(j).findViewById(R.id.company_logo);
            picasso.cancelRequest(logoView);
        }

        // A fresh CompanyAdapter builds this group's member views. Each is created with no
        // convertView, so nothing is recycled inside the grid.
        BaseAdapter grid = new CompanyAdapter(activity, entry.getValue());

        viewHolder.companyGrid.removeAllViews();

        for(int j=0; j<grid.getCount(); j++) {

            View inflated = grid.getView(j, null, null);
            // The member is stored as the view's tag so the click listener reads the right id
            // without capturing the loop index.
            inflated.setTag(grid.getItem(j));
            inflated.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DirectoryResult.MemberComplete company = (DirectoryResult.MemberComplete) view.getTag();
                    Fragment fragment = MemberFragment.newInstance(company.id);
                    activity.replaceFragment(fragment);
                }
            });

            viewHolder.companyGrid.addView(inflated);
        }

        return convertView;
    }

    private class ViewHolder {
        TextView letter;
        RowLayout companyGrid;
    }

}
