/*
 * Receives the Bundle from HttpTask, holding the success, result and message keys.
 */
package com.zenlanor.sports.network;

import android.os.Bundle;

public interface ResultListener {

    void onResult(Bundle result);
}
