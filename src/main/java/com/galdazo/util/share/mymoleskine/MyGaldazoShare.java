/*
 * Uploads the image file to a web service as a URL-encoded form. doShare loads the app name,
 * token, tag and default description from string resources, then opens MyGaldazoShareDialog. The
 * dialog's OK button calls executeRequest, which runs AsyncSend. AsyncSend shows a blocking
 * progress dialog and calls shareSync off the main thread; shareSync encodes the image, builds the
 * form and POSTs it. A toast then reports success or failure. doShare must load the resource
 * strings before a request runs, because createBody reads them from fields.
 */
package com.galdazo.util.share.mymoleskine;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.galdazo.android.R;
import com.galdazo.util.share.AbstractShare;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class MyGaldazoShare extends AbstractShare {
    private static final String APP_KEY = "appName";
    private static final String TOKEN_KEY = "appToken";
    private static final String REALNAME_KEY = "realname";
    private static final String NICKNAME_KEY = "nickname";
    private static final String TITLE_KEY = "image_title";
    private static final String DESCR_KEY = "image_description";
    private static final String IMAGE_KEY = "image_content";
    private static final String TAGS_KEY = "tags";
    private static final String DATE_KEY = "date";

    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

    /**
     * The default endpoint. sendImage uses it only when the system property galdazo.mygaldazo.url
     * is not set.
     */
    private static final URL POST_URL;

    static {
        try {
            POST_URL = new URL("https://share.example/community/service/external_contribute.php");
        } catch (MalformedURLException e) {
            // A malformed constant URL becomes an Error, which makes loading this class fail.
            throw new Error("Invalid url", e);
        }
    }

    private static MyGaldazoShare instance;

    private String mAppName;
    private String mToken;
    private String mDefaultTag;
    private String mDescription;

    public static synchronized MyGaldazoShare getInstance() {
        if (instance == null) {
            instance = new MyGaldazoShare();
        }
        return instance;
    }

    @Override
    public void doShare(Activity activity) {
        Log.d("STATUS", "Start send");
        getStrings(activity); // Get data from string resource


        // The activity must be a FragmentActivity, because the dialog is shown through the support
        // fragment manager. Any other Activity type makes this cast throw ClassCastException.
        FragmentActivity fa = (FragmentActivity) activity;
        MyGaldazoShareDialog.show(fa, getFile());
    }

    /**
     * Called from the dialog's OK button. The three strings reach doInBackground in the order
     * title, description, name.
     */
    void executeRequest(Activity activity, String title, String description, String name) {
        final AsyncSend task = new AsyncSend((FragmentActivity) activity);
        task.execute(title, description, name);
    }

    private void getStrings(final Activity activity) {
        mAppName = activity.getString(R.string.my_galdazo_app);
        mToken = activity.getString(R.string.my_galdazo_token);
        mDefaultTag = activity.getString(R.string.my_galdazo_tag);
        mDescription = activity.getString(R.string.my_galdazo_description);
    }

    private int shareSync(String title, String description, String name) throws JSONException, IOException {
        // The whole encoded image goes into a single form field. createBody is always called here
        // with publicApp true, so the nickname field is sent as well.
        final String imageEncoded = getEncodedImage();

        final HttpEntity en = createBody(imageEncoded, title, name, description, true);
        final int status = sendImage(en);

        Log.d("STATUS", "Status: " + status);

        return status;
    }

    private int sendImage(HttpEntity en) throws IOException {
        OutputStream os = null;
        InputStream is = null;
        try {
            final HttpURLConnection urlConnection = (HttpURLConnection) new URL(System.getProperty("galdazo.mygaldazo.url", POST_URL.toString())).openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);

            urlConnection.setRequestProperty("Content-Type", en.getContentType().getValue());
            // The body length comes from the form entity, so the request is sent with a fixed
            // Content-Length rather than in chunks.
            urlConnection.setFixedLengthStreamingMode((int) en.getContentLength());

            byte[] data = new byte[1024];
            int tot;
            is = en.getContent();
            os = urlConnection.getOutputStream();
            // Copies the form body in 1024-byte chunks. read returns -1 at the end of the stream,
            // which stops the loop.
            while ((tot = is.read(data)) > 0) {
                os.write(data, 0, tot);
            }

            // Closing the output finishes the body before the response code is read. Both streams
            // are set to null here, so the finally block closes them only when an exception came
            // before this point.
            if (is != null) {
                is.close();
                is = null;
            }

            if (os != null) {
                os.close();
                os = null;
            }

            final int status = urlConnection.getResponseCode();

            final String msg = urlConnection.getResponseMessage();

            Log.d("STATUS", "Message: " + msg);
            return status;
        } finally {
            if (os != null) {
                os.close();
            }
            if (is != null) {
                is.close();
            }
        }
    }

    private HttpEntity createBody(final String imageEncoded,
                                  final String title,
                                  final String name,
                                  final String description,
                                  boolean publicApp) throws JSONException {
        // Fields are added in a fixed order: realname, optional nickname, image, optional title,
        // description, tags, date, app name, token.
        final List<NameValuePair> nps = new ArrayList<NameValuePair>();

        nps.add(new BasicNameValuePair(REALNAME_KEY, name));
        if (publicApp) {
            nps.add(new BasicNameValuePair(NICKNAME_KEY, name));
        }

        nps.add(new BasicNameValuePair(IMAGE_KEY, imageEncoded));

        // A null or empty title leaves the title field out entirely.
        if (title != null && !title.isEmpty()) {
            nps.add(new BasicNameValuePair(TITLE_KEY, title));
        }

        nps.add(new BasicNameValuePair(DESCR_KEY, getDescription(description)));


        nps.add(new BasicNameValuePair(TAGS_KEY, mDefaultTag));


        nps.add(new BasicNameValuePair(DATE_KEY, getDate()));

        nps.add(new BasicNameValuePair(APP_KEY, mAppName));

        nps.add(new BasicNameValuePair(TOKEN_KEY, mToken));

        // UTF-8 is a charset every Java platform must support, so the RuntimeException path is not
        // expected to run.
        try {
            return new UrlEncodedFormEntity(nps, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Formats the current time through the shared DATE_FORMAT as day/month/year followed by
     * hours:minutes:seconds in 24-hour form.
     */
    private String getDate() {
        Date now = new Date(System.currentTimeMillis());
        final String tmp = DATE_FORMAT.format(now);
        Log.d("STATUS", tmp);
        return tmp;
    }

    /**
     * Adds the default description after the user's text, with one space between. For example,
     * "Sunset" with a default of "D" gives "Sunset D". Null or empty input gives the default
     * alone.
     */
    private String getDescription(final String description) {
        String tmpDecr = null;

        if (description != null && !description.isEmpty()) {
            tmpDecr = String.format("%s %s", description, mDescription);
        } else {
            tmpDecr = mDescription;
        }

        return tmpDecr;
    }

    /**
     * Decodes the file, encodes it again as PNG (lossless, so the quality of 100 has no effect),
     * and Base64-encodes the bytes with NO_WRAP, so there are no line breaks. The result then gets
     * a PNG data-URI prefix.
     */
    private String getEncodedImage() {
        final Bitmap bmp = BitmapFactory.decodeFile(getFile());
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
        String img = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
        Log.d("STATUS", "Image: " + img);
        img = "data:image/png;base64," + img;
        return img;
    }

    @Override
    public void doShareCallback(final Activity context) {

    }

    /**
     * @inheritDoc
     */
    @Override
    public String getName(final Activity context) {
        return context.getString(R.string.mymoleskine);
    }

    /**
     * An indeterminate progress dialog shown during the upload. It cannot be cancelled, so it
     * stays until onPostExecute dismisses it.
     */
    public static class Progress extends DialogFragment {
        private static final String TAG = "MY_MOLE_PROGRESS";

        public static Progress show(FragmentActivity context) {
            Progress p = new Progress();
            p.show(context.getSupportFragmentManager(), TAG);

            return p;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            ProgressDialog d = new ProgressDialog(getActivity());
            d.setIndeterminate(true);
            d.setCancelable(false);
            d.setMessage(getString(R.string.msg_sharing_mymoleskine));

            return d;
        }
    }

    /**
     * Runs shareSync on a background thread and reports the outcome on the main thread. The
     * returned Exception is null on success.
     */
    private class AsyncSend extends AsyncTask<String, Void, Exception> {
        private FragmentActivity activity;
        private Progress progress;

        AsyncSend(FragmentActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress = Progress.show(activity);
        }

        @Override
        protected Exception doInBackground(String... params) {
            Exception error = null;

            try {
                final String title = params[0];
                final String description = params[1];
                final String name = params[2];
                final int status = shareSync(title, description, name);


                // Any status outside 200 to 299 counts as a failure. For example, 201 / 100 is 2
                // and passes, while 404 / 100 is 4 and becomes an IOException.
                if ((status / 100) != 2) {
                    error = new IOException("Invalid status code " + status);
                }
            } catch (JSONException ex) {
                error = ex;
            } catch (IOException ex) {
                error = ex;
            }

            return error;
        }

        @Override
        protected void onPostExecute(Exception error) {
            // The dialog shown in onPreExecute is dismissed before the toast, whatever the
            // outcome.
            progress.dismiss();

            if (error != null) {
                Toast.makeText(activity,
                               activity.getString(R.string.error_my_galdazo),
                               Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(activity,
                               activity.getString(R.string.success_my_galdazo),
                               Toast.LENGTH_LONG).show();
            }
        }
    }
}
