/*
 * Fetches lookup lists from the web service and turns each JSON reply into either a CDictionary of
 * CValue pairs or a typed list. Every method makes one GET through the inherited HTTP helper,
 * deserializes the text with the injected JSON helper into a CWsResponse wrapper, and passes the
 * wrapper to checkResponse before it reads the data. Five lookups (denominations, membership
 * sizes, worship styles, countries and youth leaders) share getSimpleDictionary for the plain
 * value-list shape. Countries with states, the states of one country, flag reasons and sellers
 * each declare their own wrapper type and return the list directly.
 */
package com.smart.repositories.concrete;

import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.smart.data.CCountry;
import com.smart.data.CCountryState;
import com.smart.data.CDictionary;
import com.smart.data.CEventSeller;
import com.smart.data.CFlagReason;
import com.smart.data.CValue;
import com.smart.data.params.CWsResponse;
import com.smart.exceptions.CWsException;
import com.smart.repositories.IDictionaryRepository;
import com.smart.utils.CHttpHelper;
import com.smart.utils.CJsonHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class CDictionaryRepository extends CHttpRepository<Object> implements IDictionaryRepository {
    /**
     * The JSON helper injected next to the HTTP helper; every method parses through it, and the
     * constructor is the only place it is set.
     */
    private CJsonHelper _jsonHelper;

    @Inject
    public CDictionaryRepository(CHttpHelper httpHelper, CJsonHelper jsonHelper) {
        super(httpHelper);
        _jsonHelper = jsonHelper;
    }

    @Override
    public CDictionary getDenominations() throws Exception {
        // The connection info is null, so these lookups send no token or church id, unlike the
        // event and follower requests, which build one from the caller's parameters.
        String denominationsData = getHttpHelper().getData("https://api.example/ws/dictionary/denomination", null);
        CDictionary result = getSimpleDictionary(denominationsData);
        return result;
    }

    @Override
    public CDictionary getMembershipSizes() throws Exception {
        String membershipSizeData = getHttpHelper().getData("https://api.example/ws/dictionary/membershipSize", null);
        CDictionary result = getSimpleDictionary(membershipSizeData);
        return result;
    }

    @Override
    public CDictionary getWorshipStyles() throws Exception {
        String worshipStyleData = getHttpHelper().getData("https://api.example/ws/dictionary/worshipStyle", null);
        CDictionary result = getSimpleDictionary(worshipStyleData);
        return result;
    }

    @Override
    public CDictionary getCountries() throws Exception {
        String countriesListData = getHttpHelper().getData("https://api.example/ws/dictionary/country", null);
        CDictionary result = getSimpleDictionary(countriesListData);
        return result;
    }

    @Override
    public ArrayList<CCountry> getCountiesWithStates() throws Exception {
        String countriesWithStatesData = getHttpHelper().getData("https://api.example/ws/dictionary/country/state", null);
        // The anonymous TypeToken subclass keeps the full generic type
        // CWsResponse<ArrayList<CCountry>> at runtime, so the JSON helper can build the list
        // elements as CCountry rather than as untyped maps.
        Type dicType = new TypeToken<CWsResponse<ArrayList<CCountry>>>(){}.getType();

        CWsResponse<ArrayList<CCountry>> response = (CWsResponse<ArrayList<CCountry>>)_jsonHelper.fromJson(countriesWithStatesData, dicType);
        // This runs before getData is read, so the list is only returned from a response that has
        // been through checkResponse.
        checkResponse(response);

        ArrayList<CCountry> result = response.getData();
        return result;
    }

    @Override
    public ArrayList<CCountryState> getCountryStates(String countryId) throws Exception {
        // %1$s puts countryId in as a path segment; for countryId "7" the path ends in
        // country/7/state. String.format does no URL encoding, so the id must already be usable in
        // a path.
        String url = String.format("https://api.example/ws/dictionary/country/%1$s/state", countryId);
        String data = getHttpHelper().getData(url, null);
        Type dicType = new TypeToken<CWsResponse<ArrayList<CCountryState>>>(){}.getType();

        CWsResponse<ArrayList<CCountryState>> response = (CWsResponse<ArrayList<CCountryState>>)_jsonHelper.fromJson(data, dicType);
        checkResponse(response);

        ArrayList<CCountryState> result = response.getData();
        return result;
    }

    @Override
    public ArrayList<CFlagReason> getFlagReasons() throws Exception {
        String data = getHttpHelper().getData("https://api.example/ws/dictionary/flagReasons", null);
        Type dicType = new TypeToken<CWsResponse<ArrayList<CFlagReason>>>(){}.getType();

        CWsResponse<ArrayList<CFlagReason>> response = (CWsResponse<ArrayList<CFlagReason>>)_jsonHelper.fromJson(data, dicType);
        checkResponse(response);

        ArrayList<CFlagReason> result = response.getData();
        return result;
    }

    @Override
    public ArrayList<CEventSeller> getEventSellers() throws Exception {
        String data = getHttpHelper().getData("https://api.example/ws/dictionary/sellers", null);
        Type dicType = new TypeToken<CWsResponse<ArrayList<CEventSeller>>>(){}.getType();

        CWsResponse<ArrayList<CEventSeller>>response = (CWsResponse<ArrayList<CEventSeller>>)_jsonHelper.fromJson(data, dicType);
        checkResponse(response);

        ArrayList<CEventSeller> result = response.getData();
        return result;
    }

    @Override
    public CDictionary getYouthLeaders() throws Exception {
        String data = getHttpHelper().getData("https://api.example/ws/dictionary/youthLeader", null);
        CDictionary result = getSimpleDictionary(data);
        return result;
    }

    /**
     * Shared parser for the plain value-list replies: it reads a CWsResponse<ArrayList<CValue>>,
     * checks it, and wraps the pairs in a fresh CDictionary through setData. The list from the
     * response is handed over as it is and is not copied here.
     */
    private CDictionary getSimpleDictionary(String jsonData) throws CWsException {
        Type dicType = new TypeToken<CWsResponse<ArrayList<CValue>>>(){}.getType();
        CWsResponse<ArrayList<CValue>> wsResponse = (CWsResponse< ArrayList<CValue>>)_jsonHelper.fromJson(jsonData, dicType);
        checkResponse(wsResponse);

        ArrayList<CValue> pairs = wsResponse.getData();
        CDictionary result = new CDictionary();
        result.setData(pairs);
        return result;
    }
}
