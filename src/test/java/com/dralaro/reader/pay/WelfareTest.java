package com.dralaro.reader.pay;

import android.app.Activity;

import com.dralaro.reader.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.permission.AppRouter;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class WelfareTest {

    // J21 welfare: a finished new-user task opens the receive sheet naming the task and its reward
    @Test
    public void finishedTaskOpensReceiveSheet() throws Exception {
        PayPages.loginTestUser();
        PayPages.host();
        Activity sheet = PayPages.open(() -> AppRouter.showWelfareTask(PayPages.USER, 7, "50", "阅读10分钟"), 1500);
        assertNotNull("no receive sheet", sheet);
        assertTrue(PayPages.texts(sheet).toString(), PayPages.texts(sheet).contains("50"));
        assertTrue(PayPages.texts(sheet).toString(), PayPages.texts(sheet).toString().contains("阅读10分钟"));
    }
}
