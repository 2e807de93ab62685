/*
 * Shows one news item and lets the user step to neighbouring items with previous and next buttons.
 * The list of items whose translation has a title in the current language is built once in
 * onDataReady. The current item is kept in newsItem, and setNewsItemUI redraws every view from it,
 * including which navigation buttons are visible. The buttons therefore only change newsItem and
 * call setNewsItemUI again.
 */
package com.torlarix.gicatapp.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torlarix.gicatapp.R;
import com.torlarix.gicatapp.Utils;
import com.torlarix.gicatapp.model.NewsResult;

import java.util.ArrayList;
import java.util.List;

public class NewsItemFragment extends ContentFragment {

    /**
     * Argument key for the id of the first item to show.
     */
    private static final String NEWS_ITEM_ID_EXTRA = "newsItemId";

    /**
     * Item currently shown; replaced by the previous and next buttons, then redrawn by
     * setNewsItemUI.
     */
    private NewsResult.NewsItem newsItem;
    /**
     * Items whose current-language translation has a title, in the loaded order; previous and next
     * move only within this list.
     */
    private List<NewsResult.NewsItem> availableNews;


    public static NewsItemFragment newInstance(int newsItemId) {
        Bundle args = new Bundle();
        args.putInt(NEWS_ITEM_ID_EXTRA, newsItemId);
        NewsItemFragment fragment = new NewsItemFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.news_item_detail, null);
    }

    @Override
    public void onDataReady() {
        super.onDataReady();

        setTranslatedText(R.id.previous_button, "news.prev");
        setTranslatedText(R.id.next_button, "news.next");

        // The navigation buttons are found through the activity, and setNewsItemUI shows each only
        // when a neighbour exists, so a tap never sets newsItem to null.
        getMainActivity().findViewById(R.id.next_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newsItem = getNextNewsItem();
                setNewsItemUI();
            }
        });

        getMainActivity().findViewById(R.id.previous_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newsItem = getPreviousNewsItem();
                setNewsItemUI();
            }
        });

        // Must be filled before setNewsItemUI runs below, because it decides button visibility
        // from this list.
        List<NewsResult.NewsItem> news = getMainActivity().getData().getNewsResult().newsItems;
        availableNews = new ArrayList<>();
        for (NewsResult.NewsItem newsItem : news) {
            NewsResult.NewsTranslation translation = getTranslation(newsItem.translations);
            if (translation.title != null) {
                availableNews.add(newsItem);
            }
        }

        int newsItemId = getArguments().getInt(NEWS_ITEM_ID_EXTRA);
        // The starting item is looked up in the full list, so it can be one without a title; it is
        // then absent from availableNews, and both buttons are hidden.
        for (NewsResult.NewsItem item : news) {
            if (item.id == newsItemId) {
                newsItem = item;
                break;
            }
        }
        // An id not present in the loaded news aborts the screen with a RuntimeException.
        if (newsItem == null) {
            throw new RuntimeException("News item id not available");
        }

        setNewsItemUI();

        // The close button may be absent from the layout, so it is only wired when found.
        View closeButton = getActivity().findViewById(R.id.close);
        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getMainActivity().popBackFragment();
                }
            });
        }
    }

    /**
     * Redraws every view from newsItem; called once on start and after each previous or next tap.
     */
    private void setNewsItemUI() {
        NewsResult.NewsTranslation translation = getTranslation(newsItem.translations);
        // Items of type "article" get the article icon; any other type gets the press icon.
        findImg(R.id.news_type_icon).setImageResource(
                newsItem.type.equals(NewsFragment.FILTER_ARTICLES) ? R.drawable.ic_news_article
                        : R.drawable.ic_news_press);
        findTxt(R.id.date).setText(Utils.formatDate(newsItem.date, true));

        // Either title view may be missing from the inflated layout, so each is null-checked.
        TextView headerTitle = findTxt(R.id.header_title);
        if (headerTitle != null) {
            headerTitle.setText(translation.title);
        }
        TextView title = findTxt(R.id.news_title);
        if (title != null) {
            title.setText(translation.title);
        }

        // The placeholder image shows until the picture loads.
        Utils.picasso(getActivity()).load(newsItem.pictureUrl)
                .placeholder(R.drawable.ic_menu_logo)
                .into(findImg(R.id.picture));
        WebView description = find(R.id.description);
        description.setWebViewClient(
                new Utils.StartDedicatedActivityWebViewClient(getActivity()));
        // When there is no description the empty string is still loaded, replacing the previous
        // item's text after navigation.
        String htmlData = "";
        if (translation.description != null) {
            htmlData = Utils.hyperlinkify(translation.description);
            htmlData =
                    "<body style =\"paddgin: 0; margin: 0; font-size: 14px;\">" + htmlData;
        }
        // The asset base URL lets relative references in the HTML resolve to files in the app's
        // assets.
        description.loadDataWithBaseURL("file:///android_asset/", htmlData, "text/html",
                                        "UTF-8", null);

        ((ScrollView) find(R.id.news_scrollview)).fullScroll(ScrollView.FOCUS_UP);

        // Handle previous and next buttons
        NewsResult.NewsItem next = getNextNewsItem();
        // Example: with three available items at indices 0, 1, 2, showing index 2 hides next and
        // shows previous.
        if (next != null) {
            show(R.id.next_button);
        } else {
            hide(R.id.next_button);
        }
        NewsResult.NewsItem previous = getPreviousNewsItem();
        if (previous != null) {
            show(R.id.previous_button);
        } else {
            hide(R.id.previous_button);
        }
    }

    /**
     * indexOf uses equals on the items; with no equals override that means the same object, which
     * holds because both lists hold the objects loaded by the activity.
     */
    private NewsResult.NewsItem getNextNewsItem() {
        int index = availableNews.indexOf(newsItem);
        // The last item, or one that is not available, has no successor, so null is returned.
        return index == -1 || index == availableNews.size() - 1 ? null : availableNews.get(index + 1);
    }

    private NewsResult.NewsItem getPreviousNewsItem() {
        int index = availableNews.indexOf(newsItem);
        // The first item, or one that is not available, has no predecessor, so null is returned.
        return index <= 0 ? null : availableNews.get(index - 1);
    }

    @Override
    protected void onLanguageChanged() {
    }

    @Override
    protected boolean hasTopBar() {
        return true;
    }

    @Override
    protected String topBarTitleTranslationKey() {
        return "menu.news";
    }
}
