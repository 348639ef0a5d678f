/*
 * Runnable that asks AdsManager for the owner's status URL, stores the reply text on the owner as
 * status, and enables the owner only when that text equals ON, ignoring case. When enabled, given
 * a non-null url, and when AdsManager.getRunCount() is a multiple of 12, it requests that url and
 * then sends a report table to the report URL.
 */
package unnamed;

import java.util.Hashtable;

final class ActiveSubmitTask implements Runnable {
	
	private final AdsManager owner;
	private final String url;
	  
	ActiveSubmitTask(AdsManager ads, String url) {
		owner = ads;
		this.url = url;
	}
	  
	@Override
	public final void run() {
		try {
			// Cleared first so a null reply leaves status null, which the check below treats as
			// off.
			owner.status = null;
			byte[] retBytes = AdsManager.sendRequest(owner, AdsManager.getStatusUrl(owner), null);
			if (retBytes != null) {
				owner.status = new String(retBytes);
			}
      
			if ((owner.status != null) &&(owner.status.equalsIgnoreCase("ON"))) {
				AdsManager.setEnabled(owner, true);
			} else {
				AdsManager.setEnabled(owner, false);
			}
      
			if ((url != null) &&(AdsManager.isEnabled(owner) == true)) {
				if(AdsManager.getRunCount()%12 == 0) {
					AdsManager.sendRequest(owner, url, null);
					Hashtable table = new Hashtable();
					table.put("SMAppID", "" + AdsManager.getAppId(owner));
					table.put("PlatformID", "3");
					table.put("AdsNetworkID", owner.adsNetworkId);
					AdsManager.sendRequest(owner, AdsManager.getReportUrl(owner), table);
				}
			}
		} catch (Exception e) {
			System.out.println(" Exception  in handleInnerActiveSuv = " + e);
		}
  }
}
