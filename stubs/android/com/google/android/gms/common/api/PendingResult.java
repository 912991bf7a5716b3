// Stand-in for Google Play services' com.google.android.gms.common.api.PendingResult: a call
// whose result await() waits for.
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

public interface PendingResult<R extends Result> {

    R await(long time, TimeUnit unit);
}
