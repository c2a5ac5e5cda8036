/*
 * Passes a result code and its data Intent on to implementers.
 */
package se.dravedex.hammarby;

import android.content.Intent;

public interface NZChildResultListener {
	public void resultReceived(int resultCode, Intent data);
}
