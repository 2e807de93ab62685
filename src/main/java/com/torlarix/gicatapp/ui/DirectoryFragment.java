/*
 * Lists directory companies and people in a tab host and searches both by name. When data is
 * ready, onDataReady styles the activity's search view and builds the sorted member list and the
 * flattened people list, which are kept for the fragment's life. It then sets up three tabs: a
 * hidden placeholder, companies and people. A submitted query selects the placeholder tab and
 * fills the tab content frame with result rows. Picking a person from the results, or any call to
 * the public showPersonDetails, fills a detail panel; on phones it also hides the list and
 * registers the fragment as the activity's popup until hidePersonDetails undoes that.
 */
package com.torlarix.gicatapp.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SearchView.OnQueryTextListener;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

import com.torlarix.gicatapp.R;
import com.torlarix.gicatapp.Utils;
import com.torlarix.gicatapp.adapter.CompanyByLetterAdapter;
import com.torlarix.gicatapp.adapter.PersonAdapter;
import com.torlarix.gicatapp.adapter.PersonByLetterAdapter;
import com.torlarix.gicatapp.model.DirectoryResult.MemberComplete;
import com.torlarix.gicatapp.model.DirectoryResult.Person;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Displays companies and people.
 */
public class DirectoryFragment extends ContentFragment {

	/**
	 * Company records from the main activity's data, fetched only while null so later onDataReady
	 * calls reuse the same list.
	 */
	private List<MemberComplete> members;

	/**
	 * Every member's people joined into one list, built once from members; a person listed under
	 * two members appears twice.
	 */
	private List<Person> people;

	private TabHost tabHost;

	private View personDetailsPanel;

	/**
	 * Tag of the people tab, third in the tab host at index 2, after the placeholder and companies
	 * tabs.
	 */
	private static final String FILTER_PEOPLE = "people";

	/**
	 * Tag of the companies tab at index 1, which onDataReady selects by default.
	 */
	private static final String FILTER_COMPANIES = "companies";

	/**
	 * Last person passed to showPersonDetails; on tablets, a repeat call with the same object
	 * reference returns early.
	 */
	private Person shownPerson;

	private TextView emailLabel;

	private TextView email;

	private TextView phoneLabel;

	private TextView phone;

	private TextView mobileLabel;

	private TextView mobile;

	/**
	 * Shows the shown person's company logo and carries that company as its tag, so a click opens
	 * its member page.
	 */
	private ImageButton memberLink;

	private TextView personName;

	private TextView personPosition;

	private ImageView personPicture;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent; the tab host inside it is later looked up through the
		// activity rather than through this view.
		return inflater.inflate(R.layout.tabbed_content, null);
	}

	@Override
	protected void onDataReady() {
		// Runs the top bar setup first, which uses the directory title key.
		super.onDataReady();

		styleSearchView();

		if (members == null) {
			members = getMainActivity().getData().getDirectoryResult().members;
		}
		if (people == null) {
			people = new ArrayList<Person>();
			for (MemberComplete member : members) {
				people.addAll(member.people);
			}
		}
		// Both lists are sorted on every call, and the list adapters and search results follow
		// that order.
		Collections.sort(members);
		Collections.sort(people);

		setTranslatedText(R.id.show_label, "directory.filter");

		tabHost = (TabHost) getActivity().findViewById(R.id.tab_host);
		// setup must run before tabs are added, because the TabHost is found by id rather than
		// hosted by a TabActivity.
		tabHost.setup();

		// On each tab change, clears any popup registration left by an open person panel. If the
		// content frame then holds two children, it drops the first one, such as search results
		// left beside the content the tab host has just added.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				getMainActivity().setFragmentHasPopup(null);

				FrameLayout container = (FrameLayout) getActivity().findViewById(android.R.id.tabcontent);
				if (container.getChildCount() > 1) {
					container.removeViewAt(0);
				}
			}
		});

		// hidden dummy tab, selected while search results are displayed
		TabSpec dummyTab = tabHost.newTabSpec("dummyTab");
		dummyTab.setIndicator("dummy");
		dummyTab.setContent(new TabHost.TabContentFactory() {

			@Override
			public View createTabContent(String tag) {
				return new View(getActivity());
			}
		});
		tabHost.addTab(dummyTab);
		// Hides the placeholder's indicator so users can't select it; search reaches it by index 0
		// to swap out the lists.
		tabHost.getTabWidget().getChildAt(0).setVisibility(View.GONE);

		TabSpec tabCompanies = tabHost.newTabSpec(FILTER_COMPANIES);
		tabCompanies.setIndicator(createTabIndicatorView(translate("directory.filter.companies")));
		// Content factories build each list lazily, the first time its tab is shown.
		tabCompanies.setContent(new TabHost.TabContentFactory() {

			@Override
			public View createTabContent(String tag) {
				return createCompaniesDirectory();
			}
		});
		tabHost.addTab(tabCompanies);

		TabSpec tabPeople = tabHost.newTabSpec(FILTER_PEOPLE);
		tabPeople.setIndicator(createTabIndicatorView(translate("directory.filter.people")));
		tabPeople.setContent(new TabHost.TabContentFactory() {

			@Override
			public View createTabContent(String tag) {
				return createPeopleDirectory();
			}
		});
		tabHost.addTab(tabPeople);

		// select the default tab
		tabHost.setCurrentTab(1);
	}

	/**
	 * Matches the query as a case-insensitive substring of member names and of people's first or
	 * last names; for example, query "AN" matches a name containing "an", "An" or "AN". It then
	 * replaces the tab content with a results layout.
	 */
	private void search(String query) {
		List<MemberComplete> matchingMembers = new ArrayList<MemberComplete>();
		// Kept index-aligned with matchingMembers, so row i of the name adapter can be tagged with
		// member i.
		List<String> matchingMembersNames = new ArrayList<String>();
		List<Person> matchingPeople = new ArrayList<Person>();

		for (MemberComplete member : members) {
			if (member.name.toLowerCase().contains(query.toLowerCase())) {
				matchingMembers.add(member);
				matchingMembersNames.add(member.name);
			}
		}
		for (Person person : people) {
			if (person.firstName.toLowerCase().contains(query.toLowerCase())
					|| person.lastName.toLowerCase().contains(query.toLowerCase())) {
				matchingPeople.add(person);
			}
		}

		// Selecting the placeholder tab takes the companies and people lists off screen before the
		// results are inserted.
		tabHost.setCurrentTab(0);

		View layout = LayoutInflater.from(getActivity()).inflate(R.layout.search_results, null);

		// The query is HTML-encoded so that characters such as < in user input appear as text
		// rather than markup once Html.fromHtml parses the label.
		String searchLabelText = "<b>" + translate("global.search.result") + "</b>" + " \""
				+ TextUtils.htmlEncode(query) + "\"";
		TextView searchResultsLabel = (TextView) layout.findViewById(R.id.search_results_label);
		searchResultsLabel.setText(Html.fromHtml(searchLabelText));

		// With no matches at all, the no-results view is shown; each empty section is also hidden
		// below.
		if (matchingMembers.size() == 0 && matchingPeople.size() == 0) {
			layout.findViewById(R.id.no_results).setVisibility(View.VISIBLE);
		}

		if (matchingMembers.size() != 0) {
			// display companies search results

			TextView companiesResultsLabel = (TextView) layout.findViewById(R.id.companies_results_label);
			companiesResultsLabel.setText(translate("directory.filter.companies"));

			BaseAdapter companyAdapter = new ArrayAdapter<String>(getActivity(), R.layout.search_result_company,
					R.id.company_name, matchingMembersNames);

			LinearLayout companiesList = (LinearLayout) layout.findViewById(R.id.companies_results_list);

			// Rows are built directly from the adapter with no parent and added to a LinearLayout,
			// so every match gets its own view.
			for (int i = 0; i < companyAdapter.getCount(); i++) {
				View view = companyAdapter.getView(i, null, null);

				// The tag carries the member so the click handler can open its MemberFragment.
				view.setTag(matchingMembers.get(i));

				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						MemberComplete member = (MemberComplete) view.getTag();

						Fragment fragment = MemberFragment.newInstance(member.id);
						getMainActivity().replaceFragment(fragment);
					}
				});

				companiesList.addView(view);
			}
		} else {
			layout.findViewById(R.id.companies_results).setVisibility(View.GONE);
		}

		if (matchingPeople.size() != 0) {
			// display people search results

			TextView peopleResultsLabel = (TextView) layout.findViewById(R.id.people_results_label);
			peopleResultsLabel.setText(translate("directory.filter.people"));

			BaseAdapter personAdapter = new PersonAdapter(getMainActivity(), matchingPeople);

			LinearLayout peopleList = (LinearLayout) layout.findViewById(R.id.people_results_list);

			for (int j = 0; j < personAdapter.getCount(); j++) {
				View view = personAdapter.getView(j, null, null);

				view.setTag(matchingPeople.get(j));
				peopleList.addView(view);

				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						Person person = (Person) view.getTag();

						// Switches to the people tab at index 2, whose change listener also drops
						// the results view, before the details are filled in.
						tabHost.setCurrentTab(2);
						showPersonDetails(person);
					}
				});
			}
		} else {
			layout.findViewById(R.id.people_results).setVisibility(View.GONE);
		}

		// Whatever the frame held, including earlier results, is removed so that only the new
		// results layout remains.
		FrameLayout container = find(android.R.id.tabcontent);
		if (container.getChildCount() > 0) {
			container.removeAllViews();
		}
		container.addView(layout);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// The search view made visible by styleSearchView is hidden again when this fragment
		// detaches.
		hide(R.id.directory_search);
	}

	/**
	 * Built by the people tab's content factory; the adapter receives this fragment along with the
	 * sorted people.
	 */
	private View createPeopleDirectory() {
		View tabContent = LayoutInflater.from(getActivity()).inflate(R.layout.directory_people, null);
		ListView personListView = (ListView) tabContent.findViewById(R.id.person_list);
		personListView.setAdapter(new PersonByLetterAdapter(this, people));
		return tabContent;
	}

	/**
	 * Companies list backed by the sorted members, handed to an adapter together with the main
	 * activity.
	 */
	private View createCompaniesDirectory() {
		View tabContent = LayoutInflater.from(getActivity()).inflate(R.layout.directory_companies, null);
		ListView companyListView = (ListView) tabContent.findViewById(R.id.company_list);
		companyListView.setAdapter(new CompanyByLetterAdapter(getMainActivity(), members));
		return tabContent;
	}

	/**
	 * Nothing is re-translated here; labels are set when data is ready and each time details open.
	 */
	@Override
	protected void onLanguageChanged() {
		// none
	}

	/**
	 * Customize colors, text size and search icon depending on device type.
	 */
	private void styleSearchView() {
		SearchView searchInput = find(R.id.directory_search);
		searchInput.setVisibility(View.VISIBLE);

		// search text view
		int textViewId = searchInput.getContext().getResources()
				.getIdentifier("android:id/search_src_text", null, null);
		// Framework views are looked up by name; getIdentifier returns 0 when a name is absent,
		// which is why each found view is null-checked.
		AutoCompleteTextView textView = (AutoCompleteTextView) searchInput.findViewById(textViewId);
		if (textView != null) {
			textView.setTextColor(Color.WHITE);
		}

		// cursor drawable reset so that the cursor takes the text color
		try {
			// Reflection on a private framework field; any failure, including a missing field or a
			// null text view, is caught and logged so that styling continues.
			Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
			mCursorDrawableRes.setAccessible(true);
			mCursorDrawableRes.set(textView, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// icon
		int searchIconId = searchInput.getContext().getResources()
				.getIdentifier("android:id/search_mag_icon", null, null);
		ImageView searchIcon = (ImageView) searchInput.findViewById(searchIconId);

		// container
		int searchPlateId = searchInput.getContext().getResources()
				.getIdentifier("android:id/search_plate", null, null);
		View searchPlateView = searchInput.findViewById(searchPlateId);

		// Tablets get the tablet icon, a colored plate and a plain hint. Phones get a clear icon,
		// 14sp text, the mobile icon, a white hint and a transparent plate.
		if (isTablet()) {
			if (searchIcon != null) {
				searchIcon.setImageResource(R.drawable.ic_search_tablet);
			}
			if (searchPlateView != null) {
				searchPlateView.setBackgroundColor(getResources().getColor(R.color.search_view_bg));
			}
			searchInput.setQueryHint(translate("global.search"));
		} else {
			// close button
			int closeButtonId = searchInput.getContext().getResources()
					.getIdentifier("android:id/search_close_btn", null, null);
			ImageView closeButton = (ImageView) searchInput.findViewById(closeButtonId);
			if (closeButton != null) {
				closeButton.setImageResource(R.drawable.ic_clear);
			}

			if (textView != null) {
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			}

			if (searchIcon != null) {
				searchIcon.setImageResource(R.drawable.ic_search_mobile);
			}

			searchInput.setQueryHint(Html.fromHtml("<font color=\"#ffffff\">" + translate("global.search") + "</font>"));

			if (searchPlateView != null) {
				searchPlateView.setBackgroundColor(Color.TRANSPARENT);
			}
		}

		// Keeps the field expanded instead of collapsing it to an icon.
		searchInput.setIconifiedByDefault(false);

		searchInput.setOnQueryTextListener(new OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				// Search runs only on submit, and returning true marks the submit as handled; text
				// changes return false and do nothing.
				DirectoryFragment.this.search(query);
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// none
				return false;
			}
		});
	}

	/**
	 * Retrieve views used to display a person's details.
	 */
	private void instantiatePersonDetailViews() {
		// Views are looked up again on every showPersonDetails call, and their label texts and
		// click listeners are set again each time.
		personDetailsPanel = find(R.id.person_detail);
		personPicture = findImg(R.id.person_picture);
		personName = findTxt(R.id.person_name);
		personPosition = findTxt(R.id.person_position);

		emailLabel = findTxt(R.id.email_label);
		setTranslatedText(emailLabel, "directory.email");
		phoneLabel = findTxt(R.id.phone_label);
		setTranslatedText(phoneLabel, "directory.phone");
		mobileLabel = findTxt(R.id.mobile_label);
		setTranslatedText(mobileLabel, "directory.mobile");
		email = findTxt(R.id.person_email);
		email.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				try {
					// Starts an email to the shown address; when no app can handle it, a long
					// toast is shown instead.
					getActivity().startActivity(Utils.newEmailIntent(email.getText().toString(), "", "", ""));
				} catch (ActivityNotFoundException e) {
					// cannot send an email
					Toast.makeText(getActivity(), getString(R.string.no_email_application), Toast.LENGTH_LONG).show();
				}
			}
		});

		// One listener serves both phone and mobile by reading the clicked view's own text.
		// ACTION_DIAL opens the dialer with the number filled in, without placing the call.
		OnClickListener phoneNumberOnClickListener = new OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", ((TextView) view).getText()
						.toString(), null));
				try {
					getActivity().startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(getActivity(), getString(R.string.no_tel), Toast.LENGTH_LONG).show();
				}
			}
		};

		phone = findTxt(R.id.person_phone);
		phone.setOnClickListener(phoneNumberOnClickListener);
		mobile = findTxt(R.id.person_mobile);
		mobile.setOnClickListener(phoneNumberOnClickListener);

		memberLink = find(R.id.member_link);
		// The member comes from the tag set in showPersonDetails.
		memberLink.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				MemberComplete member = (MemberComplete) view.getTag();
				Fragment f = MemberFragment.newInstance(member.id);
				getMainActivity().replaceFragment(f);
			}
		});
	}

	/**
	 * Reverses the phone-mode steps of showPersonDetails: hides the panel, shows the list again
	 * and clears the popup registration.
	 */
	private void hidePersonDetails() {
		personDetailsPanel.setVisibility(View.GONE);
		show(R.id.person_list);
		getMainActivity().setFragmentHasPopup(null);
	}

	/**
	 * Shows person's details.
	 * 
	 * @param person
	 *            Person to show
	 */
	public void showPersonDetails(Person person) {
		// The check compares references, so an equal but distinct Person object is still redrawn.
		if (isTablet() && shownPerson == person) {
			// if tablet and displaying the same person as already exists
			return;
		}
		shownPerson = person;

		instantiatePersonDetailViews();

		// On phones the panel takes the list's place and the fragment registers as the popup;
		// hidePersonDetails later reverses both.
		if (!isTablet()) {
			hide(R.id.person_list);
			getMainActivity().setFragmentHasPopup(this);
		}

		// populate view
		personDetailsPanel.setVisibility(View.VISIBLE);
		// Shown as the last name, a space, then the first name.
		personName.setText(person.lastName + " " + person.firstName);
		// Each optional field hides both its value and its label when null; an empty string is
		// still shown.
		if (person.position != null) {
			personPosition.setVisibility(View.VISIBLE);
			personPosition.setText(person.position);
		} else {
			personPosition.setVisibility(View.GONE);
		}

		if (person.email != null) {
			email.setVisibility(View.VISIBLE);
			emailLabel.setVisibility(View.VISIBLE);
			email.setText(person.email);
		} else {
			email.setVisibility(View.GONE);
			emailLabel.setVisibility(View.GONE);
		}

		if (person.phone != null) {
			phone.setVisibility(View.VISIBLE);
			phoneLabel.setVisibility(View.VISIBLE);
			// Only the phone number passes through Utils.cleanPhoneNumber; the mobile number is
			// shown as stored.
			phone.setText(Utils.cleanPhoneNumber(person.phone));
		} else {
			phoneLabel.setVisibility(View.GONE);
			phone.setVisibility(View.GONE);
		}

		if (person.mobile != null) {
			mobile.setVisibility(View.VISIBLE);
			mobileLabel.setVisibility(View.VISIBLE);
			mobile.setText(person.mobile);
		} else {
			mobileLabel.setVisibility(View.GONE);
			mobile.setVisibility(View.GONE);
		}

		// retrieve and display company's logo

		MemberComplete personMember = null;
		// The company is the first member whose people list contains this person, as decided by
		// that list's contains check.
		for (MemberComplete member : members) {
			if (member.people.contains(person)) {
				personMember = member;
				break;
			}
		}

		// Picasso loads the company logo into the link button, and the button's tag then routes
		// its click to that member.
		Utils.picasso(getActivity()).load(personMember.logoUrl).into(memberLink);
		memberLink.setTag(personMember);

		// close button may be missing from the layout
		View close = find(R.id.person_detail_close);
		if (close != null) {
			// The listener is set again on each call, so the close view always hides the panel.
			close.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					hidePersonDetails();
				}
			});
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes the detail panel through the same path as the close button.
		hidePersonDetails();
	}

	@Override
	protected boolean hasTopBar() {
		return true;
	}

	@Override
	protected String topBarTitleTranslationKey() {
		// Key that ContentFragment.onDataReady passes to the top bar as its title.
		return "menu.directory";
	}
}
