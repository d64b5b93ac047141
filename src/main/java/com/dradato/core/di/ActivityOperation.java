/*
 * Callback that receives an Activity to act on.
 */
package com.dradato.core.di;

import android.app.Activity;

public interface ActivityOperation {
    void execute(Activity activity);
}
