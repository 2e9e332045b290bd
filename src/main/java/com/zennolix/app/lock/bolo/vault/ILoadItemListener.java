/*
 * A callback that receives a loaded list of albums or media items.
 */
package com.zennolix.app.lock.bolo.vault;

import java.util.List;

public interface ILoadItemListener {

    void onLoad(List<?> item) throws Exception;
}
