/*
 * Shows one directory member's detail page: a picture slider, logo, website link, contact details
 * and four tabs of HTML text. The member is looked up by the id stored in the fragment arguments
 * once onDataReady runs, and the views are then filled from it. Tapping the link, email or phone
 * button hands its text to another app through an intent. Each tab's body is built lazily by
 * MemberTabContentFactory, which reads the member's translation field named after the tab id,
 * adjusts the HTML for tablet or phone, and loads it into a web view.
 */
package com.torlarix.gicatapp.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.torlarix.gicatapp.R;
import com.torlarix.gicatapp.Utils;
import com.torlarix.gicatapp.model.DirectoryResult;
import com.torlarix.gicatapp.widget.VideoEnabledWebChromeClient;
import com.torlarix.gicatapp.widget.VideoEnabledWebView;

import java.lang.reflect.Field;

public class MemberFragment extends ContentFragment {

    /**
     * Argument key under which newInstance stores the member id and onDataReady reads it back.
     */
    private static final String MEMBER_ID_EXTRA = "memberId";

    /**
     * Tab ids, each spelled to match a public field of DirectoryResult.MemberTranslation, because
     * the tab factory reads the tab's HTML through getField(tabId); renaming one without the field
     * breaks that tab's content.
     */
    private static final String TAB_INFO = "info";
    private static final String TAB_ACTIVITIES = "activities";
    private static final String TAB_PRODUCTS = "products";
    private static final String TAB_KEY_FIGURES = "keyFigures";

    /**
     * Member matching the argument id, set in onDataReady and read later by the tab content
     * factory when each tab is built.
     */
    private DirectoryResult.MemberComplete member;

    /**
     * Keeps the id in the fragment arguments rather than in a field, so it is still there when the
     * system recreates the fragment.
     */
    public static MemberFragment newInstance(int memberId) {
        Bundle args = new Bundle();
        args.putInt(MEMBER_ID_EXTRA, memberId);
        MemberFragment fragment = new MemberFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.member_detail, null);
    }

    @Override
    protected void onDataReady() {
        super.onDataReady();

        // Linear scan of the loaded directory; the first member with a matching id is kept.
        int memberId = getArguments().getInt(MEMBER_ID_EXTRA);
        for (DirectoryResult.MemberComplete candidate :
                getMainActivity().getData().getDirectoryResult().members) {
            if (candidate.id == memberId) {
                member = candidate;
                break;
            }
        }

        // Slider
        SliderLayout slider = find(R.id.slider);
        slider.setCustomIndicator(find(R.id.custom_indicator));
        // One slide per picture URL, cropped to fill the slider frame.
        for (DirectoryResult.Picture pic : member.media.pictures) {
            DefaultSliderView sliderView = new DefaultSliderView(getActivity());
            sliderView.image(pic.url);
            sliderView.setScaleType(BaseSliderView.ScaleType.CenterCrop);
            slider.addSlider(sliderView);
        }
        // With zero or one picture there is nothing to cycle through, so auto cycling is turned
        // off.
        if (member.media.pictures.size() < 2) {
            slider.stopAutoCycle();
        }

        // Close button
        getActivity().findViewById(R.id.ic_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close button is found through the activity's view hierarchy, not this
                // fragment's view, and pops this fragment off the back stack.
                getMainActivity().popBackFragment();
            }
        });

        // Member logo
        Utils.picasso(getActivity()).load(member.logoUrl).into(findImg(R.id.member_logo));

        // URL
        Button memberLink = find(R.id.member_link);
        // The button text is the member URL, and the click handler reads it back from the button
        // rather than from member.
        memberLink.setText(member.url);
        memberLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = ((Button) view).getText().toString();
                if (!url.startsWith("http")) {
                    url = "http://" + url;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                getActivity().startActivity(intent);
            }
        });

        // Contact
        setTranslatedText(R.id.member_contact_label, "directory.profile.reporter");
        // Without a contact name the contact label is hidden as well.
        if (member.contact.name != null) {
            findTxt(R.id.member_contact_name).setText(member.contact.name);
        } else {
            hide(R.id.member_contact_label);
        }
        // The email and phone labels and buttons are only made visible when the matching contact
        // value is non-null; otherwise they keep the visibility set in the layout.
        TextView emailLabel = findTxt(R.id.member_contact_email_label);
        setTranslatedText(emailLabel, "directory.email");
        TextView phoneLabel = findTxt(R.id.member_contact_phone_label);
        setTranslatedText(R.id.member_contact_phone_label, "directory.phone");
        Button email = find(R.id.member_contact_email);
        if (member.contact.email != null) {
            emailLabel.setVisibility(View.VISIBLE);
            email.setText(member.contact.email);
            email.setVisibility(View.VISIBLE);
            email.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String address = ((Button) view).getText().toString();
                    try {
                        // Utils.newEmailIntent gets the address with three empty strings; if no
                        // app can handle it, the ActivityNotFoundException is turned into a long
                        // toast.
                        getActivity().startActivity(Utils.newEmailIntent(address, "", "", ""));
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getActivity(),
                                getString(R.string.no_email_application),
                                Toast.LENGTH_LONG)
                                .show();
                    }
                }
            });
        }
        Button phone = find(R.id.member_contact_phone);
        if (member.contact.phone != null) {
            phoneLabel.setVisibility(View.VISIBLE);
            // The button shows the cleaned number, and the click handler dials whatever text the
            // button holds, so the cleaned form is what reaches the dialer.
            phone.setText(Utils.cleanPhoneNumber(member.contact.phone));
            phone.setVisibility(View.VISIBLE);
            phone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String number = ((Button) view).getText().toString();
                    // ACTION_DIAL only opens the dialer with the number filled in; Uri.fromParts
                    // builds the tel: URI and escapes the number as needed.
                    getActivity().startActivity(
                            new Intent(Intent.ACTION_DIAL,
                                       Uri.fromParts("tel", number, null)));
                }
            });
        }

        // Tabs
        TabHost tabHost = find(R.id.member_tab_host);
        // setup() must run before any tab is added when the TabHost is found in a layout rather
        // than used inside a TabActivity.
        tabHost.setup();

        // One factory serves all four tabs; it tells them apart by the tab id it receives.
        TabHost.TabContentFactory tabContentFactory = new MemberTabContentFactory();

        TabHost.TabSpec tabInfo = tabHost.newTabSpec(TAB_INFO);
        tabInfo.setIndicator(createTabIndicatorView(translate("directory.profile.info")));
        tabInfo.setContent(tabContentFactory);
        tabHost.addTab(tabInfo);

        TabHost.TabSpec tabActivities = tabHost.newTabSpec(TAB_ACTIVITIES);
        tabActivities.setIndicator(
                createTabIndicatorView(translate("directory.profile.general_activities")));
        tabActivities.setContent(tabContentFactory);
        tabHost.addTab(tabActivities);

        TabHost.TabSpec tabProducts = tabHost.newTabSpec(TAB_PRODUCTS);
        tabProducts.setIndicator(
                createTabIndicatorView(translate("directory.profile.main_products")));
        tabProducts.setContent(tabContentFactory);
        tabHost.addTab(tabProducts);

        TabHost.TabSpec tabKeyFigures = tabHost.newTabSpec(TAB_KEY_FIGURES);
        tabKeyFigures.setIndicator(createTabIndicatorView(translate("directory.profile.key_figures")));
        tabKeyFigures.setContent(tabContentFactory);
        tabHost.addTab(tabKeyFigures);
    }

    @Override
    protected void onLanguageChanged() {

    }

    @Override
    protected boolean hasTopBar() {
        return false;
    }

    @Override
    protected String topBarTitleTranslationKey() {
        return null;
    }

    /**
     * Builds each tab's view on demand: a name header (shown only on the info tab) above a web
     * view holding that tab's HTML from the member's translation in the current language.
     */
    private class MemberTabContentFactory implements TabHost.TabContentFactory {

        @Override
        public View createTabContent(String tabId) {
            View content = LayoutInflater.from(getActivity()).inflate(R.layout.member_tab_info_content, null);
            VideoEnabledWebView webView = (VideoEnabledWebView) content.findViewById(R.id.webview);
            TextView name = (TextView)content.findViewById(R.id.member_name);
            if (tabId.equals(TAB_INFO)) {
                name.setText(member.name);
                name.setVisibility(View.VISIBLE);
            } else {
                name.setVisibility(View.GONE);
            }
            // The plain client set first is replaced two lines later by the video-enabled one,
            // which receives the activity's content and video containers together with this web
            // view.
            webView.setWebChromeClient(new WebChromeClient());
            VideoEnabledWebChromeClient webChromeClient = new VideoEnabledWebChromeClient(
                    getActivity().findViewById(R.id.content_container),
                    (ViewGroup) getActivity().findViewById(R.id.video_container),
                    null,
                    webView);
            webView.setWebChromeClient(webChromeClient);

            // Translation chosen from member.translations by getTranslation; its public field
            // named like the tab id supplies the HTML.
            DirectoryResult.MemberTranslation translation = getTranslation(member.translations);
            webView.setWebViewClient(
                    new Utils.StartDedicatedActivityWebViewClient(getActivity()));
            try {
                // getField only finds public fields, so, for example, tab "keyFigures" reads
                // MemberTranslation.keyFigures; a missing field or failed access is only printed
                // and the tab stays without HTML.
                Field field = DirectoryResult.MemberTranslation.class.getField(tabId);
                String htmlData = (String) field.get(translation);
                // A null field leaves the web view empty for that tab.
                if (htmlData != null) {
                    htmlData = Utils.hyperlinkifyPhoneNumbers(htmlData);
                    // The chosen string completes the body's background rule: a light grey
                    // background and 100px bottom margin on tablets, a fully transparent
                    // background with 10px margin and 14px text on phones.
                    String css = isTablet() ? "#eee;  margin-bottom: 100px;" :
                            "rgba(0,0,0,0); margin-bottom:10px; font-size: 14px";
                    htmlData = "<body style=\"background: " + css + "\">" + htmlData;
                    htmlData = htmlData.replaceAll("\"//www", "\"http://www");
                    // String.replace changes every "<iframe " tag: tablets fix the height at
                    // 200px, phones stretch the width to 100%.
                    if (isTablet()) {
                        htmlData = htmlData.replace("<iframe ", "<iframe height=\"200px\" ");
                    }else {
                        htmlData = htmlData.replace("<iframe ", "<iframe width=\"100%\" ");
                    }
                    // A transparent view lets the phone's transparent CSS background show the
                    // layout behind the web view.
                    webView.setBackgroundColor(Color.TRANSPARENT);
                    webView.loadData(htmlData, "text/html", null);
                    // The asset base URL makes relative references in the HTML resolve to files in
                    // the app's assets.
                    webView.loadDataWithBaseURL("file:///android_asset/", htmlData, "text/html", "UTF-8", null);
                }
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            // The content view is returned even when no HTML was loaded.
            return content;
        }
    }

    /**
     * Member tabs use their own indicator layout with the label in its tab_label text view.
     */
    @Override
    protected View createTabIndicatorView(String label) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.member_tab_indicator, null);
        TextView tv = (TextView)view.findViewById(R.id.tab_label);
        tv.setText(label);
        return view;
    }


}
