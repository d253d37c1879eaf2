/*
 * Shares an image through the system chooser. In the background, an http/ftp URL or a base64 data
 * URI is copied into a private app file and exposed through FileProvider. The chooser is then
 * started on the main thread with the prepared intent. The intent passed as execute's first
 * argument gains the image stream only when the copy succeeds; otherwise it is shared as it came.
 * A tracking script, when given, runs in the hidden controller before the chooser opens.
 */
package com.elravo.fzmobile.fzview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.elravo.fzmobile.LocalizedMessages;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;

import org.apache.commons.io.IOUtils;

class ShareImageTask extends AsyncTask {
    final BaseFzViewController owner;

    private final Uri uri;
    private final String shareTrackingId;

    @Override
    protected Object doInBackground(Object... data) {
        // Expects an Intent as the first execute argument; the cast fails for anything else.
        Intent intent = (Intent) data[0];
        intent = attachImage(intent);
        return intent;
    }

    @Override
    protected void onPostExecute(Object result) {
        Intent intent = (Intent) result;
        startChooser(intent);
    }

    protected Intent attachImage(Intent... intents) {
        Intent intent = intents[0];
        Uri imageUri = null;

        // startsWith also accepts https and ftps schemes.
        if (uri.getScheme().startsWith("http") ||
            uri.getScheme().startsWith("ftp")){
            // The extension comes from the URL, for example a URL ending in cat.png gives
            // SharedImage.png.
            String name = "SharedImage.";
            name += MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            try {
                URL url = new URL(uri.toString());
                InputStream is = url.openStream();
                try {
                    // MODE_PRIVATE overwrites any earlier file of the same name, so repeated
                    // shares reuse one file per extension.
                    FileOutputStream fos = owner.getContext().openFileOutput(name, Context.MODE_PRIVATE);
                    try {
                        IOUtils.copy(is, fos);
                    } finally {
                        fos.close();
                    }
                } finally {
                    is.close();
                }
                // getFileStreamPath points to the file openFileOutput just wrote; the authority is
                // the package name plus .fileprovider.
                imageUri = FileProvider.getUriForFile(owner.getContext(), owner.getContext().getPackageName() + ".fileprovider", owner.getContext().getFileStreamPath(name));
            } catch (FileNotFoundException e) {
                owner.LOGGER.log(Level.SEVERE, "File not found " + name);
                e.printStackTrace();
            } catch (MalformedURLException e) {
                owner.LOGGER.log(Level.SEVERE, "Bad url format " + uri);
                e.printStackTrace();
            } catch (IOException e) {
                owner.LOGGER.log(Level.SEVERE, "I/O Error on get data from url " + uri);
                e.printStackTrace();
            } catch (Exception e) {
                owner.LOGGER.log(Level.SEVERE, "Some error on get data from url " + uri);
                e.printStackTrace();
            }
        }
        else if (uri.getScheme().equals("data")){
            String name = "SharedImage";
            try {
                // data:image/png;base64,XYZ becomes image/png#%#%#%XYZ, which splits into the MIME
                // type and the payload.
                String[] split = uri.toString().replaceFirst("data:(\\S+)/(\\S+);base64,", "$1/$2#%#%#%").split("#%#%#%");
                // The MIME type picks the extension, so image/png gives SharedImage.png.
                name += "." + MimeTypeMap.getSingleton().getExtensionFromMimeType(split[0]);
                byte[] decodedString = Base64.decode(split[1], Base64.DEFAULT);

                ByteArrayInputStream bytesInputStream = new ByteArrayInputStream(decodedString);

                FileOutputStream fos = owner.getContext().openFileOutput(name, Context.MODE_PRIVATE);

                IOUtils.copy(bytesInputStream, fos);
                bytesInputStream.close();
                fos.close();
                imageUri = FileProvider.getUriForFile(owner.getContext(), owner.getContext().getPackageName() + ".fileprovider", owner.getContext().getFileStreamPath(name));
            } catch (FileNotFoundException e) {
                owner.LOGGER.log(Level.SEVERE, "File not found " + name);
                e.printStackTrace();
            } catch (Exception e) {
                owner.LOGGER.log(Level.SEVERE, "Some error on get data from base64string " + uri);
                e.printStackTrace();
            }
        }


        // Without an image the intent keeps its original type and extras.
        if (null != imageUri)
        {
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            // Grants the receiving app read access to the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setType("image/*");
        }

        return intent;
    }

    protected void startChooser(Intent intent) {
        // The tracking id is script text, run only when non-empty.
        if (shareTrackingId != null && shareTrackingId.length() > 0){
            owner.getFzView().getControllerHidden().evaluateJs(shareTrackingId);
        }

        owner.getContext().startActivity(
                Intent.createChooser(intent,
                        LocalizedMessages.getLocalizedMessage(owner.getContext(), LocalizedMessages.MessageKey.FUNZAY_SHARE_TITLE)));
    }

    ShareImageTask(BaseFzViewController owner, Uri uri, String shareTrackingId) {
        this.owner = owner;
        this.uri = uri;
        this.shareTrackingId = shareTrackingId;
    }
}
