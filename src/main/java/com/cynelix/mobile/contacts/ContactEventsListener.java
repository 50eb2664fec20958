package com.cynelix.mobile.contacts;

/**
 * The listener interface for receiving contactEvents.
 */
public interface ContactEventsListener extends ContactClickListener, ContactMenuListener
{

}
