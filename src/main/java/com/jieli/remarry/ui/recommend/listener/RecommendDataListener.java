/*
 * Receives a loaded RecommendData, plus a separate refresh signal that carries no data.
 */
package com.jieli.remarry.ui.recommend.listener;

import com.jieli.remarry.ui.recommend.entity.RecommendData;

/**
 * UI通信监听
 * */
public interface RecommendDataListener {

    void onDataLoaded(RecommendData recommendData);

    void onRefresh();
}
