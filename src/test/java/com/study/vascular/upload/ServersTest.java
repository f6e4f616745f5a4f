/*
 * Signs in through TestSupport.signInWithParse, which leaves a current Parse user, then saves a
 * record keyed by the session's health code and reads it back from the Parse server. It checks
 * that the number comes back exactly and that the stored object's ACL gives the current Parse user
 * write access.
 */
package com.study.vascular.upload;

import static com.study.vascular.TestSupport.signInWithParse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.huawei.hiresearch.bridge.model.authentication.UserSessionInfo;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app against the real servers that stubs/servers.sh starts (Parse, research platform). */
@RunWith(RobolectricTestRunner.class)
public class ServersTest {

    @Test
    public void parseLoginWithThePlatformSessionThenSaveAndReadARecord() throws Exception {
        UserSessionInfo session = signInWithParse();
        assertNotNull(ParseUser.getCurrentUser());

        ParseObject result = new ParseObject("ServersTestRecord");
        // The health code is unique to this sign-in, so the query below finds only this run's
        // record.
        result.put("AccountId", session.getHealthCode());
        result.put("Velocity", 8.25);
        result.save();
        ParseObject back = ParseQuery.getQuery("ServersTestRecord").whereEqualTo("AccountId", session.getHealthCode()).getFirst();
        // A delta of 0 is safe because 8.25 is exact in binary, so it survives the round trip
        // unchanged.
        assertEquals(8.25, back.getDouble("Velocity"), 0);
        assertTrue(back.getACL().getWriteAccess(ParseUser.getCurrentUser()));
    }
}
