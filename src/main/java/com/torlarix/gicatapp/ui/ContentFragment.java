/*
 * On data ready, shows or hides the activity top bar as the subclass chooses and titles it with
 * the subclass's translation key, skipping a null key.
 */
package com.torlarix.gicatapp.ui;

/**
 * Fragment displaying content, with an optional top bar.
 */
public abstract class ContentFragment extends TorlarixFragment {

	@Override
	protected void onDataReady() {
		getMainActivity().showTopBar(hasTopBar());
		if (topBarTitleTranslationKey() != null) {
			getMainActivity().setTopBarTitle(topBarTitleTranslationKey());
		}
	}

	protected abstract boolean hasTopBar();

	protected abstract String topBarTitleTranslationKey();
}
