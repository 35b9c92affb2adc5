/* Stand-in for the Huawei HMSAgent SDK (com.huawei.android.hms.agent, not served): return code of HMSAgent.Push.getToken, 0 = success. */
package com.huawei.android.hms.agent.push.handler;

public interface GetTokenHandler {
    void onResult(int rtnCode);
}
