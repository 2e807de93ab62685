/*
 * Converts between XML and model objects for the REST client. On each successful response read, it
 * also keeps the raw body in a private file and records the day in a preferences file. The file is
 * named by TorlarixClient.typeToCacheFilename, and the date is stored under that same name.
 * TorlarixClient later reads this date to decide whether a section needs refreshing. Writing
 * serializes an object to UTF-8 XML.
 */
package com.torlarix.gicatapp.client;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

/**
 * Retrofit converter that parses every response body, then saves it to a private file named after
 * its type.
 */
public class CachingXMLConverter implements Converter {

    /**
     * Preference file shared with TorlarixClient.readLastUpdate. Its keys are cache file names and
     * its values are year-month-day strings.
     */
    public static final String PREF_NAME = "update_times";
    private static final String CHARSET = "UTF-8";
    private static final String MIME_TYPE = "application/xml; charset=" + CHARSET;

    private final Serializer serializer;
    private Context context;

    public CachingXMLConverter(Context context) {
        this(new Persister(), context);
    }

    public CachingXMLConverter(Serializer serializer, Context context) {
        this.serializer = serializer;
        this.context = context;
    }

    @Override
    public Object fromBody(TypedInput typedInput, Type type) throws ConversionException {
        try {
            // The type must be a Class because of the cast below; for example, NewsResult gives
            // the file name "News".
            String fileName = TorlarixClient.typeToCacheFilename(type);

            // The stream can be read only once, but its bytes are needed twice, once for parsing
            // and once for the file, so the whole body is buffered in memory.
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream fileInputStream = typedInput.in();
            byte[] buffer = new byte[1024];
            int length;
            try {
                // Copies the body in chunks of up to 1024 bytes until read returns -1.
                while( (length = fileInputStream.read(buffer)) != -1 ){
                    body.write(buffer, 0, length);
                }
            } finally {
                fileInputStream.close();
            }

            // The body is parsed before it is saved, so one that does not parse leaves the earlier
            // file and date as they were.
            Object result = serializer.read((Class<?>) type, new ByteArrayInputStream(body.toByteArray()));

            // MODE_PRIVATE replaces the file's earlier contents rather than appending to them.
            OutputStream outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            try {
                body.writeTo(outputStream);
            } finally {
                outputStream.close();
            }

            // The key equals the file name, which is the key TorlarixClient reads back.
            storeLastUpdate(fileName);
            return result;
        } catch (Exception e) {
            // Any failure is wrapped, including an I/O error while saving. If the failure happens
            // after parsing, storeLastUpdate is not reached and the stored date stays unchanged.
            throw new ConversionException(e);
        }
    }

    @Override
    public TypedOutput toBody(Object object) {
        OutputStreamWriter
                writer = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            writer = new OutputStreamWriter(baos, CHARSET);
            serializer.write(object, writer);
            writer.flush();
            return new TypedByteArray(MIME_TYPE, baos.toByteArray());
        } catch (Exception e) {
            // Any serialization failure surfaces as an AssertionError instead of a checked
            // exception.
            throw new AssertionError(e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    private void storeLastUpdate(String section) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE).edit();
        // The date has day granularity, so two responses on the same day store the same value.
        editor.putString(section, getNowFormatted());
        editor.apply();
    }

    public static String getNowFormatted() {
        // Uses the device's default time zone. The string is compared for equality in
        // TorlarixClient and is sent to the server as the lastupdate path segment.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        return df.format(new Date());
    }
}
