package com.allelin.domesticservice4.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.allelin.domesticservice4.TestSupport;
import com.allelin.domesticservice4.application.MyApplication;
import com.allelin.domesticservice4.bean.Vender;
import com.allelin.domesticservice4.serverbean.VenderLogin;
import com.allelin.domesticservice4.utils.Server;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    @Before
    public void setUp() {
        TestSupport.useServer();
    }

    @Test
    public void loginReturnsTheVenderAndRefusesAWrongPassword() {
        Vender v = TestSupport.login();
        assertEquals("张阿姨", v.getName());
        VenderLogin wrong = Server.getVender(MyApplication.getInstance(), TestSupport.PHONE, "wrong1");
        assertFalse(wrong.isSuccess());
        assertEquals("密码错误", wrong.getReason());
    }
}
