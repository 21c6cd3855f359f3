/*
 * Lists the phases of loading, expanding and saving, each with its running, finished, error and
 * cancelled outcomes.
 */
package com.mivorio.dev681525.app699444;

/**
 * What a playlist manager is doing or last did. The names are stored in preferences and sent in
 * broadcasts.
 */
public enum PlaylistStatus {
    UNKNOWN,
    LOADING,
    FRESH,
    STALE,
    NOT_FOUND,
    ERROR_LOADING,
    CANCELLED_LOADING,
    EXPANDING,
    EXPANDED,
    ERROR_EXPANDING,
    CANCELLED_EXPANDING,
    SAVING,
    SAVED,
    ERROR_SAVING
}
