package com.smart.repositories;

import com.smart.data.CCountry;
import com.smart.data.CCountryState;
import com.smart.data.CDictionary;
import com.smart.data.CEventSeller;
import com.smart.data.CFlagReason;

import java.util.ArrayList;

/**
 * Lookup lists for forms. Denominations, membership sizes, countries, worship styles and youth
 * leaders come back as CDictionary. States, countries with states, flag reasons and event sellers
 * come back as ArrayList. Every method declares Exception.
 */
public interface IDictionaryRepository extends IRepository<Object>{
    /***
     * 取得教派資訊
     * @return
     * @throws Exception
     */
    CDictionary getDenominations() throws Exception;

    /***
     * 取得教會規模
     * @return
     * @throws Exception
     */
    CDictionary getMembershipSizes() throws Exception;

    /***
     * 取得國家資料
     * @return
     * @throws Exception
     */
    CDictionary getCountries() throws Exception;

    /***
     * 取得州的資訊
     * @param countryCode 國家代碼 (例：us)
     * @return
     * @throws Exception
     */
    ArrayList<CCountryState> getCountryStates(String countryCode) throws Exception;

    /***
     * 取得敬拜風格列表
     * @return
     * @throws Exception
     */
    CDictionary getWorshipStyles() throws Exception;


    /***
     * 取得青年牧者列表
     * @return
     * @throws Exception
     */
    CDictionary getYouthLeaders() throws Exception;

    /***
     * 取得國家與州的列表
     * @return
     * @throws Exception
     */
    ArrayList<CCountry> getCountiesWithStates() throws Exception;

    /***
     * 取得檢舉事項的列表
     * @return
     * @throws Exception
     */
    ArrayList<CFlagReason> getFlagReasons() throws Exception;

    /***
     * 取得活動售票商的列表
     * @return
     * @throws Exception
     */
    ArrayList<CEventSeller> getEventSellers() throws Exception;
}
