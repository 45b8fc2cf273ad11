/*
 * A named vendor entry with its Mon data. Equality and hash depend only on the name, so two
 * entries with the same name but different Mon compare equal.
 */
package com.sybevik.jianshu.core.http.models.splash;

import com.sybevik.jianshu.core.http.models.flow.Mon;

import java.io.Serializable;

public class VendorAd implements Serializable {
    public Mon mon;
    public String name;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof VendorAd)) {
            return false;
        }
        VendorAd that = (VendorAd) obj;
        return this.name.equals(that.name);
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }
}
