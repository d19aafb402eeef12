package com.smart.repositories;

import com.smart.data.CMediaCategory;
import com.smart.data.CMediaRecent;
import com.smart.data.CMediaShortRow;
import com.smart.data.params.CInputPar;

import java.util.List;

/**
 * Media lookups, each driven by one CInputPar. getRecent, getSeries, getInfo and getMediaByPost
 * return CMediaRecent, getAll returns CMediaShortRow rows, and createPost returns the new post id
 * as a string. Every method declares Exception.
 */
public interface IMediaRepository  extends IRepository<Object> {
    /***
     * 取得最近多媒體訊息列表
     * @param par   輸入搜尋條件
     * @return 多媒體訊息列表
     * @throws Exception
     */
    List<CMediaRecent> getRecent(CInputPar par) throws Exception;

    /***
     * 取得某個多媒體的最新資訊
     * @param par   輸入搜尋條件
     * @return 多媒體訊息
     * @throws Exception
     */
    CMediaRecent getInfo(CInputPar par) throws Exception;

    /***
     *
     * @param par   輸入搜尋條件
     * @return      多媒體訊息列表
     * @throws Exception
     */
    List<CMediaRecent> getSeries(CInputPar par) throws Exception;

    /***
     *
     * @param par   輸入搜尋條件
     * @return      多媒體訊息列表
     * @throws Exception
     */
    List<CMediaShortRow> getAll(CInputPar par) throws Exception;

    /***
     *
     * @param par   輸入搜尋條件
     * @return      多媒體訊息
     * @throws Exception
     */
    CMediaCategory getCategory(CInputPar par) throws Exception;

    /***
     *
     * @param par   輸入條件
     * @return      所對應的多媒體資訊
     * @throws Exception
     */
    CMediaRecent getMediaByPost(CInputPar par) throws Exception;

    /***
     * 建立多媒體的貼文
     * @param par   輸入條件
     * @return postId
     * @throws Exception
     */
    String createPost(CInputPar par) throws Exception;
}
