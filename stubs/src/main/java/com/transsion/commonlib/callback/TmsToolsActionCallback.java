// Stand-in for the maker's common library: the callback of an in-process tools action.
package com.transsion.commonlib.callback;

public interface TmsToolsActionCallback {
    void onSuccess(boolean success);
}
