package com.quavatro.cyvozo.business.user.search.model;

import com.quavatro.cyvozo.business.user.search.entity.SearchHistoryModel;

import java.util.List;

/**
 * 搜索历史记录dao层接口
 */
public interface SearchHistoryDao {

    /**
     * 按时间顺序保存搜索词
     *
     * @param historyModel 要保存的搜索词记录
     * @return boolean, true代表按时间顺序保存成功, false代表保存失败（由于数据库还未开启，或未打开等原因）
     */
    boolean saveHistory(SearchHistoryModel historyModel);

    /**
     * 按时间倒序返回头limit个搜索词
     *
     * @param uid   一个uid对应他储存的一份history数据
     * @param limit 搜索历史显示数字
     */
    List<SearchHistoryModel> queryHistory(int uid, final int limit);

    /**
     * 删除指定uid的全部搜索词
     */
    void deleteHistory(int uid);
}
