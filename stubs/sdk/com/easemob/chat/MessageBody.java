// Stand-in for the Easemob (环信) chat SDK: the base of message bodies.
package com.easemob.chat;

public abstract class MessageBody
{
}
