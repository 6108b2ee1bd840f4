/*
 * View contract for RegisterPresenter: shows supported products and sets loading visibility with
 * View constants.
 */
package com.nornedex.comics.mine.account.view2;

import com.nornedex.comics.ui.base.ViewCallback;
import com.jalmelio.account.model.Product;

import java.util.List;

public interface AccountListView extends ViewCallback{
    void showAccounts(List<Product> accounList);

    void setLoadingVisibility(int status);
}
