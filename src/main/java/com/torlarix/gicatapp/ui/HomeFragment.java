/*
 * Home screen: shows a background picture chosen by device type and language and, on phones only,
 * a menu list whose taps switch the main activity's content. The picture is picked again whenever
 * the language changes.
 */
package com.torlarix.gicatapp.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;

import com.torlarix.gicatapp.R;
import com.torlarix.gicatapp.adapter.MenuAdapter;

public class HomeFragment extends ContentFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.home, null);
	}

	@Override
	protected void onDataReady() {
		super.onDataReady();

		setPictureUrl();

		// Tablets get no list here. The tapped row's position goes as is to switchContent, so rows
		// follow MenuFragment.getMenuItems order.
		if (!isTablet()) {
			ListView menu = find(R.id.home_menu);
			menu.setAdapter(new MenuAdapter(getMainActivity(), MenuFragment.getMenuItems(), R.layout.home_menu_item, R.color.home_menu_bg));
			menu.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					getMainActivity().switchContent(position);
				}
			});
		}
	}

	@Override
	protected void onLanguageChanged() {
		setPictureUrl();
	}

	private void setPictureUrl() {
		ImageView background = findImg(R.id.background_picture);
		int drawableId;

		if (isTablet()) {
			// Any language other than French gets the English picture, both on tablets and on
			// phones.
			if (getMainActivity().getLanguage().equals(MainActivity.FRENCH))
				drawableId = R.drawable.bg_tablet_fr;
			else
				drawableId = R.drawable.bg_tablet_en;
		} else {
			if (getMainActivity().getLanguage().equals(MainActivity.FRENCH))
				drawableId = R.drawable.bg_mobile_fr;
			else
				drawableId = R.drawable.bg_mobile_en;
		}

		background.setImageResource(drawableId);
	}

	@Override
	protected boolean hasTopBar() {
		return false;
	}

	@Override
	protected String topBarTitleTranslationKey() {
		return null;
	}
}
