/*
 * Adapts a list of directory people to person_item rows, setting a name view and a position view
 * for each item and reusing rows the list passes back.
 */
package com.torlarix.gicatapp.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torlarix.gicatapp.R;
import com.torlarix.gicatapp.model.DirectoryResult.Person;
import com.torlarix.gicatapp.ui.MainActivity;

import java.util.List;

/**
 * One row per person: the name, as last name then first name like the details, and the position.
 */
public class PersonAdapter extends ArrayAdapter<Person> {

    public PersonAdapter(MainActivity activity, List<Person> people) {
        super(activity, R.layout.person_item, people);
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.person_item, null);
        }

        // Both text views are set for every item, so a reused row keeps nothing of the person it
        // showed before.
        Person person = getItem(i);
        ((TextView) convertView.findViewById(R.id.name)).setText(person.lastName + " " + person.firstName);
        ((TextView) convertView.findViewById(R.id.position)).setText(person.position);

        return convertView;
    }
}
