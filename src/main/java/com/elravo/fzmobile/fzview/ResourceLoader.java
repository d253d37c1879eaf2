/*
 * Downloads static resources into the native cache, then runs a script resource through native
 * code with retries. Several names are fetched in one batch request and split into cache files by
 * a streaming parser, a single name is fetched and copied directly, and an empty list skips
 * downloading. The script run is tried up to five times, 15 seconds apart, and a deferred status
 * is sent through the view's controller event when every attempt returns 0.
 */
package com.elravo.fzmobile.fzview;

import com.elravo.fzmobile.http.HttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Level;

import org.apache.commons.io.IOUtils;

class ResourceLoader implements Runnable {
    /**
     * Resource paths relative to baseUri; their count picks batch, single or no download.
     */
    private final ArrayList names;
    private final URI baseUri;
    private final String resourceName;
    private final FzView view;

    @Override
    public void run() {
        if (names.size() > 1) {
            HttpClient httpClient = HttpClient.getInstance();
            // Resolving the absolute path /static/batch keeps baseUri's scheme and host but
            // replaces its path.
            String uri = baseUri.resolve("/static/batch").toString();
            String queryString = uri + "?";
            for (int i = 0; i < names.size(); i++) {
                if (i > 0) {
                    queryString += "&";
                }
                // Keys are 1-based positions and names are appended unencoded: names a.js and
                // b.css give ?1=a.js&2=b.css.
                queryString += Integer.toString(i + 1) + "=" + (String) names.get(i);
            }
            FileOutputStream fos = null;
            File currentFile = null;
            InputStream is = null;
            try {
                is = httpClient.get(queryString).stream;
                byte[] buf = new byte[1024];
                int readLength = 0;
                byte delimiter = '\n';
                // delimiterName stays null until the boundary line is read and fos is null between
                // files; together they pick which branch below parses the next bytes.
                byte[] delimiterName = null;
                // The response starts with a boundary line; each file follows as a name line
                // and its bytes, closed by the boundary.
                readLoop:
                do {
                    // Reads in after the readLength bytes carried over from the previous pass, so
                    // a boundary cut by a read is matched once more data arrives.
                    int count = is.read(buf, readLength, buf.length - readLength);
                    if (count > 0) {
                        // count now covers the carried bytes plus the new ones.
                        count += readLength;

                        int i = 0;
                        do {
                            if (delimiterName == null) {
                                while (i < count && buf[i] != delimiter) i++;
                                // The boundary is the bytes before the first newline; the i++
                                // below skips that newline.
                                delimiterName = Arrays.copyOf(buf, i);
                                i++;
                            }
                            else if (fos == null) {
                                int parseFileNameStart = i;
                                while (i < count && buf[i] != delimiter) i++;

                                // The name line is decoded with the platform charset and resolved
                                // against baseUri to find its cache file.
                                String fileName = new String(Arrays.copyOfRange(buf, parseFileNameStart, i));
                                String fileUri = baseUri.resolve(fileName).toString();
                                currentFile = NativeHelper.getCacheFile(fileUri);
                                if (currentFile == null || !currentFile.exists() && !currentFile.createNewFile()
                                        || !currentFile.canWrite()) {
                                    // No writable file: stop unless the name ran to the end of the buffer
                                    if (i < count) break readLoop;
                                    // Otherwise only this pass ends; the next read refills the
                                    // buffer from its start, and that data is parsed as a name
                                    // line again.
                                    break;
                                }
                                fos = new FileOutputStream(currentFile);
                                // Skips the newline that ends the name line.
                                i++;
                            }
                            else {
                                // A partial boundary match reaches the end of the buffer: its
                                // readLength bytes move to the front and i jumps to count, so the
                                // next read appends after them.
                                if (i + readLength == count) {
                                    for (int shift = 0; shift < readLength; ++shift) {
                                        buf[shift] = buf[count - readLength + shift];
                                    }

                                    i += readLength;
                                    continue;
                                }
                                if (readLength != 0) {
                                    int shift = i + readLength;
                                    // Extends the match one byte at a time; on a mismatch the
                                    // candidate's first byte was file data, so it is written and
                                    // matching restarts one byte later.
                                    while (shift < count && readLength > 0 && readLength < delimiterName.length) {
                                        if (buf[shift] == delimiterName[readLength]) {
                                            ++readLength;
                                        }
                                        else {
                                            fos.write(buf[i]);
                                            ++i;
                                            readLength = 0;
                                        }
                                        shift = i + readLength;
                                    }
                                    // Full boundary: the file is closed, i skips the boundary and
                                    // the newline after it, and parsing goes back to reading a
                                    // name line.
                                    if (readLength == delimiterName.length) {
                                        fos.close();
                                        i += readLength + 1;
                                        readLength = 0;
                                        fos = null;
                                        currentFile = null;
                                    }
                                    continue;
                                }

                                // Copies plain data up to the next byte that could start a
                                // boundary.
                                while (i < count && buf[i] != delimiterName[0]) {
                                    fos.write(buf[i]);
                                    ++i;
                                }
                                // readLength 1 records that one boundary byte matched at i.
                                if (i < count) readLength = 1;
                            }
                        } while (i < count);
                    }
                    else break;
                } while (true);
                // Closes a file left open when the stream ended before its boundary.
                if (fos != null) fos.close();
            } catch (IOException e) {
                // The file being written is closed and deleted so a partial download is not left
                // in the cache.
                NativeHelper.LOGGER.log(Level.SEVERE,
                        MessageFormat.format("LoadBatch IoException {0} occured while loading: {1}", e.getMessage(), queryString),
                        e);
                IOUtils.closeQuietly(fos);
                if (currentFile != null) {
                    if (currentFile.exists()) {
                        currentFile.delete();
                    }
                }
            } catch (IllegalArgumentException e) {
                // URI.resolve throws this for a name that is not a valid URI.
                NativeHelper.LOGGER.log(Level.SEVERE,
                        MessageFormat.format("LoadBatch IllegalArgumentException {0} occured while loading: {1}", e.getMessage(), queryString),
                        e);
            } finally {
                IOUtils.closeQuietly(is);
            }
        } else if (names.size() == 1) {
            HttpClient httpClient = HttpClient.getInstance();
            String uri = baseUri.resolve((String)names.get(0)).toString();
            File fileToSave = NativeHelper.getCacheFile(uri);
            // With no cache file nothing is downloaded, but the script still runs below.
            if (fileToSave != null) {
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    is = httpClient.get(uri).stream;
                    fos = new FileOutputStream(fileToSave);
                    IOUtils.copy(is, fos);
                    fos.flush();
                    is.close();
                    fos.close();
                } catch (IOException e) {
                    NativeHelper.LOGGER.log(Level.SEVERE,
                            MessageFormat.format("LoadOne IoException {0} occured while loading: {1}", e.getMessage(), uri),
                            e);
                    IOUtils.closeQuietly(is);
                    IOUtils.closeQuietly(fos);
                    if (fileToSave.exists()) {
                        fileToSave.delete();
                    }
                }
            }
        }
        // A 0 result means the script did not run. Four zeros and then a nonzero result give four
        // 15 s sleeps and success on the fifth try; five zeros give four sleeps, then
        // CODE_DEFERRED.
        boolean res = false;
        int iter = 5;
        while (iter > 0 && !res) {
            if (NativeHelper.nativeRunScriptResource(resourceName) == 0) {
                iter--;
                if (iter > 0) {
                    try {
                        // An interrupt ends the wait early and the next attempt starts at once.
                        Thread.sleep(1000 * 15);
                    } catch (InterruptedException ignored) {
                    }
                } else {
                    // Sent only after the fifth 0 result, with no sleep after it.
                    view.getControllerEvent().sendStatus(EventViewController.CODE_DEFERRED);
                }
            } else {
                res = true;
            }
        }
    }

    ResourceLoader(ArrayList names, URI baseUri, String resourceName, FzView view) {
        this.names = names;
        this.baseUri = baseUri;
        this.resourceName = resourceName;
        this.view = view;
    }
}
