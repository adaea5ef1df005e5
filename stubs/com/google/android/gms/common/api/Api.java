// Stand-in for Google Play services (not served, and a sign-in service): an API a client is built with.
package com.google.android.gms.common.api;

public final class Api<O> {
}
