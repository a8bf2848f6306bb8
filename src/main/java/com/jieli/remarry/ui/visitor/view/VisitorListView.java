/*
 * Callbacks that VisitorListPresenter drives: loaded rows per page, the first-page fallback, the
 * end of loading, and the end of paging.
 */
package com.jieli.remarry.ui.visitor.view;

import com.jieli.remarry.ui.visitor.entity.VisitorEntity;

import java.util.List;

public interface VisitorListView {

    void onVisitorsLoaded(int page, List<VisitorEntity> visitors);

    void bindViews();

    void hideLoading();

    void setNoMoreData();
}
