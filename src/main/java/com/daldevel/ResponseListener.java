/*
 * Callback interface that passes a single result string back to its caller.
 */
package com.daldevel;

public interface ResponseListener {
	public void onResult(String msg);

}
