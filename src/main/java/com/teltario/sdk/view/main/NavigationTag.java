/*
 * Fixed string tags for the user screen and for its wallet, customer, servers and message menu
 * entries.
 */
package com.teltario.sdk.view.main;

public class NavigationTag {

    /* 用户界面的Fragment的TAG */
    public static final String USER_TAG = "user_tag";
    public static final String WALLET_MENU_TAG = "wallet_menu_tag";
    public static final String CUSTOMER_MENU_TAG = "customer_menu_tag";
    public static final String SERVERS_MENU_TAG = "servers_menu_tag";
    public static final String MESSAGE_MENU_TAG = "message_menu_tag";
}
