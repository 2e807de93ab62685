/*
 * Lists every loaded offer by its translated title in two sections: the first two offers after
 * sorting go under security and the rest under defence. Before display, the shared offers list is
 * sorted in place so that the gestion des foules offer comes first, the situation d'urgence offer
 * second, and the others follow by title. Tapping a title opens OfferCategoriesFragment with that
 * title's position, which is a position in the sorted list.
 */
package com.torlarix.gicatapp.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.torlarix.gicatapp.R;
import com.torlarix.gicatapp.model.OffersResult;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class OffersFragment extends ContentFragment {
    /**
     * Highest position placed in the security section, so positions 0 and 1 go there.
     */
    public static final int SECURITY_LAST_ITEM_INDEX = 1;
    /**
     * Offer ids that sortOffers gives fixed places, together with the positions they are put at;
     * SITUATION_DURGENCE_ID also selects the pdf button in OfferCategoriesFragment.
     */
    public static final int GESTION_DES_FOULES_ID = 77;
    public static final int GESTION_DES_FOULES_POS = 0;
    public static final int SITUATION_DURGENCE_ID = 1187;
    public static final int SITUATION_DURGENCE_POS = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.offers, null);
    }

    @Override
    protected String topBarTitleTranslationKey() {
        return "menu.offers";
    }

    @Override
    protected boolean hasTopBar() {
        return true;
    }

    @Override
    public void onDataReady() {
        super.onDataReady();

        findTxt(R.id.header_title).setText(Html.fromHtml(getString(R.string.torlarix_offers)));
        findTxt(R.id.label_defence).setText(translate("offers.defence"));
        findTxt(R.id.label_security).setText(translate("offers.security"));
        List<OffersResult.Offer> offers = getMainActivity().getData().getOffersResult().offers;

        // Sort offers 1.First item = Gestion des foules 2.Second item =
        // Situation d'urgence 3.Other items sorted alphabetically
        sortOffers(offers);

        // Titles are collected in sorted order, so each title's adapter position is also its
        // offer's index in the list.
        List<String> offersTitles = new ArrayList<String>();

        for (OffersResult.Offer offer : offers) {
            OffersResult.OfferTranslation translation = getTranslation(offer.translations);
            offersTitles.add(translation.title());
        }

        LinearLayout securityList = find(R.id.security_list);
        LinearLayout defenceList = find(R.id.defence_list);

        BaseAdapter adapter = new ArrayAdapter<String>(getActivity(),
                R.layout.offer_item,
                R.id.offer_title,
                offersTitles);

        // Items 0 & 1 are security, rest are defence
        for (int i = 0; i < adapter.getCount(); i++) {
            // Views are built straight from the adapter and added to plain linear layouts rather
            // than a list view; each view's tag holds its position for the click listener.
            View view = adapter.getView(i, null, null);

            view.setTag(i);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int which = (Integer) v.getTag();
                    Fragment fragment = OfferCategoriesFragment.newInstance(which);
                    getMainActivity().replaceFragment(fragment);
                }
            });

            if (i <= SECURITY_LAST_ITEM_INDEX) {
                securityList.addView(view);
            } else {
                defenceList.addView(view);
            }
        }
    }

    /**
     * Reorders the list in place. Each fixed offer is found by id, taking the first match only,
     * and removed; the rest are sorted, and then the fixed offers are put back at the front.
     */
    public void sortOffers(List<OffersResult.Offer> offers) {
        OffersResult.Offer gestionDesfoules = null;
        OffersResult.Offer situationDUrgence = null;

        for (OffersResult.Offer offer : offers) {
            if (offer.id == GESTION_DES_FOULES_ID) {
                gestionDesfoules = offer;
                break;
            }
        }
        for (OffersResult.Offer offer : offers) {
            if (offer.id == SITUATION_DURGENCE_ID) {
                situationDUrgence = offer;
                break;
            }
        }

        if (gestionDesfoules != null) {
            offers.remove(gestionDesfoules);
        }
        if (situationDUrgence != null) {
            offers.remove(situationDUrgence);
        }
        // The natural ordering of offers runs first. Because Collections.sort is stable, offers
        // whose lowercased first title parts compare equal under the collator keep that order
        // after the second sort.
        Collections.sort(offers);
        Collections.sort(offers, new Comparator<OffersResult.Offer>() {
            @Override
            public int compare(OffersResult.Offer a, OffersResult.Offer b) {
                // The collator follows the app language: French uses French collation, and any
                // other language uses US English.
                Locale locale;
                if (MainActivity.FRENCH.equals(getMainActivity().getLanguage())) {
                    locale = new Locale("fr", "FR");
                } else {
                    locale = new Locale("en", "US");
                }
                Collator collator = Collator.getInstance(locale);
                OffersResult.OfferTranslation translationA = getTranslation(a.translations);
                OffersResult.OfferTranslation translationB = getTranslation(b.translations);
                return collator.compare(translationA.titlePart1.toLowerCase(locale),
                        translationB.titlePart1.toLowerCase(locale));
            }
        });

        if (gestionDesfoules != null) {
            // Insertion order matters. Inserting at 0 first and then at 1 leaves both fixed offers
            // in place. If gestion des foules is absent, situation d'urgence still goes to
            // position 1, after the first sorted offer, or 0 when it is the only offer.
            offers.add(GESTION_DES_FOULES_POS, gestionDesfoules);
        }
        if (situationDUrgence != null) {
            offers.add(Math.min(SITUATION_DURGENCE_POS, offers.size()), situationDUrgence);
        }
    }

    @Override
    protected void onLanguageChanged() {
    }
}
