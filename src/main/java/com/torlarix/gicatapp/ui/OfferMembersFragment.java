/*
 * Shows the members of one category of one offer, found from two indexes in the fragment
 * arguments. The first is the offer's position in the loaded offers list; the second is the
 * category's position among that offer's categories, flattened across its domains. The category
 * icon and translated title sit above a list of members. Closing pops this fragment; picking a
 * member also pops it and then replaces the content with MemberFragment for that member's id.
 */
package com.torlarix.gicatapp.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.torlarix.gicatapp.R;
import com.torlarix.gicatapp.Utils;
import com.torlarix.gicatapp.adapter.MemberAdapter;
import com.torlarix.gicatapp.model.OffersResult;

import java.util.ArrayList;
import java.util.List;

public class OfferMembersFragment extends ContentFragment {
    private static final String CATEGORY_INDEX_EXTRA = "categoryIndex";

    private static final String OFFER_INDEX_EXTRA = "offerIndex";

    /**
     * Category being shown; the item click listener reads its members to map a list position to a
     * member.
     */
    private OffersResult.Category category;

    public static OfferMembersFragment newInstance(int offerIndex, int categoryIndex) {
        Bundle args = new Bundle();
        args.putInt(OFFER_INDEX_EXTRA, offerIndex);
        args.putInt(CATEGORY_INDEX_EXTRA, categoryIndex);
        OfferMembersFragment fragment = new OfferMembersFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.offer_members, null);
    }
    
    @Override
    protected String topBarTitleTranslationKey()  {
        return "menu.offers";
    }
    
    @Override
    protected boolean hasTopBar() {
        return true;
    }

    /**
     * The flat category list is rebuilt in domain order exactly as OfferCategoriesFragment builds
     * it, so the category index chosen there selects the same category here. Both indexes must be
     * in range for the loaded data.
     */
    @Override
    public void onDataReady() {
        super.onDataReady();
        int offerIndex = getArguments().getInt(OFFER_INDEX_EXTRA);
        int categoryIndex = getArguments().getInt(CATEGORY_INDEX_EXTRA);
        OffersResult.Offer offer = getMainActivity().getData().getOffersResult().offers
                .get(offerIndex);
        List<OffersResult.Category> categories = new ArrayList<OffersResult.Category>();
        for (OffersResult.Domain domain : offer.domains) {
            categories.addAll(domain.categories);
        }

        category = categories.get(categoryIndex);
        OffersResult.CategoryTranslation translation = getTranslation(category.translations);
        Utils.picasso(getActivity()).load(category.picto)
                .into(findImg(R.id.members_popup_category_icon));
        findTxt(R.id.members_popup_category_title).setText(translation.title);

        ListView membersListView = find(R.id.members_list);
        BaseAdapter adapter = new MemberAdapter(getMainActivity(), category.members);
        membersListView.setAdapter(adapter);

        getActivity().findViewById(R.id.members_popup_close).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Hide the popup
                        getMainActivity().popBackFragment();
                    }
                });

        membersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This fragment is popped first, then the member screen replaces the content. List
                // positions map directly onto category.members because the adapter was built from
                // that list.
                getMainActivity().popBackFragment(); //Pop this fragment
                OffersResult.Member member = category.members.get(position);
                Fragment f = MemberFragment.newInstance(member.id);
                getMainActivity().replaceFragment(f);
            }
        });
}

    @Override
    protected void onLanguageChanged() {
    }
}
