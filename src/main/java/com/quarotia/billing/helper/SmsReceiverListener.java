/*
 * Callback that SmsReceiver invokes for each message from a registered sender.
 */
package com.quarotia.billing.helper;

public interface SmsReceiverListener
{
	public void onReceive(String sender, String body);
}
