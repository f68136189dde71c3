/*
 * Holds shared Facebook values: the app id and the permission that FacebookContinueDialog passes
 * to FacebookConnector, a second permission name, two profile id strings and an image address for
 * shared posts.
 */
package com.bc.big.facebook;

public class FacebookConstants {

	public static final String FACEBOOK_APPID = "YOUR_FACEBOOK_APP_ID";

	public static final String FACEBOOK_PERMISSION = "publish_stream";
	public static final String FACEBOOK_PERMISSION1 = "publish_actions";
	public static final String BRITISHCOUNCIL_PROFILEID = "112763675418812";
	public static final String KNOWLEDGEISGREAT_PROFILEID = "274698112597735";

    public static final String FACEBOOK_SHARE_MESSAGE_PIC = "http://images.example/share/logo.png";
}
