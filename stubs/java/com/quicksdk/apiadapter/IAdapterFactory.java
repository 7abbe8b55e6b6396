// Stand-in for the QuickSDK framework (the host): only what the channel adapters call.
package com.quicksdk.apiadapter;

/**
 * 框架通过它取得渠道的各个适配器。
 */
public interface IAdapterFactory {
    IActivityAdapter adtActivity();

    IExtendAdapter adtExtend();

    IPayAdapter adtPay();

    ISdkAdapter adtSdk();

    IUserAdapter adtUser();
}
