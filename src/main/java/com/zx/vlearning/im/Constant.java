package com.zx.vlearning.im;

/**
 * Shared IM string keys: contact-list item IDs for new friends and groups, and a voice-call
 * message attribute.
 */
public class Constant {
		
		//新朋友ID
		public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
		//群聊ID
		public static final String GROUP_USERNAME = "item_groups";
		//是否语音通话
	    public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call"; 

}
