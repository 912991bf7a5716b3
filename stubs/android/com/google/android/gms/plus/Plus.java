// Stand-in for Google Play services' com.google.android.gms.plus.Plus.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public class Plus {

    public static final class PlusOptions implements Api.ApiOptions.NotRequiredOptions {
    }

    public static final Api<PlusOptions> API = new Api<>();

    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");
}
