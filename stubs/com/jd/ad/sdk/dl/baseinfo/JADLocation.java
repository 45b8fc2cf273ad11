// Stand-in for the JD ad SDK (no registry serves it): only what the app calls.
package com.jd.ad.sdk.dl.baseinfo;

public class JADLocation {
}
