/*
 * Static helpers shared by the app's screens. They turn phone numbers, e-mail addresses and www
 * hosts in text into HTML links, build e-mail intents, format dates, copy streams and check
 * external storage. A lazily built, process-wide Picasso instance loads images through
 * CachingDownloader. That downloader first looks up a DiskLruCache keyed by the MD5 hex of the
 * image URI; on a miss it downloads over an OkHttp-backed connection, writes the body into that
 * cache and returns it from there. CharComparator orders index letters with '#' first, and
 * StartDedicatedActivityWebViewClient passes mailto, http(s) and tel links tapped in a WebView to
 * other activities.
 */
package com.torlarix.gicatapp;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.internal.DiskLruCache;
import com.squareup.picasso.Downloader;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

public class Utils {

    /**
     * Byte limit shared by the OkHttp HTTP cache and the DiskLruCache image cache: 30 * 1024 *
     * 1024 = 31457280 bytes, so each may hold up to 30 MiB.
     */
    private final static int CACHE_MAX_SIZE = 30*1024*1024;

    /**
     * Adds hyperlinks.
     * @param in can be null
     * @return null if in was null
     */
    public static String hyperlinkify(String in) {

        // Phone numbers are linked first, so a null input stays null and skips the two
        // replacements below.
        String out = hyperlinkifyPhoneNumbers(in);

        if(out != null) {
            out = out.replaceAll("([a-zA-Z0-9_+.-]+@[a-zA-Z0-9_+-]+\\.[A-Za-z]{2,4})", "<a href=\"mailto:$1\">$1</a>")
                    .replaceAll("(www\\.[-a-z0-9]+\\.[a-z]{2,4})", "<a href=\"http://$1\">$1</a>");
        }

        return out;
    }

    /**
     * Adds hyperlinks.
     * @param in can be null
     * @return null if in was null
     */
    public static String hyperlinkifyPhoneNumbers(String in) {

        String out = null;

        // A null input returns null. Example: '022 123 45 67' matches whole, with '0' as the
        // leading digit, '22 123 45 6' as the 11 middle characters and '7' last, and the spaces
        // are kept in the tel: href.
        if(in != null) {
            // "(0)" is removed anywhere in the text before matching. A link needs 10 to 20 digits,
            // spaces or dots that start and end with a digit, with an optional leading '+'.
            out = in.replaceAll("\\(0\\)", "").replaceAll("(\\+?[0-9][0-9 .]{8,18}[0-9])", "<a href=\"tel:$1\">$1</a>");
        }

        return out;
    }

    /**
     * @param in never null
     */
    public static String cleanPhoneNumber(String in) {

        // Only numbers in international form lose '(0)', e.g. '+41 (0)22 123' becomes '+41 22
        // 123'. Other numbers come back unchanged. A null argument throws NullPointerException
        // here.
        if(in.startsWith("+")) {
            in = in.replace("(0)", "");
        }

        return in;
    }

    /**
     * Builds an ACTION_SENDTO intent on a mailto: URI for the address, with subject and body as
     * extras. CC is added only for a non-null, non-empty cc, wrapped in a one-element array
     * because EXTRA_CC takes a String array.
     */
    public static Intent newEmailIntent(String address, String subject, String body, String cc) {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", address, null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, body);
        if (cc != null && cc.length() > 0) {
            emailIntent.putExtra(Intent.EXTRA_CC, new String[] { cc });
        }
        return emailIntent;
    }

    public static String formatDate(Date date) {
        return formatDate(date, false);
    }

    /**
     * SimpleDateFormat(String) uses the default locale's month and weekday names. With the weekday
     * the pattern becomes 'EEEE dd MMMM yyyy'.
     */
    public static String formatDate(Date date, boolean withDayOfWeek) {

        String format = "dd MMMM yyyy";

        if(withDayOfWeek) {
            format = "EEEE "+format;
        }

        SimpleDateFormat sdf = new SimpleDateFormat(format);

        String dateString = sdf.format(date);

        // Only a leading letter is upper-cased. This happens when the weekday comes first and the
        // locale writes it in lowercase. A plain date starts with the day digits and is left as
        // is.
        if(Character.isLetter(dateString.charAt(0))) {
            dateString = dateString.substring(0, 1).toUpperCase() + dateString.substring(1);
        }

        return dateString;
    }

    /**
     * Process-wide Picasso instance, created on the first picasso() call and reused afterwards.
     */
    private static Picasso sPicasso;

    /**
     * Builds an OkHttpClient with an HTTP response cache in the app-private 'okhttpcache'
     * directory, wrapped by CachingDownloader, which keeps its own disk cache in 'piccache'. Later
     * calls return the same instance and ignore the context passed.
     */
    public static Picasso picasso(Context context) {
        if(sPicasso == null) {

            OkHttpClient okHttpClient = new OkHttpClient();

            try {
                // If the HTTP cache cannot be created, the IOException is printed and the client
                // goes on without that cache.
                okHttpClient.setCache(new Cache(context.getDir("okhttpcache", Context.MODE_PRIVATE), CACHE_MAX_SIZE));
            } catch (IOException e) {
                e.printStackTrace();
            }

            CachingDownloader downloader = new CachingDownloader(okHttpClient, context.getDir("piccache", Context.MODE_PRIVATE));

            sPicasso = new Picasso.Builder(context).downloader(downloader).build();
        }

        return sPicasso;
    }

    /**
     * Copies in 4096-byte chunks until read returns -1. Neither stream is closed here; load closes
     * both itself.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    public static boolean externalStorageWritable() {
        String state = Environment.getExternalStorageState();
        // Writable only in MEDIA_MOUNTED; the read-only state counts as not writable.
        if(Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    public static boolean externalStorageReadable() {
        String state = Environment.getExternalStorageState();
        // Readable when mounted either read-write or read-only.
        if(Environment.MEDIA_MOUNTED.equals(state)
                || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Picasso downloader with a DiskLruCache in front of the OkHttp connection. Hits are streamed
     * from disk; misses are downloaded, written in full into the cache, then read back from it.
     */
    private static class CachingDownloader extends OkHttpDownloader {

        private DiskLruCache diskCache;

        public CachingDownloader(OkHttpClient client, File cacheDir) {
            super(client);
            try {
                // One value per entry (index 0 holds the image bytes), capped at CACHE_MAX_SIZE.
                // If opening fails, the exception is only printed.
                diskCache = DiskLruCache.open(cacheDir, 18, 1, CACHE_MAX_SIZE);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Cache key is the MD5 digest of the URI string as 32 lowercase hex characters (16 bytes,
         * two characters each). Returns null if MD5 is unavailable.
         */
        private static String hashUri(Uri uri) {
            String hash = null;
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                byte[] digest = md.digest(uri.toString().getBytes());
                hash = bytesToHex(digest);
            } catch(NoSuchAlgorithmException e) {
                // ignore
            }
            return hash;
        }

        private static final char[] hexArray = "0123456789abcdef".toCharArray();
        public static String bytesToHex(byte[] bytes) {
            char[] hexChars = new char[bytes.length * 2];
            for ( int j = 0; j < bytes.length; j++ ) {
                // Masking undoes sign extension: byte 0xAB (-85) gives v = 171, so the high nibble
                // 10 maps to 'a' and the low nibble 11 to 'b'.
                int v = bytes[j] & 0xFF;
                hexChars[j * 2] = hexArray[v >>> 4];
                hexChars[j * 2 + 1] = hexArray[v & 0x0F];
            }
            return new String(hexChars);
        }

        /**
         * On a disk hit, returns the stored bytes marked fromCache with the stored length.
         * Otherwise downloads, caches and returns the cached copy.
         */
        @Override
        public Response load(Uri uri, boolean localCacheOnly) throws IOException {

            // first, try the local disk cache

            DiskLruCache.Snapshot snapshot = diskCache.get(hashUri(uri));

            Downloader.Response response;
            if(snapshot == null) {
                // the picture was not in cache
                HttpURLConnection connection = openConnection(uri);
                // Allows the connection to use the HTTP response cache as well, so a miss in
                // diskCache can still be served without the network.
                connection.setUseCaches(true);

                if (localCacheOnly) {
                    // only-if-cached makes the HTTP layer answer from its cache or fail instead of
                    // going to the network. max-age=Integer.MAX_VALUE accepts any stored age. A
                    // failed lookup then ends at the status check below.
                    connection.setRequestProperty("Cache-Control", "only-if-cached,max-age=" + Integer.MAX_VALUE);
                }

                int responseCode = connection.getResponseCode();
                // Any status of 300 or above, redirects included, ends the load with a
                // ResponseException carrying code and message, e.g. '404 Not Found'.
                if (responseCode >= 300) {
                    connection.disconnect();
                    throw new Downloader.ResponseException(responseCode + " " + connection.getResponseMessage());
                }

                boolean fromCache = false;
                // -1 when the header is absent or not a number.
                long contentLength = connection.getHeaderFieldInt("Content-Length", -1);

                // Write the picture in the cache
                DiskLruCache.Editor cacheEditor = diskCache.edit(hashUri(uri));
                // DiskLruCache.edit returns null while another edit of the same key is open; the
                // network stream is then handed to Picasso directly.
                if (cacheEditor != null) {
                    OutputStream out = cacheEditor.newOutputStream(0);

                    InputStream in = connection.getInputStream();

                    // A failed copy aborts the partial entry before rethrowing. The finally closes
                    // both streams and disconnects in every case, so the download is finished
                    // before commit.
                    try {
                        copy(in, out);
                    } catch (IOException e) {
                        cacheEditor.abort();
                        throw e;
                    } finally {
                        in.close();
                        out.close();
                        connection.disconnect();
                    }

                    // The entry becomes readable under its key only after commit, which is why the
                    // re-read below comes after it.
                    cacheEditor.commit();

                    // open the pic file from the cache again, to return a good InputStream
                    response = new Response(diskCache.get(hashUri(uri)).getInputStream(0), fromCache, contentLength);

                } else {
                    // we were unable to cache it, use the original IS
                    response = new Response(connection.getInputStream(), fromCache, contentLength);
                }

            } else {
                // we have a snapshot, use it
                boolean fromCache = true;

                // The length is that of stored value 0, the only value per entry.
                response = new Response(snapshot.getInputStream(0), fromCache, snapshot.getLength(0));

            }

            return response;
        }
    }

    /**
     * Sorts only by first letter, but in a way that puts '#' first
     */
    public static class CharComparator implements Comparator<Character> {

        /**
         * '#' sorts before every other character and equals only itself. Other characters compare
         * case-insensitively as one-character strings, so 'a' and 'A' compare equal and share one
         * TreeMap key.
         */
        @Override
        public int compare(Character lhs, Character rhs) {

            if(lhs.equals('#') && rhs.equals('#')) {
                return 0;
            } else if (lhs.equals('#') ) {
                return -1;
            } else if (rhs.equals('#')) {
                return 1;
            } else {
                return Character.toString(lhs).compareToIgnoreCase(Character.toString(rhs));
            }

        }
    }

    /**
     * A WebViewClient that starts a dedicated activity for non-http protocols, like mailto.
     */
    public static class StartDedicatedActivityWebViewClient extends WebViewClient {

        private final Context context;

        public StartDedicatedActivityWebViewClient(Context context) {
            this.context = context;
        }

        /**
         * Always returns true, so the WebView never loads a tapped link itself. mailto and tel
         * open an e-mail or dial activity, with a toast when none exists; http(s) opens a viewer;
         * any other scheme is dropped.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            if(url.startsWith("mailto:")) {

                // MailTo.parse splits the URL into to, subject, body and cc for newEmailIntent.
                MailTo mt = MailTo.parse(url);
                Intent i = newEmailIntent(mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc());

                try {
                    context.startActivity(i);
                } catch(ActivityNotFoundException e) {
                    Toast.makeText(context, context.getString(R.string.no_email_application), Toast.LENGTH_LONG).show();
                }


            } else if(url.startsWith("http://") || url.startsWith("https://")) {

                Uri uri = Uri.parse(url);
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(i);

            } else if(url.startsWith("tel:")) {

                // ACTION_DIAL opens the dialer with the number filled in; it does not place the
                // call.
                Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                try {
                    context.startActivity(i);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, context.getString(R.string.no_tel), Toast.LENGTH_LONG).show();
                }
            }

            return true;

        }

    }

}
