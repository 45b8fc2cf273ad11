package com.sybevik.jianshu.entity.mine;

import com.sybevik.jianshu.entity.BaseResponData;

/**
 * Share state and timestamps added to the BaseResponData fields.
 */
public class UpdatedNote extends BaseResponData {
	public boolean shared;
	public long content_updated_at;
	public long first_shared_at;
	public long last_compiled_at;
}
