/*
 * Shows the presentation content as tabs, one for each translated tab that has a title, each
 * displaying that tab's HTML description in a WebView. Each tab is tagged with its title stripped
 * of spaces, and the content factory finds the matching translation by comparing that same tag, so
 * the tag is the only link between a tab and its content.
 */
package com.torlarix.gicatapp.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TabHost;

import com.torlarix.gicatapp.R;
import com.torlarix.gicatapp.Utils;
import com.torlarix.gicatapp.model.PresentationResult;

import java.util.List;

public class PresentationFragment extends ContentFragment {
    /**
     * Set in onDataReady and read later by the content factory when it builds a tab's page.
     */
    private List<PresentationResult.TabTranslation> tabTranslations;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tabbed_content, null);
    }

    @Override
    protected String topBarTitleTranslationKey()  {
        return "menu.presentation";
    }
    
    @Override
    protected boolean hasTopBar() {
        return true;
    }

    @Override
    public void onDataReady() {
        super.onDataReady();

        if (isTablet()) {
            setTranslatedText(R.id.show_label, "news.show");
        }

        TabHost tabHost = find(R.id.tab_host);
        // A TabHost looked up by id needs setup before any tab is added.
        tabHost.setup();
        tabTranslations = getMainActivity().getData().getPresentationResult()
                .getTabTranslations(this.getMainActivity());

        TabHost.TabContentFactory contentFactory = new PresentationTabContentFactory();

        for (PresentationResult.TabTranslation translation : tabTranslations) {
            // Translations without a title get no tab.
            if (translation.title != null) {
                TabHost.TabSpec tab = tabHost.newTabSpec(slugify(translation.title));
                tab.setIndicator(createTabIndicatorView(translation.title));
                tab.setContent(contentFactory);
                tabHost.addTab(tab);
            }
        }
    }
    
    @Override
    protected void onLanguageChanged() {
    }

    public class PresentationTabContentFactory implements TabHost.TabContentFactory {

        @Override
        public View createTabContent(String tag) {
            // The first translation whose slugged title equals the tag is used; if none matches,
            // null is returned.
            WebView view = null;
            for (PresentationResult.TabTranslation translation : tabTranslations) {
                if (translation.title != null && slugify(translation.title).equals(tag)) {
                    view = new WebView(getActivity());
                    view.setWebViewClient(
                            new Utils.StartDedicatedActivityWebViewClient(getActivity()));

                    // A missing description falls back to the translated no.data text, and
                    // hyperlinkify then makes its links clickable.
                    String htmlData = translation.description;
                    if (htmlData == null) {
                        htmlData = translate("no.data");
                    }
                    htmlData = Utils.hyperlinkify(htmlData);

                    // A stylesheet link is prepended, and because the base URL is the asset
                    // folder, style_tablet.css or style_phone.css is loaded from the app assets.
                    String cssFile = "style_" + (isTablet() ? "tablet" : "phone") + ".css";
                    String headHtml = "<link rel=\"stylesheet\" type=\"text/css\" href=\""
                            + cssFile + "\" />";
                    htmlData = headHtml + htmlData;
                    view.loadDataWithBaseURL("file:///android_asset/", htmlData, "text/html", "UTF-8", null);
                    break;
                }
            }

            return view;

        }
    }

    /**
     * Removes only spaces, so "Our team" becomes "Ourteam"; two titles that differ only in spacing
     * give the same tag.
     */
    private String slugify(String string) {
        return string.replace(" ", "");
    }
}
