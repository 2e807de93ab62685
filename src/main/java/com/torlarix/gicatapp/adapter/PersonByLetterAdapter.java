/*
 * Groups directory people by the first character of their last name and shows one row per group,
 * each row listing that group's people. The constructor builds a sorted map from character to
 * people once. getCount, getItem and getView all index the map's entries by position in sort
 * order. Each row builds its person views through a PersonAdapter and connects a click on each to
 * the fragment's showPersonDetails.
 */
package com.torlarix.gicatapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlarix.gicatapp.R;
import com.torlarix.gicatapp.Utils;
import com.torlarix.gicatapp.model.DirectoryResult.Person;
import com.torlarix.gicatapp.ui.DirectoryFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class PersonByLetterAdapter extends BaseAdapter {

    private DirectoryFragment dir;
    /**
     * Keys follow the order set by Utils.CharComparator, so adapter positions follow that order
     * too.
     */
    private SortedMap<Character, List<Person>> letterPersonMapping = new TreeMap<Character, List<Person>>(
            new Utils.CharComparator());

    public PersonByLetterAdapter(DirectoryFragment directoryFragment, List<Person> people) {
        dir = directoryFragment;

        for(Person p : people) {
            // Every last name must be non-empty, because charAt(0) throws otherwise. Every digit
            // maps to '#', so last names starting with '2' and with '9' share one group.
            Character letter = p.lastName.charAt(0);
            if(Character.isDigit(letter))
                letter = '#';

            // A group's list is created on its first person, and people keep their input order
            // within the group.
            if(!letterPersonMapping.containsKey(letter)) {
                letterPersonMapping.put(letter, new ArrayList<Person>());
            }

            letterPersonMapping.get(letter).add(p);
        }
    }

    @Override
    public int getCount() {
        return letterPersonMapping.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the List<Person> of the group at this position, copying the values to a new
        // array on each call.
        return letterPersonMapping.values().toArray()[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;

        if(view == null) {
            LayoutInflater inflater = (LayoutInflater) dir.getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.people_by_letter, null);

            holder = new ViewHolder();
            holder.letter = (TextView) view.findViewById(R.id.letter);
            holder.peopleList = (LinearLayout) view.findViewById(R.id.people_by_letter_list);
            // The inner list is laid out at full height inside the outer row instead of scrolling
            // on its own.
            holder.peopleList.setScrollContainer(false);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Uses the same sorted order as getItem, so a position maps to the same group in both.
        Map.Entry<Character, List<Person>> entry = (Map.Entry<Character, List<Person>>)
                letterPersonMapping.entrySet().toArray()[position];

        holder.letter.setText(entry.getKey().toString());

        // A fresh PersonAdapter is made on each bind. Its views are requested with null
        // convertView and parent, so none of them are reused.
        BaseAdapter adapter = new PersonAdapter(dir.getMainActivity(), entry.getValue());
        // A recycled row still holds the people of its previous group, so they are cleared before
        // the new ones are added.
        holder.peopleList.removeAllViews();
        for(int i=0; i<adapter.getCount(); i++) {
            View personView = adapter.getView(i, null, null);
            // The tag carries the person, so one click listener shape can find out which person
            // was clicked.
            personView.setTag(adapter.getItem(i));
            personView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Person p = (Person) view.getTag();
                    dir.showPersonDetails(p);
                }
            });
            holder.peopleList.addView(personView);
        }

        return view;
    }

    private class ViewHolder {
        TextView letter;
        LinearLayout peopleList;
    }
}
