package com.smart.repositories;

import com.smart.data.CChurch;
import com.smart.data.CChurchDraft;
import com.smart.data.CChurchDraftUpdate;
import com.smart.data.CChurchRegistrationInfo;
import com.smart.data.CDraftSaveResult;
import com.smart.data.CSearchType;
import com.smart.data.CUser;
import com.smart.data.CUserProfile;
import com.smart.exceptions.CWsException;

import java.io.IOException;
import java.util.List;

/**
 * Church operations, each taking the signed-in CUser, with church ids passed as int. save also
 * declares Exception, so its callers must catch Exception. getChurchDraft, saveChurchDraft,
 * deleteUserProfile and createUserHomeProfile declare only IOException and CWsException, which
 * lets callers handle I/O failures apart from service errors.
 */
public interface IChurchRepository extends IRepository<Object> {
    /***
     * 搜尋教會列表
     * @param sp        搜尋條件
     * @param user      使用者
     * @return          教會列表
     * @throws Exception
     */
    List<CChurch> search(CSearchType sp, CUser user) throws Exception;

    /***
     * 取得教會資訊
     * @param churchId  教會 ID
     * @param user      使用者
     * @return          教會資訊
     * @throws Exception
     */
    CChurch profile(int churchId, CUser user) throws Exception;

    /***
     * 儲存教會註冊資訊
     * @param reg_info  註冊資訊
     * @return
     * @throws Exception
     */
    CUserProfile save(CChurchRegistrationInfo reg_info, CUser user) throws IOException, CWsException, Exception;

    /***
     * 取得教會草稿
     * @param churchId  教會 ID
     * @param user      使用者
     * @return          教會草稿
     * @throws IOException
     * @throws CWsException
     */
    CChurchDraft getChurchDraft(int churchId, CUser user) throws IOException, CWsException;

    /***
     * 儲存教會草稿資訊
     * @param church    教會資訊
     * @param user      使用者
     * @return          儲存結果
     * @throws IOException
     * @throws CWsException
     */
    CDraftSaveResult saveChurchDraft(CChurchDraftUpdate church, CUser user) throws IOException, CWsException;

    /***
     * 建立教會使用者資訊
     * @param churchId
     * @param user
     * @return
     * @throws Exception
     */
    CUserProfile createUserProfile(int churchId, CUser user) throws Exception;

    /***
     * 刪除教會使用者的資訊
     * @param churchId
     * @param user
     * @throws java.io.IOException
     * @throws com.smart.exceptions.CWsException
     */
    void deleteUserProfile(int churchId, CUser user) throws IOException, CWsException;

    /***
     * 建立首頁檔案
     * @param church_id 教會 ID
     * @param user 使用者
     * @throws IOException
     * @throws CWsException
     */
    void createUserHomeProfile(int church_id, CUser user) throws IOException, CWsException;
}
