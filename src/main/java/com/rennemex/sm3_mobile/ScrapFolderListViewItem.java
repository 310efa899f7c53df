package com.rennemex.sm3_mobile;

/**
 * One scrap folder, as read from the folder list XML (folderName, folderOrder, folderSeq).
 */
public class ScrapFolderListViewItem {
	private String folderName = "";
	private int folderOrder = 0;
	private int folderSeq = 0;

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public String getFolderName() {
		return folderName;
	}

	public void setFolderOrder(int folderOrder) {
		this.folderOrder = folderOrder;
	}

	public void setFolderSeq(int folderSeq) {
		this.folderSeq = folderSeq;
	}

	public int getFolderSeq() {
		return folderSeq;
	}
}
