/*
 * Lifecycle of the shared scan queue, held in ScannerService.state.
 */
package com.jalrotia.engine.scanner;

public enum ScanState {
	Ready, Running, Paused, Stopped
}
