/*
 * Tracks page numbers for paged requests, returning them as strings for request parameters, and
 * decides from a total reported by the server whether more pages remain. Call addPage after each
 * loaded page and reset to start over.
 */
package com.app.pinealgland.utils;

public class PageHelper {
	
	private int currentCount;
	/**
	 * Zero means no total has been set yet, and isLastPage treats that as the last page.
	 */
	private int totalCount = 0;
	private int startPage;
	private int nextPage;
	private int pageSize;
	
	public PageHelper(int PageSize) {
		this(1, PageSize);
	}
	
	public PageHelper(int startPage, int pageSize) {
		this.startPage = startPage;
		this.nextPage = startPage;
		// A zero or negative size falls back to 10 here, but setPageSize stores any value as
		// given.
		this.pageSize = pageSize <= 0 ? 10 : pageSize;
	}

	public boolean notSetupTotalCount() {
		return this.totalCount == 0;
	}

	public boolean isFirst(){
		// True until addPage is first called after construction or reset.
		return startPage == nextPage;
	}
	
	public void reset() {
		this.nextPage = startPage;
		this.totalCount = 0;
	}
	
	public int getStartPage() {
		return startPage;
	}

	public void setStartPage(int startPage) {
		this.startPage = startPage;
	}

	public String getPageSize() {
		return "" + pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public int getCurrentCount() {
		return currentCount;
	}

	public void setCurrentCount(int currentCount) {
		this.currentCount = currentCount;
	}

	public String nextPage() {
		return "" + nextPage;
	}
	
	public void addPage() {
		this.nextPage += 1;
	}
	
	public boolean isLastPage() {
		// Last page when the total is unknown or at or below the items already paged, e.g. size 10,
		// nextPage 4, total 25: 25 <= 30, so true.
		return this.totalCount == 0 || this.totalCount <= this.pageSize * (this.nextPage - 1);
	}
	
}
