/*
 * Implements the dictionary repository as a read-through cache over another IDictionaryRepository,
 * keeping each dictionary as one JSON row in the local database under a name and a parameter. Each
 * getter first asks getCachedDictionary for the rows, which drops rows past the refresh period.
 * With no rows left, it calls the inner repository, stores the result through insertDictionaryItem
 * and returns it; otherwise it deserializes the first row. A getter's write and its later read are
 * linked only by the same name constant and parameter.
 */
package com.smart.repositories.concrete;

import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.smart.church.Config;
import com.smart.data.CCountry;
import com.smart.data.CCountryState;
import com.smart.data.CDictionary;
import com.smart.data.CEventSeller;
import com.smart.data.CFlagReason;
import com.smart.database.CSQLUtils;
import com.smart.database.DbDictionaryRepository;
import com.smart.database.entities.DbDictionary;
import com.smart.repositories.IDictionaryRepository;
import com.smart.utils.CJsonHelper;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

// Serves dictionaries from the local database, falling back to the inner repository and caching its result;
// a stored dictionary older than the refresh period is loaded anew.
public class CCachedDictionaryRepository implements IDictionaryRepository {

    /**
     * Row names stored in the database. Rows are matched on the exact string, so changing one
     * leaves existing rows unmatched and the dictionary is fetched from the inner repository
     * again.
     */
    private final static String DICTIONARY_DENOMINATION = "Denomintations";
    private final static String DICTIONARY_MEMBERSHIPSIZE = "MembershipSizes";
    private final static String DICTIONARY_WORSHIPSTYLE = "WorshipStyles";
    private final static String DICTIONARY_COUNTRY = "Country";
    private final static String DICTIONARY_YOUTH_LEADER = "YouthLeader";
    private final static String DICTIONARY_COUNTRY_WITH_STATES = "CountryWithStates";
    private final static String DICTIONARY_COUNTRY_STATE = "CountryState";
    private final static String DICTIONARY_FLAG_REASONS = "FlagReasons";
    private final static String DICTIONARY_EVENT_SELLER = "EventSellers";

    /**
     * Source used on a cache miss; its result is what gets serialized and stored.
     */
    private IDictionaryRepository mInnerRepostory;
    /**
     * Local table of cached rows, read, deleted and inserted only through the three private
     * helpers at the end of the class.
     */
    private DbDictionaryRepository mDbDictionaryRepository;
    private CJsonHelper mJsonHelper;

    @Inject
	public CCachedDictionaryRepository(IDictionaryRepository innerRepostory, DbDictionaryRepository dbDictionaryRepository, CJsonHelper jsonHelper) {

        mInnerRepostory = innerRepostory;
        mDbDictionaryRepository = dbDictionaryRepository;
        mJsonHelper = jsonHelper;
    }

   	@Override
	public CDictionary getDenominations() throws Exception {

        CDictionary result;

        // An empty parameter marks a dictionary that exists once, unlike country states, which are
        // keyed by country id.
        List<DbDictionary> dbDict = getCachedDictionary(DICTIONARY_DENOMINATION, "");
        if(dbDict == null || dbDict.size() == 0) {

            // If the inner call throws, nothing is inserted and the exception reaches the caller,
            // so the next call tries the inner repository again.
            result = mInnerRepostory.getDenominations();
            insertDictionaryItem(mJsonHelper.toJson(result), DICTIONARY_DENOMINATION, "");
        }
        else {

            result = initDictionaryFromCache(dbDict);
        }
        return result;
    }

    @Override
    public CDictionary getMembershipSizes() throws Exception {
        CDictionary result;

        List<DbDictionary> dbDict = getCachedDictionary(DICTIONARY_MEMBERSHIPSIZE, "");
        if(dbDict == null || dbDict.size() == 0) {

            result = mInnerRepostory.getMembershipSizes();
            insertDictionaryItem(mJsonHelper.toJson(result), DICTIONARY_MEMBERSHIPSIZE, "");
        }
        else {

            result = initDictionaryFromCache(dbDict);
        }
        return result;
    }

    @Override
    public CDictionary getWorshipStyles() throws Exception {
        CDictionary result;

        List<DbDictionary> dbDict = getCachedDictionary(DICTIONARY_WORSHIPSTYLE, "");
        if(dbDict == null || dbDict.size() == 0) {

            result = mInnerRepostory.getWorshipStyles();
            insertDictionaryItem(mJsonHelper.toJson(result), DICTIONARY_WORSHIPSTYLE, "");
        }
        else {

            result = initDictionaryFromCache(dbDict);
        }
        return result;
    }

    @Override
    public CDictionary getCountries() throws Exception {
        CDictionary result;

        List<DbDictionary> dbDict = getCachedDictionary(DICTIONARY_COUNTRY, "");
        if(dbDict == null || dbDict.size() == 0) {

            result = mInnerRepostory.getCountries();
            insertDictionaryItem(mJsonHelper.toJson(result), DICTIONARY_COUNTRY, "");
        }
        else {

            result = initDictionaryFromCache(dbDict);
        }
        return result;
    }

    @Override
    public ArrayList<CCountry> getCountiesWithStates() throws Exception {

        ArrayList<CCountry> result;

        List<DbDictionary> dbDict = getCachedDictionary(DICTIONARY_COUNTRY_WITH_STATES, "");
        if(dbDict == null || dbDict.size() == 0) {

            result = mInnerRepostory.getCountiesWithStates();
            insertDictionaryItem(mJsonHelper.toJson(result), DICTIONARY_COUNTRY_WITH_STATES, "");
        }
        else {

            // Only the first surviving row is read. The TypeToken carries the list's element type,
            // which ArrayList.class alone would lose to erasure.
            DbDictionary dictItem = dbDict.get(0);
            Type listType = new TypeToken<ArrayList<CCountry>>(){}.getType();
            result = mJsonHelper.fromJson(dictItem.getValue(), listType);
        }
        return result;
    }

    @Override
    public ArrayList<CCountryState> getCountryStates(String countryId) throws Exception {
        ArrayList<CCountryState> result;

        // The country id is the parameter, so each country gets its own row and its own expiry;
        // loading states for a second country neither reads nor replaces the first country's row.
        List<DbDictionary> dbDict = getCachedDictionary(DICTIONARY_COUNTRY_STATE, countryId);
        if(dbDict == null || dbDict.size() == 0) {

            result = mInnerRepostory.getCountryStates(countryId);
            String jsonString = mJsonHelper.toJson(result);
            insertDictionaryItem(jsonString, DICTIONARY_COUNTRY_STATE, countryId);
        }
        else {

            DbDictionary dictItem = dbDict.get(0);
            Type listType = new TypeToken<ArrayList<CCountryState>>(){}.getType();
            result = mJsonHelper.fromJson(dictItem.getValue(), listType);
        }
        return result;

    }

    @Override
    public ArrayList<CFlagReason> getFlagReasons()  throws Exception {
        ArrayList<CFlagReason> result;

        List<DbDictionary> dbDict = getCachedDictionary(DICTIONARY_FLAG_REASONS, "");
        if(dbDict == null || dbDict.size() == 0) {

            result = mInnerRepostory.getFlagReasons();
            insertDictionaryItem(mJsonHelper.toJson(result), DICTIONARY_FLAG_REASONS, "");
        }
        else {

            DbDictionary dictItem = dbDict.get(0);
            Type listType = new TypeToken<ArrayList<CFlagReason>>(){}.getType();
            result = mJsonHelper.fromJson(dictItem.getValue(), listType);
        }
        return result;
    }

    @Override
    public ArrayList<CEventSeller> getEventSellers() throws Exception {
        ArrayList<CEventSeller> result;

        List<DbDictionary> dbDict = getCachedDictionary(DICTIONARY_EVENT_SELLER, "");
        if(dbDict == null || dbDict.size() == 0) {

            result = mInnerRepostory.getEventSellers();
            insertDictionaryItem(mJsonHelper.toJson(result), DICTIONARY_EVENT_SELLER, "");
        }
        else {

            DbDictionary dictItem = dbDict.get(0);
            Type listType = new TypeToken<ArrayList<CEventSeller>>(){}.getType();
            result = mJsonHelper.fromJson(dictItem.getValue(), listType);
        }
        return result;
    }

    @Override
    public CDictionary getYouthLeaders() throws Exception {
        CDictionary result;

        List<DbDictionary> dbDict = getCachedDictionary(DICTIONARY_YOUTH_LEADER, "");
        if(dbDict == null || dbDict.size() == 0) {

            result = mInnerRepostory.getYouthLeaders();
            insertDictionaryItem(mJsonHelper.toJson(result), DICTIONARY_YOUTH_LEADER, "");
        }
        else {

            result = initDictionaryFromCache(dbDict);
        }
        return result;

    }

    /**
     * The stored rows of a dictionary. Rows older than Config.DICTIONARY_REFRESH_PERIOD hours are
     * deleted and left out, so the caller loads the dictionary anew.
     */
    private List<DbDictionary> getCachedDictionary(String name, String parameter) throws ParseException {
        List<DbDictionary> rows = mDbDictionaryRepository.getDictionary(name, parameter);
        // Cutoff in milliseconds. With a refresh period of 24, 24 * 60 * 60 * 1000 = 86,400,000,
        // so a row written 25 hours ago falls before the cutoff and is removed, while one written
        // 23 hours ago is kept.
        long oldest = new Date().getTime() - Config.DICTIONARY_REFRESH_PERIOD * 60 * 60 * 1000;
        for (Iterator<DbDictionary> it = rows.iterator(); it.hasNext(); ) {
            DbDictionary row = it.next();
            // Expired rows are deleted from the database as well as dropped from the list, so the
            // fresh row inserted after the reload is the one found next time.
            if (row.getDate().getTime() < oldest) {
                mDbDictionaryRepository.deleteDictionary(row);
                // Removing through the iterator avoids the ConcurrentModificationException that
                // removing from the list itself would raise mid-loop.
                it.remove();
            }
        }
        return rows;
    }

    private CDictionary initDictionaryFromCache(List<DbDictionary> dictPayload) {

        // Called only after the caller has checked that the list is non-empty; with several live
        // rows, the first one wins.
        DbDictionary dictItem = dictPayload.get(0);
        Type dictType = new TypeToken<CDictionary>(){}.getType();
        CDictionary dict = mJsonHelper.fromJson(dictItem.getValue(), dictType);
        return dict;
    }

    private void insertDictionaryItem(String payload, String name, String parameter) {

        // Each insert gets a fresh id, so storing the same name and parameter twice yields two
        // rows rather than an overwrite.
        DbDictionary dbRec = new DbDictionary();
        dbRec.setId(CSQLUtils.GenUUID());
        dbRec.setName(name);
        dbRec.setParams(parameter);
        dbRec.setValue(payload);
        // This write time is what getCachedDictionary later compares against the refresh period.
        dbRec.setDate(new Date());

        mDbDictionaryRepository.insertDictionary(dbRec);

    }

}
