package com.teltario.sdk.view.main;

/**
 * Marks where a navigation started: top menu, recommend list or user info.
 */
public enum NavigationOrigin {

    MENU,       // 主页顶部菜单类型

    RECOMMEND,  // 推荐列表

    USERINFO,   // 个人信息

    ;
}
