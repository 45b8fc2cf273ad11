/*
 * Data class holding a non-null list of PhoneDots entries.
 */
package com.sybevik.jianshu.core.http.models

data class UploadContactsRequest(
        var contacts:List<PhoneDots>
)
