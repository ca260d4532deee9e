/*
 * Drives the lock command helper against the device side started by CatEye.start. The first test
 * opens a P2P session and steps one lock through binding, registration, user management, challenge
 * unlock and unbinding. The steps run in a fixed order because each one depends on the lock state
 * left by the steps before it. The second test checks the six-digit unlock code against the native
 * code function, fed with part of the serial.
 */
package cn.quarovia.nativelibs.command;

import static com.telnovik.ubase.testing.CatEye.first;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.application.Native;
import com.telnovik.ubase.testing.CatEye;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LockHelperTest {

    @Test
    public void lockCommandsBindRegisterAddUsersAndUnlock() throws Exception {
        CatEye.start();
        // Peer init must succeed before connecting, and the session id s that connect returns is
        // passed to every lock command below.
        first(DevHelper.getDevHelper().devInitP2P1("phone-01"));
        int s = first(DevHelper.getDevHelper().devConnect1(Native.DID));
        LockHelper lock = LockHelper.getInstence();
        String pwd = "p&ss<1>";
        // Registration is expected to fail until the lock is bound, and to return an eight-digit
        // string once it is bound. The password holds characters that are special in XML and must
        // work unchanged for every command.
        assertEquals("FAIL", first(lock.registerUserInfo("admin", pwd, s)));
        assertEquals("BOUND", first(lock.bindLock(s)));
        assertTrue(first(lock.registerUserInfo("admin", pwd, s)).matches("\\d{8}"));
        int id = first(lock.addLockUser("访客", pwd, Native.SN, s));
        assertEquals(-1, (int) first(lock.addLockUser("guest", "wrong", Native.SN, s)));
        assertEquals("[{\"id\":" + id + ",\"name\":\"访客\"}]", first(lock.getLockUsers(s)));
        String challenge = first(lock.getRandomNum8(lock.getConfigXml("admin", pwd), s));
        assertEquals("OPEN", first(lock.turnOnLock("admin", pwd, challenge, s)));
        // A challenge opens the lock only once, so reusing it is expected to fail.
        assertEquals("FAIL", first(lock.turnOnLock("admin", pwd, challenge, s)));
        // A challenge can also be requested with a bare XML request, not only with the config XML.
        challenge = first(lock.getRandomNum8("<?xml version=\"1.0\"?><REQ/>", s));
        assertTrue(first(lock.getTurnOnLockPassWord(pwd, challenge, s)).matches("\\d{6}"));
        assertEquals("CLOSED", first(lock.doorContorlOnLock(s)));
        assertEquals("OK", first(lock.tamper(s, true)));
        assertEquals("OK", first(lock.delLockUsers(String.valueOf(id), s)));
        // Deleting the same user a second time is expected to fail.
        assertEquals("FAIL", first(lock.delLockUsers(String.valueOf(id), s)));
        assertEquals("UNBOUND", first(lock.unbindLock(s)));
    }

    @Test
    public void unlockCodeComesFromThePartOfTheSnInside() throws Exception {
        String code = first(LockHelper.getInstence().doOnGetUnlockPwd(Native.SN));
        assertTrue(code.matches("\\d{6}"));
        // substring(2, length - 1) drops the first two characters and the last one. For a
        // 14-character serial it keeps the 11 characters from index 2 to index 12.
        assertEquals(code, Native.GetJaJaCode(Native.SN, Native.SN.substring(2, Native.SN.length() - 1)));
        // The test expects an empty string, not an exception, for this other serial.
        assertEquals("", first(LockHelper.getInstence().doOnGetUnlockPwd("QV0420240611B3")));
    }
}
