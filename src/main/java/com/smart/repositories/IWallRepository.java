package com.smart.repositories;

import com.smart.data.CComment;
import com.smart.data.CWallRow;
import com.smart.data.params.CInputPar;

import java.util.List;

/**
 * Wall posts and comments. Each call takes one CInputPar holding both the criteria and the content
 * to write. load and update return lists of CWallRow, while get, like, unLike, comment and flag
 * return a single CWallRow. createPost, deletePost, editPost, deleteComment and editComment return
 * strings; for the post methods this is the post id. comments returns CComment rows. Every method
 * declares Exception.
 */
public interface IWallRepository extends IRepository<Object> {
    /***
     * 取得貼文列表
     * @param par   輸入搜尋條件
     * @return 貼文列表
     * @throws Exception
     */
    List<CWallRow> load(CInputPar par) throws Exception;

    /***
     * 取得更新的貼文
     * @param par   輸入搜尋條件
     * @return      貼文列表
     * @throws Exception
     */
    List<CWallRow> update(CInputPar par) throws Exception;

    /***
     * 取得指定的貼文
     * @param par   輸入搜尋條件
     * @return 貼文
     * @throws Exception
     */
    CWallRow get(CInputPar par) throws Exception;

    CWallRow checkIn(CInputPar par) throws Exception;

    /***
     * 發佈貼文
     * @param par   輸入搜尋條件
     * @return      貼文 id
     * @throws Exception
     */
    String createPost(CInputPar par) throws Exception;

    /***
     *
     * @param par   輸入搜尋條件
     * @return      貼文
     * @throws Exception
     */
    CWallRow like(CInputPar par) throws Exception;

    /***
     *
     * @param par   輸入搜尋條件
     * @return      貼文
     * @throws Exception
     */
    CWallRow unLike(CInputPar par) throws Exception;

    /***
     *
     * @param par   輸入搜尋條件
     * @return      貼文
     * @throws Exception
     */
    CWallRow comment(CInputPar par) throws Exception;


    /***
     *
     * @param par   輸入搜尋條件
     * @return      評論列表
     * @throws Exception
     */
    List<CComment> comments(CInputPar par) throws Exception; 


    /***
     *
     * @param par   輸入搜尋條件
     * @return      貼文
     * @throws Exception
     */
    CWallRow flag(CInputPar par) throws Exception;
    
    /***
     * 刪除評論
     * @param par   輸入搜尋條件
     * @return
     * @throws Exception
     */
    String deleteComment(CInputPar par) throws Exception;

    /***
     * 編輯評論
     * @param par   輸入搜尋條件
     * @return
     * @throws Exception
     */
    String editComment(CInputPar par) throws Exception;
    
    /***
     * 刪除貼文
     * @param par   輸入搜尋條件
     * @return      貼文 id
     * @throws Exception
     */
    String deletePost(CInputPar par) throws Exception;

    /***
     * 編輯貼文
     * @param par   輸入搜尋條件
     * @return      貼文 id
     * @throws Exception
     */
    String editPost(CInputPar par) throws Exception;
}
