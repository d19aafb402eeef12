package com.smart.repositories;

import com.smart.data.CConnectionUserInfo;
import com.smart.data.CFollower;
import com.smart.data.params.CInputPar;

import java.util.List;

/**
 * Links between users. accept, block, connect, disconnect and connectionUserInfo all return a
 * CConnectionUserInfo describing the resulting link. load and whoLikesPost return CFollower lists.
 * Each method takes one CInputPar and declares Exception.
 */
public interface IFollowerRepository extends IRepository<Object> {
    /***
     * 接受其他使用者的連結
     * @param par   使用者資訊
     * @return      連結結果
     * @throws Exception
     */
    CConnectionUserInfo acceptUser(CInputPar par) throws Exception;

    /***
     * 阻擋其他使用者的追蹤
     * @param par   使用者資訊
     * @return      連結結果
     * @throws Exception
     */
    CConnectionUserInfo blockUser(CInputPar par) throws Exception;

    /***
     * 使用者之間的連結
     * @param par   使用者資訊
     * @return      連結結果
     */
    CConnectionUserInfo connectUser(CInputPar par) throws Exception;

    /***
     * 取得使用者之間的連結結果
     * @param par   使用者資訊
     * @return      連結結果
     * @throws Exception
     */
    CConnectionUserInfo connectionUserInfo(CInputPar par) throws Exception;

    /***
     * 取消使用者之間的連結
     * @param par   使用者資訊
     * @return      連結結果
     * @throws Exception
     */
    CConnectionUserInfo disconnectUser(CInputPar par) throws Exception;

    /***
     * 搜尋使用者
     * @param par   搜尋條件
     * @return      搜尋到的使用者
     * @throws Exception
     */
    List<CFollower> load(CInputPar par) throws Exception;

    /***
     * 取得對貼文按 Like 的使用者
     * @param par   搜尋條件
     * @return      搜尋到的結果
     * @throws Exception
     */
    List<CFollower> whoLikesPost(CInputPar par) throws Exception;
}
