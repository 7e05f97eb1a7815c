/*
 * A broadcast receiver parses incoming SMS PDUs, logs each message's fields at error level, and
 * notifies a listener when the originating address matches one registered through addCatchSender.
 * Senders must be added before the broadcast arrives; with none registered, no message is
 * forwarded. The listener passed to the constructor is called once for each matching PDU.
 */
package com.quarotia.billing.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SmsReceiver extends BroadcastReceiver {
	
	// intent action
	static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";
	static final String TAG = "SmsReceiver";

	// 이벤트 리스너
	private SmsReceiverListener mListener;
	/**
	 * Exact-match list of originating addresses; duplicates are harmless because only contains()
	 * reads it.
	 */
	private List<String> mSender = new ArrayList<String>();

	public SmsReceiver(SmsReceiverListener listener) {
		
		// 리스너 초기화
		this.mListener = listener;
	}
	
	/**
	 * 
	 * @param sender 감지할 SMS 발신 번호
	 */
	public void addCatchSender(String sender) {
		mSender.add(sender);
	}
	
	/**
	 * SMS 내용 핸들링
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// Only the SMS_RECEIVED action is handled; any other action returns without work.
		if (intent.getAction().equals(ACTION)) {
			Bundle bundle = intent.getExtras();

			if (bundle == null) {
				return;
			}

			// PDU가 없으면 전송중단
			Object[] pdusObj = (Object[]) bundle.get("pdus");
			if (pdusObj == null) {
				return;
			}

			// SMS 내역 파싱
			SmsMessage[] messages = new SmsMessage[pdusObj.length];
			// One SmsMessage per PDU, so a message split across several PDUs yields several
			// entries and can notify the listener more than once.
			for (int i = 0; i < pdusObj.length; i++) {
				messages[i] = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
				
				Log.e(TAG, "NEW SMS " + i + "th");
				Log.e(TAG, "DisplayOriginatingAddress : " 
						+ messages[i].getDisplayOriginatingAddress());
				Log.e(TAG, "DisplayMessageBody : " 
						+ messages[i].getDisplayMessageBody());
				Log.e(TAG, "EmailBody : " 
						+ messages[i].getEmailBody());
				Log.e(TAG, "EmailFrom : " 
						+ messages[i].getEmailFrom());
				Log.e(TAG, "OriginatingAddress : "
						+ messages[i].getOriginatingAddress());
				Log.e(TAG, "MessageBody : "
						+ messages[i].getOriginatingAddress());
				Log.e(TAG, "ServiceCenterAddress : " 
						+ messages[i].getServiceCenterAddress());
				Log.e(TAG, "TimestampMillis : "
						+ messages[i].getTimestampMillis());

				// Compares getOriginatingAddress exactly, so the same number written in another
				// format, such as with or without a country prefix, does not match.
				if (mSender.size() > 0
						&& mSender.contains(messages[i].getOriginatingAddress())) {
					mListener.onReceive(messages[i].getOriginatingAddress(),
							messages[i].getOriginatingAddress());
				}

			}
		}
	}
}
