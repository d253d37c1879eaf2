/*
 * Checks that LocalizedMessages chooses the retry button text by the default locale: a Russian
 * locale gets the Russian text, and German, which has no entry of its own here, falls back to the
 * English "retry".
 */
package com.elravo.fzmobile;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import com.elravo.fzmobile.LocalizedMessages.MessageKey;
import java.util.Locale;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalizedMessagesTest {
    /**
     * The default locale is global to the JVM, so it is saved when the test object is built and
     * put back after each test.
     */
    private final Locale saved = Locale.getDefault();

    @After public void restore() { Locale.setDefault(saved); }

    @Test public void picksDeviceLanguageThenEnglish() {
        Context ctx = RuntimeEnvironment.getApplication();
        Locale.setDefault(new Locale("ru"));
        assertEquals("повторить", LocalizedMessages.getLocalizedMessage(ctx, MessageKey.FUNZAY_RETRY_BUTTON));
        Locale.setDefault(Locale.GERMAN);
        assertEquals("retry", LocalizedMessages.getLocalizedMessage(ctx, MessageKey.FUNZAY_RETRY_BUTTON));
    }
}
