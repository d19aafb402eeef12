package com.smart.repositories;

import android.util.SparseArray;

import com.smart.data.ActionSupport;
import com.smart.data.CComment;
import com.smart.data.CFollower;
import com.smart.data.CGive;
import com.smart.data.CLogin;
import com.smart.data.CNotification;
import com.smart.data.CNotifications;
import com.smart.data.CPayment;
import com.smart.data.CSocialType;
import com.smart.data.CUser;
import com.smart.data.CUserProfile;
import com.smart.data.CUserRegistrationInfo;
import com.smart.data.Merchant;
import com.smart.data.ShareObject;
import com.smart.data.Version;
import com.smart.data.params.CInputPar;
import com.smart.exceptions.CWsException;

import java.io.IOException;
import java.util.List;

/**
 * Account, notification, payment and sharing operations. Most methods here take plain values;
 * loadNotifications alone takes a CInputPar. Ids mix types: user, church, event, media and wall
 * ids and userSocialServiceId are int, while post ids, including checkinPostId and eventPostId,
 * are strings. logout takes its social service id as a string. forgotLogin, saveAccountChanges and
 * updateUserPhoto declare only IOException and CWsException; every other method declares
 * Exception. Yes/no outcomes come back as boxed Boolean, and unboxing a null result throws
 * NullPointerException. loadActionsPermission returns a SparseArray keyed by int, each entry a
 * list of ActionSupport. getSupportedModules returns a plain String array. createPost and the
 * share methods return strings.
 */
public interface IUserRepository extends IRepository<Object> {
    /***
     * 使用者登入
     *
     * @param login
     *            登入資訊
     * @return 傳回使用者物件
     * @throws Exception
     */
    CUser get(CLogin login) throws Exception;

    /***
     * 註冊使用者
     *
     * @param reg_info
     *            註冊資訊
     * @return 註冊後的使用者物件
     * @throws Exception
     */
    CUser save(CUserRegistrationInfo reg_info) throws Exception;

    /***
     * 使用者登出
     *
     * @param socialServiceId
     *            社群服務的 ID
     * @return 登出結果
     * @throws Exception
     */
    Boolean logout(String socialServiceId) throws Exception;

    /***
     * 使用者忘記密碼
     *
     * @param email
     *            使用者的電子郵件
     * @return 處理結果
     * @throws Exception
     */
    Boolean forgotPassword(String email) throws Exception;

    /***
     * 使用者忘記登入的資訊
     *
     * @param email
     *            使用者的電子郵件
     * @return 處理結果
     * @throws IOException
     * @throws CWsException
     */
    Boolean forgotLogin(String email) throws IOException, CWsException;

    /***
     * 更新密碼
     *
     * @param token
     *            登入的 Token
     * @return 處理結果
     * @throws Exception
     */
    Boolean updatePassword(String token) throws Exception;

    /***
     * 檢查 App 版本
     *
     * @return 最新的 App 版本號
     * @throws Exception
     */
    Version checkVersion() throws Exception;

    /***
     * 取得所有授權的社群媒體服務資訊
     *
     * @return 社群媒體服務資訊
     * @throws Exception
     */
    List<CSocialType> getSocialServices() throws Exception;

    /***
     * 載入通知
     *
     * @param nip
     *            搜尋條件
     * @return 所有通知列表
     */
    CNotifications loadNotifications(CInputPar nip) throws Exception;

    /***
     * 讀取使用者所有的 Profile
     *
     * @return 使用者 Profile 列表
     */
    List<CUserProfile> loadUserProfiles() throws Exception;

    /***
     * 儲存個人帳號更新資訊
     * @param userId 使用者帳號 ID
     * @param email 使用者信箱
     * @return 處理結果
     */
    Boolean saveAccountChanges(int userId, String email) throws IOException, CWsException;

    /***
     * 更新使用者通知的狀態為刪除
     * @param userSocialServiceId 使用者社群媒體 ID
     * @param notification 欲更新的通知
     */
    void markNotificationDelete(int userSocialServiceId, CNotification notification) throws Exception;

    /***
     * 更新使用者通知的狀態為已讀取
     * @param userSocialServiceId 使用者社群媒體 ID
     * @param notification 欲更新的通知
     */
    void markNotificationRead(int userSocialServiceId, CNotification notification) throws Exception;

    /***
     * 更新使用者照片
     * @param user 使用者資訊
     * @param path 照片路徑
     * @throws IOException
     * @throws CWsException
     */
    void updateUserPhoto(CUser user, String path) throws IOException, CWsException;

    /***
     * 使用者支付項目
     * @param customId
     * @param inputPar
     * @return
     * @throws Exception
     */
    CPayment pay(int customId, String inputPar) throws Exception;

    /***
     * 取得對貼文按 Like 的使用者
     * @param postId
     * @return
     * @throws Exception
     */
    List<CFollower> whoLike(String postId) throws Exception;

    /***
     * 取得所有評論的使用者
     * @param postId
     * @return
     * @throws Exception
     */
    List<CComment> whoComment(String postId) throws Exception;

    /***
     * 取得支援的支付商家
     * @param userId
     * @return
     * @throws Exception
     */
    List<Merchant> getSupportedMerchant(int userId) throws Exception;

    /***
     *
     * @param churchId
     * @return
     * @throws Exception
     */
    List<CGive> getGives(int churchId) throws Exception;

    /***
     *
     * @param userId
     * @param postId
     * @param type
     * @return
     * @throws Exception
     */
    String createPost(int userId, String postId, String type) throws Exception;
    
    /***
     *
     * @param eventId
     * @param userSocialServiceId
     * @return
     * @throws Exception
     */
    String shareEvent(int eventId, int userSocialServiceId) throws Exception;
    
    /***
     *
     * @param mediaId
     * @param userSocialServiceId
     * @return
     * @throws Exception
     */
    String shareMedia(int mediaId, int userSocialServiceId) throws Exception;
    
    /***
     *
     * @param wallId
     * @param userSocialServiceId
     * @return
     * @throws Exception
     */
    String shareWall(int wallId, int userSocialServiceId) throws Exception;

    /***
     *
     * @param checkinPostId
     * @return
     * @throws Exception
     */
    List<CFollower> whoCheckIn(String checkinPostId) throws Exception;
    
    /***
     *
     * @param eventPostId
     * @return
     * @throws Exception
     */
    List<CFollower> whoRsvp(String eventPostId) throws Exception;

    /***
     *
     * @param eventPostId
     * @return
     * @throws Exception
     */
    CUser account(String eventPostId) throws Exception;
    
    
    /***
     *
     * @param eventPostId
     * @return
     * @throws Exception
     */
    ShareObject checkShare(String eventPostId) throws Exception;
    /***
     *
     * @param userId
     * @return
     * @throws Exception
     */
    SparseArray<List<ActionSupport>> loadActionsPermission(int userId) throws Exception;

    /***
     *
     * @param userId
     * @return
     * @throws Exception
     */
    String[] getSupportedModules(int userId) throws Exception;
}
