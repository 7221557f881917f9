/*
 * Checks TuyaModule's account, home and sharing jobs: each test runs jobs one after another and
 * reads the single answer each gives. The static TuyaUserHelper fields homeInitCode and lastHomeId
 * carry home state between jobs. Login, initHome, logout and cancelAccount set or reset those
 * fields, and the tests read them directly. The stub accounts used are alice (13800000001,
 * uid-alice, home 1001 holding cam-1) and bob (13800000002, uid-bob).
 */
package com.miretro.tuyalib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.miretro.tuya.TuyaUserHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.Consumer;

/** TuyaModule's account, home and sharing jobs against the device SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TuyaModuleTest extends PluginTest {
    /**
     * Unlike the device tests, this does not poll: it settles 60 ms once and requires exactly one
     * answer by then.
     */
    private JSONObject run(Consumer<Answers> call) {
        Answers answers = new Answers();
        call.accept(answers);
        settle(60);
        assertEquals(1, answers.all.size());
        return answers.last();
    }

    private static void assertState(int state, JSONObject answer) {
        assertEquals(answer.toJSONString(), state, answer.getIntValue("state"));
    }

    private void loginAlice() {
        assertState(1, run(a -> module.loginWithPhonePassword(options("countryCode", "86", "phone", "13800000001", "password", "pass123"), a)));
    }

    private void loadHome() {
        loginAlice();
        // homeInitCode becomes 1 once initHome has succeeded; logout and cancelAccount set it back
        // to -1.
        assertState(1, run(a -> module.initHome(options("home_id", 1001L), a)));
        assertEquals(1, TuyaUserHelper.homeInitCode);
    }

    @Test
    public void sendVerifyCodeAnswersSuccess() {
        assertState(1, run(a -> module.sendVerifyCode(options("phone", "13800000003", "countryCode", "86"), a)));
    }

    @Test
    public void registerByVerifyCodeAnswersNewUser() {
        // The code must be sent first so that "111222" is accepted for the unregistered number
        // 13800000003.
        run(a -> module.sendVerifyCode(options("phone", "13800000003", "countryCode", "86"), a));
        JSONObject answer = run(a -> module.registerByVerifyCode(options("countryCode", "86", "phone", "13800000003", "verifyCode", "111222", "password", "pw"), a));
        assertState(1, answer);
        assertEquals("13800000003", answer.getJSONObject("user").getString("phoneNumber"));
    }

    @Test
    public void registerByVerifyCodeRefusesEmptyPhoneCodeOrPassword() {
        JSONObject full = options("countryCode", "86", "phone", "13800000003", "verifyCode", "111222", "password", "pw");
        for (String key : new String[] {"phone", "verifyCode", "password"}) {
            // Each pass blanks one key in its own clone of the full options, so only that key is
            // empty and every case must be refused with -101.
            JSONObject opts = (JSONObject) full.clone();
            opts.put(key, "");
            JSONObject answer = run(a -> module.registerByVerifyCode(opts, a));
            assertState(-1, answer);
            assertEquals("-101", answer.getString("code"));
        }
    }

    @Test
    public void loginByVerifyCodeAnswersUser() {
        run(a -> module.sendVerifyCode(options("phone", "13800000001", "countryCode", "86"), a));
        JSONObject answer = run(a -> module.loginByVerifyCode(options("countryCode", "86", "phone", "13800000001", "verifyCode", "123456"), a));
        assertState(1, answer);
        assertEquals("uid-alice", answer.getJSONObject("user").getString("uid"));
    }

    @Test
    public void loginWithPhonePasswordAnswersUser() {
        JSONObject answer = run(a -> module.loginWithPhonePassword(options("countryCode", "86", "phone", "13800000002", "password", "pass456"), a));
        assertState(1, answer);
        assertEquals("uid-bob", answer.getJSONObject("user").getString("uid"));
    }

    @Test
    public void loginOrRegisterByUidAnswersUserAndRecordsHome() {
        // Besides the user, the answer carries the account's home_id 1001, and lastHomeId is
        // recorded from it.
        JSONObject answer = run(a -> module.loginOrRegisterByUid(options("countryCode", "86", "uid", "uid-alice", "password", "pass123"), a));
        assertState(1, answer);
        assertEquals("alice", answer.getJSONObject("user").getString("username"));
        assertEquals(1001L, answer.getLongValue("home_id"));
        assertEquals(1001L, TuyaUserHelper.lastHomeId);
    }

    @Test
    public void logoutAnswersSuccessAndResetsHomeState() {
        loadHome();
        assertState(1, run(a -> module.logout(a)));
        // Both home fields are reset to -1 after logout.
        assertEquals(-1, TuyaUserHelper.homeInitCode);
        assertEquals(-1L, TuyaUserHelper.lastHomeId);
    }

    @Test
    public void cancelAccountAnswersSuccessResetsHomeStateAndRemovesAccount() {
        loadHome();
        assertState(1, run(a -> module.cancelAccount(a)));
        assertEquals(-1, TuyaUserHelper.homeInitCode);
        assertEquals(-1L, TuyaUserHelper.lastHomeId);
        // Logging in as the cancelled account afterwards fails with USER_NOT_EXIST, so the account
        // is removed and not just signed out.
        JSONObject again = run(a -> module.loginWithPhonePassword(options("countryCode", "86", "phone", "13800000001", "password", "pass123"), a));
        assertState(-1, again);
        assertEquals("USER_NOT_EXIST", again.getString("code"));
    }

    @Test
    public void queryHomeListAnswersTheAccountsHomes() {
        loginAlice();
        JSONObject answer = run(a -> module.queryHomeList(a));
        assertState(1, answer);
        JSONArray homes = answer.getJSONArray("homeList");
        assertEquals(1, homes.size());
        assertEquals(1001L, homes.getJSONObject(0).getLongValue("homeId"));
        // Each home in homeList carries its deviceList, here alice's camera cam-1.
        assertEquals("cam-1", homes.getJSONObject(0).getJSONArray("deviceList").getJSONObject(0).getString("devId"));
    }

    @Test
    public void initHomeAnswersHomeBeanAndMarksHomeReady() {
        // initHome succeeds here without a prior login and answers the home bean, whose name is
        // "Alice Home".
        JSONObject answer = run(a -> module.initHome(options("home_id", 1001L), a));
        assertState(1, answer);
        assertEquals("Alice Home", answer.getJSONObject("home_bean").getString("name"));
        assertEquals(1, TuyaUserHelper.homeInitCode);
        assertEquals(1001L, TuyaUserHelper.lastHomeId);
    }

    /**
     * Shares the given devices of home 1001 with bob's phone account; with no ids it shares none.
     */
    private JSONObject shareWithBob(String... devIds) {
        JSONArray ids = new JSONArray();
        for (String id : devIds) ids.add(id);
        return run(a -> module.addShareWithHomeId(options("home_id", 1001L, "countryCode", "86", "account", "13800000002", "devIds", ids), a));
    }

    @Test
    public void addShareWithHomeIdAnswersNewMember() {
        JSONObject answer = shareWithBob("cam-1");
        assertState(1, answer);
        JSONObject member = answer.getJSONObject("data");
        assertEquals("bob", member.getString("userName"));
        assertEquals(1001L, member.getLongValue("homeId"));
        // The member id key is spelled "memeberId" in the answer, and the test reads it as
        // spelled.
        assertEquals(502L, member.getLongValue("memeberId"));
    }

    @Test
    public void addShareWithHomeIdAnswersRepeatedShareAsSuccess() {
        shareWithBob();
        // Sharing again with the same account is still a success; its data names the account and
        // home, and a desc accompanies it.
        JSONObject answer = shareWithBob();
        assertState(1, answer);
        assertEquals("13800000002", answer.getJSONObject("data").getString("userAccount"));
        assertEquals(1001L, answer.getJSONObject("data").getLongValue("homeId"));
        assertNotNull(answer.getString("desc"));
    }

    @Test
    public void removeShareMemberByDevIdRemovesTheDeviceShare() {
        assertState(1, run(a -> module.removeShareMember(options("userName", "bob", "devId", "cam-1"), a)));
        // Once bob's cam-1 share is removed, a removal naming member 501 for cam-1 fails with
        // MEMBER_NOT_EXIST.
        JSONObject again = run(a -> module.removeShareMember(options("memberId", 501L, "devId", "cam-1"), a));
        assertState(-1, again);
        assertEquals("MEMBER_NOT_EXIST", again.getString("code"));
    }

    @Test
    public void removeShareMemberTakesMemberIdAndHomeIdPathsAndAnswersUnknownNameAsSuccess() {
        long first = shareWithBob().getJSONObject("data").getLongValue("memeberId");
        // An unknown user name in the home counts as success, not as an error.
        assertState(1, run(a -> module.removeShareMember(options("userName", "carol", "home_id", 1001L), a)));
        assertState(1, run(a -> module.removeShareMember(options("memberId", first), a)));
        long second = shareWithBob().getJSONObject("data").getLongValue("memeberId");
        // Removal by user name and home_id takes out bob's newest membership, so the later removal
        // by that member id fails with MEMBER_NOT_EXIST.
        assertState(1, run(a -> module.removeShareMember(options("userName", "bob", "home_id", 1001L), a)));
        JSONObject gone = run(a -> module.removeShareMember(options("memberId", second), a));
        assertState(-1, gone);
        assertEquals("MEMBER_NOT_EXIST", gone.getString("code"));
        // home_id 0 is refused with -101.
        JSONObject noHome = run(a -> module.removeShareMember(options("userName", "bob", "home_id", 0L), a));
        assertState(-1, noHome);
        assertEquals("-101", noHome.getString("code"));
    }

    @Test
    public void removeSharedDeviceRemovesTheReceivedShare() {
        loginAlice();
        // plug-9 is a share alice received. The second removal fails with SHARE_NOT_EXIST, so the
        // first one took effect.
        assertState(1, run(a -> module.removeSharedDevice(options("devId", "plug-9"), a)));
        JSONObject again = run(a -> module.removeSharedDevice(options("devId", "plug-9"), a));
        assertState(-1, again);
        assertEquals("SHARE_NOT_EXIST", again.getString("code"));
    }
}
