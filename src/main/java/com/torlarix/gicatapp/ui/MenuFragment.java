/*
 * Builds the main menu of five sections and tracks which one is selected. On tablets it shows a
 * horizontal HListView plus a logo and French and English flags; elsewhere, a plain ListView.
 * Every tap is forwarded to MainActivity.switchContent with the item's position, and the flags
 * switch the activity's language. The selected position survives recreation through the saved
 * instance state and is applied to a freshly built adapter in onDataReady; setSelectedItem can
 * change it at any time, even before the adapter exists.
 */
package com.torlarix.gicatapp.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.torlarix.gicatapp.R;
import com.torlarix.gicatapp.adapter.MenuAdapter;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.List;

public class MenuFragment extends TorlarixFragment {
    public static final String TAG = "MenuFragment";

    /**
     * Bundle key under which the selected position is saved and restored.
     */
    private static final String SELECTED_POSITION_EXTRA = "selectedPostion";

    /**
     * Null until onDataReady runs, which is why setSelectedItem checks it.
     */
    private MenuAdapter adapter;
    /**
     * Index into the list from getMenuItems, or -1 for no selection.
     */
    private int selectedPosition = -1;

    /**
     * Item order defines the positions passed to switchContent: 0 presentation, 1 news, 2 events,
     * 3 offers, 4 directory. Each call returns a new list, so marking one item selected does not
     * affect other callers.
     */
    public static List<MenuAdapter.MenuItem> getMenuItems() {
        List<MenuAdapter.MenuItem> menuItems = new ArrayList<>();
        // Each item takes its normal icon, its selected icon and the translation key of its label.
        menuItems.add(
                new MenuAdapter.MenuItem(R.drawable.ic_menu_presentation,
                        R.drawable.ic_menu_presentation_selected,
                        "menu.presentation"));
        menuItems.add(
                new MenuAdapter.MenuItem(R.drawable.ic_menu_news,
                        R.drawable.ic_menu_news_selected,
                        "menu.news"));
        menuItems.add(
                new MenuAdapter.MenuItem(R.drawable.ic_menu_calendar,
                        R.drawable.ic_menu_calendar_selected,
                        "menu.events"));
        menuItems.add(
                new MenuAdapter.MenuItem(R.drawable.ic_menu_offers,
                        R.drawable.ic_menu_offers_selected,
                        "menu.offers"));
        menuItems.add(
                new MenuAdapter.MenuItem(R.drawable.ic_menu_directory,
                        R.drawable.ic_menu_directory_selected,
                        "menu.directory"));
        return menuItems;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.menu, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restored only on recreation; on a first start the field keeps its initial -1.
        if (savedInstanceState != null) {
            selectedPosition = savedInstanceState.getInt(SELECTED_POSITION_EXTRA, -1);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SELECTED_POSITION_EXTRA, selectedPosition);
    }

    @Override
    public void onDataReady() {
        List<MenuAdapter.MenuItem> menuItems = getMenuItems();
        // Any stored position other than -1 must be 0 to 4, or the get call throws
        // IndexOutOfBoundsException.
        if (selectedPosition != -1) {
            menuItems.get(selectedPosition).selected = true;
        }
        // A new adapter is built on every call, so it always reflects the current
        // selectedPosition.
        adapter = new MenuAdapter(getMainActivity(), menuItems);

        // The tablet list is an HListView from another library with its own AdapterView listener
        // type, so the two branches cannot share a listener object.
        if (isTablet()) {
            HListView listView = find(R.id.list);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    onItemClicked(position);
                }
            });
        } else {
            ListView listView = find(R.id.list);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(android.widget.AdapterView<?> adapterView, View view, int position, long id) {
                    onItemClicked(position);
                }
            });
        }

        // The logo and flag views are only wired on tablets.
        if (isTablet()) {
            View logo = find(R.id.logo);
            logo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The logo passes -1, the same value the menu uses for no selection, to
                    // switchContent.
                    onItemClicked(-1);
                }
            });

            View frenchFlag = find(R.id.flag_fr);
            View englishFlag = find(R.id.flag_en);
            // Highlights the current language's flag before either flag is clickable.
            updateFlagsStatus();
            // One listener for both flags; onFlagClicked tells them apart by view id.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onFlagClicked(view);
                }
            };
            frenchFlag.setOnClickListener(listener);
            englishFlag.setOnClickListener(listener);
        }
    }

    /**
     * On a language change the tablet flags are repainted before the selection is cleared.
     */
    @Override
    protected void onLanguageChanged() {
        if (isTablet()) {
            updateFlagsStatus();
        }
        setSelectedItem(-1); // We clear the currently selected item
    }

    /**
     * Position comes straight from the list or -1 from the logo; switchContent decides what it
     * means.
     */
    private void onItemClicked(int position) {
        getMainActivity().switchContent(position);
    }

    private void onFlagClicked(View view) {
        // Any view other than the French flag selects English.
        String language = view.getId() == R.id.flag_fr ? MainActivity.FRENCH : MainActivity.ENGLISH;
        getMainActivity().setLanguage(language);
    }

    private void updateFlagsStatus() {
        View frenchFlag = find(R.id.flag_fr);
        View englishFlag = find(R.id.flag_en);
        // The active language's flag gets the selected colour and the other goes white, so exactly
        // one flag is highlighted.
        if (getMainActivity().getLanguage().equals(MainActivity.FRENCH)) {
            frenchFlag.setBackgroundColor(getResources().getColor(R.color.flag_selected));
            englishFlag.setBackgroundColor(Color.WHITE);
        } else {
            englishFlag.setBackgroundColor(getResources().getColor(R.color.flag_selected));
            frenchFlag.setBackgroundColor(Color.WHITE);
        }
    }

    /**
     * The position is stored even when the adapter does not exist yet, so onDataReady applies it
     * when the adapter is built.
     */
    public void setSelectedItem(int position) {
        selectedPosition = position;
        if (adapter != null) {
            adapter.selectItem(position);
        }
    }

}
