/*
 * Base fragment that drives subclasses through two callbacks, onDataReady and onLanguageChanged,
 * fed by the main activity's data and local broadcasts. Data already loaded when the activity is
 * created triggers onDataReady at once. Later loads arrive by broadcast while the fragment is
 * resumed, or are caught at onResume if they came while it was paused. The language receiver lives
 * from onActivityCreated to onDetach. The view helpers search the whole activity's view hierarchy,
 * not only this fragment's view.
 */
package com.torlarix.gicatapp.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlarix.gicatapp.R;
import com.torlarix.gicatapp.model.Translation;

import java.util.List;

public abstract class TorlarixFragment extends Fragment {

	private BroadcastReceiver dataReadyReceiver;
	private BroadcastReceiver languageChangedReceiver;
	/**
	 * Starts false, so the first onResume does not repeat the onDataReady call made in
	 * onActivityCreated.
	 */
	private boolean dataMissingAtPause;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (getMainActivity().getData() != null) {
			onDataReady();
		}

		// A view rebuilt from the back stack comes here again: the earlier receiver goes first.
		if (languageChangedReceiver != null) {
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(languageChangedReceiver);
		}
		languageChangedReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				onLanguageChanged();
			}
		};

		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(languageChangedReceiver, new IntentFilter(MainActivity.ACTION_LANGUAGE_CHANGED));
	}

	@Override
	public void onResume() {
		super.onResume();

		// Registered only between onResume and onPause; DATA_READY sent while paused does not
		// reach this fragment, so data loaded meanwhile is handled here.
		if (dataMissingAtPause && getMainActivity().getData() != null) {
			onDataReady();
		}
		dataReadyReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				onDataReady();
			}
		};

		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(dataReadyReceiver, new IntentFilter(MainActivity.ACTION_DATA_READY));
	}

	@Override
	public void onPause() {
		super.onPause();

		// Recorded before unregistering, so onResume can tell whether a load finished while no
		// receiver was listening.
		dataMissingAtPause = getMainActivity().getData() == null;
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dataReadyReceiver);
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// The receiver was registered in onActivityCreated; unregistering it here stops language
		// broadcasts from reaching a detached fragment.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(languageChangedReceiver);
	}

	protected abstract void onDataReady();

	protected abstract void onLanguageChanged();

	public MainActivity getMainActivity() {
		return (MainActivity) getActivity();
	}

	protected boolean isTablet() {
		return getMainActivity().isTablet();
	}

	protected void setTranslatedText(int viewId, String translationKey) {
		// Looks the view up in the activity; a missing id leaves the text unset because the
		// overload below skips null.
		TextView tv = (TextView) getActivity().findViewById(viewId);
		setTranslatedText(tv, translationKey);
	}

	protected void setTranslatedText(TextView tv, String translationKey) {
		if (tv != null) {
			tv.setText(translate(translationKey));
		}
	}

	protected View createTabIndicatorView(String label) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.tab_indicator, null);
		TextView tv = (TextView) view.findViewById(R.id.tab_label);
		tv.setText(label);
		return view;
	}

	/*
	 * Callback for the activity's back button
	 */
	public void onBackPressed() {
	}

	/*** UI UTILITIES ***/
	@SuppressWarnings("unchecked")
	public <T extends View> T find(int viewResId) {
		// The cast is unchecked, so a view of the wrong type fails with ClassCastException at the
		// caller's assignment; an id absent from the activity gives null.
		return (T) getActivity().findViewById(viewResId);
	}

	public ImageView findImg(int viewResId) {
		return find(viewResId);
	}

	public TextView findTxt(int viewResId) {
		return find(viewResId);
	}

	public void setVis(int viewResId, int visibility) {
		find(viewResId).setVisibility(visibility);
	}

	public void show(int viewResId) {
		setVis(viewResId, View.VISIBLE);
	}

	public void hide(int viewResId) {
		setVis(viewResId, View.GONE);
	}

	public String translate(String key) {
		return getMainActivity().translate(key);
	}

	@SuppressWarnings("unchecked")
	public <T extends Translation> T getTranslation(List<T> translations) {
		return (T) getMainActivity().getTranslation(translations);
	}
}
