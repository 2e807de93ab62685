/*
 * Shows one offer at a time from the loaded offers list, with its title, picture and the
 * categories of all its domains. Previous and next buttons step through the list and keep the
 * fragment's offer-index argument in step. On tablets the categories go into fixed slot views
 * chosen by how many there are; on phones they fill a list. Tapping a category opens
 * OfferMembersFragment with the offer position and flattened category index. For the offer whose
 * id is OffersFragment.SITUATION_DURGENCE_ID a pdf button appears, which either opens the file
 * from the public Downloads folder or fetches it with the system download manager. The pending
 * download id is kept in shared preferences per language, and its completion broadcast is listened
 * for until the offer changes or the fragment detaches.
 */
package com.torlarix.gicatapp.ui;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.torlarix.gicatapp.R;
import com.torlarix.gicatapp.Utils;
import com.torlarix.gicatapp.adapter.CategoryAdapter;
import com.torlarix.gicatapp.model.OffersResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OfferCategoriesFragment extends ContentFragment {

    /**
     * Argument key for the position of the shown offer in the offers list; setOfferUI rewrites it
     * on every offer change.
     */
    public static final String OFFER_INDEX_EXTRA = "offerIndex";

    /**
     * The full offers list from the loaded data; the index argument, next/previous and
     * OfferMembersFragment all refer to positions in it.
     */
    private List<OffersResult.Offer> offers;

    /**
     * Offer currently shown; next and previous find its neighbours by looking up its position in
     * offers.
     */
    private OffersResult.Offer offer;

    /**
     * Current holders of categories
     */
    private List<ViewGroup> holders;

    private static final String TAG = "GicatOffers@@@";
    /**
     * Id of the download being waited for, compared against each completion broadcast and set to
     * -1 once it completes.
     */
    private Long pdfDownloadId;
    private static final String DOWNLOAD_ID_PREF_KEY = "pdfDownloadId";
    /**
     * Prefix of the pdf file name; pdfFilename appends the language and ".pdf".
     */
    public static final String SITUATION_DURGENCE_PDF_FILENAME = "torlarix_offres_situation_durgence_";

    /**
     * Receiver for downloaded PDF
     */
    private BroadcastReceiver onDowloadComplete;

    /**
     * Stores the offer position in the arguments, which onDataReady reads; the index must be valid
     * for the offers list of the loaded data.
     */
    public static OfferCategoriesFragment newInstance(int offerIndex) {
        Bundle args = new Bundle();
        args.putInt(OFFER_INDEX_EXTRA, offerIndex);
        OfferCategoriesFragment f = new OfferCategoriesFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.offer_categories, null);
    }

    @Override
    protected String topBarTitleTranslationKey() {
        return "menu.offers";
    }

    @Override
    protected boolean hasTopBar() {
        return true;
    }

    /**
     * Runs once data is loaded: it resolves the offer from the argument index, sets the translated
     * labels, wires the close, next, previous and pdf buttons, then draws the offer. The buttons
     * only change the offer field and redraw, so all display work lives in setOfferUI.
     */
    @Override
    public void onDataReady() {
        super.onDataReady();
        int offerIndex = getArguments().getInt(OFFER_INDEX_EXTRA);
        offers = getMainActivity().getData().getOffersResult().offers;
        offer = offers.get(offerIndex);
        setTranslatedText(R.id.previous_button, "offers.prev");
        setTranslatedText(R.id.next_button, "offers.next");
        setTranslatedText(R.id.select_label_1, "offers.middle.part1");
        setTranslatedText(R.id.select_label_2, "offers.middle.part2");

        // Close button, if the layout has one
        View close = find(R.id.close);
        // The close view is optional; only layouts that contain it get a listener.
        if (close != null) {
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getMainActivity().popBackFragment();
                }
            });
        }

        // Next button
        find(R.id.next_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                offer = getNextOffer();
                setOfferUI();
            }
        });
        // Previous button
        find(R.id.previous_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                offer = getPreviousOffer();
                setOfferUI();
            }
        });

        // Download pdf
        find(R.id.view_pdf).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                downloadOrOpenPdf();
            }
        });

        setOfferUI();
    }

    /**
     * Redraws everything that depends on the current offer, so it must run after every change of
     * offer.
     */
    private void setOfferUI() {
        // The arguments follow the offer shown, so a view rebuilt from the back stack shows it too.
        getArguments().putInt(OFFER_INDEX_EXTRA, offers.indexOf(offer));
        // Stop listening for any pending pdf download
        if (onDowloadComplete != null) {
            // A receiver left over from a download started for the previous offer is dropped, so
            // its completion no longer toggles the progress and pdf views or opens the pdf while
            // another offer is shown.
            getActivity().unregisterReceiver(onDowloadComplete);
            onDowloadComplete = null;
        }

        // At the ends of the list the buttons are made invisible rather than gone, so they keep
        // their space in the layout; with a single offer both are hidden.
        if (getNextOffer() == null) {
            setVis(R.id.next_button, View.INVISIBLE);
        } else {
            show(R.id.next_button);
        }
        if (getPreviousOffer() == null) {
            setVis(R.id.previous_button, View.INVISIBLE);
        } else {
            show(R.id.previous_button);
        }

        // Clear categories ui if it exists
        if (holders != null) {
            // Holders is the arrangement chosen for the previous offer, and every category view
            // was added to one of its slots, so emptying them clears the grid before a new
            // arrangement is picked.
            for (ViewGroup holder : holders) {
                holder.removeAllViews();
            }
        }

        OffersResult.OfferTranslation translation = getTranslation(offer.translations);
        findTxt(R.id.header_title).setText(translation.titleSpanned());

        ImageView offerPicture = findImg(R.id.picture);
        if (offerPicture != null) {
            Utils.picasso(getActivity()).load(translation.pictureUrl).fit().into(offerPicture);
        }

        // Categories of all domains are flattened in domain order; OfferMembersFragment rebuilds
        // the same flat list, so the index passed to it must follow this ordering.
        List<OffersResult.Category> categories = new ArrayList<OffersResult.Category>();
        for (OffersResult.Domain domain : offer.domains) {
            categories.addAll(domain.categories);
        }

        BaseAdapter adapter = new CategoryAdapter(getMainActivity(), categories);

        if (isTablet()) {
            // The categories are positioned in a grid depending on their number
            ViewGroup topLeft = find(R.id.cat_top_left);
            ViewGroup topLeft1 = find(R.id.cat_top_left_1);
            ViewGroup topLeft2 = find(R.id.cat_top_left_2);
            ViewGroup middleLeft = find(R.id.cat_middle_left);
            ViewGroup bottomLeft2 = find(R.id.cat_bottom_left_2);
            ViewGroup bottomLeft1 = find(R.id.cat_bottom_left_1);
            ViewGroup bottomLeft = find(R.id.cat_bottom_left);
            ViewGroup topRight = find(R.id.cat_top_right);
            ViewGroup topRight1 = find(R.id.cat_top_right_1);
            ViewGroup middleRight = find(R.id.cat_middle_right);
            ViewGroup bottomRight1 = find(R.id.cat_bottom_right_1);
            ViewGroup bottomRight = find(R.id.cat_bottom_right);

            // The four arrangements share the same slot views. Only 4, 5 and 7 categories have
            // their own layouts, and every other count uses the ten-slot one; for example 6
            // categories fill topLeft, topLeft1, middleLeft, bottomLeft1, bottomLeft and topRight.
            List<ViewGroup> holders10 = new ArrayList<ViewGroup>();
            holders10.add(topLeft);
            holders10.add(topLeft1);
            holders10.add(middleLeft);
            holders10.add(bottomLeft1);
            holders10.add(bottomLeft);
            holders10.add(topRight);
            holders10.add(topRight1);
            holders10.add(middleRight);
            holders10.add(bottomRight1);
            holders10.add(bottomRight);

            List<ViewGroup> holders7 = new ArrayList<ViewGroup>();
            holders7.add(topLeft);
            holders7.add(topLeft2);
            holders7.add(bottomLeft2);
            holders7.add(bottomLeft);
            holders7.add(topRight);
            holders7.add(middleRight);
            holders7.add(bottomRight);

            List<ViewGroup> holders5 = new ArrayList<ViewGroup>();
            holders5.add(topLeft);
            holders5.add(middleLeft);
            holders5.add(bottomLeft);
            holders5.add(topRight);
            holders5.add(bottomRight);

            List<ViewGroup> holders4 = new ArrayList<ViewGroup>();
            holders4.add(topLeft);
            holders4.add(bottomLeft);
            holders4.add(topRight);
            holders4.add(bottomRight);

            switch (categories.size()) {
                case 4:
                    holders = holders4;
                    break;
                case 5:
                    holders = holders5;
                    break;
                case 7:
                    holders = holders7;
                    break;
                default:
                    holders = holders10;
                    break;
            }

            // Categories past the last slot of the arrangement are not shown.
            for (int i = 0; i < adapter.getCount() && i < holders.size(); i++) {
                // Each view is built without a convertView or parent, and its position is stored
                // as its tag so the click listener can recover which category was tapped.
                View view = adapter.getView(i, null, null);

                view.setTag(i);
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        int index = (Integer) v.getTag();
                        showMembersUI(index);
                    }
                });

                holders.get(i).addView(view);
            }
        } else {
            // On phones the categories go into a list view looked up from the activity, where list
            // positions equal the flattened category indexes.
            ListView categoriesListView = (ListView) getActivity()
                    .findViewById(R.id.category_list);
            categoriesListView.setAdapter(new CategoryAdapter(getMainActivity(), categories));
            categoriesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    showMembersUI(position);
                }
            });
        }

        // Only the offer with the situation d'urgence id gets the pdf button. Other offers hide
        // the button and the progress view, and on tablets they restore the selection labels that
        // setPDFUI hides.
        if (offer.id == OffersFragment.SITUATION_DURGENCE_ID) {
            setPDFUI();
        } else {
            hide(R.id.view_pdf);
            hide(R.id.pdf_progress);
            if (isTablet()) {
                show(R.id.select_label_1);
                show(R.id.select_label_2);
            }
        }
    }

    /**
     * Opens the members of one category, identified by the offer's position and the flattened
     * category index. On tablets the members fragment is added over this one; on phones it
     * replaces it.
     */
    private void showMembersUI(int catIndex) {
        OfferMembersFragment fragment = OfferMembersFragment.newInstance(offers.indexOf(offer),
                catIndex);
        if (isTablet()) {
            getMainActivity().addFragment(fragment);
        } else {
            getMainActivity().replaceFragment(fragment);
        }

    }

    /**
     * Returns null when the current offer is last in the list, which setOfferUI uses to hide the
     * next button.
     */
    private OffersResult.Offer getNextOffer() {
        int offerIndex = offers.indexOf(offer);
        if (offerIndex == offers.size() - 1) {
            return null;
        } else {
            return offers.get(offerIndex + 1);
        }
    }

    /**
     * Returns null when the current offer is first in the list, which hides the previous button.
     */
    private OffersResult.Offer getPreviousOffer() {
        int offerIndex = offers.indexOf(offer);
        if (offerIndex == 0) {
            return null;
        } else {
            return offers.get(offerIndex - 1);
        }
    }

    /**
     * Shows the pdf button for the situation d'urgence offer
     */
    private void setPDFUI() {
        if (isTablet()) {
            hide(R.id.select_label_1);
            hide(R.id.select_label_2);
        }
        show(R.id.view_pdf);
    }

    /**
     * Download or open pdf
     */
    private void downloadOrOpenPdf() {
        // When external storage is readable, a pdf already in Downloads for the current language
        // is opened directly; otherwise it is downloaded first. Without readable storage only a
        // toast is shown.
        if (Utils.externalStorageReadable()) {
            File pdfFile = getPdfFile();
            if (pdfFile.exists()) {
                openPdf(pdfFile);
            } else {
                downloadPdf();
            }
        } else {
            Toast.makeText(getActivity(),
                    getString(R.string.ext_storage_not_available),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * For example, language "fre-FR" gives "torlarix_offres_situation_durgence_fre-FR.pdf".
     */
    private String pdfFilename() {
        return SITUATION_DURGENCE_PDF_FILENAME +
                getMainActivity().getLanguage() + ".pdf";
    }

    /**
     * The file sits in the shared public Downloads directory, the same place downloadPdf asks the
     * download manager to write to.
     */
    private File getPdfFile() {
        return new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS), pdfFilename());
    }

    /**
     * Starts, or resumes waiting for, the pdf of the current offer in the current language. With
     * no pdf url in the translation it only logs. Otherwise it swaps the pdf button for the
     * progress view, enqueues or reuses a download, and registers a receiver that restores the
     * button and opens the file when that download completes.
     */
    private void downloadPdf() {
        String pdfUrl = getTranslation(offer.translations).pdfUrl;
        if (pdfUrl == null) {
            Log.w(TAG, "No pdf url");
        } else {
            hide(R.id.view_pdf);
            show(R.id.pdf_progress);
            // A stored id other than -1 means a download for this language was enqueued and not
            // yet seen completing. While the download manager still runs it, it is reused instead
            // of enqueueing a second one; one that ended while this screen was away is enqueued
            // again.
            long storedDownloadId = getPdfDownloadID();
            if (storedDownloadId == -1 || !isDownloadRunning(storedDownloadId)) {
                DownloadManager.Request pdfReq = new DownloadManager.Request(Uri
                        .parse(pdfUrl));
                pdfReq.allowScanningByMediaScanner();
                pdfReq.setDestinationInExternalPublicDir(
                        Environment.DIRECTORY_DOWNLOADS,
                        pdfFilename());
                pdfReq.setTitle(getActivity().getString(
                        R.string.situation_durgence_pdf_download_title));

                DownloadManager dm = (DownloadManager) getActivity()
                        .getSystemService(
                                Context.DOWNLOAD_SERVICE);
                // The enqueued id is saved at once, so if the screen goes away before completion,
                // the next tap finds and reuses this download.
                pdfDownloadId = dm.enqueue(pdfReq);
                storePdfDownloadId();
            } else {
                // A download is already pending: wait for it
                pdfDownloadId = storedDownloadId;
            }
            onDowloadComplete = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Completion broadcasts arrive for any download in the system, so only the
                    // awaited id is handled. Resetting the stored id to -1 means a later tap goes
                    // by whether the file already exists in Downloads.
                    long downloadId = intent.getLongExtra(
                            DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                    if (downloadId == pdfDownloadId) {
                        pdfDownloadId = -1L;
                        storePdfDownloadId();
                        hide(R.id.pdf_progress);
                        show(R.id.view_pdf);
                        openPdf(null);
                    }
                }
            };

            getActivity().registerReceiver(onDowloadComplete,
                    new IntentFilter(
                            DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }
    }

    /**
     * False for a download that succeeded, failed or is unknown to the download manager.
     */
    private boolean isDownloadRunning(long downloadId) {
        // Queries the download manager by id, where an empty cursor means the id is unknown. Each
        // status value is a single-bit constant, so masking with pending, running and paused tests
        // whether the status is one of those three.
        Cursor cursor = ((DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE))
                .query(new DownloadManager.Query().setFilterById(downloadId));
        boolean running = cursor.moveToFirst() && (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                & (DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING | DownloadManager.STATUS_PAUSED)) != 0;
        cursor.close();
        return running;
    }

    /**
     * The key carries the language as a suffix, so each language's pdf keeps its own pending id;
     * for example, language fre-FR uses the key pdfDownloadIdfre-FR.
     */
    private void storePdfDownloadId() {
        SharedPreferences.Editor editor = getActivity().getSharedPreferences(MainActivity.PREFS,
                Context.MODE_PRIVATE).edit();
        editor.putLong(DOWNLOAD_ID_PREF_KEY + getMainActivity().getLanguage(),
                pdfDownloadId);
        editor.apply();
    }

    /**
     * Returns -1 when no id has been stored for the current language.
     */
    private long getPdfDownloadID() {
        SharedPreferences prefs = getActivity().getSharedPreferences(MainActivity.PREFS,
                Context.MODE_PRIVATE);
        return prefs.getLong(DOWNLOAD_ID_PREF_KEY + getMainActivity().getLanguage(),
                -1L);
    }

    /**
     * A null file means the current language's file in Downloads. The viewer is picked through a
     * chooser, and if no app can view pdfs a toast is shown instead.
     */
    private void openPdf(File pdfFile) {
        if (pdfFile == null) {
            pdfFile =  getPdfFile();
        }
        Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
        pdfIntent.setDataAndType(Uri.fromFile(pdfFile), "application/pdf");
        try {
            getActivity().startActivity(
                    Intent.createChooser(pdfIntent, getString(R.string.select_pdf_reader)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(),
                    getString(R.string.no_pdf_reader),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDetach() {
        // The receiver was registered on the activity, so it is unregistered here to keep it from
        // outliving the fragment.
        if (onDowloadComplete != null) {
            getActivity().unregisterReceiver(onDowloadComplete);
            onDowloadComplete = null;
        }
        super.onDetach();
    }

    @Override
    protected void onLanguageChanged() {
    }

}
