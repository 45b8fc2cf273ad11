/*
 * Keeps a dotted version string, with every "-beta" and "-demo" removed, together with a build
 * code. isNewerThan compares two instances segment by segment. It looks at the build code only
 * when allowUpgrade is set.
 */
package com.obrovan.wireless.upgrade;

import androidx.annotation.NonNull;

public class ReleaseVersion {
    private final String version;
    private final long buildCode;

    private ReleaseVersion(@NonNull String version, long buildCode) {
        // replaceAll uses a regex alternation, so "3.2.0-beta" becomes "3.2.0".
        this.version = version.replaceAll("-beta|-demo", "");
        this.buildCode = buildCode;
    }

    public static ReleaseVersion create(String version, long buildCode) {
        return new ReleaseVersion(version, buildCode);
    }

    /**
     * 判断 version 是否比当前版本新
     *
     * @param version 要比较的版本
     * @param allowUpgrade 为 true 时，版本号没有更新也会比较 build code
     * @return version 更新时返回 true
     */
    public boolean isNewerThan(ReleaseVersion version, boolean allowUpgrade) {
        String[] thisVer = this.version.split("\\.");
        String[] newVer = version.version.split("\\.");
        //根据版本来判断能否更新
        {
            // Missing segments count as 0. For this 3.2 against 3.10, 3 equals 3, then 10 > 2
            // returns true. The first smaller segment breaks out. A non-numeric segment throws
            // NumberFormatException.
            for (int i = 0; i < Math.max(thisVer.length, newVer.length); i++) {
                int n = i < newVer.length ? Integer.parseInt(newVer[i]) : 0;
                int t = i < thisVer.length ? Integer.parseInt(thisVer[i]) : 0;
                if (n >= t) {
                    if (n > t) {
                        return true;
                    }
                    continue;
                }
                break;
            }
        }
        //build_code判断
        if (version.getBuildCode() > getBuildCode() && allowUpgrade) {
            return true;
        }
        return false;
    }


    public long getBuildCode() {
        return buildCode;
    }
}
