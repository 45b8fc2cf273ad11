/*
 * Carries a note from deleteItem to the subscriber that removes it.
 */
package com.sybevik.jianshu.ui.flow

import com.sybevik.jianshu.core.http.models.flow.FlowNoteV2

class SubjectChangeEvent(val flowNoteV2: FlowNoteV2)
