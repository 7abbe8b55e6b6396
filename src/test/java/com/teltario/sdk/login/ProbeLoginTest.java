package com.teltario.sdk.login;

import com.teltario.example.GameActivity;
import com.teltario.example.GameRun;
import com.teltario.sdk.GameTestCase;

import org.junit.Test;

public class ProbeLoginTest extends GameTestCase {
    @Test
    public void probe() throws Exception {
        GameActivity game = startAndInit();
        game.click("登录");
        GameRun.idle(3000);
        System.out.println("HEARD " + GameActivity.HEARD);
        System.out.println("REQ " + com.teltario.standin.StandInServer.REQUESTS);
    }
}
