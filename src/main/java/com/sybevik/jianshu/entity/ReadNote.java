/*
 * Serializable holder pairing a note id with an int position.
 */
package com.sybevik.jianshu.entity;

import java.io.Serializable;

public class ReadNote implements Serializable {
    public long id;
    public int position;
}
