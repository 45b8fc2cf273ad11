/*
 * Fills an Error with a numeric code and a message for four string error codes.
 */
package com.obrovan.wireless.error;

import com.sybevik.jianshu.core.http.error.Error;

/**
 * <p>错误码处理工具</p>
 */
public class ErrorCodeMapper {
    public static Error applyErrorCode(Error errors, String code) {
        // A null Error is replaced by a new one; in every case the same object is changed and
        // returned.
        if (errors == null) {
            errors = new Error();
        }
        // E.g. "2005" sets code 2005 and the update-failed text; unknown codes leave the Error as
        // it was.
        switch (code) {
            case "2002":
                errors.code = 2002;
                errors.message = "文集不存在或已被删除，无法操作";
                break;
            case "2005":
                errors.code = 2005;
                errors.message = "内容更新失败";
                break;
            case "2008":
                errors.code = 2008;
                errors.message = "文章创建失败";
                break;
            case "2009":
                errors.code = 2009;
                errors.message = "文章发布失败";
                break;
        }
        return errors;
    }
}
