/*
 * Response data returning a note's content-update, compile and first-share timestamps along with
 * its shared flag.
 */
package com.sybevik.jianshu.api.entity.mine;

import com.sybevik.jianshu.api.entity.BaseResponData;

public class UpdatedNote extends BaseResponData {

    public long content_updated_at;
    public long last_compiled_at;
    public long first_shared_at;

    public boolean shared;
}
