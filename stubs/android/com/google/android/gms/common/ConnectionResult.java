package com.google.android.gms.common;

// Stand-in for Google Play services' ConnectionResult (the Play services app is a host these
// machines lack): only the type, as the stand-in client never fails to connect.
public class ConnectionResult {
}
