package com.alvavex.svenbenny.mibkit.callbacks;

/**
 * Callback interface used for callbacks during the initialization and during for instance
 * changing a page or vertical.
 */
public interface IssueCallbacks {

	/**
	 * 
	 * @param issuePath the path of the issue.
	 * @param verticalName the name of the selected vertical
	 */
	public void onVerticalSelected(String issuePath, String verticalName);
	
	/**
	 * Callback for page opened.
	 * 
	 * @param issueGuid the issue identifier.
	 * @param IssuePath the issuePath.
	 * @param verticalName the vertcial identifier.
	 * @param pageIndex the index of the page.
	 * @param totalPagesVertical the count of pages.
	 * @param orientation the current orientation.
	 */
	public void onPageOpened(String issueGuid, String IssuePath, String verticalName, int pageIndex, int totalPagesVertical, boolean orientation);
	
	/**
	 * Check, if the page is cached.
	 * 
	 * @param issueGuid the issue identifier.
	 * @param pageIndex the page to check.
	 */
	public boolean isPageCached(String issueGuid, String pageIndex); 
}
