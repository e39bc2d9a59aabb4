package com.obnonex.managementconsole.core.websocket;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertThrows;

class WebsocketTest extends WebsocketTestBase {

    @Test
    void connectWithoutValidTokenIsRefused() {
        assertThrows(ExecutionException.class, () -> connect(null).get(5, TimeUnit.SECONDS));
        assertThrows(ExecutionException.class, () -> connect("Bearer not.a.token").get(5, TimeUnit.SECONDS));
    }
}
