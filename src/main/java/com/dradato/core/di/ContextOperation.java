/*
 * Callback that receives a Context to act on.
 */
package com.dradato.core.di;

import android.content.Context;

public interface ContextOperation {

    void execute(Context context);

}
