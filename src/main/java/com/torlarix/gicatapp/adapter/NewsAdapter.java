/*
 * Supplies news rows to a list view, keeping only items that have a title in the language the
 * activity picks and letting the list be narrowed by news type. The constructor builds
 * availableNews once. filteredNews starts as that same list and is later replaced by whatever the
 * Filter publishes. getCount, getItem and getView all read filteredNews, so a position always
 * refers to the list currently shown. Rows are recycled through a ViewHolder stored as the view's
 * tag and filled from the item's translation.
 */
package com.torlarix.gicatapp.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlarix.gicatapp.R;
import com.torlarix.gicatapp.Utils;
import com.torlarix.gicatapp.model.NewsResult.NewsItem;
import com.torlarix.gicatapp.model.NewsResult.NewsTranslation;
import com.torlarix.gicatapp.ui.MainActivity;
import com.torlarix.gicatapp.ui.NewsFragment;

import java.util.ArrayList;
import java.util.List;

public class NewsAdapter extends BaseAdapter implements Filterable {

    private MainActivity activity;
    private List<NewsItem> news;
    /**
     * Items whose translation for the current language has a title; every filter run starts from
     * this list.
     */
    private List<NewsItem> availableNews;
    /**
     * The list on display. At first it is the same object as availableNews, and after filtering it
     * is the list from publishResults.
     */
    private List<NewsItem> filteredNews;

    public NewsAdapter(MainActivity activity, List<NewsItem> news) {
        this.activity = activity;
        this.news = news;

        // Filter out contents that are not available in the current language
        availableNews = new ArrayList<NewsItem>();
        // An item with no title in the current language is left out of every view and filter; for
        // example, three items where one has a null title give getCount() of 2.
        for(NewsItem newsItem : news) {
            if(((NewsTranslation) activity.getTranslation(newsItem.translations)).title != null)
                availableNews.add(newsItem);
        }

        filteredNews = availableNews;
    }

    @Override
    public int getCount() {
        return filteredNews.size();
    }

    @Override
    public Object getItem(int position) {
        return filteredNews.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions in the filtered list, so an item's id changes when the filter changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        /*
        Initialize the item
         */
        ViewHolder holder;
        View view = convertView;
        // A null convertView means there is no row to reuse, so a new one is inflated and its
        // child lookups are cached in a holder; otherwise the holder is taken from the tag and
        // findViewById is skipped.
        if(view == null) {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.news_item, null);

            holder = new ViewHolder();
            holder.date = (TextView) view.findViewById(R.id.date);
            holder.title = (TextView) view.findViewById(R.id.title);
            holder.typeIcon = (ImageView) view.findViewById(R.id.news_type_icon);
            holder.picture = (ImageView) view.findViewById(R.id.picture);
            holder.description = (TextView) view.findViewById(R.id.description);

            // The else branch relies on this tag to recover the holder of a recycled row.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        /*
        Fill the news item data
         */
        NewsItem newsItem = (NewsItem) getItem(position);
        // The constructor's filter ensures this translation has a non-null title.
        NewsTranslation translation = (NewsTranslation) activity.getTranslation(newsItem.translations);

        holder.date.setText(Utils.formatDate(newsItem.date));
        holder.title.setText(translation.title);
        // The layout may lack a description view, so a null lookup skips it. A recycled row gets
        // empty text when there is no short description, so the previous item's text does not stay
        // visible.
        if(holder.description != null) {
            if (translation.shortDescription != null)
                holder.description.setText(Html.fromHtml(translation.shortDescription));
            else
                holder.description.setText("");
        }

        Drawable typeIcon;
        // Any type other than the article constant gets the press icon.
        if(newsItem.type.equals(NewsItem.ARTICLE_TYPE))
            typeIcon = activity.getResources().getDrawable(R.drawable.ic_news_article);
        else
            typeIcon = activity.getResources().getDrawable(R.drawable.ic_news_press);
        holder.typeIcon.setImageDrawable(typeIcon);

        // Picasso loads the picture asynchronously into the recycled ImageView and shows the logo
        // placeholder until the load finishes.
        Utils.picasso(activity).load(newsItem.pictureUrl).placeholder(R.drawable.ic_menu_logo).into(holder.picture);


        return view;
    }

    @Override
    public Filter getFilter() {
        // Android runs performFiltering on a worker thread and publishResults on the UI thread, so
        // only publishResults touches the adapter's state.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence type) {
                List<NewsItem> filteredNews;
                // "all" => show all types
                if(type.equals(NewsFragment.FILTER_ALL)) {
                    filteredNews = availableNews;
                } else {
                    // Search through all news items and keep only the ones matching the type
                    filteredNews = new ArrayList<NewsItem>();
                    for(NewsItem newsItem : availableNews) {
                        // An exact string match is needed; for example, passing the article
                        // constant keeps only articles.
                        if(newsItem.type.equals(type)) {
                            filteredNews.add(newsItem);
                        }
                    }
                }

                FilterResults filterResults = new FilterResults();
                filterResults.count = filteredNews.size();
                filterResults.values = filteredNews;

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence type, FilterResults filterResults) {
                //noinspection unchecked
                NewsAdapter.this.filteredNews = (List<NewsItem>) filterResults.values;
                // Makes the list call getCount and getView again against the new list.
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Holds a row's child views so a recycled row is filled without looking them up again.
     */
    private class ViewHolder {
        TextView date, title, description;
        ImageView typeIcon, picture;
    }
}
