/*
 * Declares callbacks for a found device's string key-value pairs and for a search that times out.
 */
package com.evvotix.konka.base;

import java.util.Dictionary;

public interface FinderListener {
    void onFound(Dictionary<String, String> values);

    void onTimeout();
}
