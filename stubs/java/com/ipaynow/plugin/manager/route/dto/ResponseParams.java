// Stand-in for the Ipaynow payment plug-in (billing): every payment ends "not paid".
package com.ipaynow.plugin.manager.route.dto;

/**
 * respCode: 00 成功，01 未安装，02 未支付，03/04 失败。
 */
public class ResponseParams {
    public String errorCode;
    public String respCode;
    public String respMsg;
}
