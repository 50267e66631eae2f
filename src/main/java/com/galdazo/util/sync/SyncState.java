/*
 * States of the Dropbox authentication-and-upload flow.
 */
package com.galdazo.util.sync;

public enum SyncState {
	IDLE,
	AUTH_STARTED,
	AUTH_COMPLETED
}
