/*
 * Base repository that holds the HTTP helper for subclasses and turns failed web-service responses
 * into exceptions, so subclasses read response data only after its error code maps to success.
 */
package com.smart.repositories.concrete;

import com.smart.church.ErrorCode;
import com.smart.data.params.CWsBaseResponse;
import com.smart.exceptions.CWsException;
import com.smart.repositories.IRepository;
import com.smart.utils.CHttpHelper;

public class CHttpRepository<T> implements IRepository<T>
{

    private CHttpHelper mHttpHelper;

    public CHttpRepository(CHttpHelper HttpHelper)
    {
        mHttpHelper = HttpHelper;
    }

    public CHttpHelper getHttpHelper()
    {
        return mHttpHelper;
    }

    protected void checkResponse(CWsBaseResponse response) throws CWsException
    {
        int responseCode = response.getErrorCode();
        // Any mapped code other than SUCCESS aborts with that code and the server's message.
        ErrorCode     errorCode = ErrorCode.getErrorCode(responseCode);
        if(errorCode != ErrorCode.SUCCESS)
            throw new CWsException(errorCode,response.getMessage());
    }
}
