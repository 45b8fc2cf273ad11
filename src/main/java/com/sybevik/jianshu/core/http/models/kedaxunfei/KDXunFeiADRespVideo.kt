/*
 * An empty, serializable holder for an ad's video; it declares no fields.
 */
package com.sybevik.jianshu.core.http.models.kedaxunfei

import java.io.Serializable

class KDXunFeiADRespVideo : Serializable {
}
