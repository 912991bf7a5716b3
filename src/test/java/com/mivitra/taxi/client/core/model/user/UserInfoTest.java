package com.mivitra.taxi.client.core.model.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // until PsgApplication is in the build (#3)
public class UserInfoTest {

    @Test
    public void registerReplyInfoGivesTheIdsAndAnEmptyCardList() throws Exception {
        JSONObject reply = new JSONObject("{returnCode:1, currentRev:'3.2.0', imagesUrl:'http://localhost/img',"
                + " info:{userId:'u-1', fleetId:'demo', phone:'+15550100'},"
                + " rvsSetting:{userInfo:1, operation:1, inbox:0, maskedPhoneNumber:0, fleetInfo:[]}}");

        // as QUPService.registration reads it
        UserInfo info = new Gson().fromJson(reply.getJSONObject("info").toString(), UserInfo.class);

        assertEquals("u-1", info.getUserId());
        assertEquals("demo", info.getFleetId());
        assertEquals("+15550100", info.getPhone());
        info.getCredits().add(new CreditCard()); // UserInfoDB adds the fleet's cash entry to it
        assertEquals(1, info.getCredits().size());
    }
}
