/*
 * Callback that DataList calls with true after a search page has been applied.
 */
package com.fensarex.nomaklerslib.data;

public interface IAsyncResult {
    public void onDone(boolean success);
}
