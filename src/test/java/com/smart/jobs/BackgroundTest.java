package com.smart.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.smart.AppCase;
import com.smart.church.CSettings;
import com.smart.church.Config;
import com.smart.database.CSQLUtils;
import com.smart.database.DbDictionaryRepository;
import com.smart.repositories.IDictionaryRepository;

import org.junit.Test;

import java.io.IOException;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Jobs 33 and 34: dictionaries kept in SQLite, and pictures. */
public class BackgroundTest extends AppCase {

    /** A backend address where nothing answers: a request there fails at once. */
    private static String nowhere() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }

    /** Dates every stored dictionary as saved the given number of hours ago. */
    private static void ageDictionaries(SQLiteDatabase db, long hours) {
        ContentValues date = new ContentValues();
        date.put(DbDictionaryRepository.COLUMN_DICTIONARY_DATE, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new Date(System.currentTimeMillis() - hours * 60 * 60 * 1000)));
        db.update(DbDictionaryRepository.TABLE_NAME_DICTIONARY, date, null, null);
    }

    @Test
    public void dictionariesLoadAtStartAndAreReadBackWithoutARequestUntilTheRefreshPeriodHasPassed() throws Exception {
        SQLiteDatabase db = CSQLUtils.getInstance().getDatabase();
        db.delete(DbDictionaryRepository.TABLE_NAME_DICTIONARY, null, null);
        CSettings.getInstance().setDictionaryInitialized(false);
        launch();
        waitUntil("the dictionaries", () -> CSettings.getInstance().isDictionaryInitialized());
        IDictionaryRepository dictionaries = inject(IDictionaryRepository.class);

        System.setProperty("church.backend", nowhere());
        assertEquals("Baptist", dictionaries.getDenominations().getData().get(0).getValue());
        assertEquals("Spam", dictionaries.getFlagReasons().get(0).getReason());
        ageDictionaries(db, Config.DICTIONARY_REFRESH_PERIOD - 1);
        assertEquals("Baptist", dictionaries.getDenominations().getData().get(0).getValue());

        ageDictionaries(db, Config.DICTIONARY_REFRESH_PERIOD + 1);
        try {
            dictionaries.getDenominations();
            fail("An outdated dictionary was read back without a request");
        } catch (IOException expected) {
        }
        System.setProperty("church.backend", backend.url());
        assertEquals("Baptist", dictionaries.getDenominations().getData().get(0).getValue());
        System.setProperty("church.backend", nowhere());
        assertEquals("Baptist", dictionaries.getDenominations().getData().get(0).getValue());
    }
}
