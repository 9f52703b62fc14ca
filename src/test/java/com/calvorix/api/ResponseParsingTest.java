/*
 * Feeds small JSON answers written inline to the response parsers and checks what each one keeps.
 * It covers the base success rule and which content items survive. It also covers how entities
 * pick up their creator, follow state and love status from side tables, how a notification
 * resolves its actor, and how a signup error status parses. Two last checks cover the resized
 * image URL and the conversion of a dimension resource to pixels under hdpi.
 */
package com.calvorix.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calvorix.AppTestSupport;
import com.calvorix.R;
import com.calvorix.api.responses.ApiResponse;
import com.calvorix.api.responses.ContentApiResponse;
import com.calvorix.api.responses.EntitiesApiResponse;
import com.calvorix.api.responses.NotificationDetailResponse;
import com.calvorix.api.responses.SignupResponse;
import com.calvorix.datamodel.Content;
import com.calvorix.datamodel.Entity;
import com.calvorix.utility.DisplayUtility;
import com.calvorix.utility.ResizableImageURI;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** The parsing a feed rests on, on small answers written here, and the image sizes it asks for. */
@RunWith(RobolectricTestRunner.class)
public class ResponseParsingTest extends AppTestSupport {

    /**
     * Inputs are written with single quotes, which the org.json parser accepts in place of double
     * quotes.
     */
    private static JSONObject json(String s) throws Exception {
        return new JSONObject(s);
    }

    @Test
    public void successNeedsBothFlagAndErrors() throws Exception {
        // A reply counts as a success only when it has both the flag and an errors array. The same
        // flag without errors parses as a failure, as the last assertion shows.
        ApiResponse ok = ApiResponse.fromJson(json("{'success':true,'errors':['a','b']}"));
        assertTrue(ok.isSuccess());
        // Error messages come back joined by a newline: ['a','b'] gives "a\nb".
        assertEquals("a\nb", ok.getError());
        assertFalse(ApiResponse.fromJson(json("{'success':true}")).isSuccess());
    }

    @Test
    public void contentKeepsKnownWellFormedItemsOnly() throws Exception {
        // Three results go in and only the first comes out. Item 9103 has a publish time that is
        // not a date, and 9102 carries content type 6, which is dropped as not a known type.
        ContentApiResponse r = ContentApiResponse.fromJson(json("{'content':{'results':["
                + "{'id':9101,'content_type':1,'content_type_txt':'look','published_at':'2015-06-01 10:00:00',"
                + "'title':'Linen'},"
                + "{'id':9103,'content_type':1,'content_type_txt':'look','published_at':'soon'},"
                + "{'id':9102,'content_type':6,'content_type_txt':'new','published_at':'2015-06-01 10:00:00'}]}}"));
        assertTrue(r.isSuccess());
        List<Content> content = r.getEntities();
        assertEquals(1, content.size());
        assertEquals("Linen", content.get(0).getTitle());
        // A null results array yields an empty list rather than a failure.
        assertTrue(ContentApiResponse.fromJson(json("{'content':{'results':null}}")).getEntities().isEmpty());
    }

    @Test
    public void entitiesGetCreatorFollowAndLoveStatus() throws Exception {
        // One format string produces three items that differ only in their id, all created by user
        // 907.
        String item = "{'id':%d,'image':'http://localhost/img/red.png','redirect_url':'http://a.example/p',"
                + "'entity_url':'http://localhost/item/1','site_domain':'a.example','loves':3,'created_by':907}";
        // The object_list holds side tables. Users are keyed by id as a string, and separate
        // arrays list the followed users, the loved entities and the privately loved entities.
        EntitiesApiResponse r = EntitiesApiResponse.fromJson(json("{'success':true,'errors':[],'object_list':{"
                + "'users':{'907':{'id':907,'username':'gus','display_name':'Gus','image':'','love_count':1,"
                + "'item_count':2,'following_count':0,'follower_count':0}},'followed_users':[907],"
                + "'followed_sites':[],'items':[" + String.format(item, 9201) + "," + String.format(item, 9202) + ","
                + String.format(item, 9203) + "],'loved_entities':[9201],'privately_loved_entities':[9202]}}"));
        List<Entity> entities = r.getEntities();
        assertEquals(3, entities.size());
        // The creator is looked up through created_by in the users table, and its lower-case
        // username comes back upper-cased.
        assertEquals("GUS", entities.get(0).getCreator().getUsername());
        assertTrue(entities.get(0).getCreator().isFollowing());
        // An item in loved_entities gives "public", an item in privately_loved_entities gives
        // "private", and an item in neither is not loved.
        assertEquals("public", entities.get(0).getLovedStatus());
        assertEquals("private", entities.get(1).getLovedStatus());
        assertFalse(entities.get(2).isLoved());

        // A success reply with no object_list still parses, and its entity list is empty.
        r = EntitiesApiResponse.fromJson(json("{'success':true,'errors':[]}"));
        assertTrue(r.isSuccess());
        assertTrue(r.getEntities().isEmpty());
    }

    @Test
    public void addNotificationNamesItsActor() throws Exception {
        String hal = "{'id':908,'username':'hal','display_name':'Hal','image':'','love_count':1,'item_count':1,"
                + "'following_count':0,'follower_count':0}";
        String item = "{'id':9301,'image':'http://localhost/img/red.png','redirect_url':'http://a.example/p',"
                + "'entity_url':'http://localhost/item/9301','site_domain':'a.example','loves':1,'created_by':908}";
        // The notification names its actor and its object by id. The detail is built by looking
        // both ids up in actors_data and entities_data, where they are keyed as strings.
        NotificationDetailResponse r = NotificationDetailResponse.fromJson(json("{'actors_data':{'908':" + hal
                + "},'entities_data':{'9301':" + item + "},'notification':{'id':'n1','verb':'add',"
                + "'actor_ids':[908],'object_ids':[9301]}}"));
        // One actor id and one object id yield exactly one detail.
        assertEquals(1, r.getNumberOfDetails());
        assertEquals("HAL", r.getNotificationDetails().get(0).getActorUser().getUsername());
    }

    @Test
    public void signupErrorStatusFailsWithoutErrorDetails() throws Exception {
        // A status of "error" alone is enough for failure, even with no errors map.
        assertFalse(SignupResponse.fromJson(json("{'status':'error'}")).getSignupSuccess());
    }

    @Test
    public void imageUrlWithEscapesResizes() {
        // The space is percent-encoded, and the size is inserted before the extension as width x
        // height: 100 and 50 give ".100x50.jpg".
        assertEquals("http://localhost/img/my%20photo.100x50.jpg",
                String.valueOf(new ResizableImageURI("http://localhost/img/my photo.jpg").getImage(100, 50)));
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void dpDimensionIsScaledOnce() {
        // The expected 72 px is 48dp times hdpi's density of 1.5. Scaling twice would give 108.
        assertEquals(72, DisplayUtility.dimenInPx(RuntimeEnvironment.getApplication(), R.dimen.image_small));
    }
}
