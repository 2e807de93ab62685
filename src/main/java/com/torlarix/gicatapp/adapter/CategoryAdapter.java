package com.torlarix.gicatapp.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
public class CategoryAdapter extends BaseAdapter {

    private MainActivity activity;

    private List<OffersResult.Category> categories;

    public CategoryAdapter(MainActivity activity, List<OffersResult.Category> categories) {
        this.activity = activity;
        this.categories = categories;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int i) {
        return categories.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.category_item, null);
        }

        OffersResult.Category category = categories.get(i);
        OffersResult.CategoryTranslation translation = (OffersResult.CategoryTranslation) activity.getTranslation(category.translations);

        Utils.picasso(activity).load(category.picto).into((ImageView) convertView.findViewById(R.id.icon));
        ((TextView) convertView.findViewById(R.id.title)).setText(translation.title);

        return convertView;
    }
}
