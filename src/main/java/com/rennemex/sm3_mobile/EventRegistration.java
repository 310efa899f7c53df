/*
 * Forwards onEvent to the callback field, which must be set first.
 */
package com.rennemex.sm3_mobile;

class EventRegistration 
{
	SearchCallback callback;
	
	void onEvent(){ callback.callbackMethod(); }
}
