/*
 * Lists news items under three filter tabs. The tabs share one content area holding the same
 * ListView, and a tab change only passes its id to the adapter's filter. Tapping an item opens
 * NewsItemFragment for that item's id through the main activity.
 */
package com.torlarix.gicatapp.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TabHost;

import com.torlarix.gicatapp.R;
import com.torlarix.gicatapp.adapter.NewsAdapter;
import com.torlarix.gicatapp.model.NewsResult;

public class NewsFragment extends ContentFragment {
    /**
     * These values are used both as tab ids and as filter strings passed to NewsAdapter's filter;
     * FILTER_ARTICLES is also compared with an item's type in NewsItemFragment.
     */
    public static final String FILTER_ALL = "all";
    public static final String FILTER_ARTICLES = "article";
    public static final String FILTER_PRESS = "press";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tabbed_content, null);
    }

    /**
     * Tabs must be added and the change listener registered before the tab switch at the end, or
     * the initial filter is never applied.
     */
    @Override
    public void onDataReady() {
        super.onDataReady();

        setTranslatedText(R.id.show_label, "news.show");

        TabHost tabHost = find(R.id.tab_host);
        tabHost.setup();

        TabHost.TabSpec tabAll = tabHost.newTabSpec(FILTER_ALL);
        tabAll.setIndicator(createTabIndicatorView(translate("news.filter.all")));
        // All three tabs point at the same content view, so the news list stays on screen and only
        // its filtering changes.
        tabAll.setContent(android.R.id.tabcontent);
        tabHost.addTab(tabAll);

        TabHost.TabSpec tabArticles = tabHost.newTabSpec(FILTER_ARTICLES);
        // This tab's label is a fixed string rather than a translated one.
        tabArticles.setIndicator(createTabIndicatorView("TORLARIX"));
        tabArticles.setContent(android.R.id.tabcontent);
        tabHost.addTab(tabArticles);

        TabHost.TabSpec tabPress = tabHost.newTabSpec(FILTER_PRESS);
        tabPress.setIndicator(createTabIndicatorView(translate("news.filter.press")));
        tabPress.setContent(android.R.id.tabcontent);
        tabHost.addTab(tabPress);

        ListView newsList = find(R.id.news_list);
        // Adapter is final so the tab listener and click listener can both refer to it.
        final NewsAdapter adapter = new NewsAdapter(getMainActivity(), getMainActivity().getData().getNewsResult().newsItems);
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // The tab id, for example "press", is the filter string.
                adapter.getFilter().filter(tabId);
            }
        });
        newsList.setAdapter(adapter);
        // Switch tabs so the listener applies the filter of the first tab
        tabHost.setCurrentTab(1);
        tabHost.setCurrentTab(0); // Select first tab again

        newsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // getItem works on the adapter's filtered positions, so the id belongs to the row
                // actually tapped.
                Fragment newsFragment = NewsItemFragment.newInstance(
                        ((NewsResult.NewsItem) adapter.getItem(i)).id);
                getMainActivity().replaceFragment(newsFragment);
            }
        });
    }

    @Override
    protected void onLanguageChanged() {

    }

    /**
     * Shows the top bar titled by the "menu.news" translation key.
     */
    @Override
    protected boolean hasTopBar() {
        return true;
    }

    @Override
    protected String topBarTitleTranslationKey() {
        return "menu.news";
    }
}
