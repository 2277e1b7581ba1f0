/*
 * Holds one page's items as an array of T plus paging metadata; the constructor stores every value
 * as given and derives or checks none of them.
 */
package pt.isa.lynx.network.models;

/**
 * One page of a paged API list.
 */
public class PaginationEntity<T> {

    private T[] list;
    private int pageNumber;
    private boolean hasPreviousPage;
    private boolean hasNextPage;
    /**
     * isFirstPage and isLastPage are stored apart from hasPreviousPage and hasNextPage, so nothing
     * here makes the pairs agree.
     */
    private boolean isFirstPage;
    private boolean isLastPage;
    private int pageCount;
    private int pageSize;
    private int firstItemOnPage;
    private int lastItemOnPage;
    private int totalItemCount;

    /**
     * Takes the item array by reference, so changes to it by the caller show up in getList.
     */
    public PaginationEntity(T[] list, int pageNumber, boolean hasPreviousPage, boolean hasNextPage, boolean isFirstPage,
                            boolean isLastPage, int pageCount, int pageSize, int firstItemOnPage, int lastItemOnPage,
                            int totalItemCount) {
        this.list = list;
        this.pageNumber = pageNumber;
        this.hasPreviousPage = hasPreviousPage;
        this.hasNextPage = hasNextPage;
        this.isFirstPage = isFirstPage;
        this.isLastPage = isLastPage;
        this.pageCount = pageCount;
        this.pageSize = pageSize;
        this.firstItemOnPage = firstItemOnPage;
        this.lastItemOnPage = lastItemOnPage;
        this.totalItemCount = totalItemCount;
    }

    public T[] getList() {
        return list;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    /**
     * Getter for hasNextPage, named isHasNextPage.
     */
    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public boolean isFirstPage() {
        return isFirstPage;
    }

    public int getTotalItemCount() {
        return totalItemCount;
    }
}
