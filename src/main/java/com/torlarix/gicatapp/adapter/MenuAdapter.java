/*
 * Shows translated menu entries with an icon and redraws them when the selection changes. A
 * selected item gets white text and its selected icon. An unselected one gets its normal icon and
 * the configured background color. On tablets an overflowing background view shows behind the
 * selected item instead of the whole row being colored. selectItem clears every flag, sets the one
 * at the given position and redraws, with -1 leaving none selected.
 */
package com.torlarix.gicatapp.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlarix.gicatapp.R;
import com.torlarix.gicatapp.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter for the menu items
 */
public class MenuAdapter extends BaseAdapter {

    /**
     * Two drawable ids, a translation key for the title, and the selection flag that selectItem
     * maintains.
     */
    public static class MenuItem {
        public int selectedIconResId;
        public int iconResId;
        public String titleKey;
        public boolean selected;

        public MenuItem(int iconResId, int selectedIconResId, String titleKey, boolean selected) {
            this.iconResId = iconResId;
            this.selectedIconResId = selectedIconResId;
            this.titleKey = titleKey;
            this.selected = selected;
        }

        /**
         * selected keeps its default of false.
         */
        public MenuItem(int iconResId, int selectedIconResId, String titleKey) {
            this.iconResId = iconResId;
            this.selectedIconResId = selectedIconResId;
            this.titleKey = titleKey;
        }
    }

    private List<MenuItem> items = new ArrayList<MenuItem>();

    private MainActivity activity;
    private int itemLayoutResId;
    /**
     * A color resource id, resolved through getResources().getColor in getView, not a color value.
     */
    private int itemBackgroundColor;

    public MenuAdapter(MainActivity activity, List<MenuItem> items, int itemLayoutResId, int itemBackgroundColor) {
        this.items = items;
        this.activity = activity;
        this.itemLayoutResId = itemLayoutResId;
        this.itemBackgroundColor = itemBackgroundColor;
    }

    public MenuAdapter(MainActivity activity, List<MenuItem> items) {
        // Defaults to the menu_item layout and the unselected menu background color.
        this(activity, items, R.layout.menu_item, R.color.menu_bg_unselected);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }
    public MenuItem getMenuItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        View menuView = convertView;

        // Recycled views are reused as they are. Text color, icon and background are set in both
        // branches below so nothing carries over from the item shown before.
        if (menuView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            menuView = inflater.inflate(itemLayoutResId, null);
        }

        ImageView iconView = (ImageView) menuView.findViewById(R.id.icon);
        TextView textView = (TextView) menuView.findViewById(R.id.title);

        MenuItem menuItem = (MenuItem) this.getItem(i);

        // This icon may be replaced in the selected branch below.
        iconView.setImageResource(menuItem.iconResId);
        textView.setText(activity.translate(menuItem.titleKey));

        if(menuItem.selected) {

            textView.setTextColor(Color.WHITE);
            iconView.setImageResource(menuItem.selectedIconResId);

            if(activity.isTablet()) {
                menuView.findViewById(R.id.overflowing_background).setVisibility(View.VISIBLE);
                // On tablets the overflowing background shows and the item background becomes
                // transparent.
                menuView.findViewById(R.id.item_background).setBackgroundColor(Color.TRANSPARENT);
            } else {
                menuView.setBackgroundColor(activity.getResources().getColor(R.color.main_color));
            }

        } else {

            textView.setTextColor(0xff333333);
            iconView.setImageResource(menuItem.iconResId);

            if(activity.isTablet()) {
                menuView.findViewById(R.id.overflowing_background).setVisibility(View.INVISIBLE);
                menuView.findViewById(R.id.item_background).setBackgroundColor(activity.getResources().getColor(itemBackgroundColor));
            } else {
                menuView.setBackgroundColor(activity.getResources().getColor(itemBackgroundColor));
            }
        }

        return menuView;
    }

    /**
     * Selects an item and deselects the old one.
     */
    public void selectItem(int pos) {

        // Reselecting the already selected item returns without a redraw. -1 skips this check and
        // ends with no item selected.
        if(pos != -1 && getMenuItem(pos).selected) {
            return; // we do not need to update
        }

        // deselect all
        for(MenuItem menuItem: items) {
            menuItem.selected = false;
        }

        // select one
        if(pos!=-1) {
            getMenuItem(pos).selected = true;
        }

        // Makes the list call getView again so colors and icons follow the new flags.
        notifyDataSetChanged();

    }

}
