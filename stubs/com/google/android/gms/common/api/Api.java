// Plain stand-in written for this project from its callers; it is not the vendor's code.
package com.google.android.gms.common.api;

/** Names an API a client is built for. */
public final class Api {
}
