/*
 * Five states a loading view can be in, including two error kinds.
 */
package com.calnelio.base.common;

/**
 * The states FunLoadingStateView shows.
 */
public enum LoadingState {
    LOADING, SUCCESS, NO_DATA, NET_ERROR, SERVER_ERROR
}
