package com.calvorix.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calvorix.AppTestSupport;
import com.calvorix.api.responses.ApiResponse;
import com.calvorix.api.responses.ContentApiResponse;
import com.calvorix.api.responses.EntitiesApiResponse;
import com.calvorix.datamodel.Content;
import com.calvorix.datamodel.Entity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The parsing a feed rests on, on small answers written here. */
@RunWith(RobolectricTestRunner.class)
public class ResponseParsingTest extends AppTestSupport {

    private static JSONObject json(String s) throws Exception {
        return new JSONObject(s);
    }

    @Test
    public void successNeedsBothFlagAndErrors() throws Exception {
        ApiResponse ok = ApiResponse.fromJson(json("{'success':true,'errors':['a','b']}"));
        assertTrue(ok.isSuccess());
        assertEquals("a\nb", ok.getError());
        assertFalse(ApiResponse.fromJson(json("{'success':true}")).isSuccess());
    }

    @Test
    public void contentKeepsKnownTypesOnly() throws Exception {
        List<Content> content = ContentApiResponse.fromJson(json("{'content':{'results':["
                + "{'id':9101,'content_type':1,'content_type_txt':'look','published_at':'2015-06-01 10:00:00',"
                + "'title':'Linen'},"
                + "{'id':9102,'content_type':6,'content_type_txt':'new','published_at':'2015-06-01 10:00:00'}]}}"))
                .getEntities();
        assertEquals(1, content.size());
        assertEquals("Linen", content.get(0).getTitle());
        assertTrue(ContentApiResponse.fromJson(json("{'content':{'results':null}}")).getEntities().isEmpty());
    }

    @Test
    public void entitiesGetCreatorFollowAndLoveStatus() throws Exception {
        String item = "{'id':%d,'image':'http://localhost/img/red.png','redirect_url':'http://a.example/p',"
                + "'entity_url':'http://localhost/item/1','site_domain':'a.example','loves':3,'created_by':907}";
        EntitiesApiResponse r = EntitiesApiResponse.fromJson(json("{'success':true,'errors':[],'object_list':{"
                + "'users':{'907':{'id':907,'username':'gus','display_name':'Gus','image':'','love_count':1,"
                + "'item_count':2,'following_count':0,'follower_count':0}},'followed_users':[907],"
                + "'followed_sites':[],'items':[" + String.format(item, 9201) + "," + String.format(item, 9202) + ","
                + String.format(item, 9203) + "],'loved_entities':[9201],'privately_loved_entities':[9202]}}"));
        List<Entity> entities = r.getEntities();
        assertEquals(3, entities.size());
        assertEquals("GUS", entities.get(0).getCreator().getUsername());
        assertTrue(entities.get(0).getCreator().isFollowing());
        assertEquals("public", entities.get(0).getLovedStatus());
        assertEquals("private", entities.get(1).getLovedStatus());
        assertFalse(entities.get(2).isLoved());

        r = EntitiesApiResponse.fromJson(json("{'success':true,'errors':[]}"));
        assertTrue(r.isSuccess());
        assertTrue(r.getEntities().isEmpty());
    }
}
