/* Stand-in for the Huawei HMSAgent SDK (com.huawei.android.hms.agent, not served): result of HMSAgent.connect, 0 = connected. */
package com.huawei.android.hms.agent.common.handler;

public interface ConnectHandler {
    void onConnect(int rst);
}
