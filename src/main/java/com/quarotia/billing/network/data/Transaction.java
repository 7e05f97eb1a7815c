/*
 * Describes one item transaction and its receiver; a nonzero receiver account sequence marks it as
 * a present, and toString prints all three fields.
 */
package com.quarotia.billing.network.data;

public class Transaction {
	public String itemId;
	public long receiverAccountSeq;
	public boolean isPresent;
	
	public Transaction(String itemId, long receiverAccountSeq) {
		this.itemId = itemId;
		this.receiverAccountSeq = receiverAccountSeq;
		// Zero means there is no receiver; any other value, negative ones too, sets isPresent to
		// true.
		if(receiverAccountSeq == 0)
			this.isPresent = false;
		else
			this.isPresent = true;
	}
	
	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("isPresent: ").append((this.isPresent)?"true":"false");
		buf.append(" itemId: ").append(this.itemId);
		buf.append(" receiverAccountSeq: ").append(this.receiverAccountSeq);
		
		return buf.toString();
	}
}
