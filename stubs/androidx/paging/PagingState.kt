/*
 * Stand-in for androidx.paging's PagingState: what a source is told of the pages loaded so far when
 * it is asked for a refresh key (this stand-in never refreshes a source, so it holds nothing).
 */
package androidx.paging

/**
 * Empty here; the library's PagingState holds the loaded pages, anchorPosition and config.
 */
class PagingState<Key : Any, Value : Any>
