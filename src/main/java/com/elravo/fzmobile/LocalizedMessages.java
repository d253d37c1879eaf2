/*
 * Resolves user-facing text for a MessageKey in three steps: an Android string resource named
 * after the lowercased key, then built-in English and Russian tables chosen by the default
 * locale's language, then the English table or the key's own name. The static block fills the
 * tables once when the class loads, and the shown methods only read them afterwards.
 */
package com.elravo.fzmobile;

import android.content.Context;

import java.util.HashMap;
import java.util.Locale;

public final class LocalizedMessages
{
    /**
     * Maps a language code such as "en" or "ru" to a raw map from MessageKey to its text.
     */
    private static HashMap messagesByLanguage;
    public static enum MessageKey {
        FUNZAY_AUTH_ERROR, FUNZAY_HTTP_ERROR, FUNZAY_RETRY_BUTTON, FUNZAY_BACKTOGAME_BUTTON, FUNZAY_SHARE_TITLE, FUNZAY_FB_LOADING_TITLE, FUNZAY_SPLASH_LOADING_MESSAGE, FUNZAY_SPLASH_LOADING_CANCEL;
    }

    /**
     * Private constructor, so the class is used only through its static lookups.
     */
    private LocalizedMessages(){}

    static
    {
        messagesByLanguage = new HashMap();

        HashMap defaultMessages = new HashMap();
        defaultMessages.put(MessageKey.FUNZAY_AUTH_ERROR, "The request requires user authentication. Please login.");
        defaultMessages.put(MessageKey.FUNZAY_HTTP_ERROR, "The page is inaccessible. Please, check your internet connection or try again later.");
        defaultMessages.put(MessageKey.FUNZAY_RETRY_BUTTON, "retry");
        // The text keeps the literal &nbsp; entity, which is returned as is to callers.
        defaultMessages.put(MessageKey.FUNZAY_BACKTOGAME_BUTTON, "back to&nbsp;game");
        defaultMessages.put(MessageKey.FUNZAY_SHARE_TITLE, "Share to\u2026");
        defaultMessages.put(MessageKey.FUNZAY_FB_LOADING_TITLE, "Loading\u2026");
        defaultMessages.put(MessageKey.FUNZAY_SPLASH_LOADING_MESSAGE, "Loading. Please wait\u2026");
        defaultMessages.put(MessageKey.FUNZAY_SPLASH_LOADING_CANCEL, "cancel");

        // Locale.ENGLISH.getLanguage() is "en", the same key getDefaultMessage reads back.
        messagesByLanguage.put(Locale.ENGLISH.getLanguage(), defaultMessages);

        defaultMessages = new HashMap();
        defaultMessages.put(MessageKey.FUNZAY_AUTH_ERROR, "Запрос требует входа в систему. Пожалуйста, авторизуйтесь.");
        defaultMessages.put(MessageKey.FUNZAY_HTTP_ERROR, "Страница недоступна. Пожалуйста, проверьте Ваше интернет соединение или повторите запрос позднее.");
        defaultMessages.put(MessageKey.FUNZAY_RETRY_BUTTON, "повторить");
        defaultMessages.put(MessageKey.FUNZAY_BACKTOGAME_BUTTON, "назад в&nbsp;игру");
        defaultMessages.put(MessageKey.FUNZAY_SHARE_TITLE, "Отправить в…");
        defaultMessages.put(MessageKey.FUNZAY_FB_LOADING_TITLE, "Загрузка…");
        defaultMessages.put(MessageKey.FUNZAY_SPLASH_LOADING_MESSAGE, "Загрузка. Пожалуйста, ждите…");
        defaultMessages.put(MessageKey.FUNZAY_SPLASH_LOADING_CANCEL, "отмена");

        messagesByLanguage.put("ru", defaultMessages);
    }

    public static String getLocalizedMessage(Context ctx, MessageKey key)
    {
        // FUNZAY_RETRY_BUTTON becomes the string resource name "funzay_retry_button" in the app's
        // own package; getIdentifier returns 0 when no such resource exists, which sends control
        // to the built-in tables. Lowercasing with Locale.ENGLISH keeps the name independent of
        // the device locale.
        int id = ctx.getResources().getIdentifier(key.toString().toLowerCase(Locale.ENGLISH), "string", ctx.getPackageName());
        if (id != 0) {
            return ctx.getResources().getString(id);
        }

        // With a Russian default locale this is "ru" and the Russian table is used; a language
        // without a table, such as "de", falls back to the English text.
        String language = Locale.getDefault().getLanguage();

        if (messagesByLanguage.containsKey(language))
        {
            HashMap messages = (HashMap)messagesByLanguage.get(language);

            if (messages.containsKey(key)) {
                return (String)messages.get(key);
            }

            return getDefaultMessage(ctx, key);
        }

        return getDefaultMessage(ctx, key);
    }

    public static String getDefaultMessage(Context ctx, MessageKey key)
    {
        HashMap messages = (HashMap)messagesByLanguage.get(Locale.ENGLISH.getLanguage());
        if ((messages != null) && (messages.containsKey(key))) {
            return (String)messages.get(key);
        }

        // Reached only when the English table lacks the key; the enum constant's name, such as
        // "FUNZAY_SHARE_TITLE", is returned as the text.
        return key.toString();
    }
}
