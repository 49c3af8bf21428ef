package unnamed;

// SMS charge info record
public final class SmsInfo
{
	/**
	 * Strings default to empty because saveRecord writes them with writeUTF, which cannot take
	 * null.
	 */
	public String freeNumber = "";				// 免费号码
	public String freeContent = "";				// 免费内容
	public String chargeNumber  = "";			// 收费号码
	public String chargeContent = "";			// 收费内容
	public String chargeTip = "";				// 收费提示语
	public int chargeCount;						// 收费条数
	public int chargeUnitPrice;					// 收费单价
	
	public boolean flagged;
	
	// stored record version (see SaveStore)
	public int recordVersion = 0;
	
	public int status = 0;
	public long timestamp;
	
	// return textual representation of smsInfo
	public final String toString()
	{
		// This lists only the numbers, texts, count and price; flagged, status, timestamp and
		// recordVersion are left out.
		StringBuffer strbuf = new StringBuffer();
		
		strbuf.append("免费号码:"+freeNumber+"\n");
		strbuf.append("免费内容:"+freeContent+"\n");
		strbuf.append("收费号码:"+chargeNumber+"\n");
		strbuf.append("收费内容:"+chargeContent+"\n");
		strbuf.append("收费条数:"+chargeCount+"\n");
		strbuf.append("收费单价:"+chargeUnitPrice+"\n");
		strbuf.append("收费提示语:"+chargeTip+"\n\n");
		
		return strbuf.toString();
	}
}
