/*
 * Copies field values from one UserRB onto another of exactly the same runtime class by
 * reflection, walking declared fields up the superclass chain until Object. Null arguments or
 * differing classes make the call do nothing, and a field that throws is printed and skipped
 * without stopping the rest.
 */
package com.sybevik.jianshu.core.user;

import com.sybevik.jianshu.core.http.models.UserRB;

import java.lang.reflect.Field;

import jianshu.foundation.util.LogUtil;

public class UserFieldCopier {
    public static void copyFields(UserRB update, UserRB origin) {
        if(update == null || origin == null){
            return;
        }
        if(!update.getClass().equals(origin.getClass())){
            return;
        }
        Class curClass = update.getClass();
        while(curClass != Object.class){
            Field[] fields = curClass.getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                try {
                    Field field = fields[i];
                    if(field != null){
                        field.setAccessible(true);
                        String fieldName = field.getName();
                        Object retVal = field.get(update);
                        // field values may hold tokens, so only the name is logged
                        LogUtil.logVerbose("FieldCopy", "fieldName = " + fieldName);
                        // Null values are skipped, so a partial update keeps existing values and
                        // cannot clear a field; primitive fields come back boxed and never null,
                        // so they are always copied, zeros included.
                        if(retVal != null){
                            field.set(origin, retVal);
                        }
                        field.setAccessible(false);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            curClass = curClass.getSuperclass();
        }

    }
}
