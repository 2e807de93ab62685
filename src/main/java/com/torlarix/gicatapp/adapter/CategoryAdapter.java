/*
 * Builds one list row per offer category. The ArrayAdapter holds the list, and getView fills each
 * row with the category's picto, loaded through the shared Picasso from Utils. It also sets the
 * title of the translation the activity picks from the category's translations.
 */
package com.torlarix.gicatapp.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlarix.gicatapp.R;
import com.torlarix.gicatapp.Utils;
import com.torlarix.gicatapp.model.OffersResult;
import com.torlarix.gicatapp.ui.MainActivity;

import java.util.List;

/**
 * One view per offer category: its picto and its title in the current language.
 */
public class CategoryAdapter extends ArrayAdapter<OffersResult.Category> {

    /**
     * Typed as MainActivity rather than a plain Context because getView needs its getTranslation.
     */
    private MainActivity activity;

    public CategoryAdapter(MainActivity activity, List<OffersResult.Category> categories) {
        super(activity, R.layout.category_item, categories);
        this.activity = activity;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        // A new row is inflated only when the list passes no view to reuse; a reused row has both
        // its icon and its title overwritten below, so nothing of the earlier category stays.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.category_item, null);
        }

        OffersResult.Category category = getItem(i);
        // getTranslation picks one entry from the category's translations; the cast takes it that
        // this entry is a CategoryTranslation.
        OffersResult.CategoryTranslation translation = (OffersResult.CategoryTranslation) activity.getTranslation(category.translations);

        Utils.picasso(activity).load(category.picto).into((ImageView) convertView.findViewById(R.id.icon));
        ((TextView) convertView.findViewById(R.id.title)).setText(translation.title);

        return convertView;
    }
}
