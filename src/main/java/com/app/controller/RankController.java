package com.app.controller;

import com.app.model.protocol.UserListP;

/**
 * 排行榜接口
 */
public interface RankController {

    /**
     * 排行榜: type 为 charm(魅力)/fortune(财富), period 为 day/week; 返回上榜用户和当前用户的名次(rank)
     */
    void getRanking(String type, String period, DataCallback<UserListP> dataCallback);
}
