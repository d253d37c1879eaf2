/*
 * Sends a click confirmation for each push ID queued in preferences and writes back only the IDs
 * that still need sending, so IDs hit by network errors stay queued for a later run.
 */
package com.elravo.fzmobile.service;

import com.elravo.fzmobile.Constants;
import com.elravo.fzmobile.http.HttpClient;
import com.elravo.fzmobile.http.HttpHeader;
import com.elravo.fzmobile.http.HttpHeaders;
import com.elravo.fzmobile.http.HttpResponse;
import com.elravo.fzmobile.util.PrefsStore;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

class PushConfirmTask implements Runnable {
    final FzService service;

    PushConfirmTask(FzService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // The queue is one string of IDs joined by a comma and a space. An empty string splits
        // into a single empty entry, which the loop skips. Copying into an ArrayList is needed
        // because the Arrays.asList view cannot shrink.
        String idsStr = PrefsStore.getString(service, "pushesConfirm", "");
        String[] idsArr = idsStr.split(", ");
        List<String> ids = new ArrayList<String>(Arrays.asList(idsArr));
        HttpClient client = HttpClient.getInstance();
        HttpHeaders headers = new HttpHeaders();
        String token = PrefsStore.getString(service, "pushClientToken", null);
        // The header is added only for a non-empty stored token; otherwise requests go out without
        // it.
        if (token != null && token.length() > 0)
            headers.add(new HttpHeader("Authorization", "token=" + token));
        for (int i = 0; i < ids.size(); i++) {
            String aId = ids.get(i);
            if ("".equals(aId))
                continue;
            String uriString = Constants.GCM_CLICK_CALLBACK_URI.toString() + aId;
            try {
                HttpResponse response = client.request(uriString, null, headers);
                // Codes 200, 400 and 404 drop the ID from the queue; any other code, or an
                // IOException, keeps it.
                if (response.code == 200 || response.code == 404 || response.code == 400) {
                    ids.remove(i);
                    // the next id has moved to index i
                    i--;
                }
            } catch (IOException e) {
                service.logger.log(Level.INFO, MessageFormat.format("Open push confirmation io error {0} for push id {1}", e.getMessage(), aId));
            }
        }
        // List.toString gives "[12, 34]". Cutting off the brackets yields "12, 34", the separator
        // that split expects, and an empty list yields an empty string.
        String updatedIds = ids.toString();
        updatedIds = updatedIds.substring(1, updatedIds.length() -1);
        PrefsStore.putString(service, "pushesConfirm", updatedIds);
    }
}
