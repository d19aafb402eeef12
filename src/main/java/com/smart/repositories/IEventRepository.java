package com.smart.repositories;

import com.smart.data.CCheckInRow;
import com.smart.data.CEventRow;
import com.smart.data.CRsvpRow;
import com.smart.data.params.CInputPar;

import java.util.HashMap;
import java.util.List;

/**
 * Event operations. Each takes a single CInputPar that carries both the search criteria and the
 * data to write, so which fields must be set depends on the method. Lists come back split by time
 * (coming, past, current) or by RSVP, and all returns them together in a HashMap keyed by string.
 * create and createPost return ids as strings, while edit, rsvp, unRsvp and checkIn return the
 * updated event row. Every method declares Exception.
 */
public interface IEventRepository extends IRepository<Object> {
    /***
     * 取得即將舉辦的活動列表
     * @param par
     * @return
     * @throws Exception
     */
    List<CEventRow> getComingEvents(CInputPar par) throws Exception;

    /***
     * 取得過往舉辦的活動列表
     * @param par
     * @return
     * @throws Exception
     */
    List<CEventRow> getPastEvents(CInputPar par) throws Exception;

    /***
     * 取得正在舉辦的活動列表
     * @param par
     * @return
     * @throws Exception
     */
    List<CEventRow> getCurrentsEvents(CInputPar par) throws Exception;

    /***
     * 取得Rsvp過的活動列表
     * @param par
     * @return
     * @throws Exception
     */
    List<CEventRow> getCurrentRsvpEvents(CInputPar par) throws Exception;

    /**
     * 以 PostId 取得指定活動的內容
     * 
     * @param par
     * @return
     * @throws Exception
     */
    CEventRow get(CInputPar par) throws Exception;

    /***
     * 根據 postId 取得指定的活動
     * @param par
     * @return
     * @throws Exception
     */
    CEventRow getEventByPost(CInputPar par) throws Exception;

    /***
     * 取得所有類型的活動列表
     * @param par   輸入搜尋條件
     * @return      各種不同類型的活動列表
     * @throws Exception
     */
    HashMap<String, List<CEventRow>> all(CInputPar par) throws Exception;

    /***
     * 創建活動
     * @param par   輸入條件（包含了創建活動的各項資料）
     * @return      活動 ID
     * @throws Exception
     */
    String create(CInputPar par) throws Exception;

    /***
     * 編輯活動內容
     * @param par   欲編輯的活動內容
     * @return      活動內容
     * @throws Exception
     */
    CEventRow edit(CInputPar par) throws Exception;

    /***
     * 創建貼文的活動內容
     * @param par   欲創建更新的貼文
     * @return      創建成功的貼文 ID
     * @throws Exception
     */
    String createPost(CInputPar par) throws Exception;

    /***
     * rsvp某個活動
     * @param par   欲 RSVP 的活動
     * @return      已完成 RSVP 的活動
     * @throws Exception
     */
    CEventRow rsvp(CInputPar par) throws Exception;

    /***
     * 取消活動 rsvp
     * @param par   欲取消的活動
     * @return      完成的活動
     * @throws Exception
     */
    CEventRow unRsvp(CInputPar par) throws Exception;


    /***
     * 取得所有參與該活動的使用者
     * @param par   欲取得的活動
     * @return      RSVP 的資料列表
     * @throws Exception
     */
    List<CRsvpRow> getRsvpList(CInputPar par) throws Exception;


    /***
     * 取得所有在該活動報到的使用者
     * @param par   欲取得的活動
     * @return      CheckIn的資料列表
     * @throws Exception
     */
    List<CCheckInRow> getCheckInList(CInputPar par) throws Exception;

    /***
     * 在活動報到
     * @param par   欲報到的活動
     * @return      CheckIn的活動資訊
     * @throws Exception
     */
    CEventRow checkIn(CInputPar par) throws Exception;

}
