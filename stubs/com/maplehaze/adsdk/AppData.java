// Stand-in for the Maplehaze ad SDK (no registry serves it): only what the app calls.
package com.maplehaze.adsdk;

public class AppData {
}
