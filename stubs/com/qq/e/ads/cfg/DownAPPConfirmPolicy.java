// Stand-in for the Tencent GDT (Youlianghui) ad SDK (no registry serves it): only what the app calls.
package com.qq.e.ads.cfg;

public enum DownAPPConfirmPolicy {
    NOConfirm
}
