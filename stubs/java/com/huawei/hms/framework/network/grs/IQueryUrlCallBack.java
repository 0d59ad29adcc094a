/*
 * Stand-in for HMS GRS (not served by a public registry): the answer to an asynchronous URL query.
 */
package com.huawei.hms.framework.network.grs;

public interface IQueryUrlCallBack {
    void onCallBackSuccess(String url);

    void onCallBackFail(int code);
}
